/*
 * Makes sure a WebFlow master server is reachable, starting one if needed. It reads the master's
 * CORBA reference from a fixed file, resolves it into a WebFlowContext through the ORB held by
 * ServerServlet, and pings it. Only when that fails does it run a new ServerServlet on its own
 * thread. It then rereads the file once a second, up to 60 times, writing each step to the page.
 * The writer, reference and readiness flag are instance fields, so the synchronized handlers keep
 * concurrent requests from interleaving them.
 */
package WebFlow.Servlets;

import WebFlow.ServerServlet;
import WebFlow.WebFlowContext;
import WebFlow.WebFlowContextHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;

public class startWFSM extends HttpServlet {

  private ORB orb;
  private WebFlowContext ws=null;
  PrintWriter out;

  private String ior;

  private WebFlowContext masterServer;
  private boolean notReady; 
  private int icount;
  /**
   * Read both before starting a server and on every poll, so the wait ends as soon as this file
   * holds a reference that answers the ping.
   */
  private final String masterIOR = "/usr/local/apache_t3.1/htdocs/SciPortal/IOR/master.txt";

  private String masterRef;

    /**
     Reads object's IOR from the temporary file
     */
    public String ReadIORFromFile(String filename) {

	BufferedReader br;
	FileInputStream fis;
	String iorRef;
	
	try { fis = new FileInputStream(filename);
	br = new BufferedReader(new InputStreamReader(fis));}
	catch (FileNotFoundException e) {
	    return "";
	}
	
	try { iorRef = br.readLine(); 
	}
	catch (IOException e) {
	    return "";
	}
	
	try { fis.close(); 
	br.close(); }
	catch (IOException e) {}
	
	// an empty file yields no line
	return iorRef == null ? "" : iorRef;
 
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
        // GET and POST are handled identically.
        doPost(request,response);
    } 

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
	System.out.println("start servlet");
        out = response.getWriter();
        
	response.setContentType("text/html");

	out.println("<head>");
        out.println("<title>startWFS</title>");
        out.println("</head>");
        out.println("<body bgcolor=\"white\">");
        out.println("<center>");
        out.println("<h3> startWFS</h3>");
        out.println("</center>");
        out.println("<p>");
        error("start WebFlowServer<br>");

	// A one-element array holding the "config" request parameter, null when absent, handed to the
	// ServerServlet constructor.
	String[] config=new String[1];
	config[0]= request.getParameter("config");

	//try the master given in the IOR file;
	//start a new server only if it does not respond
	
	notReady = true;

	masterRef = ReadIORFromFile(masterIOR);

	// Strings of 10 characters or fewer, including the "" returned for a missing file, are treated
	// as no reference and never passed to the ORB.
	if (masterRef.length() >10) {
	  try {
	    // The ORB comes from ServerServlet's static field; if it is still null, getMaster throws
	    // NullPointerException, which is swallowed, so notReady stays true and a new server is
	    // started.
	    orb = ServerServlet.orb;
	    if (getMaster(masterRef)) {
	      if (this.pingServer(masterServer))
		notReady=false;
	    }
	  }catch(NullPointerException e) {};
        }
	
      if (notReady) {
	ServerServlet server = new ServerServlet(config);
        Thread refThread = new Thread(server);
	refThread.start();
	out.println("WebFlow server is starting now...<br>");
  	out.flush();

	icount = 0;
	// Each pass sleeps one second before checking. For example, if a live reference appears during
	// the third pass, icount is 3, the loop exits and "ready!" is written. Otherwise it stops
	// after 60 passes.
	while (notReady && icount < 60) {
	  icount++;
	  waitFor(1000);
	  out.println("step "+icount+"<br>");
	  out.flush();
	  
	  //try to reach the master
	  masterRef = ReadIORFromFile(masterIOR);
	  
	  // The file may exist but still be empty or partial while the new server starts, hence the
	  // same length check on every pass.
	  if (masterRef.length() >10) {
	    out.println("got master IOR <br>");
	    try{
	      orb = ServerServlet.orb;
	      if (getMaster(masterRef)) {
		if (this.pingServer(masterServer))
		  notReady=false;
		else {
		  out.println("master does not respond yet, try again...<br>");
		  out.flush();
		}
	      } else {
	        out.println("master not ready yet, try again...<br>");
    	        out.flush();
	      }
	    }catch(NullPointerException e) {
	      out.println("ORB not ready yet, try again...<br>");
	      out.flush();
	      System.err.println(e);
            } 
	  } else {
	    // No usable reference yet this pass; the loop simply tries again.
	    out.println("start over<br>");	    
	  }
	}    
      }
	
	if (notReady) error("WebFlow server did not start within 60 seconds<br>");
	else out.println("ready!");
	
	out.println("</body>");
        out.println("</html>");	   
 
	System.out.println("about to flush");
	out.flush();
	out.close();		    	
	
    }


    void error(String message) {
        out.println(message);
    }
    
    void status(String message) {
    }

        /**
         * Converts the stringified reference into an object and narrows it. As a side effect it
         * stores the result in masterServer, which the caller then pings, and it returns false
         * when either step yields null.
         */
        public boolean getMaster(String masterRef) {
          org.omg.CORBA.Object ref = orb.string_to_object(masterRef);
	  if (ref == null) return false;	

          masterServer = WebFlowContextHelper.narrow (ref);
	  if (masterServer == null) return false;

	  return true;
        }


    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "By J. Doe";
    }
    
  /**
   * Any COMM_FAILURE or OBJECT_NOT_EXIST counts as dead, as does _non_existent returning true.
   * Other system exceptions propagate to the caller.
   */
  public boolean pingServer(WebFlowContext s) {
    boolean isDead=true;
    try {
      isDead = s._non_existent();
    } catch (COMM_FAILURE e) {
      isDead=true;
    } catch (OBJECT_NOT_EXIST e) {
      isDead=true;
    }
    return !isDead;
  }

  /**
   * An interrupted sleep is printed and swallowed, so the polling loop still counts that pass.
   */
  public synchronized void waitFor(long ms) {
    try{    
      Thread.sleep(ms);
      return;
    } catch (Exception e) { System.err.println(e);}
  }
      

}
