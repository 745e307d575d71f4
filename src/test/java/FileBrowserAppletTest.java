/*
 * Drives the FBro3 panel of the fb applet against a deployed portal for a logged-in user. open
 * deploys the portal, installs a JVM-wide Authenticator that answers every password prompt, starts
 * the middle tier, logs in and runs the host; close undoes these steps in reverse order. Each test
 * works through the browser's public fields (the directory field, status label, tree and
 * destination field) and through ButtonAction, action2, checkforexist and mouseClicked. Results
 * are checked both in the status text and on disk in a JUnit temp folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.Portal;

/** The file browser applet against the portal, for a logged-in user. */
class FileBrowserAppletTest {

  @Test
  void directoryTreeAndMkDir(@TempDir Path tmp) throws Exception {
    FBro3 browser = open();
    try {
      browser.text.setText(tmp + "/");
      // postActionEvent fires the field's action listeners as if Enter were pressed in it.
      browser.text.postActionEvent();
      assertEquals("Command Successful", browser.status.getText());
      // With a trailing slash, the tree root is the entered string exactly.
      assertEquals(tmp.toString() + "/", browser.tree.getModel().getRoot().toString());

      // The destination is joined onto the root, so tmp plus "/" plus "/made" gives a doubled
      // slash that still names tmp/made.
      browser.destination.setText("/made");
      browser.ButtonAction("MkDir");
      assertTrue(new File(tmp.toFile(), "made").isDirectory(), browser.status.getText());
      browser.destination.setText("");
      browser.ButtonAction("MkDir");
      // An empty destination must be refused with exactly this status text.
      assertEquals("Error: no name for new directory", browser.status.getText());
    } finally {
      close();
    }
  }

  @Test
  void directoryFieldAndExpandedDirectories(@TempDir Path tmp) throws Exception {
    // a gets a child x, so a has something to show when it is expanded.
    new File(tmp.toFile(), "a/x").mkdirs();
    FBro3 browser = open();
    try {
      browser.text.setText("");
      browser.text.postActionEvent();
      // An empty path is reported as a missing file.
      assertEquals("File does not exist", browser.status.getText());
      browser.text.setText(tmp + "/a");   // no trailing slash
      browser.text.postActionEvent();
      browser.destination.setText("/made");
      // MkDir still lands inside a, so the browser adds the separator itself when the entered
      // folder lacks one.
      browser.ButtonAction("MkDir");
      assertTrue(new File(tmp.toFile(), "a/made").isDirectory(), browser.status.getText());

      browser.text.setText(tmp.toString());
      browser.text.postActionEvent();
      JTree tree = browser.tree;
      // expanded by their handles, with no row selected
      SwingUtilities.invokeAndWait(() -> { tree.expandRow(0); tree.expandRow(1); });
      // getRowCount counts only visible rows, so four rows show that expanding row 0 and then row
      // 1 opened a and revealed both of its children.
      String[] rows = new String[tree.getRowCount()];
      for (int i = 0; i < rows.length; i++)
        rows[i] = tree.getPathForRow(i).toString();
      Arrays.sort(rows);   // a listing comes in the folder's order
      // As strings, a's children sort before "[tmp, a]" because the ", " after a sorts before "]";
      // "[tmp]" comes last for the same reason.
      assertArrayEquals(new String[] {"[" + tmp + ", a, made]", "[" + tmp + ", a, x]", "[" + tmp + ", a]",
          "[" + tmp + "]"}, rows);
    } finally {
      close();
    }
  }

  @Test
  void namesWithUrlCharactersAndMarkup(@TempDir Path tmp) throws Exception {
    // The name holds a space, &, #, + and a literal %20, each of which would change meaning if the
    // name went into a URL unescaped.
    String odd = tmp + "/a b&c#d+e%20.txt";
    Files.writeString(Path.of(odd), "data");
    new File(tmp.toFile(), "m").mkdir();
    Files.writeString(tmp.resolve("m/<i>x&y.txt"), "data");
    FBro3 browser = open();
    try {
      assertTrue(browser.checkforexist(odd));
      // The copy made through action2 must hold the same content, which shows the odd name reached
      // the server unchanged.
      assertTrue(browser.action2("copy", odd, odd + "2"));
      assertEquals("data", Files.readString(Path.of(odd + "2")));

      browser.text.setText(tmp + "/m/");
      browser.text.postActionEvent();
      JTree tree = browser.tree;
      SwingUtilities.invokeAndWait(() -> tree.expandRow(0));
      Rectangle r = tree.getRowBounds(1);
      // After row 0 is expanded, row 1 is the single file in m; the click goes straight to
      // mouseClicked, one pixel inside that row, with a click count of 1.
      browser.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
      browser.ButtonAction("Download");
      assertEquals("Ready to download", browser.status.getText());
      String page = Files.readString(Portal.ROOT.resolve("tmp/<i>x&y.txt.html"));
      // The link must percent-encode < > & in the URL and entity-escape them in the visible text;
      // the visible text keeps the doubled slash from the trailing slash plus the separator.
      assertTrue(page.contains("<a href=" + Portal.base + "/tmp/%3Ci%3Ex%26y.txt>" + tmp + "/m//&lt;i&gt;x&amp;y.txt</a>"), page);
    } finally {
      close();
    }
  }

  /**
   * JUnit creates a new test instance for each test by default, so each test gets its own applet.
   */
  fb applet = new fb();
  AppletHost host;

  /** Deploys the portal, starts the middle tier, logs sampleuser in and shows the applet. */
  FBro3 open() throws Exception {
    Portal.deploy();
    // The default Authenticator is process-wide, which is why close resets it to null.
    Authenticator.setDefault(new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication("sampleuser", "sciportal".toCharArray());
      }
    });
    host = new AppletHost(applet, new URL(Portal.base + "/fb.html"), new String[0]);
    // The middle tier must be running before the login request, and both replies are checked
    // before the applet starts.
    assertTrue(Portal.get(Portal.S + "startWFSM").contains("ready!"));
    assertTrue(Portal.get(Portal.S + "GatewayPortalJKL").contains("Welcome to the SciPortal"));
    host.run();
    return (FBro3) applet.getContentPane().getComponent(0);
  }

  /**
   * Stops the host first, then logs out, stops the middle tier and clears the authenticator, in
   * the reverse order of open.
   */
  void close() throws Exception {
    host.stop();
    Portal.get(Portal.S + "Logout");
    Portal.get(Portal.S + "stopWFSM");
    Authenticator.setDefault(null);
    Portal.undeploy();
  }
}
