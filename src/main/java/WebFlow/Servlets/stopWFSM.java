/*
 * Asks the running WebFlow master server to remove itself. It reads the master's CORBA reference
 * from a fixed file, resolves it through ServerServlet's ORB and pings it. Only if the ping
 * succeeds does it call removeMyself and pause one second. The page ends with the shut-down
 * message in every case, with a not-responding line added only when the removal call throws. The
 * writer, reference and flag are instance fields shared by the synchronized handlers.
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

public class stopWFSM extends HttpServlet {

  private ORB orb;
  private WebFlowContext ws=null;
  PrintWriter out;

  private String ior;

  private WebFlowContext masterServer;
  private boolean notReady; 
  private int icount;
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
	System.err.println("Got the reference: "+iorRef); 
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
	
	System.out.println("servlet started");
        out = response.getWriter();
        
	response.setContentType("text/html");

	out.println("<head>");
        out.println("<title>stopWFS</title>");
        out.println("</head>");
        out.println("<body bgcolor=\"white\">");
        out.println("<center>");
        out.println("<h3> stopWFS</h3>");
        out.println("</center>");
        out.println("<p>");
        error("stop WebFlowServer<br>");

	String[] config=new String[1];
	config[0]= request.getParameter("config");

	//try the master given in the IOR file
	
	notReady = true;

	masterRef = ReadIORFromFile(masterIOR);

	// A reference of 10 characters or fewer, or the "" for a missing file, is treated as no
	// master, so nothing is removed.
	if (masterRef.length() >10) {
	  try {
	    // A null ORB makes getMaster throw NullPointerException, which is swallowed; notReady
	    // stays true and the removal is skipped.
	    orb = ServerServlet.orb;
	    if (getMaster(masterRef)) {
	      if (this.pingServer(masterServer))
		notReady=false;
	    }
	  }catch(NullPointerException e) {};
        }
	
        out.flush();

      // notReady still true means no master answered the ping, so there is nothing to ask to shut
      // down.
      if (!notReady) {
    	//remove myself from the master
        try {
    	  System.out.println("removeMyself");
	  masterServer.removeMyself();
	  // Waits one second after the remote call before the page is finished.
	  this.waitFor(1000);
   	  System.out.println("removeMyself done");
        } catch (Exception e) {
    	  out.println("WebFlow server is not responding<br>");
        } 
      }
        out.flush();	    	
        out.println("WebFlow server is shut down!");	    
    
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
         * Resolves and narrows the reference, storing it in masterServer for the ping and removal
         * that follow. It returns false when either step yields null.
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
   * Treats COMM_FAILURE, OBJECT_NOT_EXIST or a true from _non_existent as dead. Other system
   * exceptions propagate.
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
   * An interrupted sleep is printed and swallowed.
   */
  public synchronized void waitFor(long ms) {
    try{    
      Thread.sleep(ms);
      return;
    } catch (Exception e) { System.err.println(e);}
  }
      

}
