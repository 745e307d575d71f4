package testutil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;

/** The portal in Jetty on loopback, deployed at the root the code names; removes only what it made. */
public class Portal {

  public static final Path ROOT = Paths.get("/usr/local/apache_t3.1/htdocs/SciPortal");
  public static final String S = "/servlet/WebFlow.Servlets.";
  static Set<Path> before = new HashSet<>();
  static Path made;
  static Server jetty;
  public static String base;

  public static void deploy() throws Exception {
    // Climbs to the highest ancestor of ROOT that does not exist yet, so undeploy can remove the
    // whole chain deploy creates. If ROOT's parent exists, made stays ROOT.
    made = ROOT;
    while (!Files.exists(made.getParent())) made = made.getParent();
    // Records the paths present before copying; undeploy keeps these and deletes the rest.
    if (Files.exists(ROOT)) try (Stream<Path> s = Files.walk(ROOT)) { s.forEach(before::add); }
    Path src = Paths.get("src/main/webapp");
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path to = ROOT.resolve(src.relativize(p).toString());
        // Files already present are not replaced, so an existing installation keeps its own
        // copies.
        if (Files.isDirectory(p)) Files.createDirectories(to);
        else if (!Files.exists(to)) Files.copy(p, to);
      }
    }
    jetty = new Server();
    ServerConnector http = new ServerConnector(jetty);
    http.setHost("127.0.0.1");
    jetty.addConnector(http);
    WebAppContext web = new WebAppContext(ROOT.toString(), "/SciPortal");
    web.setDescriptor("src/main/webapp/WEB-INF/web.xml");
    // Basic-auth users come from realm.properties; open logs in as sampleuser against this realm.
    web.getSecurityHandler().setLoginService(new HashLoginService("SciPortal", "src/main/jetty/realm.properties"));
    // Jasper looks up an InstanceManager in this context attribute, and the initializer listener
    // starts JSP support for the webapp.
    web.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    web.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    jetty.setHandler(web);
    jetty.start();
    // The connector was left at its default port 0, so the real port is only known after start.
    base = "http://127.0.0.1:" + http.getLocalPort() + "/SciPortal";
  }

  public static void undeploy() throws Exception {
    jetty.stop();
    // If ROOT did not exist before deploy, everything from made downward is removed at once.
    if (!before.contains(ROOT)) { TestFiles.delete(made.toFile()); return; }
    try (Stream<Path> s = Files.walk(ROOT)) {
      // Reverse order puts children before their parents, so new folders are emptied before their
      // own delete. Folders still holding earlier files simply fail to delete.
      s.sorted((a, b) -> b.compareTo(a)).filter(p -> !before.contains(p)).forEach(p -> p.toFile().delete());
    }
  }

  /** GET base+path as sampleuser (or nobody); the body, or "HTTP <code>" for an error. */
  public static String get(String path, boolean login) throws Exception {
    return body(open(path, login));
  }

  static HttpURLConnection open(String path, boolean login) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    if (login) c.setRequestProperty("Authorization",
        "Basic " + Base64.getEncoder().encodeToString("sampleuser:sciportal".getBytes()));
    return c;
  }

  static String body(HttpURLConnection c) throws Exception {
    // Any status but 200 becomes "HTTP <code>", so tests compare strings instead of handling the
    // exception getInputStream would throw.
    if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
    try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes()); }
  }

  /** Posts the upload page's form as sampleuser: dest, and a file name (empty: none chosen) holding data. */
  public static String upload(String dest, String name, byte[] data) throws Exception {
    HttpURLConnection c = open(S + "RemoteFileServlet", true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0und");
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      // Writes two parts, dest and file, separated by the boundary declared in Content-Type; the
      // file bytes follow the part headers directly.
      out.write(("--B0und\r\nContent-Disposition: form-data; name=\"dest\"\r\n\r\n" + dest
          + "\r\n--B0und\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
          + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
      out.write(data);
      out.write("\r\n--B0und--\r\n".getBytes());
    }
    return body(c);
  }

  public static String get(String path, String... kv) throws Exception {
    StringBuilder q = new StringBuilder(path);
    // Arguments come as name, value pairs and only values are encoded, so get("/x", "a", "b c")
    // asks for /x?a=b+c. An odd count throws ArrayIndexOutOfBoundsException at the last name.
    for (int i = 0; i < kv.length; i += 2)
      q.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
    return get(q.toString(), true);
  }
}
