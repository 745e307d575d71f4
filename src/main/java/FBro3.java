/*
 * A Swing panel, hosted by the `fb` applet, that browses and manages files on the web server by
 * sending HTTP GET requests to servlets on the applet page's own host and port. The user types a
 * root path, and createTree checks with the server that it exists before building a JTree whose
 * root holds one placeholder child "c". Expanding a node runs treeExpanded, which fetches that
 * directory's listing and puts it in place of the placeholder; collapsing a node drops its
 * children and restores the placeholder. Clicking a node stores its full path in Current and its
 * directory in CurrentDirectory, and each button then sends those values to ButtonAction.
 * ButtonAction calls action1, action2 or action3 and reports success in the status field when the
 * server's reply contains "true".
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

//When the applet is loaded, the user has to enter a root directory where all the files and directories under that 
//will appear in the JTree box in the applet. When a node is selected, the file name is written into
//the selected field, a directory name is written into the CurrentDirectory.
//There are 10 buttons at the bottom of the applet to yield different actions.
//MkDir: A new name is entered as a relitive name to  the current directory. Click MkDir creates the new 
//directory with the indicated relitive name. After the directory is created, the JTree is not updated
//so the user has to redo the Enter-Path to view the new name.
//RmDir: remove the current directory.
//Delete: remove the selected file.
//Rename: a new name is entered as a relitive name to current directory. Click Rename to rename the selected file.
//Move: a new name is entered as a relitive path name. Click Move to move the selected file.
//Copy: a new name is entered as a relitive path name. Click Copy to copy the selected file.
//Upload: opens an upload page for the /tmp directory.
//Download: for download a file.
//Mark: select a node in JTree. Then click Mark, the node name will be entered into the new name field.
public class FBro3 extends JPanel implements MouseListener,TreeExpansionListener
{
	/**
	 * Node that receives newly listed children; treeExpanded and treeCollapsed both overwrite it
	 * on every event, so it holds no meaning between events.
	 */
	DefaultMutableTreeNode parentNode;	
  	/**
  	 * Most recent node inserted by treeExpanded, used to hang a "c" placeholder under a child that
  	 * the server reports as a directory.
  	 */
  	DefaultMutableTreeNode lastAddedNode;
  	/**
  	 * Holds the current JTree; createTree removes the old tree from this panel before adding a new
  	 * one.
  	 */
  	JPanel JTreePanel;
  	
  	protected  DefaultTreeModel treeModel;
  	protected  DefaultMutableTreeNode rootNode;
  	
  	/**
  	 * False until treeExpanded has inserted its first listing entry; before that, an expansion
  	 * clears the root's children instead of the expanded node's.
  	 */
  	boolean added=false;
  	
   	JTree tree;
  	/**
  	 * text takes the root path (Enter builds the tree) and also receives the directory of each
  	 * clicked node; sourcefile shows the selected path; destination holds the new name used by
  	 * MkDir, Rename, Move and Copy.
  	 */
  	JTextField text , sourcefile , destination;
  	JTextField status;
  	DefaultMutableTreeNode gen;
            
  	JMenuBar bar;
  	JMenu filemenu;
  
  	int exprow = 0;
  	JFrame frame;
	JScrollPane JSP;
		
	String TotalPath;                                        //total path.
	String root;
	boolean test = false;
	boolean proc = false;
	/**
	 * createTree also reads this flag to decide whether an earlier tree must be removed from
	 * JTreePanel first.
	 */
	boolean once = false;    //Flag to tell if the tree is created.

	Vector hierarchy;
	DefaultMutableTreeNode previousNode;
	
    /**
     * Full slash-joined path of the last clicked node, whether file or directory; Delete, Rename,
     * Move, Copy, Download and Mark read it, and it is empty until the first click.
     */
    private String Current;          //total path

    private String CurrentFile="";         //file name (w/o path)
    /**
     * After a click this ends with "/", so MkDir and Rename append the new name directly; pressing
     * Enter sets it to the root text with no trailing slash.
     */
    private String CurrentDirectory="";    //directory path
    
    /**
     * Server-side filesystem base; tmpDir and both template paths are built under it, while
     * BaseURL gives the matching URL prefix.
     */
    private final String serverRoot = "/usr/local/apache_t3.1/htdocs/SciPortal";
    
    String BaseURL;
    /**
     * tmpURL and tmpDir name the same temporary directory, one as a URL and one as a server file
     * path.
     */
    String tmpURL;
    String tmpDir;
    String Dtemplate, Utemplate;

    fb applet;
    AppletContext appletContext;
    
   public FBro3( fb a ) 
    {
    	String protocol, host, port;
    	applet = a;
    	Current = "";
    	appletContext = applet.getAppletContext();
    	URL url = applet.getDocumentBase();
    	protocol = url.getProtocol();
	host = url.getHost();
	// getPort returns -1 when the page URL has no explicit port, so the protocol's default is
	// used; for example, an http page without a port yields ":80".
	port = new Integer( url.getPort() == -1 ? url.getDefaultPort() : url.getPort() ).toString();
	BaseURL = protocol + "://" + host + ":" + port + "/SciPortal";
	System.out.println("base: " + BaseURL); 

	tmpURL = BaseURL + "/tmp";
	tmpDir = serverRoot + "/tmp";
	Dtemplate = serverRoot + "/download.html";
	Utemplate = serverRoot + "/upload.html";
	System.out.println("tmpDir: " + tmpDir);
    	
        setLayout( new BorderLayout() );

    	JPanel f = new JPanel();
    	JPanel p = new JPanel();
        f.setLayout(new BorderLayout());

		// panel1 for text field and menu options        
        JPanel panel1 = new JPanel();
        // Because panel1 uses GridLayout, the NORTH constraint on the menu bar has no effect; its
        // rows are the menu bar, the label and the text field, in the order they are added.
        panel1.setLayout(new GridLayout(3,1));
    	bar = new JMenuBar();
        panel1.add(bar, BorderLayout.NORTH);
    	panel1.add(new JLabel("Enter the Directory here:"));
    	text = new JTextField();
    	panel1.add(text);
    	f.add(panel1, BorderLayout.NORTH);
    	
	// panel2 for JTree
    	JTreePanel = new JPanel();
    	JTreePanel.setLayout(new BorderLayout());
        // Both scroll bars always show, so a wide or deep tree stays reachable.
        JSP = new JScrollPane(JTreePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    	f.add(JSP,BorderLayout.CENTER);

	// panel3 add files/directory selections    	
    	JPanel panel3 = new JPanel();
    	// Three rows in add order: status, selected, new name.
    	panel3.setLayout(new GridLayout(3,1));
    	JPanel panel4 = new JPanel();
    	panel4.setLayout(new BorderLayout());
    	JLabel label1 = new JLabel(" status :");
    	label1.setFont(new Font("Courier", Font.BOLD, 12));
	label1.setForeground(Color.black);
 	panel4.add(label1,BorderLayout.WEST);
        status = new JTextField();
	panel4.add(status,BorderLayout.CENTER);
	panel3.add(panel4);
	JPanel panel5 = new JPanel();
	panel5.setLayout( new BorderLayout());
    	JLabel label2 = new JLabel("selected:");	
    	label2.setFont(new Font("Courier", Font.BOLD, 12));
	label2.setForeground(Color.black);
 	panel5.add(label2,BorderLayout.WEST);
        sourcefile = new JTextField();
	panel5.add(sourcefile,BorderLayout.CENTER);
	panel3.add(panel5);	   
	JPanel panel6 = new JPanel();
	panel6.setLayout( new BorderLayout());
    	JLabel label3 = new JLabel("new name:");	
    	label3.setFont(new Font("Courier", Font.BOLD, 12));
	label3.setForeground(Color.black);
 	panel6.add(label3,BorderLayout.WEST);
        destination = new JTextField();
	panel6.add(destination,BorderLayout.CENTER);
	panel3.add(panel6);	   
	f.add( panel3, BorderLayout.SOUTH);
	this.add(f, BorderLayout.CENTER);

	
// Create listener for buttons

	ActionListener bListener = new ActionListener() {
            // A single listener serves every button; the action command defaults to the button
            // text, so the labels must match the strings that ButtonAction compares.
            public void actionPerformed(ActionEvent ae) {
                String action;
                action = ae.getActionCommand().toString();
                ButtonAction(action);
            }
        };
// add buttons
        p.setLayout( new GridLayout( 2,5 ));
     
        JButton direc = new JButton("MkDir");
	JButton rmDir = new JButton("RmDir");
        JButton delete = new JButton("Delete");
        JButton rename = new JButton("Rename");
        JButton move = new JButton("Move");
        JButton copy = new JButton("Copy");
	JButton upload = new JButton("Upload");
	JButton download = new JButton("Download");
	JButton view= new JButton("View");
	JButton mark= new JButton("Mark");
	
        p.add(direc);
	p.add(rmDir);
        p.add(delete);
        p.add(rename);
        p.add(move);
       
        p.add(copy);
	p.add(upload);
	p.add(download);
	p.add(view);
	p.add(mark);

        direc.addActionListener(bListener);
	delete.addActionListener(bListener);
        rename.addActionListener(bListener);
        move.addActionListener(bListener);
       
        copy.addActionListener(bListener);
	upload.addActionListener(bListener);
	download.addActionListener(bListener);
	view.addActionListener(bListener);
	rmDir.addActionListener(bListener);
	mark.addActionListener(bListener);

	this.add( p,BorderLayout.SOUTH );

	// Pressing Enter in the root field starts a fresh tree.
	text.addActionListener( new ActionListener()
	{
      	    public void actionPerformed( ActionEvent ae )
      	    {
      		root = text.getText();
		// Strips one trailing slash, so "/data/" becomes "/data".
		CurrentDirectory = root.endsWith("/") ? root.substring(0,root.length()-1) : root;
      		System.out.println("Presssed");
            proc = true;
	status.setText("");
      	    	createTree(); 
      	    	
      	    }
    	}            
        );
    }
    
/**
 * The blocks are independent ifs, and each action string matches at most one; a failed check
 * writes an error to status and returns before any server request is made.
 */
public void ButtonAction( String action){
     System.out.println("action "+action);
    if(action.equals("MkDir")){
        String name = destination.getText();
	if (name.length()<1){
		status.setText("Error: no name for new directory");
		return;
	}
	String parentName = CurrentDirectory;
    	if (parentName.length() <1){
		status.setText("Error: parent directory not selected");
		return;
	}
	// CurrentDirectory "/home/u/" with the name "new" gives "/home/u/new".
	String newdir = parentName + name;
	// Success is judged only by the reply text; the tree is not refreshed, so the new entry
	// appears only after a re-expand or a rebuild.
	if (action1("mkdir",newdir)){
		status.setText("Success: " + newdir +" created");
	}
	else
        status.setText("Failure: cannot create " + newdir);
    }
    if(action.equals("RmDir")){
	if (CurrentDirectory.length() <1){
		status.setText("Error: directory not selected");
		return;
	}
    	// After a file is clicked, CurrentDirectory is its parent, so this removes the directory
    	// that contains the selection.
    	if (action1("rmdir",CurrentDirectory)){
		status.setText("Success: " + CurrentDirectory +" deleted");}
	else{
        status.setText("Failure: cannot delete " + CurrentDirectory);}
    }
    if(action.equals("Delete")){
	if (Current.length() <1){
		status.setText("Error: file not selected");
		return;
	}
    	// A click sets Current for any node, so this can also send a directory path; the server
    	// decides the outcome.
    	if (action1("delete",Current)){
		status.setText("Success: " + Current +" deleted");}
	else{
        status.setText("Failure: cannot delete " + Current);}
    }
     if(action.equals("Rename")){
	String name = destination.getText();
	if (name.length()<1){
		status.setText("Error: no new name");
		return;
	}
        String currentname = Current;
    	String pathName = CurrentDirectory;
    	if (pathName.length() <1){
		status.setText("Error: current directory not selected");
		return;
	}
        if (currentname.length() <1){
		status.setText("Error: file not selected");
		return;
	}
        // The new name is joined to the selected node's directory: selecting "/a/b/x.txt" and
        // typing "y.txt" gives "/a/b/y.txt".
        name = pathName + name;
	if (action2("rename",currentname,name)){
		status.setText("Success: " + currentname +" renamed to " + name);}
	else{
        status.setText("Failure: cannot rename " + currentname);}
    }
    
     if(action.equals("Move")){
     	String name = destination.getText();
	if (name.length()<1){
		status.setText("Error: no new name");
		return;
	}
        String currentname = Current;
        if (currentname.length() <1){
		status.setText("Error: file not selected");
		return;
	}
	// Move sends the same "rename" request as Rename, but passes the typed name as given instead
	// of joining it to CurrentDirectory.
	if (action2("rename",currentname,name)){
		status.setText("Success: " + currentname +" moved to " + name);}
	else{
        status.setText("Failure: cannot move " + currentname);}
    }
    
     if(action.equals("Copy")){
	String name = destination.getText();
	if (name.length()<1){
		status.setText("Error: no new name");
		return;
	}
        String currentname = Current;
        if (currentname.length() <1){
		status.setText("Error: file not selected");
		return;
	}
 	// The destination is passed exactly as typed, like Move.
 	if (action2("copy",currentname,name)){
		status.setText("Success: " + currentname +" copy to " + name);}
	else{
        status.setText("Failure: cannot copy " + currentname);}
     }
     
     // Checks that the destination exists on the server, has the server fill the upload template
     // into a page in the temporary directory, then asks the browser to show that page.
     if (action.equals("Upload")){
        System.out.println("upload...");
        String shortfile= "";
        String dest = "/tmp";
	if (dest.length()<1){
		status.setText("Error: no new name");
		return;
	}
	
	String prefix;
    	prefix = dest;
    	if (checkForDirectory(prefix)){
    	    status.setText("upload to "+prefix);
	    System.out.println("generate html file");
    	    String sep = "/";
    	    // The page name is fixed, so each upload writes the same page.
    	    String FileLoc = tmpDir + sep + "test.html";
    	    System.out.println("FileLoc = "+FileLoc);
    	    // A hidden form field that carries the destination into the generated page.
    	    String t = "<INPUT TYPE=HIDDEN NAME=" + '\"' + "dest" + '\"' + " VALUE=" + '\"' + dest + '\"'+">";
    	    if (action3("upload", Utemplate, FileLoc, t)){
    	    	System.out.println( "action3 returned true XX" );
    	    	
            	URL fileUrl = null;
            	try {
			 fileUrl = new URL(tmpURL + sep + "test.html");
			 // showDocument with a named target reuses one browser window for both upload and
			 // download pages.
			 appletContext.showDocument(fileUrl,"downloadWindow");
   		         status.setText("Ready to upload");
		}        
		catch(Exception e) {
			 System.out.println("url: " + FileLoc);
			 System.out.println(e);
			 status.setText("cannot create url");
			 return;
		}
		}
		else {
    	    		status.setText("Error: cannot upload"); 
			System.out.println( "action3 returned false" );
    		}
    	
    	}
    	
	else
    		status.setText("Error: directory "+prefix+" does not exist");
    }    
 
    // Copies the selected file into the temporary directory, has the server write an HTML page
    // that links to the copy, and opens that page.
    if(action.equals("Download")){
    	 System.out.println("start download");
    	if (sourcefile.getText().length()<1){
    		status.setText("Error: no selected file");
    		return;
    	}
    	 System.out.println("extract names");		
    	String prefix = tmpDir;		//directory in server
	String shortfile= "";	
    	 System.out.println("Current="+Current);
	
	// slash_loc must be greater than 0: "/a/f.txt" has its last slash at 2 and gives "f.txt",
	// while "/f.txt" has it at 0 and is rejected.
	int slash_loc = Current.lastIndexOf("/");
	if (slash_loc>0){
		shortfile = Current.substring(slash_loc+1);
		System.out.println( "short: "+shortfile);
	}	
	else{
		status.setText("Error: cannot create short of "+Current);
		return;
	}
	
    	String sep = "/";
    	// Only the short name is kept, so files with the same name from different directories are
    	// copied to the same path.
    	String FileLoc = tmpDir +sep+shortfile;
    	
    	if (action2("copy",Current,FileLoc)){
    		// URLEncoder uses form encoding, which writes spaces as "+"; replacing them makes the
    		// name usable in a URL path, so "my file.txt" becomes "my%20file.txt".
    		String urlName = URLEncoder.encode(shortfile, StandardCharsets.UTF_8).replace("+", "%20");
    		// The page is named after the file plus ".html", so "f.txt" becomes "f.txt.html", both
    		// as a URL here and as a server path below.
    		String FileURL = tmpURL + sep + urlName + ".html"; 
    		FileLoc += ".html";
    		String tmpName = tmpURL + "/" + urlName;
    		// The link text is the full server path, escaped because it goes into generated HTML;
    		// the href uses the encoded short name.
    		String m = "<a href=" + tmpName + ">"+escapeHtml(Current) + "</a>";
    		System.out.println("FileURL: "+FileURL);
    		System.out.println("FileLoc: "+FileLoc);
    		System.out.println("m: "+m);
    		
    		if(action3("download", Dtemplate, FileLoc, m)){
        		URL fileUrl = null;

        		// Next, ask the browser to download the file for us.

        		try {
			 fileUrl = new URL(FileURL);
			 appletContext.showDocument(fileUrl,"downloadWindow");
        		 status.setText("Ready to download");
   		         }        
		catch(Exception e) {
			 System.out.println("url: " + FileURL);
			 System.out.println(e);
			 status.setText("cannot create url");
			 return;
		}
			}
    		else{ 
    			status.setText("cannot display page");
    		}
    	}
    	else{
    		status.setText("Error: cannot access "+Current);
    	}

}
if (action.equals("View")){
	status.setText("Failure: not yet implemented");
}
	if (action.equals("Mark")){
	// Copies the selected full path into the new-name field, where it can be edited and then used
	// as the target of Move or Copy.
	destination.setText(Current);
	
    }

}
    /**
     * true when the reply contains "true" anywhere; the fallback replies "nothing" and "failure"
     * give false.
     */
    public boolean action1(String handle, String name){
    	String msg = getServerResponse1(handle,name);
	boolean success=false;
	if  (msg.indexOf("true") > -1){
    				success = true;
				}
	return success;
}

    /**
     * Uses the same "true" check as action1, for requests that carry two names.
     */
    public boolean action2(String handle, String name, String newname){
    	String msg = getServerResponse2(handle,name,newname);
	boolean success=false;
	if  (msg.indexOf("true") > -1){
    				success = true;
				}
	return success;
    }
    	
    /**
     * Uses the same "true" check, for requests that generate a page from a template.
     */
    public boolean action3(String handle, String template, String file, String message){
    	System.out.println("get response3:" + handle + " " + template + " " + file +" "+ message);
    	String msg = getServerResponse3(handle,template,file,message);
    	boolean success=false;
	if  (msg.indexOf("true") > -1){
    		success = true;
    	}
    	return success;
    }
    
    
    /**
     * Adds under the selected node, or under rootNode when nothing is selected.
     */
    public  DefaultMutableTreeNode addObject(Object child) {
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = tree.getSelectionPath();
        if (parentPath == null) {
            parentNode = rootNode;
        } else {
            parentNode = (DefaultMutableTreeNode)
                         (parentPath.getLastPathComponent());
        }

        return addObject(parentNode, child, true);
    }

    public  DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
        return addObject(parent, child, false);
    }

    /**
     * Appends the child as the parent's last child, and falls back to rootNode when parent is
     * null.
     */
    public  DefaultMutableTreeNode  addObject(DefaultMutableTreeNode parent,
                                            Object child,
                                            boolean shouldBeVisible) {
        DefaultMutableTreeNode childNode =
                new DefaultMutableTreeNode(child);

        if (parent == null)
            parent = rootNode;

        // Inserting through the model, not directly on the node, fires the event the JTree needs
        // in order to show the new child.
        treeModel.insertNodeInto(childNode, parent,
                           parent.getChildCount());

	return childNode;
    } 
	/**
	 * A network error gives "failure", so the answer is false rather than an exception.
	 */
	public boolean checkForDirectory( String dir ){
    	String msg = getServerResponse("checkForDirectory",dir);
	boolean isDirectory = false;
	if ( msg.indexOf("true") > -1) {
    		isDirectory = true;
		}
    		return isDirectory;
    }	
    
    	/**
    	 * Existence check with the same "true" rule as checkForDirectory.
    	 */
    	public boolean checkforexist( String file){
    	String msg = getServerResponse("checkforexist",file);
	boolean isExist = false;
	if ( msg.indexOf("true") > -1) {
    		isExist = true;
		}
    		return isExist;
    }	

     
    /**
     * Builds a new model and tree each time, so any expansion state from the previous tree is
     * lost.
     */
    void createTree()
    {
    	 if (checkforexist(root)){
		status.setText("Command Successful");
    	    rootNode = new DefaultMutableTreeNode( root );
    	    treeModel = new DefaultTreeModel( rootNode ); 
    	    // Without this removal, the old tree would stay in the panel alongside the new one.
    	    if (once)
				JTreePanel.remove( tree );
            	 
            tree = new JTree(treeModel);
            once = true;
            	 // The placeholder gives the root a child, so the JTree shows it as expandable;
            	 // treeExpanded then replaces it with the real listing.
            	 addObject(null, "c");
				  
				 // Listeners are attached to each new tree, because the previous tree is
				 // discarded.
				 tree.addMouseListener(this);
	    		 tree.addTreeExpansionListener(this);
	 	  
                  JTreePanel.add(tree, BorderLayout.CENTER );
                 // validate lays out the newly added tree inside a panel that is already on
                 // screen.
                 JTreePanel.validate(); 
         }
        else{
		status.setText("File does not exist");
	}
    }



    public String getCurrent() {
    	return Current;
    }
    
   public String getCurrentDirectory() {
    	return CurrentDirectory;
    }
    
    public String getCurrentFile() {
    	return CurrentFile;
    }
    
    /**
     * The reply is split on whitespace, one token per entry; for example, "a.txt sub" gives
     * {"a.txt","sub"}, and an empty reply gives a zero-length array, never null.
     */
    public String[] getFileList( String dir )
    {	String result = "";
	String[] returnVal = null;
	String msg = getServerResponse( "getFileList", dir );
	StringTokenizer parms = new StringTokenizer( msg );
        int l = parms.countTokens();
	if ( l > 0 )
	{	returnVal = new String[ l ];
	    	for ( int i = 0; i < l; i++ )
		   returnVal[ i ] = parms.nextToken();
	} 
	else
	    returnVal = new String[ 0 ];
	System.out.println("length="+returnVal.length);
	return returnVal;
    }

    /**
     * Sends a GET to the file-browser servlet and returns the text after "Response:"; it returns
     * "nothing" if no line has that prefix and "failure" on any exception.
     */
    public String getServerResponse( String method, String filename )
    {
	String server = BaseURL + "/servlet/WebFlow.Servlets.FileBrowser?method=" + method+ "&filename=" +URLEncoder.encode(filename, StandardCharsets.UTF_8);
    	URL url = null;
    	InputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;   	
    	String txt = null;
    	String res = "nothing";

    	try {
    		url = new URL( server );
    		stream = url.openStream();
    		reader = new InputStreamReader( stream );
    		buffered = new BufferedReader( reader );

    		while ( (txt = buffered.readLine()) != null ){
			    // substring(9) drops the nine-character prefix, and a later matching line
			    // overwrites an earlier one, so the last one wins.
			    if ( txt.startsWith( "Response:" ) )
			        res = txt.substring( 9 );
		    }
    		buffered.close();
		} 
    	catch( Exception e ) {
	    	System.err.println( "Exception " + e );
    		res = "failure";
		}
    	return res;
    }
    
    /**
     * Same protocol as getServerResponse, sent to the remote-file servlet; action1 uses it.
     */
    public String getServerResponse1( String method, String filename )
    {
	String server = BaseURL + "/servlet/WebFlow.Servlets.RemoteFileServlet?method=" + method+ "&filename=" +URLEncoder.encode(filename, StandardCharsets.UTF_8);
    	URL url = null;
    	InputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;   	
    	String txt = null;
    	String res = "nothing";

    	try {
    		url = new URL( server );
    		stream = url.openStream();
    		reader = new InputStreamReader( stream );
    		buffered = new BufferedReader( reader );

    		while ( (txt = buffered.readLine()) != null ){
			    if ( txt.startsWith( "Response:" ) )
			        res = txt.substring( 9 );
		    }
    		buffered.close();
		} 
    	catch( Exception e ) {
	    	System.err.println( "Exception " + e );
    		res = "failure";
		}
    	return res;
    }
    
      /**
       * Like getServerResponse1, with the target name sent as the NewName parameter.
       */
      public String getServerResponse2( String method, String filename, String newfilename )
      {
	String server = BaseURL + "/servlet/WebFlow.Servlets.RemoteFileServlet?method=" + method+ "&filename=" +URLEncoder.encode(filename, StandardCharsets.UTF_8) + "&NewName=" +URLEncoder.encode(newfilename, StandardCharsets.UTF_8);
    	URL url = null;
    	InputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;   	
    	String txt = null;
    	String res = "nothing";

    	try {
System.out.println("server "+server);		
    		url = new URL( server );
    		stream = url.openStream();
    		reader = new InputStreamReader( stream );
    		buffered = new BufferedReader( reader );

    		while ( (txt = buffered.readLine()) != null ){
			    if ( txt.startsWith( "Response:" ) )
			        res = txt.substring( 9 );
		    }
    		buffered.close();
		} 
    	catch( Exception e ) {
	    	System.err.println( "Exception " + e );
    		res = "failure";
		}
    	return res;
    }
 
      /**
       * download and upload build the same template request; any other method requests the error
       * page URL instead.
       */
      public String getServerResponse3( String method, String template, String FileLoc, String message)
    {	//FileLoc can be absolute file address.
    	String server = BaseURL + "/error.html";
	if (method.equals("download")){
		server = BaseURL + "/servlet/WebFlow.Servlets.RemoteFileServlet?method=" + method+ "&template=" +URLEncoder.encode(template, StandardCharsets.UTF_8) + "&html=" + URLEncoder.encode(FileLoc, StandardCharsets.UTF_8) + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);  
	}
	else if (method.equals("upload")){
		server = BaseURL + "/servlet/WebFlow.Servlets.RemoteFileServlet?method=" + method+ "&template=" +URLEncoder.encode(template, StandardCharsets.UTF_8) + "&html=" + URLEncoder.encode(FileLoc, StandardCharsets.UTF_8) + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);  
		System.out.println("server:"+server);		
	}
	else{
		System.err.println("UNKNOWN METHOD "+method);

	}	
	URL url = null;
    	InputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;   	
    	String txt = null;
    	String res = "nothing";

    	try {
    		url = new URL( server );
    		stream = url.openStream();
    		reader = new InputStreamReader( stream );
    		buffered = new BufferedReader( reader );

    		while ( (txt = buffered.readLine()) != null ){
System.out.println(txt);		
			    if ( txt.startsWith( "Response:" ) )
			        res = txt.substring( 9 );
		    }
    		buffered.close();
		} 
    	catch( Exception e ) {
	    	System.err.println( "Exception " + e );
    		res = "failure";
		}
    	return res;
    }
    

    // Escape HTML special characters of a file name written into a generated page
    private String escapeHtml(String s){
	// Replaces the five HTML-special characters and keeps all others, so "a<b&c" becomes
	// "a&lt;b&amp;c".
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * The MouseListener interface requires these empty methods; only clicks are used.
     */
    public void mouseEntered(MouseEvent e)
    {
    }
    public void mouseExited(MouseEvent e)
    {
    }
    public void mousePressed(MouseEvent e)
    {
    }
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Acts only on single clicks that land on a row, and rebuilds the selection by joining node
     * labels with "/".
     */
    public void mouseClicked(MouseEvent e)
    {
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        // getRowForLocation returns -1 when the click misses every row.
        if(selRow != -1) {
            if(e.getClickCount() == 1){
                Object[] nodes=new Object[selPath.getPathCount()];
                nodes=selPath.getPath();
                 
                 TotalPath="";
                 CurrentDirectory = "";
                 for(int i=0;i<nodes.length;i++)
                 {
                 	// The last label goes into TotalPath without a slash, and into
                 	// CurrentDirectory only if the server calls it a directory: for root "/srv"
                 	// and the path docs, a.txt, TotalPath is "/srv/docs/a.txt" and
                 	// CurrentDirectory is "/srv/docs/".
                 	if(i == nodes.length -1)
                 	{	
				 TotalPath+=nodes[i].toString();

				if (checkForDirectory(TotalPath)){	
                 	 	CurrentDirectory += nodes[i].toString()+"/";
				}
                 	}
                 	else
                 	{
                 		TotalPath+=nodes[i].toString()+"/";
                 		CurrentDirectory += nodes[i].toString()+"/";
                 		}

                 }
                 sourcefile.setText(TotalPath);
                 CurrentFile = nodes[nodes.length - 1].toString();
                 Current = TotalPath;
				 // Pressing Enter afterwards rebuilds the tree rooted at this directory.
				 text.setText(CurrentDirectory);
				 
            }
        }
    }
    
	/**
	 * Drops the loaded children and reloads the node so the view forgets them, then adds the
	 * placeholder back so the node stays expandable and its listing is fetched again on the next
	 * expand.
	 */
	public void treeCollapsed(TreeExpansionEvent e){
		DefaultMutableTreeNode collNode =(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		collNode.removeAllChildren();
		treeModel.reload(collNode);	
		parentNode =(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		addObject(parentNode, "c");
	}
	
	/**
	 * Lists the expanded directory on demand, replacing whatever children the node held.
	 */
	public void treeExpanded(TreeExpansionEvent e)
    {		
    	String curr = e.getPath().getLastPathComponent().toString();
    	int pathcount=e.getPath().getPathCount();
    	String temp="";
    	// Joins the node labels into a server path: root "/srv" expanding "docs" gives
    	// "/srv/docs".
    	for(int z=0;z<pathcount-1;z++){
    		temp+=e.getPath().getPathComponent(z).toString()+"/";
    	}
    	temp +=e.getPath().getLastPathComponent().toString();
    	gen = new DefaultMutableTreeNode(curr);
		// On the first expansion, the root's placeholder is cleared; after that, the expanded
		// node's own children are cleared.
		if(added)
			((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).removeAllChildren();
		else
			rootNode.removeAllChildren();
	
		// A path count of 1 means the root itself was expanded.
		if(e.getPath().getPathCount() == 1)
    		parentNode = rootNode;
		else
			parentNode=(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		
		// The listing request carries a trailing slash, for example "/srv/docs/".
		String[] dirList = getFileList(  temp + "/" );
        
			// An empty directory shows a single "<Empty>" child.
			if ( dirList.length == 0 )
                 	lastAddedNode=addObject(parentNode, "<Empty>", true);

            for ( int i = 0; i < dirList.length; i++ )
            {
				parentNode=null;
                if(e.getPath().getPathCount() == 1)
    			    parentNode = rootNode;
				else
					parentNode=(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
	
				// Each listing entry becomes a child of the expanded node.
				lastAddedNode=addObject(parentNode, dirList[i], true);
				added=true;
				String childPath=temp+"/"+dirList[i];
			
				// Each entry costs one more server request; directories get a placeholder so they
				// can be expanded lazily.
				if(checkForDirectory(childPath))
                    addObject(lastAddedNode, "c");
            }  
		// the placeholder children went without notice: the view reloads the node with its listing
		treeModel.reload(parentNode);
	}
}
