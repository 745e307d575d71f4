/*
 * Serves one PersonServer over a socket. main builds it with name Pat and age 34 and starts this
 * thread, which listens on port 9000, accepts a single client and then loops. Each pass reads a
 * method-name string and answers "age" with a raw int or "name" with a serialized String. Any
 * error prints a trace and exits with status 0.
 */
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Person_Skeleton extends Thread {
PersonServer myServer;
public Person_Skeleton(PersonServer inS) {
myServer = inS;
}
public static void main(String args[]) {
PersonServer localServer = new PersonServer("Pat",34);
(new Person_Skeleton(localServer)).start();
}
public void run() {
try {
// person.host, when set, is the address it listens on.
ServerSocket serv = new ServerSocket(9000, 50, InetAddress.getByName(System.getProperty("person.host", "0.0.0.0")));
Socket socket = serv.accept();
do {
// A fresh input stream per request matches the stub, which writes a new stream header on each
// call. Every class lookup is refused, but a String needs none, so the method name still reads.
ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
throw new InvalidClassException(desc.getName(), "unexpected class in request");
}
protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
throw new InvalidClassException("proxy", "unexpected class in request");
}
};
String methodName = (String)(ois.readObject());
if (methodName.equals("age")) {
int get_result = myServer.getAge();
ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
oos.writeInt(get_result);
oos.flush();
} else if (methodName.equals("name")) {
String get_result = myServer.getName();
ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
oos.writeObject(get_result);
oos.flush();
}
} while(socket!=null);
} catch (Throwable e) {
e.printStackTrace();
System.exit(0);
}
}
}
