/*
 * Serves the portal entry page for a user named in the HTTP Basic authorization header, and starts
 * that user's WebFlow context on the CORBA master when it is not already running. doPost reads the
 * master's IOR from a file, resolves and pings the master, and decodes the user name. If the
 * user's context answers, it copies Portal.html to the response. Otherwise it rewrites the user's
 * conf file, launches a WebFlow.Server process and polls until the context appears; it then
 * attaches modules, initializes the ContextManager, registers the references with ServerServlet,
 * restores saved data and child contexts, and sends the page. Per-request state lives in instance
 * fields, and the synchronized doGet and doPost let only one request use them at a time.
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

public class GatewayPortalJKL extends HttpServlet {

    /**
     * Copied from ServerServlet.orb on each request before getMaster runs, because getMaster
     * resolves the IOR through it.
     */
    private ORB orb;

    // CORBA modules
    private org.omg.CORBA.Object cdModule;
    /**
     * These are the raw objects returned by addNewModule; saveContextModule and remoteFileModule
     * are passed again, un-narrowed, to cm.init.
     */
    private org.omg.CORBA.Object saveContextModule;
    private org.omg.CORBA.Object contextManagerModule;
    private org.omg.CORBA.Object aadModule;
    private org.omg.CORBA.Object remoteFileModule;
    private org.omg.CORBA.Object submitJobModule;
    private org.omg.CORBA.Object fileBrowserModule;

    // *** CORBA refs
    ContextData cd;
    /**
     * These are the narrowed views of the modules; restoreChildren reads cm and sc, so both must
     * be set before it runs.
     */
    SaveContext sc;
    ContextManager cm;
    XmlServer  aad;
    RemoteFile rf;
    submitJob  sj;
    FBServer   fb;

    private WebFlowContext ws = null;
    /**
     * This is the writer of the current response, set at the start of doPost; CopyWebPage and
     * error write to it.
     */
    PrintWriter out;
    private String ior;
    /**
     * Set by getMaster; the user's context is looked up through it as masterID/userName.
     */
    private WebFlowContext  masterServer;   
    private WebFlowContext  userContext;  
    private boolean notReady, masterOn, userContextOn;
    private int icount;
    private String masterRef;    
    private String masterID;
    private String userName;

    private final String classpath = "/usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/classes:/usr/local/orbacus-3.3.1/JOB/OB.jar";
    private String masterIOR;
    private String userDir;
    private String entryDir;

    private final String xterm="xterm";

    /**
     * Writes the named page from the Entry directory to the response one line at a time. entryDir
     * and out must already be set by doPost. Any failure, such as a missing page, is printed and
     * leaves only what was written so far.
     */
    public void CopyWebPage(String pageName) {
	try (FileReader page = new FileReader(entryDir + "/" + pageName)) {
	    String nextLine;
	    BufferedReader pageReader = new BufferedReader(page);
	    
	    while ((nextLine = pageReader.readLine()) != null) {
		out.println(nextLine);
	    }
	    pageReader.close();	
	} catch (Exception e) { System.out.println(e); }
    }

    /**
     * Only the first line is read. A missing, empty or unreadable file gives an empty string
     * rather than null, so callers can test the length.
     */
    public String ReadIORFromFile(String path) {
	FileInputStream in;
	BufferedReader reader;
	String ref;
	
	try {
	    in = new FileInputStream(path);
	    reader = new BufferedReader(new InputStreamReader(in));
	} catch (FileNotFoundException ex) {
	    return "";
	}
	try {
	    ref = reader.readLine();
	    System.err.println("Got the reference: " + ref);
	}
	catch (IOException ex) {
	    ref = null;
	}
	try {
	    in.close();
	    reader.close();
	} catch (IOException ex) {}
	// an empty file yields no line
	return ref == null ? "" : ref;
    }

    /**
     * Creates the user's directory if it is absent, then writes u/u.conf for user u. The file
     * starts with a ServerName=u line, followed by every line of template.conf, and replaces any
     * earlier file.
     */
    public void createNewConfFile(String user) {
	String nextLine;
	System.err.println("createNewConfFile");

	File userPath = new File(userDir + "/" + user);
	if (!userPath.exists()) userPath.mkdir();

	System.err.println("write conf to " + userDir + "/" + user + "/" + user + ".conf");
	try (FileReader template = new FileReader(userDir + "/" + "template.conf");
	     FileWriter conf = new FileWriter(userDir + "/" + user + "/" + user + ".conf")) {
	    BufferedReader pageReader = new BufferedReader(template);
	    
	    conf.write("ServerName=" + user + "\n");

	    while ((nextLine = pageReader.readLine()) != null) {
		conf.write(nextLine + "\n");
	    }
	    pageReader.close();	
	    conf.flush();
	    conf.close();
	} catch (Exception e) { System.out.println(e); }
    }

    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException {
	// GET requests take exactly the same path as POST.
	doPost(request,response);
    }

    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException {

	System.out.println("start servlet");

	// The writer is stored in the shared field before anything else, because the helper methods
	// write through it.
	out = response.getWriter();
	response.setContentType("text/html");

/*
*** Absolute path of the master.txt
*/
	masterIOR = getServletContext().getRealPath("/IOR/master.txt");
	System.out.println("IOR master.txt is at: " + masterIOR);

/*
*** directory, where the users data are stored
*/	
	userDir = getServletContext().getRealPath("/WEB-INF/Descriptors/users");
	System.out.println("users top dir: "+userDir);

	entryDir = getServletContext().getRealPath("/Entry");
	System.out.println("/Entry: "+entryDir);

	String confFileName;

/*
*** Get the configuration file name from the HTML form
*/

	if ((confFileName = request.getParameter("config")) == null) {
	    // Without a config parameter, the master.conf under WEB-INF/Distribution is used.
	    confFileName = getServletContext().getRealPath("/WEB-INF/Distribution/BeanContext_2.2.3/master.conf");
	} 
	System.out.println("Config file: " + confFileName);

/*
*** Check if debugging options are used
*/	
	String debugDisplay;

	// An accepted value is later passed to xterm as its display; anything else becomes nodisplay.
	if ((debugDisplay = request.getParameter("debugDisplay")) != null) {
	    System.err.println("debugDisplay parameter is: " + debugDisplay);
	    int slen = debugDisplay.length();
	    int colonPos = debugDisplay.indexOf(':');

	    // Only a value that starts with a colon can survive this check.
	    if (colonPos != 0) {
		debugDisplay = "nodisplay";
	    } 
	    // The colon must also be among the last three characters. With colonPos 0, ":0" (length 2)
	    // and ":12" (length 3) pass, while ":123" (length 4) gives 0 < 1 and is replaced.
	    if (colonPos < slen-3 || colonPos > slen-1) {
		debugDisplay = "nodisplay" ;
		System.err.println("debugDisplay set to: " + debugDisplay);
	    }
	} else debugDisplay = "nodisplay";

/*
** Check, if the Master WebFlowContext is on-line
*/
	masterOn = false;

	masterRef = ReadIORFromFile(masterIOR);
	
	// The empty string from ReadIORFromFile, or any first line of ten characters or fewer, skips
	// the master, so masterOn stays false and the user branch below is not entered.
	if (masterRef.length() > 10) {
	    try {
		orb = ServerServlet.orb;
		// The ping runs only after getMaster has stored masterServer; the && ensures it never
		// pings a stale or null reference.
		if (getMaster(masterRef) && pingServer(masterServer)) {
		    masterOn = true;
		    masterID = masterServer.getObjectID();
		}
	    } 
	    catch (NullPointerException e) { }
	}
/*
*** Get user name
*/
	if (masterOn) {

	    // account for Base64 decoding
	    String auth     = request.getHeader("authorization");
	    if (auth == null) {
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		return;
	    }
	    // The first token is the scheme and is skipped. The second is decoded, and the user name
	    // is the text before the first colon.
	    StringTokenizer st = new StringTokenizer(auth);
	    st.nextToken();
	    String stringPair = st.nextToken();
	    Base64Decoder d   = new Base64Decoder(stringPair);
	    
	    try {
		String decodedString = d.processString();
		userName = new StringTokenizer(decodedString,":").nextToken();
		// The name becomes part of file paths under userDir, so names containing path separators
		// or ".." are refused with 401.
		if (userName.indexOf('/') > -1 || userName.indexOf('\\') > -1 || userName.indexOf("..") > -1) throw new IllegalArgumentException("user name " + userName);
	    } catch (Exception e) {
		System.err.println("cannot decode " + stringPair);
		System.err.println(e);
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		return;
	    }
/*
*** Open background context
*/  	
	    userContextOn = false;
	    try {
		userContext = WebFlowContextHelper.narrow(masterServer.getContext(masterID + "/" + userName));
		
		if (pingServer(userContext)) {
		    userContextOn = true;
		    // For a context that is already running, the FileBrowser registered by an earlier
		    // request is reused; the fb.test call at the end of doPost uses it.
		    fb = ServerServlet.getFileBrowser(userName);
		    CopyWebPage("Portal.html");
		} else {
		    userContextOn = false;
		}
	    } catch (Exception e) {
/*
*** Something is terribly wrong
*/
		userContextOn = false;
	    }

	    System.err.println("userContextOn? " + userContextOn);
	    
	    if (!userContextOn) {

		String runlet = "runjava.sh";
/*
*** Prepare slave.conf
*/
		String confFile = userDir + "/" + userName + "/" + userName + ".conf";
		System.err.println("Config File " + confFile);

/*
*** Prepare command
*/
		String WebFlow="WebFlow.Server";
		String command = runlet + " " + WebFlow + " " + confFile;
		System.err.println("Command to start WebFlow.Server " + command);

		// Both branches call createNewConfFile, so an existing conf file is rewritten from
		// template.conf just as a missing one is created.
		if (!new File(confFile).exists()) {
		    createNewConfFile(userName);
		} else {
		  createNewConfFile(userName);
		}

		// The command string is only logged. The array is what gets executed, so each argument
		// reaches the process as one piece.
		String[] cmdArray = new String[] { runlet, WebFlow, confFile };
		if (!debugDisplay.equals("nodisplay")) {
		    command = xterm+" -display "+debugDisplay+" -e "+command;
		    cmdArray = new String[] { xterm, "-display", debugDisplay, "-e", runlet, WebFlow, confFile };
		}
		System.err.println("The command for the slave is: "+command);

		Runtime.getRuntime().exec(cmdArray);
		notReady = true;
		icount = 0;
		// There are at most 24 polls, 2500 ms apart, which is about 60 s and matches the
		// one-minute message below.
		while (notReady && icount < 24) {
		    icount++;
		    this.waitFor(2500);
		    try {
			userContext = WebFlowContextHelper.narrow(masterServer.getContext(masterID+"/"+userName));
			
			if (pingServer(userContext)) {
			    notReady = false;
			} else {
			    notReady=true;
			}
		    } catch (Exception e) {
			notReady = true;
		    }
		}
		// On timeout the method answers with the error and returns before any module is attached.
		if (notReady) {
		    error("The user context of " + userName + " did not start within a minute; please try again.");
		    out.flush();
		    out.close();
		    return;
		}
/*
*** add modules to new context
*/
		cdModule = userContext.addNewModule("ContextData");
		cd = ContextDataHelper.narrow(cdModule);
		cd.test();

		System.out.println("attach SaveContext");
		saveContextModule = userContext.addNewModule("SaveContext");
		sc = SaveContextHelper.narrow(saveContextModule);
		sc.test();
/*
*** attach ContextManager
*/
		System.out.println("attach ContextManager");
		contextManagerModule = userContext.addNewModule("ContextManager");
		cm = ContextManagerHelper.narrow(contextManagerModule);
		cm.test();

		System.out.println("attach aad");
/*
*** Attach RemoteFile
*/
		System.out.println("attach RemoteFile");
		remoteFileModule = userContext.addNewModule("RemoteFile");
		rf = RemoteFileHelper.narrow(remoteFileModule);
		rf.test();
/*
*** Attach submitJob
*/
		System.out.println("attach submitJob");
		submitJobModule = userContext.addNewModule("submit");
		sj = submitJobHelper.narrow(submitJobModule);
		sj.test();
		
/*
*** Attach (File Browser) FB
*/
		System.out.println("attach FileBrowser");
		fileBrowserModule = userContext.addNewModule("FileBrowser");
		fb = FBServerHelper.narrow(fileBrowserModule);
		fb.test();

/*
*** Initialize ContextManager
*/
		System.out.println("initialize ContextManager");
		// This runs after all modules exist, because it receives the context and the SaveContext
		// and RemoteFile module objects.
		cm.init(userContext,saveContextModule,remoteFileModule);

		System.out.println("userName=" + userName);
		
		System.err.println(cm.getObjectID());
		
/*
*** Register the CORBA references of this user with ServerServlet
*/
		ServerServlet.setUserContext(userName, userContext);
		ServerServlet.setContextManager(userName, cm);
		ServerServlet.setFileBrowser(userName, fb);
		ServerServlet.setRemoteFile(userName, rf);
		ServerServlet.setSubmitJob(userName, sj);

/*
*** Read context data
*/
		if (!cm.setUserContextData(userContext, userDir, userName)) {
		    String contextDir = userDir + "/" + userName;
		    sc.readContextData(userContext, contextDir);

		    // Restore children from here
		    System.out.println("now restore contexts");
		    // Uses the cm and sc fields set just above.
		    restoreChildren(userContext);
		}

/*
*** Open portal page
*/
		CopyWebPage("Portal.html");
		
	    }

	    System.err.println("about to flush 111");
	    System.out.println("about to flush 222");
	    // fb comes either from ServerServlet or from the new FileBrowser module, depending on
	    // which branch ran.
	    fb.test();
	    out.flush();
	    out.close();
	}   
    }


    void error(String e) {
	out.println(e);
    }

/*
*** Connect to master
*/
    public boolean getMaster(String masterIor) {

	// Resolves the stringified IOR with the servlet's orb and stores the narrowed WebFlowContext
	// in masterServer. It returns false when either step yields null.
	org.omg.CORBA.Object tmp;

	// First, resolve master
	tmp = orb.string_to_object(masterIor);
	if (tmp == null) return false;
	// Second, narrow the result
	masterServer = WebFlowContextHelper.narrow(tmp);
	if (masterServer == null) return false;
	// Otherwise, tell the world we have the ref
	return true;
    }

    public String getServletInfo() {
	return "By J. Doe";
    }

    public boolean pingServer(WebFlowContext ws) {
        // _non_existent returns true for a dead object. COMM_FAILURE and OBJECT_NOT_EXIST leave
        // isDead true, so an unreachable server counts as down.
        boolean isDead = true;
        try {
            isDead = ws._non_existent();
        } catch(COMM_FAILURE ex) { }
        catch(OBJECT_NOT_EXIST ex1) { }
        return (!isDead);
    }

    /*
************* restore children **********
     */

    public void restoreChildren(WebFlowContext webFlowContext) {
	// Rebuilds the tree of saved child contexts depth first, reading each child's data through the
	// sc field and recursing into it.
	System.out.println("starting restoration ...");

	WebFlowContext c;
	String children;
	String directory;
	String cDir;

	if (cm == null) {
	    System.out.println("cm is null");
	}
	if (webFlowContext == null) {
	    System.out.println("context is null");
	}

	// Children is a "+"-separated list of names, and the literal string "null" means the context
	// has no children.
	children = cm.getContextData(webFlowContext,"Children");
	System.err.println("children: "+children);

	directory = cm.getContextData(webFlowContext,"Directory");
	System.err.println("directory: "+directory);

	if (children.equals("null")) {
	    System.out.println("no more children: job done");
	    return;
	} else {
/*
*** Get Children
*/
	    StringTokenizer st = new StringTokenizer(children,"+");
	    while (st.hasMoreTokens()) {
		System.out.println("has more tokens");
		String child = st.nextToken();
		System.err.println("restore context " + child);
		c = restoreContext(webFlowContext,child);
		// A child whose context could not be created is skipped together with its whole subtree.
		if (c == null) continue;
		String subContext = child;
/*
*** Cut off suffix (e.g. in Details.html)
*/
		int i = child.lastIndexOf(".");
		// The directory is the name with its last suffix cut off. For the child "Details.html" in
		// directory "/d", cDir is "/d/Details".
		if (i > -1) subContext = child.substring(0,i);
		cDir = directory + File.separator + subContext;
		System.out.println("cDir="+cDir);
		sc.readContextData(c,cDir);
		restoreChildren(c);
	    }
	}
    }

    /**
     * Adds a subcontext named newContext and attaches a ContextData module to it. Any exception
     * makes it return null.
     */
    public WebFlowContext restoreContext(WebFlowContext webFlowContext, String newContext) {
	ContextData cd;
	WebFlowContext c;

	try {
/*
*** Add the (sub)context
*/
	    c = WebFlowContextHelper.narrow(webFlowContext.addNewContext(newContext));
	    if (c == null) System.out.println("c is null");
	    cd = ContextDataHelper.narrow(c.addNewModule("ContextData"));
	    if (cd == null) System.out.println("--->cd is null");
	    return c;
	} catch (Exception e) { 
	    System.out.println(e+"while createGatewayContext"); 
	    return null;
	}
    }

    void status(String s) { }

/*
*** Wait for time given in ms (at least approx)
*/
    public synchronized void waitFor(long timeInMS) {

	// An interrupted sleep is printed and the method returns early, so the poll loop simply checks
	// sooner.
	try {
	    Thread.sleep(timeInMS);
	} catch (Exception e) {
	    System.err.println(e);
	}
    }

}
