import java.awt.BorderLayout;

/**
 * The tabbed applet: shows a TabbedPane for the user and file root given as applet parameters
 * ("user", "fileRoot"), on the host the page came from.
 */
public class ca extends fb {
  TabbedPane pane;

  public void init() {
    String user = getParameter("user");
    String fileRoot = getParameter("fileRoot");
    String host = getDocumentBase().getHost();
    pane = new TabbedPane(this, user, fileRoot, host);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(pane, BorderLayout.CENTER);
  }
}
