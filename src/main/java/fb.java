import java.awt.BorderLayout;

import javax.swing.JApplet;

/**
 * The file browser applet: shows an FBro3, which reads the document base and applet context
 * from this applet.
 */
public class fb extends JApplet {

  public void init() {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new FBro3(this), BorderLayout.CENTER);
  }
}
