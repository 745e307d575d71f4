/*
 * Serves a fixed HTML page on GET saying the user's data has been stored, with a link back to the
 * admin page. The response stream is kept in a field that printHead and prnt write through, so
 * doGet must set it before either is called. formatDate turns a millisecond count given as text
 * into a readable date.
 */
package WebFlow.Servlets;

import WebFlow.ContextManager.ContextManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Suspend extends HttpServlet {

    ServletOutputStream out;
    ContextManager cm;
    private String userName;
    private String option;
    private String problemName;

    /**
     * Synchronized because the output stream lives in a shared instance field, which a second
     * request would overwrite mid-page.
     */
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        out = res.getOutputStream();
        res.setContentType("text/html");
        printHead("Suspend");
        prnt("<center>");
        prnt("<h1>Thank you for using Gateway</h1>");
        prnt("all your data have been stored");  
        prnt("<p><hr><p>");
        prnt("<a href=/SciPortal/admin.html target=\"_top\"> Log back </a>");
        out.println("</BODY>");
        out.println("</HTML>");
        out.flush();
        out.close();

    }
    
    /**
     * Parses st as epoch milliseconds and formats it in the default locale and time zone, for
     * example "0" gives the epoch instant. For non-numeric input such as "abc", the parse throws,
     * the error is printed, dt stays null and "abc" is returned unchanged.
     */
    public String formatDate(String st) {
	Date dt = null;      
        SimpleDateFormat sdf = new SimpleDateFormat("s",Locale.getDefault());
        try {            
	    Long millis = new Long(st);
	    dt = new Date(millis.longValue());
	    // The readable pattern is applied only after the parse succeeds.
	    sdf.applyPattern("yyyy-MMM-d HH:mm:ss");
         }
	catch (Exception e) { System.out.println(e); }
	return dt == null ? st : sdf.format(dt);
    }
    
    /**
     * Returns information about this servlet
     */
    public String getServletInfo() {
        return "By J. Doe and R. Roe";
    }
    
    /**
     * Writes the title, opens the body with its colours and background, and repeats header as a
     * centred H1.
     */
    public void printHead(String header) {
	
	prnt("<html>");

	prnt("<TITLE>");
	prnt(header);

	prnt(	"\t</TITLE>"		);

	prnt(		"</HEAD>");

	prnt(	"<BODY STYLE=\"color:black;\" BGCOLOR=\"#f2fae4\" BACKGROUND=\"/SciPortal/ccmImages/bg1x.jpg\">");

	prnt(		"<H1 ALIGN=\"center\">"+header+"</H1>");

    }
    
    public void prnt(String msg) {
	
	// If out is still null or the write fails, the exception is printed to the console and the
	// page line is dropped.
	try { out.println(msg); }
	catch (Exception e) { System.out.println(e); }

    }

}
