import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.Portal;

/** A2: the file browser applet against the portal, for a logged-in user. */
class FileBrowserAppletTest {

  @Test
  void directoryTreeAndMkDir(@TempDir Path tmp) throws Exception {
    Portal.deploy();
    Authenticator.setDefault(new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication("sampleuser", "sciportal".toCharArray());
      }
    });
    fb applet = new fb();
    AppletHost host = new AppletHost(applet, new URL(Portal.base + "/fb.html"), new String[0]);
    try {
      assertTrue(Portal.get(Portal.S + "startWFSM").contains("ready!"));
      assertTrue(Portal.get(Portal.S + "GatewayPortalJKL").contains("Welcome to the SciPortal"));
      host.run();
      FBro3 browser = (FBro3) applet.getContentPane().getComponent(0);

      browser.text.setText(tmp + "/");
      browser.text.postActionEvent();
      assertEquals("Command Successful", browser.status.getText());
      assertEquals(tmp.toString() + "/", browser.tree.getModel().getRoot().toString());

      browser.destination.setText("/made");
      browser.ButtonAction("MkDir");
      assertTrue(new File(tmp.toFile(), "made").isDirectory(), browser.status.getText());
      browser.destination.setText("");
      browser.ButtonAction("MkDir");
      assertEquals("Error: no name for new directory", browser.status.getText());
    } finally {
      host.stop();
      Portal.get(Portal.S + "Logout");
      Portal.get(Portal.S + "stopWFSM");
      Authenticator.setDefault(null);
      Portal.undeploy();
    }
  }
}
