/*
 * Walks the deployed portal in @Order sequence, deploying once before all tests and undeploying
 * after them. The tests share the running middle tier and user session, so each step relies on
 * what earlier ones left. startWFSM writes the master IOR file, login attaches the user's modules,
 * logout saves context.data, and stopWFSM empties the IOR file. The later steps restart the server
 * and run concurrent starts and logins. Most requests go through testutil.Portal's get with
 * name/value pairs. atOnce sends GETs in parallel, and call invokes a servlet's service method
 * directly to control the Authorization header.
 */
package WebFlow.Servlets;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.Portal.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import javax.servlet.*;
import javax.servlet.http.*;

import WebFlow.ServerServlet;
import ccm.pdt.PDTnewBean;
import testutil.Portal;

/** The portal in Jetty at the deployed root, in the order a user goes: start, login, jobs, logout, stop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PortalTest {

  @BeforeAll
  static void deploy() throws Exception { Portal.deploy(); }

  @AfterAll
  static void undeploy() throws Exception { Portal.undeploy(); }

  @Test @Order(1)
  void startAndCallsBeforeLogin() throws Exception {
    // get with false sends no credentials, so the protected page answers 401; with credentials,
    // the page names the login servlet.
    assertEquals("HTTP 401", get("/admin.html", false));
    assertTrue(get("/admin.html").contains("WebFlow.Servlets.GatewayPortalJKL"));
    assertTrue(get(S + "startWFSM").contains("ready!"));
    String ior = Files.readString(ROOT.resolve("IOR/master.txt"));
    // A second startWFSM finds the running master: its reply lacks "starting now", and the IOR
    // file stays exactly the same.
    assertFalse(get(S + "startWFSM").contains("starting now"), "a running master is found, not started again");
    assertEquals(ior, Files.readString(ROOT.resolve("IOR/master.txt")));
    assertFalse(get("/ccmImages/bg1x.jpg").startsWith("HTTP"));
    // Before login, the file servlets answer with a not-available page rather than an HTTP error;
    // the JSP pages still answer, and the delete reports false.
    assertTrue(get(S + "FileBrowser", "method", "getFileList", "filename", "/").contains("file browser is not available"));
    assertTrue(get(S + "RemoteFileServlet", "method", "mkdir", "filename", "/x").contains("file browser is not available"));
    assertTrue(get("/jsp/problems.jsp", "option", "select", "problemName", "p1").contains("Selected p1"));
    assertTrue(get("/jsp/maintenance.jsp", "option", "Delete", "problemDescriptionName", "p1").contains("Delete done: false"));
  }

  @Test @Order(2)
  void login() throws Exception {
    assertTrue(get(S + "GatewayPortalJKL").contains("Welcome to the SciPortal"));
    // Login registers the user's context manager, RemoteFile and file browser in ServerServlet and
    // writes the user's .conf file.
    assertNotNull(ServerServlet.getContextManager("sampleuser"));
    assertNotNull(ServerServlet.getRemoteFile("sampleuser"));
    assertNotNull(ServerServlet.getFileBrowser("sampleuser"));
    assertTrue(Files.exists(ROOT.resolve("WEB-INF/Descriptors/users/sampleuser/sampleuser.conf")));
  }

  @Test @Order(3)
  void fileBrowser() throws Exception {
    String fb = S + "FileBrowser";
    assertTrue(get(fb, "method", "checkforexist", "filename", ROOT + "/admin.html").contains("Response:true"));
    assertTrue(get(fb, "method", "checkForDirectory", "filename", ROOT + "/admin.html").contains("Response:false"));
    // getFileList lists each name followed by a space and a newline, then "end"; Entry holds only
    // Portal.html.
    assertTrue(get(fb, "method", "getFileList", "filename", ROOT + "/Entry").contains("Response:Portal.html \nend"));
    // A request with no method parameter gets a page saying that no action was taken.
    assertTrue(get(fb).contains("no method given: no action!"));
  }

  /**
   * Three tests share Order 3, so their order among themselves is not fixed.
   */
  @Test @Order(3)
  void markupEscapedAndPagesNotMixed() throws Exception {
    // The echoed file name must be entity-escaped.
    assertTrue(get(S + "FileBrowser", "method", "checkforexist", "filename", "<b>x</b>").contains("checkforexist &lt;b&gt;x&lt;/b&gt;"));
    String[] paths = new String[8];
    // Eight requests alternate between servlets (even i to FileBrowser, odd i to
    // RemoteFileServlet), each naming its own file /no followed by i.
    for (int i = 0; i < 8; i++) paths[i] = S + (i % 2 == 0 ? "FileBrowser?method=checkforexist" : "RemoteFileServlet?method=delete") + "&filename=/no" + i;
    String[] pages = atOnce(paths);
    // The split counts require one copy of each of the opening, result and closing markers, with
    // text after it; each FileBrowser page must also echo its own name, so concurrent replies must
    // not mix.
    for (int i = 0; i < 8; i++)
      assertTrue(pages[i].split("<html>").length == 2 && pages[i].split("Response:false").length == 2
          && pages[i].split("</HTML>").length == 2 && (i % 2 == 1 || pages[i].contains("checkforexist /no" + i)), pages[i]);
  }

  @Test @Order(3)
  void undecodableCredentialsRefused() throws Exception {
    // credentials sent without their Base64 encoding: no page, and not the page of the user before
    String good = "Basic " + Base64.getEncoder().encodeToString("sampleuser:sciportal".getBytes()), plain = "Basic sampleuser:sciportal";
    // Each servlet must accept the encoded header and answer the raw one with 401.
    for (HttpServlet s : new HttpServlet[] {new FileBrowser(), new RemoteFileServlet()}) {
      assertTrue(call(s, good).contains("file browser attached"));
      assertEquals("HTTP 401", call(s, plain));
    }
    assertEquals("HTTP 401", call(new Logout(), plain));
  }

  @Test @Order(4)
  void remoteFile(@TempDir Path tmp) throws Exception {
    String rf = S + "RemoteFileServlet", t = tmp.toString();
    Files.writeString(tmp.resolve("f"), "old data");
    assertTrue(get(rf, "method", "mkdir", "filename", t + "/d").contains("Response:true"));
    // The first copy makes g; the second copies over the existing g, and the check on d/h shows
    // that the new "data" went through rename and move.
    assertTrue(get(rf, "method", "copy", "filename", t + "/f", "NewName", t + "/g").contains("Response:true"));
    Files.writeString(tmp.resolve("f"), "data");
    assertTrue(get(rf, "method", "copy", "filename", t + "/f", "NewName", t + "/g").contains("Response:true"));
    assertTrue(get(rf, "method", "rename", "filename", t + "/g", "NewName", t + "/h").contains("Response:true"));
    assertTrue(get(rf, "method", "move", "filename", t + "/h", "NewName", t + "/d/h").contains("Response:true"));
    assertEquals("data", Files.readString(tmp.resolve("d/h")));
    // rmdir fails while d holds h and succeeds once h is deleted.
    assertTrue(get(rf, "method", "rmdir", "filename", t + "/d").contains("Response:false"));
    assertTrue(get(rf, "method", "delete", "filename", t + "/d/h").contains("Response:true"));
    assertTrue(get(rf, "method", "rmdir", "filename", t + "/d").contains("Response:true"));
    assertFalse(Files.exists(tmp.resolve("d")));

    get(rf, "method", "download", "template", ROOT + "/download.html", "html", t + "/d.html", "message", "<a href=/x>f</a>");
    // download fills the template with the message on a line of its own.
    assertTrue(Files.readString(tmp.resolve("d.html")).contains("\n<a href=/x>f</a>\n"));
    assertTrue(get(rf, "method", "upload", "template", ROOT + "/upload.html", "html", t + "/u.html",
        "message", "<INPUT TYPE=HIDDEN NAME=\"dest\" VALUE=\"/tmp\">").contains("Response:true"));
    // upload writes the hidden field into its template, followed by the next line, which begins
    // "File:".
    assertTrue(Files.readString(tmp.resolve("u.html")).contains("VALUE=\"/tmp\">\nFile:"));
    assertTrue(get(rf).contains("no method given: no action!"));

    Files.writeString(tmp.resolve("up.bin"), "a longer file that was there before");
    byte[] data = {'n', 'e', 'w', 0, (byte) 0xff, '\r', '\n'};
    // The upload replaces a longer existing file completely, keeping the zero byte, 0xff and CR LF
    // as they are; the file must equal data exactly, with none of the old tail left.
    assertTrue(upload(t, "up.bin", data).contains("Response:true"));
    assertArrayEquals(data, Files.readAllBytes(tmp.resolve("up.bin")));
    // An empty file name is refused with false.
    assertTrue(upload(t, "", new byte[0]).contains("Response:false"));
  }

  @Test @Order(5)
  void problemPages() throws Exception {
    // Before the user file exists, newProblem reports it missing; PDTnewBean called directly
    // returns an Error text when the problem folder does not exist.
    assertTrue(get("/jsp/newProblem.jsp", "problemDescriptionName", "p0", "track", "true").contains("User file does not exist"));
    PDTnewBean nb = new PDTnewBean();
    nb.setDocumentRoot(ROOT + "/"); nb.setUser("sampleuser"); nb.setProblemDescriptionName("p2"); nb.setTrack("true");
    assertTrue(nb.createProblemDescription().startsWith("Error"), "no folder p2 to write in");
    assertTrue(get("/jsp/entry.jsp", "action", "makeUserFile").contains("User file created."));
    Path userFile = ROOT.resolve("WEB-INF/Descriptors/users/sampleuser/sampleuser.xml");
    // Once makeUserFile has run, the first p1 succeeds and is recorded in the user file; a second
    // p1 returns false.
    assertTrue(get("/jsp/newProblem.jsp", "problemDescriptionName", "p1", "track", "false").contains("New problem: true"));
    assertTrue(Files.readString(userFile).contains("Name=\"p1\""));
    assertTrue(get("/jsp/newProblem.jsp", "problemDescriptionName", "p1", "track", "true").contains("New problem: false"));
    assertTrue(get("/jsp/problems.jsp", "option", "list").contains("<li>p1"));
    assertTrue(get("/jsp/problems.jsp", "option", "select", "problemName", "p1").contains("Selected p1"));
    assertTrue(get("/jsp/maintenance.jsp", "option", "View", "problemDescriptionName", "p1").contains("View done: true"));
    // View writes its page under TempPages, naming the problem.
    String view = Files.readString(ROOT.resolve("TempPages/viewProblem.html"));
    assertTrue(view.contains("Problem p1") && view.contains("Advanced"), view);
    // Delete removes p1 from the problem list and from the user file.
    assertTrue(get("/jsp/maintenance.jsp", "option", "Delete", "problemDescriptionName", "p1").contains("Delete done: true"));
    assertFalse(get("/jsp/problems.jsp", "option", "list").contains("<li>p1"));
    assertFalse(Files.readString(userFile).contains("Name=\"p1\""));
  }

  @Test @Order(6)
  void logoutSuspendStop() throws Exception {
    assertTrue(get(S + "Logout").contains("Thank you for using Gateway"));
    // Logout saves the session to context.data; Suspend links back to the admin page; stopWFSM
    // leaves the IOR file empty.
    assertTrue(new File(ROOT + "/WEB-INF/Descriptors/users/sampleuser/context.data").exists());
    assertTrue(get(S + "Suspend").contains("<a href=/SciPortal/admin.html"));
    assertTrue(get(S + "stopWFSM").contains("WebFlow server is shut down!"));
    assertEquals(0, ROOT.resolve("IOR/master.txt").toFile().length());
    // A login while the server is stopped must still return a page, not an HTTP error.
    assertFalse(get(S + "GatewayPortalJKL").startsWith("HTTP"), "login while the server is stopped");
  }

  /**
   * Running under the timeout on a separate thread makes a hang fail this test instead of blocking
   * the whole run.
   */
  @Test @Order(7) @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void startAgainAndLoginAtTheOlderURL() throws Exception {
    assertTrue(get(S + "startWFSM").contains("ready!"));
    // The older login URL, GatewayPortal, must log in as well.
    assertTrue(get(S + "GatewayPortal").contains("Welcome to the SciPortal"));
    get(S + "Logout");
    assertTrue(get(S + "stopWFSM").contains("WebFlow server is shut down!"));
  }

  @Test @Order(8)
  void twoStartsAtOnceStartOneServer() throws Exception {
    get(S + "stopWFSM");
    String[] pages = atOnce(S + "startWFSM", S + "startWFSM");
    assertTrue(pages[0].contains("ready!") && pages[1].contains("ready!"), pages[0] + pages[1]);
    assertNotEquals(pages[0].contains("starting now"), pages[1].contains("starting now"));
    assertTrue(get(S + "stopWFSM").contains("WebFlow server is shut down!"));
  }

  @Test @Order(9) @Timeout(value = 40, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void loginsAtOnceAtBothURLsAndEveryProblemRestored() throws Exception {
    assertTrue(get(S + "startWFSM").contains("ready!"));
    String[] logins = atOnce(S + "GatewayPortalJKL", S + "GatewayPortalJKL");
    assertTrue(logins[0].contains("Welcome to the SciPortal"), "first of two logins at once");
    assertTrue(logins[1].contains("Welcome to the SciPortal"), "second of two logins at once");
    // While the context from the two concurrent logins is running, the other login URL still
    // works.
    assertTrue(get(S + "GatewayPortal").contains("Welcome to the SciPortal"), "the other URL while the context runs");
    String[] problems = {"q1", "q2"};
    for (String p : problems) assertTrue(get("/jsp/newProblem.jsp", "problemDescriptionName", p, "track", "false").contains("New problem: true"));
    get(S + "Logout");
    assertTrue(get(S + "GatewayPortalJKL").contains("Welcome to the SciPortal"));
    // After logout, the next login must restore each problem as a child context named by the
    // user's object ID plus the problem name; each is then deleted through the maintenance page.
    var user = ServerServlet.getUserContext("sampleuser");
    for (String p : problems) {
      assertNotNull(user.getContext(user.getObjectID() + "/" + p), p + " restored");
      assertTrue(get("/jsp/maintenance.jsp", "option", "Delete", "problemDescriptionName", p).contains("Delete done: true"));
    }
    get(S + "Logout");
    assertTrue(get(S + "stopWFSM").contains("WebFlow server is shut down!"));
  }

  /** GETs the paths at once as sampleuser: their bodies, in order. */
  static String[] atOnce(String... paths) throws Exception {
    // One thread per path, so all requests are in flight at once.
    ExecutorService ex = Executors.newFixedThreadPool(paths.length);
    Future<?>[] f = new Future<?>[paths.length];
    for (int i = 0; i < paths.length; i++) { String p = paths[i]; f[i] = ex.submit(() -> get(p, true)); }
    String[] r = new String[paths.length];
    // Results come back in path order whatever order the requests finish in; each waits at most 20
    // seconds, and a timeout raises TimeoutException.
    for (int i = 0; i < r.length; i++) r[i] = (String) f[i].get(20, TimeUnit.SECONDS);
    ex.shutdown();
    return r;
  }

  /** A GET straight to the servlet with that authorization header: the page, or "HTTP <code>" for an error. */
  static String call(HttpServlet s, String auth) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // An array so that the response lambda can change the code it records.
    int[] code = {200};
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int c) { b.write(c); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) { }
    };
    ClassLoader l = PortalTest.class.getClassLoader();
    Object req = Proxy.newProxyInstance(l, new Class<?>[] {HttpServletRequest.class},
        (p, m, a) -> m.getName().equals("getMethod") ? "GET" : m.getName().equals("getHeader") ? auth : null);
    Object res = Proxy.newProxyInstance(l, new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
      // Records the status passed to sendError, and hands out the capturing stream for
      // getOutputStream.
      if (m.getName().equals("sendError")) code[0] = (Integer) a[0];
      return m.getName().equals("getOutputStream") ? out : null;
    });
    s.service((ServletRequest) req, (ServletResponse) res);
    // Any code other than 200 becomes "HTTP " plus the code, the same form that get returns for
    // errors.
    return code[0] == 200 ? b.toString() : "HTTP " + code[0];
  }
}
