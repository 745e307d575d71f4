/*
 * Builds a four-tab pane. User Space shows a label panel made from the host, Files holds an FBro3
 * given the applet, and Jobs and Task hold titled label panels. showJobTab brings the Jobs tab
 * forward.
 */
import javax.swing.JTabbedPane;

import org.omg.CORBA.ORB;

public class TabbedPane extends JTabbedPane{
  public labelPanel JobStatus;
  public labelPanel taskP;
  public labelPanel userPanel;
  ca applet;
  String userName;
  String fileRoot;
  String host;
  private ORB orb;
  public FBro3 FileBrowser = null;
  public TabbedPane(ca applet, String userName,  String fileRoot, String host){
    super();
    System.out.println("starting TabbedPane");
    this.applet=applet;
    this.userName=userName;
    this.fileRoot=fileRoot;
    this.host=host;

      System.out.println("wait for server");
      userPanel = new labelPanel(host);
      FileBrowser = new FBro3(applet);
      JobStatus = new labelPanel("job status");
      taskP= new labelPanel("task panel");

      this.addTab("User Space", userPanel);
      this.addTab("Files", FileBrowser);
      this.addTab("Jobs", JobStatus);
      this.addTab("Task", taskP);
      System.out.println("Tabbed pane is constructed");


  }//end of construct

  public void showJobTab(){
    setSelectedComponent(JobStatus);
  }

  /**
   * Blocks the caller on this pane's monitor for at most ms milliseconds, or less if the pane is
   * notified. synchronized is required because wait must hold that monitor. An interrupt is
   * printed, not rethrown.
   */
  public synchronized void waitForServer (long ms){
    try {
      wait(ms);
    } catch (InterruptedException e) {
      System.out.println("Intrrupted exc :" + e);
    }

  }


}
