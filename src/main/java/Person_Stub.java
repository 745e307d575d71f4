import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

public class Person_Stub implements Person{
public Person_Stub() throws java.lang.Throwable {
}
/**
 * The socket opens when the stub is built, to port 9000 where Person_Skeleton listens, and all
 * calls share it. The host is the system property person.host (default myhost).
 */
Socket s = new Socket(System.getProperty("person.host", "myhost"), 9000);
public int getAge() throws java.lang.Throwable {
ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
oos.writeObject("age");
oos.flush();
// Created after the flush because the constructor blocks until the skeleton's stream header
// arrives.
ObjectInputStream ois =new ObjectInputStream(s.getInputStream());
// The age reply is a raw int, so no class resolution is involved.
return ois.readInt();
}
public String getName() throws java.lang.Throwable {
ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
oos.writeObject("name");
oos.flush();
ObjectInputStream ois =new ObjectInputStream(s.getInputStream()) {
protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
throw new InvalidClassException(desc.getName(), "unexpected class in reply");
}
protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
throw new InvalidClassException("proxy", "unexpected class in reply");
}
};
return (String)(ois.readObject());
}
}
