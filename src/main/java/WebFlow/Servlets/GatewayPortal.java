/*
 * Starts or reattaches a per-user WebFlow server for an authenticated portal user, then sends back
 * the portal page. doPost reads the master server's IOR from a file, resolves it through the ORB
 * held by ServerServlet and pings it. Only when the master answers does it parse the Basic
 * authorization header and look for the user's context under the master. If none answers, it
 * launches a new server process, polls until that server registers, attaches the service modules
 * and registers them with ServerServlet for other servlets. Per-request state lives in instance
 * fields, and both handlers are synchronized so one request at a time uses them.
 */
package WebFlow.Servlets;

import WebFlow.Base64.Base64Decoder;
import WebFlow.ContextManager.ContextManager;
import WebFlow.ContextManager.ContextManagerHelper;
import WebFlow.FB.FBServer;
import WebFlow.FB.FBServerHelper;
import WebFlow.RemoteFile.RemoteFile;
import WebFlow.RemoteFile.RemoteFileHelper;
import WebFlow.ServerServlet;
import WebFlow.WebFlowContext;
import WebFlow.WebFlowContextHelper;
import WebFlow.hashtable.ContextData;
import WebFlow.hashtable.ContextDataHelper;
import WebFlow.hashtable.SaveContext;
import WebFlow.hashtable.SaveContextHelper;
import WebFlow.submitJob.submitJob;
import WebFlow.submitJob.submitJobHelper;
import WebFlow.xml.XmlServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;

//-----------------------------------------------------------------------------

public class GatewayPortal  extends HttpServlet {
  /**
   * Taken from ServerServlet.orb on each request; getMaster uses it, so it must be set before
   * getMaster runs.
   */
  private ORB orb;
  private org.omg.CORBA.Object contextDataModule;
  private org.omg.CORBA.Object saveContextModule;
  private org.omg.CORBA.Object contextManagerModule;
  private org.omg.CORBA.Object spareModule;
  private org.omg.CORBA.Object remoteFileModule;
  private org.omg.CORBA.Object submitJobModule;
  private org.omg.CORBA.Object fileBrowserModule;
  ContextData cd;
  SaveContext sc;
  ContextManager cm;
  XmlServer aad;
  RemoteFile rf;
  submitJob sj;
  FBServer fb;
  private WebFlowContext ws = null;
  PrintWriter out;
  private String ior;
  private WebFlowContext masterServer, userContext;
  
  private boolean notReady, masterOn, userContextOn;
  private int icount;
  private String masterRef, masterID, userName;
  
  //---- common constants ---------------------------------------------
  private final String classpath = "/usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/classes:/home/jdoe/JORB/JOB-3.1.2/lib/OB.jar";
  /**
   * The first line of this file holds the master server's IOR.
   */
  private final String masterIOR = "/usr/local/apache_t3.1/htdocs/SciPortal/IOR/master.txt";
  /**
   * Each user gets a subdirectory here holding userName.conf, and template.conf in this directory
   * is the base for new ones.
   */
  private final String userDir = "/usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/Descriptors/users";
  private final String entryDir = "/usr/local/apache_t3.1/htdocs/SciPortal/Entry";
  private final String xterm = "/usr/openwin/bin/xterm";

   /**
    * Streams a page from entryDir line by line to the response writer, so out must already be set;
    * a read error is printed and leaves the page cut off where it stopped.
    */
   public void CopyWebPage(String pageName)
   {
     try
     {
         FileReader fr=new FileReader(entryDir+"/"+pageName);

         BufferedReader br=new BufferedReader(fr);

         String s;

         while((s=br.readLine())!=null)
         {
           //----- display rerouted page -------------
            out.println(s);
         }
         br.close();
     }
     catch (Exception e)
     {
         System.out.println(e);
     }
   }
   //--------------------------------------------------------------------------
  public String ReadIORFromFile( String fileName) {
    // reads IOR form a file as a string
    // returns empty string if failed
    // fileName is a full name of a IOR file
    
    String ior;
    
    //creating stream
    FileInputStream f;
    
    //creating buffer reader
    BufferedReader din;
    
    // Each failure path returns an empty string rather than throwing, which doPost's length check
    // treats as no master.
    try {
      f = new FileInputStream( fileName);
      din = new BufferedReader(new InputStreamReader(f));
    }
    catch( FileNotFoundException fe) {
      return "";
    }
    
    try {
      // Only the first line is used; any later lines are ignored.
      ior = din.readLine();
      System.err.println("Got the reference: "+ior);
    }
    catch( IOException ior_exc) {
      return "";
    }
    try {
      f.close();
      din.close();
    }
    catch( java.io.IOException io_e) { }
    return ior == null ? "" : ior; // an empty file yields no line
  }
  //-----------------------------------------------------------------------------
  public void createNewConfFile( String userName) 
  {
    System.err.println("createNewConfFile");
    // The directory is created if missing; File.mkdir creates only the last level, so userDir
    // itself must exist.
    File userPath = new File( userDir+"/"+userName);
    if( !userPath.exists()) userPath.mkdir();
    try
    {
      FileReader fr=new FileReader( userDir+"/"+
        "template.conf");
      
      BufferedReader br=new BufferedReader(fr);
      
      String s;
      System.err.println(
        "write conf to "+userDir+"/"+userName
        +"/"+ userName+".conf");
      // FileWriter replaces any existing conf file, and the ServerName line is written before the
      // template lines, so for user alice the file is ServerName=alice followed by template.conf.
      FileWriter confFile=
        new FileWriter( userDir+"/"+
        userName+"/"+ userName+".conf");
      
      confFile.write( "ServerName="+userName+"\n");
      while((s=br.readLine())!=null)
      {
        //----- write for a new conf -----
        confFile.write( s+"\n");
      }
      br.close();
      confFile.flush();
      confFile.close();
    }
    catch (Exception e)
    { System.out.println( e); }
  }
  //-----------------------------------------------------------------------------
  protected synchronized void doGet( HttpServletRequest request, HttpServletResponse response)
    throws ServletException,  IOException {

      doPost( request, response);
}
//-----------------------------------------------------------------------------
  
  protected synchronized void doPost( HttpServletRequest request, HttpServletResponse response)
    throws ServletException,  IOException {
    
    System.out.println("start servlet");
    out = response.getWriter();
    response.setContentType("text/html");
    String [] configs = new String[1];
    configs[0] = request.getParameter( "config");

    // expected form: :display (a display of this machine)
    String debugDisplay = request.getParameter( "debugDisplay");
     // Only a value that starts with a colon and has no whitespace, such as :0, is kept; host:0 or
     // a value with spaces becomes nodisplay, which later means the server starts without an
     // xterm.
     if( debugDisplay != null) {
       int slen = debugDisplay.length();
       int colon = debugDisplay.indexOf(':');
       if( colon != 0 || debugDisplay.matches(".*\\s.*")) debugDisplay = "nodisplay";
       if( colon < slen - 3|| colon > slen -1)
         System.err.println("debugDisplay set to: "+debugDisplay);
     } else debugDisplay = "nodisplay";

    masterOn = false;
    masterRef = ReadIORFromFile( masterIOR);
    // An IOR string is much longer than ten characters, while a failed read gives an empty string,
    // so this skips ORB work when the file is missing or empty.
    if( masterRef.length() > 10) {
      try {
        // A null ORB or master reference surfaces as NullPointerException, which is swallowed and
        // leaves masterOn false; the request then ends with nothing written.
        orb = ServerServlet.orb; // Set this in the ServerServlet
        if( getMaster( masterRef) && pingServer( masterServer)) {
          masterOn = true;
          masterID = masterServer.getObjectID();
        }
      } catch (NullPointerException npe) { }
    }
    if( masterOn) {
       // the following code is a workaround to get the authenticated user name
       //----------------------------------------------------------------------
       String auth = request.getHeader("authorization");    
       if( auth == null) {
         response.sendError( HttpServletResponse.SC_UNAUTHORIZED);
         return;
       }
       StringTokenizer st = new StringTokenizer(auth);    
       String scheme = st.nextToken(); // skip over "basic "
       String stringPair = st.nextToken(); // a base-64 string
       Base64Decoder decoder = new Base64Decoder(stringPair);
       String decodedUserPassword="";
       try {
         decodedUserPassword = decoder.processString();    
         st = new StringTokenizer(decodedUserPassword,":");
         userName = st.nextToken();
         // Names containing a slash, backslash or .. are rejected with 401 because the name is
         // joined into directory paths, a conf file name and the launch command.
         if( userName.indexOf('/') > -1 || userName.indexOf('\\') > -1 || userName.indexOf("..") > -1) throw new IllegalArgumentException("user name "+userName);
       }
       catch (Exception ex) {
         System.err.println("cannot decode "+stringPair);
         System.err.println(ex);
         response.sendError( HttpServletResponse.SC_UNAUTHORIZED);
         return;
       }

       System.err.println("find if "+userName+" is already running");
       userContextOn = false;
       try {  
         // The user's context is looked up by the path masterID/userName, e.g. master id M and
         // user alice give M/alice; any exception here counts as not running.
         userContext = WebFlowContextHelper.narrow(masterServer.getContext(masterID+"/"+userName));
	 if( pingServer( userContext)) {
		System.err.println("user context in on<br>");
		userContextOn = true;
		// For a running context the browser comes from the ServerServlet registry filled when that
		// context was first started.
		fb = ServerServlet.getFileBrowser( userName);
      CopyWebPage("Portal.html");
		 }
        else userContextOn = false;
       }
      catch( Exception e) { userContextOn = false; }
      System.err.println("userContextOn? "+userContextOn); 
      if( !userContextOn) {
        String configFileName = userDir+"/"+userName+
                                "/"+ userName+".conf";
        String command=
            "java -cp "+classpath+" WebFlow.Server "+configFileName;
        File cfile = new File( configFileName);
        // Both branches rewrite the conf file, so it is regenerated from template.conf on every
        // start.
        if( !cfile.exists()) createNewConfFile( userName);
        else createNewConfFile( userName);
        System.err.println("start the user context now...");
        // With a display the server command runs inside an xterm on that display; otherwise it
        // runs with no window.
        if( !debugDisplay.equals( "nodisplay"))
          command=  xterm+" -d "+debugDisplay+" -e "+command;
        System.err.println(command);
        // exec returns without waiting for the process, so the loop below polls for the new server
        // to register under the master.
        Runtime.getRuntime().exec(command);
        notReady = true;
        icount = 0;
        // At most 24 tries with 2500 ms waits each: 24 × 2.5 s = 60 s, the one minute named in the
        // error message.
        while(notReady && icount < 24)
        {
          icount++;
          waitFor( 2500);
          System.err.println("step "+icount+"<br>");
          try  {
            userContext = WebFlowContextHelper.narrow( masterServer.getContext(masterID+"/"+userName));
            if( pingServer( userContext)) {
              System.out.println("user context in on");
              notReady = false;
            } else notReady = true;
          }
          catch( Exception e) { notReady = true; }
        }
        // On timeout the message is written and the request ends without attaching modules or
        // registering anything.
        if( notReady) {
          error( "The user context of "+userName+" did not start within a minute; please try again.");
          out.flush();
          out.close();
          return;
        }
        System.out.println("now attach modules");
        // Each module is created in the user context, narrowed to its interface and checked with
        // test; any exception from these calls leaves doPost.
        contextDataModule = userContext.addNewModule( "ContextData");
        cd = ContextDataHelper.narrow( contextDataModule);
        cd.test();
         
        System.out.println( "attach SaveContext");
        saveContextModule = userContext.addNewModule( "SaveContext");
        sc = SaveContextHelper.narrow( saveContextModule);
        sc.test();

        System.out.println( "attach ContextManager");
        contextManagerModule = userContext.addNewModule( "ContextManager");
 	System.err.println("m3: "+contextManagerModule.toString());
        cm = ContextManagerHelper.narrow( contextManagerModule);
	 System.err.println("cm: "+cm.toString());
	 cm.test();
         
        System.out.println( "attach aad");
        
        // add remote file module
        System.out.println( "attach RemoteFile");
        remoteFileModule = userContext.addNewModule( "RemoteFile");
        rf = RemoteFileHelper.narrow( remoteFileModule);
        rf.test();
        
        //add submitJob module
        System.out.println( "attach submitJob");
        submitJobModule = userContext.addNewModule( "submit");
        sj = submitJobHelper.narrow( submitJobModule);
        sj.test();
        
        //add FileBrowser module
        System.out.println( "attach FileBrowser");
        fileBrowserModule = userContext.addNewModule( "FileBrowser");
        fb = FBServerHelper.narrow( fileBrowserModule);
        fb.test();
        
        System.out.println("initialize ContextManager");
        // init takes the SaveContext and RemoteFile modules created above, so those must be
        // attached before this call.
        cm.init( userContext, saveContextModule, remoteFileModule);
        System.out.println("userName="+userName);
		System.err.println(cm.getObjectID()); // test
        // Registering the context and modules under the user name lets other servlets, such as
        // FileBrowser through getFileBrowser, reach them without a new lookup.
        ServerServlet.setUserContext( userName, userContext);
        ServerServlet.setContextManager( userName, cm);
        ServerServlet.setFileBrowser( userName, fb);
        ServerServlet.setRemoteFile( userName, rf);
        ServerServlet.setSubmitJob( userName, sj);
        
        //----- restore datafile hierarchy -------------
        
        if( !cm.setUserContextData(
             userContext, userDir, userName)
        ) {
          // When the ContextManager cannot restore the saved context data itself, the tree is
          // rebuilt from files: SaveContext reads the user's top directory, then restoreChildren
          // walks the saved children.
          String userPath = userDir+"/"+userName;
          sc.readContextData( userContext, userPath);
          System.out.println( "now restore contexts");
          restoreChildren( userContext);
        }
        CopyWebPage("Portal.html");
        
      } 
      
      System.err.println("about to flush 111");
      System.out.println("about to flush 222");
      // fb is set in both branches, from the registry for a running context or from the newly
      // attached module.
      fb.test();
      out.flush();
      out.close();
      
    }
    
  } // doPost
  
//-----------------------------------------------------------------------------  
  void error(String str) {
    
    out.println(str);
  }
  
  void status( String status) {
  }
  
  /**
   * Sets masterServer as a side effect, which doPost and pingServer then use; returns false when
   * the IOR string yields no object or the narrow yields null.
   */
  public boolean getMaster( String objectString)
  {
    org.omg.CORBA.Object anObject;
    anObject = orb.string_to_object( objectString);
    if( anObject == null) 
      return false;
    masterServer = WebFlowContextHelper.narrow( anObject);
    if( masterServer == null)
      return false;
    return true;
  }
  
  public String getServletInfo()
  {
    return "By J. Doe";
  }
  
  
  /**
   * _non_existent returns true when the object is gone, and communication failures and
   * OBJECT_NOT_EXIST also count as down; other exceptions, including NullPointerException for a
   * null reference, reach the caller.
   */
  public boolean pingServer( WebFlowContext serverRef)
  {
    boolean down = true;
    try
    {
      down = serverRef._non_existent();
    }
    
    catch( COMM_FAILURE e)
    {
    }
    catch( OBJECT_NOT_EXIST et)
    {
    }
    return !down;
    
  }
  
  //-----------------------------------------------------------------------------  
  
  public void restoreChildren( WebFlowContext c)
  {
    // Rebuilds the saved tree depth first: the Children entry lists child names joined by +, and
    // the literal string null marks a leaf.
    System.out.println("starting restoration ...");
    if( cm == null) System.out.println("cm is null");
    if(c == null) System.out.println("context is null");
    String children = cm.getContextData( c, "Children");
    System.err.println("children: "+children);
    String cDirectory = cm.getContextData( c, "Directory");
    System.err.println("directory: "+cDirectory);
    if( children.equals( "null")) {
      System.out.println("no more children: job done");
      return;
    }
    // For children a.ctx+b, each name becomes a new context whose data directory is the name up to
    // its last dot, joined to this context's Directory; under /d, a.ctx reads /d/a and b reads
    // /d/b.
    StringTokenizer st = new StringTokenizer( children, "+");
    while( st.hasMoreTokens()) {
      System.out.println("has more tokens");
      String childName = st.nextToken();
      System.err.println("restore context "+childName);
      WebFlowContext newChild = restoreContext( c, childName);
      // A child that could not be created is skipped along with its whole subtree.
      if( newChild == null) continue;
      String cDir = childName;
      int pos = childName.lastIndexOf(".");
      if( pos > -1) cDir = childName.substring(0, pos);
	cDir = cDirectory+File.separator+cDir;
      System.out.println("cDir="+cDir);
      sc.readContextData( newChild, cDir);
      restoreChildren( newChild);
    }
  }
  //-----------------------------------------------------------------------------
  public WebFlowContext restoreContext( WebFlowContext parent, String name) 
 
  {
    // Creates the named child context and attaches a ContextData module to it; any exception is
    // printed and gives null.
    WebFlowContext c;
    try
    {
      c =  WebFlowContextHelper.narrow(parent.addNewContext( name));
      if( c == null) System.out.println( "c is null");
      ContextData cd = ContextDataHelper.narrow(
      		c.addNewModule( "ContextData"));
      if( cd == null) System.out.println( "--->cd is null");
      return c;
    }
    
    catch( Exception e)
    {
      System.out.println(e+"while createGatewayContext");
    }
    return null;
  }
  //-----------------------------------------------------------------------------
 public synchronized void waitFor( long time) {
    //wait time millisec
    try {
      // An interruption ends the wait early and is only printed, so a poll step can be shorter
      // than asked.
      Thread.sleep( time);
    }    
    catch ( Exception ie) {
      System.err.println( ie);
    }

  }  
  
  //-----------------------------------------------------------------------------
  
}
