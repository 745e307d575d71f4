/*
 * Ends a user's session. It decodes the user name from the HTTP Basic authorization header, looks
 * up the ContextManager that the portal servlet registered with ServerServlet under that name, and
 * calls stopSession. It then writes a page saying whether the data were stored. The synchronized
 * doGet lets only one request use the shared fields at a time.
 */
package WebFlow.Servlets;

import WebFlow.Base64.Base64Decoder;
import WebFlow.ContextManager.ContextManager;
import WebFlow.ServerServlet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Logout extends HttpServlet {

    ServletOutputStream out;
    ContextManager cm;
    private String userName,option,problemName;
	
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException 
	{

	// account for Base64 decoding
	String auth     = req.getHeader("authorization");
	if (auth == null) { res.sendError(HttpServletResponse.SC_UNAUTHORIZED); return; }
	// The scheme token is skipped and the second token decoded; the user name is the text before
	// the first colon.
	StringTokenizer st = new StringTokenizer(auth);
	st.nextToken();
	String stringPair = st.nextToken();
	Base64Decoder d   = new Base64Decoder(stringPair);

	try {
	    String decodedString = d.processString();
	    userName = new StringTokenizer(decodedString,":").nextToken();
	} catch (Exception e) {
	    System.err.println("cannot decode " + stringPair);
	    System.err.println(e);
	    res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	    return;
	}
            
	cm = ServerServlet.getContextManager(userName);
        
	boolean stored = true;
	// Any exception, including a null cm when no ContextManager is registered for this name,
	// reports the data as not stored.
	try {
	    cm.stopSession();
	} catch (Exception e) { stored = false; }

	out = res.getOutputStream();
	res.setContentType("text/html");
	printHead("Logout");
	prnt("<center>");
	prnt("<h1>Thank you for using Gateway</h1>");
	prnt(stored ? "all your data have been stored" : "your data could not be stored");
	prnt("<p><hr><p>");
	prnt("<a href=/SciPortal/admin.html target=\"_top\"> Log back </a>");

	out.println("</BODY>");
	out.println("</HTML>");	   
	out.flush();
	out.close();
    }

    /**
     * Reads message as epoch milliseconds and formats it as yyyy-MMM-d HH:mm:ss in the default
     * locale and time zone. Text that is not a number, such as "abc", is returned unchanged.
     */
    public String formatDate(String message) {  
	Date eventDate = null;
	long millis;
	SimpleDateFormat dateFormat;
  
	// Construct a SimpleDateFormat using the specified pattern
	// and the default FORMAT symbols.
	dateFormat = new SimpleDateFormat("s", Locale.getDefault());
  
	try {
	    // Parse the milliseconds
	    millis = new Long (message).longValue();
	    // Construct a Date object
	    eventDate = new Date(millis);
	    // Format the Date
	    dateFormat.applyPattern("yyyy-MMM-d HH:mm:ss");
    
	} catch (Exception e) {
	    System.out.println(e);
	}

	return eventDate == null ? message : dateFormat.format(eventDate); 
    }

    public String getServletInfo() {
	return "By J. Doe and R. Roe";
    }

    public void printHead(String title) {
	prnt("<html>");
	prnt("<TITLE>");
	prnt(title);
	prnt("\t</TITLE>");
	prnt("</HEAD>");
	prnt("<BODY STYLE=\"color:black;\" BGCOLOR=\"#f2fae4\" BACKGROUND=\"/SciPortal/ccmImages/bg1x.jpg\">");
	prnt("<H1 ALIGN=\"center\">"+title+"</H1>");
    }

    public void prnt(String s){
	try{
	    // Write failures are printed rather than thrown, so the remaining lines are still
	    // attempted.
	    out.println(s);
	}
	catch(Exception e){
	    System.out.println(e);
	}
    }
}
