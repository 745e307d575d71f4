package WebFlow;

import java.io.BufferedReader;
import java.io.FileReader;

import org.omg.CORBA.ORB;

/**
 * Starts a user's context: reads the user's conf file (ServerName, and the master IOR file
 * that template.conf names) and asks the master for the context of that name.
 * Usage: runjava.sh WebFlow.Server <user>.conf
 */
public class Server {

  public static void main(String[] args) throws Exception {
    String serverName = ServerServlet.readConf(args[0], "ServerName");
    String masterIOR = ServerServlet.readConf(args[0], "MasterIOR");
    BufferedReader br = new BufferedReader(new FileReader(masterIOR));
    String ref = br.readLine();
    br.close();

    ORB orb = ServerServlet.initORB(args);
    WebFlowContext master = WebFlowContextHelper.narrow(orb.string_to_object(ref));
    WebFlowContext context = WebFlowContextHelper.narrow(master.addNewContext(serverName));
    System.out.println("context " + context.getObjectID() + " is started");
    orb.destroy();
  }
}
