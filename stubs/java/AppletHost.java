// Stand-in for the web browser that hosts the portal's applets (GraphIt, fb, ca): it loads the
// applet class, gives it its parameters, document base and code base (AppletStub) and an applet
// context, answers BASIC authentication with a given user and password, shows the applet in a
// window and calls init() and start().
//
//   java -Dapplet.user=U -Dapplet.password=P -cp ... AppletHost <applet class> <document base URL> [name=value ...]
//
// Parameter names are matched without regard to case, as in an applet tag; width and height
// (default 600 and 450) size the applet.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

  Applet applet;
  URL documentBase;
  Hashtable params = new Hashtable();     // lower-case name -> value
  Hashtable streams = new Hashtable();
  Frame frame = new Frame();
  boolean active = false;

  public AppletHost(Applet applet, URL documentBase, String[] nameValues) {
    this.applet = applet;
    this.documentBase = documentBase;
    for (int i = 0; i < nameValues.length; i++) {
      int eq = nameValues[i].indexOf('=');
      if (eq < 0)
        throw new IllegalArgumentException("not name=value: " + nameValues[i]);
      params.put(nameValues[i].substring(0, eq).toLowerCase(), nameValues[i].substring(eq + 1));
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: java AppletHost <applet class> <document base URL> [name=value ...]");
      System.exit(1);
    }
    final String user = System.getProperty("applet.user");
    final String password = System.getProperty("applet.password", "");
    if (user != null)
      Authenticator.setDefault(new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(user, password.toCharArray());
        }
      });
    String[] nameValues = new String[args.length - 2];
    System.arraycopy(args, 2, nameValues, 0, nameValues.length);
    Applet a = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    final AppletHost host = new AppletHost(a, new URL(args[1]), nameValues);
    // closing the window stops the applet and ends the program
    host.frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        host.stop();
        System.exit(0);
      }
    });
    host.run();
  }

  /** Shows the applet in a window, then calls init() and start(). */
  public void run() {
    frame.setTitle(applet.getClass().getName() + " - " + documentBase);
    applet.setStub(this);
    frame.add(applet);
    appletResize(size("width", 600), size("height", 450));
    frame.setVisible(true);
    applet.init();
    frame.validate();
    active = true;
    applet.start();
  }

  /** Stops the applet and closes its window. */
  public void stop() {
    active = false;
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  int size(String name, int dflt) {
    String v = getParameter(name);
    return v == null ? dflt : Integer.parseInt(v);
  }

  // AppletStub

  public boolean isActive() { return active; }

  public URL getDocumentBase() { return documentBase; }

  /** The folder of the document base, as for an applet tag without a codebase. */
  public URL getCodeBase() {
    try {
      return new URL(documentBase, ".");
    } catch (MalformedURLException e) {
      return documentBase;
    }
  }

  public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }

  public AppletContext getAppletContext() { return this; }

  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
  }

  // AppletContext: one applet, documents are printed, not shown

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

  /** The applet, when name is its "name" parameter. */
  public Applet getApplet(String name) { return name.equals(getParameter("name")) ? applet : null; }

  public Enumeration getApplets() {
    Vector v = new Vector();
    v.addElement(applet);
    return v.elements();
  }

  public void showDocument(URL url) { System.out.println("showDocument: " + url); }

  public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " in " + target); }

  public void showStatus(String status) { System.out.println("status: " + status); }

  public void setStream(String key, InputStream stream) {
    if (stream == null) streams.remove(key);
    else streams.put(key, stream);
  }

  public InputStream getStream(String key) { return (InputStream) streams.get(key); }

  public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
