/*
 * Lets an authenticated user work on files through the RemoteFile CORBA object that the portal
 * servlet registered with ServerServlet for that user. doGet dispatches on the method parameter to
 * a single RemoteFile call and writes Response:true or Response:false into an HTML page. doPost
 * streams an uploaded part into a given folder. Both handlers call findUser first, and because
 * they are synchronized, only one request at a time uses the shared out, userName and rf fields.
 */
package WebFlow.Servlets;

import WebFlow.Base64.Base64Decoder;
import WebFlow.ContextManager.ContextManager;
import WebFlow.RemoteFile.RemoteFile;
import WebFlow.RemoteFile.RemoteFilePackage.FileException;
import WebFlow.ServerServlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class RemoteFileServlet extends HttpServlet {

    ServletOutputStream out;
    ContextManager cm;
    private String userName,option,problemName;
	private RemoteFile rf;

    public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

	findUser(req);
	// With no user name, the request gets 401 before any output is written.
	if (userName == null) { res.sendError(HttpServletResponse.SC_UNAUTHORIZED); return; }

	out = res.getOutputStream();
	res.setContentType("text/html");
	printHead("RemoteFileServlet");

	// get the RemoteFile object of this user
	rf = ServerServlet.getRemoteFile(userName);
	
	// When no RemoteFile is available for this name, only a notice is written.
	if (rf == null) {
		System.err.println("RF object is null");
	    prnt("file browser is not available<br>");
	} else {
		System.err.println("RF object found");
	    prnt("file browser attached<br>");
   	String methodName = req.getParameter("method");

   	// The method name comes from the request, so it is escaped before being echoed into the page.
   	prnt(escapeHtml(methodName));
   	
	   	if (methodName == null){
	   		prnt("no method given: no action!");
		} else {

			// Each test compares the whole name, so an unknown name matches no branch and only the
			// echo is written.
			if (methodName.equals("download")){
				String templateFile = req.getParameter("template");   
				String htmlFile     = req.getParameter("html");      
				String message      = req.getParameter("message");
				if (rf.HtmlTemplate(templateFile, htmlFile, message)){
		 			prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}
			}
			// upload makes the same HtmlTemplate call with the same three parameters as download.
			if (methodName.equals("upload")){
				String templateFile = req.getParameter("template");   
				String htmlFile     = req.getParameter("html");      
				String message      = req.getParameter("message");   
				if (rf.HtmlTemplate(templateFile, htmlFile, message)){
		 			prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}            		
			}			
			if (methodName.equals("mkdir")){
				String dir2create = req.getParameter("filename");
				if (rf.mkdir(dir2create)){
					prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}            		
			}			
			if (methodName.equals("rmdir")){
				String dir2remove = req.getParameter("filename");
				if (rf.rmdir(dir2remove)){
					prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}            		
			}			
			if (methodName.equals("delete")){
				String file2delete = req.getParameter("filename");
				if (rf.delete(file2delete)){
					prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}            		
			}
			if (methodName.equals("rename")){
				String original = req.getParameter("filename");   
				String newname  = req.getParameter("NewName");      
				if (rf.rename(original, newname)){
		 			prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}
			}
			// move performs the same rename call as rename.
			if (methodName.equals("move")){
				String original = req.getParameter("filename");   
				String newname  = req.getParameter("NewName");      
				if (rf.rename(original, newname)){
		 			prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}
			}
			if (methodName.equals("copy")){
				String original = req.getParameter("filename");   
				String newname  = req.getParameter("NewName");      
				if (rf.copy(original, newname)){
		 			prnt("\nResponse:true");
				} else {
			    	prnt("\nResponse:false");            		
				}
			}
		}  
    }
	
	out.println("</BODY>");
	out.println("</HTML>");	   
	out.flush();
	out.close();
    }

    // the upload page's form: writes the posted file into the folder dest through the user's RemoteFile
    public synchronized void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

	findUser(req);
	if (userName == null) { res.sendError(HttpServletResponse.SC_UNAUTHORIZED); return; }

	out = res.getOutputStream();
	res.setContentType("text/html");
	printHead("RemoteFileServlet");

	rf = ServerServlet.getRemoteFile(userName);
	Part file = req.getPart("file");
	String dest = req.getParameter("dest");
	// A request without a file part leaves name null, which gives Response:false below.
	String name = file == null ? null : file.getSubmittedFileName();

	if (rf == null) {
	    prnt("file browser is not available<br>");
	} else if (dest == null || name == null || name.length() == 0) {
	    prnt("\nResponse:false");
	} else {
	    try {
		// new File(name).getName() keeps only the last path component. A submitted name
		// "dir/a.txt" with dest "/home/x" is written as "/home/x/a.txt".
		rf.open(dest + "/" + new File(name).getName(), "w");
		InputStream in = file.getInputStream();
		byte[] block = new byte[1024];
		int n;
		while ((n = in.read(block)) > 0) rf.putBlock(Arrays.copyOf(block, n));
		in.close();
		rf.close();
		prnt("\nResponse:true");
	    } catch (FileException e) {
		System.err.println(e);
		prnt("\nResponse:false");
	    }
	}

	out.println("</BODY>");
	out.println("</HTML>");
	out.flush();
	out.close();
    }

    // the user named in the BASIC authorization header; none when it is missing or cannot be decoded
    void findUser(HttpServletRequest req) {

	// The shared field is cleared first, so a name left by an earlier request cannot carry over
	// when this header is missing or bad.
	userName = null;
	// account for Base64 decoding
	String auth     = req.getHeader("authorization");
	if (auth == null) return;
	StringTokenizer st = new StringTokenizer(auth);
	// The scheme token is skipped; the user name is the decoded text before the first colon.
	st.nextToken();
	String stringPair = st.nextToken();
	Base64Decoder d   = new Base64Decoder(stringPair);

	try {
	    String decodedString = d.processString();
	    userName = new StringTokenizer(decodedString,":").nextToken();
	} catch (Exception e) {
	    System.err.println("cannot decode " + stringPair);
	    System.err.println(e);
	}
    }

    /**
     * Works the same as Logout.formatDate: epoch milliseconds become yyyy-MMM-d HH:mm:ss, and text
     * that is not a number comes back unchanged.
     */
    public String formatDate (String message) {  
	Date eventDate = null;
	long millis;
	SimpleDateFormat dateFormat;
  
	// Construct a SimpleDateFormat using the specified pattern
	// and the default FORMAT symbols.
	dateFormat = new SimpleDateFormat ("s", Locale.getDefault());
  
	try {
	    // Parse the milliseconds
	    millis  = (new Long (message)).longValue();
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

    public void printHead(String title){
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
	    // Write failures are printed, not thrown.
	    out.println(s);
	}
	catch(Exception e){
	    System.out.println(e);
	}
    }

    // Escape HTML special characters of request data echoed into the page
    static String escapeHtml(String s){
	// A null input stays null. Otherwise each of the five special characters is replaced, so "<b>"
	// becomes "&lt;b&gt;".
	if (s == null) return null;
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
}
