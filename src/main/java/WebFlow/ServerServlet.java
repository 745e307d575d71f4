package WebFlow;

import WebFlow.ContextManager.ContextManager;
import WebFlow.FB.FBServer;
import WebFlow.RemoteFile.RemoteFile;
import WebFlow.submitJob.submitJob;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Starts the master WebFlow context in this JVM and keeps, by user name, the CORBA references
 * that the servlets and beans of each logged-in user reach.
 */
public class ServerServlet implements Runnable {

  public static ORB orb;

  // the path startWFSM reads when the config file names no other
  public static final String masterIOR = "/usr/local/apache_t3.1/htdocs/SciPortal/IOR/master.txt";

  private static Hashtable userContexts = new Hashtable();
  private static Hashtable contextManagers = new Hashtable();
  private static Hashtable fileBrowsers = new Hashtable();
  private static Hashtable remoteFiles = new Hashtable();
  private static Hashtable submitJobs = new Hashtable();

  private String[] config;

  public ServerServlet(String[] config) {
    this.config = config;
  }

  /**
   * The ORB of this middle tier: it answers on the loopback address only.
   */
  public static ORB initORB(String[] args) {
    Properties props = new Properties();
    // the ORB reads this one from the system properties
    System.setProperty("org.omg.CORBA.SkipGmbalInit", "true");
    props.put("org.omg.CORBA.SkipGmbalInit", "true");
    props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    return ORB.init(args, props);
  }

  /**
   * Reads "name=value" lines of a conf file; the value of the first line of that name, or null.
   */
  public static String readConf(String confFile, String name) {
    if (confFile == null) return null;
    try {
      BufferedReader br = new BufferedReader(new FileReader(confFile));
      String s;
      try {
        while ((s = br.readLine()) != null) {
          int eq = s.indexOf('=');
          if (eq > 0 && s.substring(0, eq).trim().equals(name))
            return s.substring(eq + 1).trim();
        }
      } finally { br.close(); }
    } catch (IOException e) { System.err.println(e); }
    return null;
  }

  public void run() {
    String iorFile = readConf(config == null || config.length == 0 ? null : config[0], "MasterIOR");
    if (iorFile == null) iorFile = masterIOR;
    synchronized (ServerServlet.class) {
      if (orb == null) orb = initORB(new String[0]);
    }
    WebFlowContextImpl master = new WebFlowContextImpl("master", null, iorFile);
    orb.connect(master);
    try {
      FileWriter fw = new FileWriter(iorFile, false);
      fw.write(orb.object_to_string(master) + "\n");
      fw.close();
    } catch (IOException e) {
      System.err.println("cannot write the master IOR to " + iorFile + ": " + e);
      return;
    }
    System.err.println("master context is ready");
    orb.run();
  }

  public static void setUserContext(String user, WebFlowContext c) { userContexts.put(user, c); }
  public static WebFlowContext getUserContext(String user) { return (WebFlowContext) get(userContexts, user); }

  public static void setContextManager(String user, ContextManager cm) { contextManagers.put(user, cm); }
  public static ContextManager getContextManager(String user) { return (ContextManager) get(contextManagers, user); }

  public static void setFileBrowser(String user, FBServer fb) { fileBrowsers.put(user, fb); }
  public static FBServer getFileBrowser(String user) { return (FBServer) get(fileBrowsers, user); }

  public static void setRemoteFile(String user, RemoteFile rf) { remoteFiles.put(user, rf); }
  public static RemoteFile getRemoteFile(String user) { return (RemoteFile) get(remoteFiles, user); }

  public static void setSubmitJob(String user, submitJob sj) { submitJobs.put(user, sj); }
  public static submitJob getSubmitJob(String user) { return (submitJob) get(submitJobs, user); }

  // a table answers null for a user it does not hold, and for no user at all
  private static Object get(Hashtable table, String user) {
    return user == null ? null : table.get(user);
  }
}
