import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel showing one line of text (a placeholder tab of TabbedPane).
 */
public class labelPanel extends JPanel {
  JLabel label;

  public labelPanel(String text) {
    super();
    label = new JLabel(text);
    add(label);
  }
}
