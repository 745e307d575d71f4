/*
 * Builds a window with URL, user and password fields and a Get button. Pressing Get calls read and
 * shows its text in the response area. read sends the user and password as an HTTP Basic
 * Authorization header, then returns either the response body or the error text.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The SSL client window: reads the URL given, sending the user and password as BASIC
 * authentication, and shows the response body (or the error) in the text area.
 */
public class clientFrame extends JFrame {
  JTextField urlField;
  JTextField userField;
  JPasswordField passwordField;
  JButton getButton;
  JTextArea responseArea;

  public clientFrame() {
    super("SSL client");

    JPanel fields = new JPanel();
    // Three rows of two cells each: the label on the left, its field on the right.
    fields.setLayout(new GridLayout(3, 2));
    fields.add(new JLabel("URL:"));
    urlField = new JTextField("https://");
    fields.add(urlField);
    fields.add(new JLabel("User:"));
    userField = new JTextField();
    fields.add(userField);
    fields.add(new JLabel("Password:"));
    passwordField = new JPasswordField();
    fields.add(passwordField);

    getButton = new JButton("Get");
    getButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The listener runs on the event thread, so the window stays blocked until read returns.
        // responseArea is assigned further down, but the listener can only fire after the
        // constructor has finished.
        responseArea.setText(read());
      }
    });

    responseArea = new JTextArea();
    responseArea.setEditable(false);

    JPanel top = new JPanel();
    top.setLayout(new BorderLayout());
    top.add(fields, BorderLayout.CENTER);
    top.add(getButton, BorderLayout.EAST);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(responseArea), BorderLayout.CENTER);

    // closing the window ends the program
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  // Reads the URL with BASIC authentication; returns the body, or the error.
  String read() {
    try {
      String pair = userField.getText() + ":" + new String(passwordField.getPassword());
      // For example, "ann:pw" is encoded from its ISO-8859-1 bytes to "YW5uOnB3".
      String auth = Base64.getEncoder().encodeToString(pair.getBytes("ISO-8859-1"));
      // openConnection does not connect yet. The request goes out at getInputStream, once the
      // header has been set.
      URLConnection conn = new URL(urlField.getText()).openConnection();
      conn.setRequestProperty("Authorization", "Basic " + auth);
      // The body is decoded with the platform's default charset.
      BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      StringBuffer body = new StringBuffer();
      String line;
      while ((line = in.readLine()) != null) {
        // Each line is ended with "\n" whatever line ending the server sent.
        body.append(line).append("\n");
      }
      in.close();
      return body.toString();
    } catch (Exception e) {
      // Every failure comes back as text, including the IOException that an HTTP connection throws
      // at getInputStream for an error status.
      return "Error: " + e;
    }
  }
}
