/*
 * Answers HTTP GET queries about a user's files. It takes the user name from the Basic
 * authorization header, looks up that user's file-browser object registered with ServerServlet,
 * and calls one of three query methods named in the request. doGet assigns the shared output
 * stream before printHead and prnt write to it, so those helpers only work inside a request. The
 * method is synchronized because the stream and the user name are instance fields shared by all
 * requests.
 */
package WebFlow.Servlets;

import WebFlow.Base64.Base64Decoder;
import WebFlow.ContextManager.ContextManager;
import WebFlow.FB.FBServer;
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

//-----------------------------------------------------------------------------

public class FileBrowser  extends HttpServlet {
  /**
   * Assigned at the start of each doGet; if prnt runs before that, it only logs the resulting
   * exception.
   */
  ServletOutputStream out;
  ContextManager cm;
  private String userName;
  private String option;
  private String problemName;
  private FBServer fb;
  
  public synchronized void doGet( HttpServletRequest request, HttpServletResponse response)
    throws ServletException,  IOException
  {
    // the following code is a workaround to get the authenticated user name
    //----------------------------------------------------------------------
    String auth = request.getHeader("authorization");    
    // Without the header the request is refused with 401 before any output is written.
    if( auth == null) { response.sendError( HttpServletResponse.SC_UNAUTHORIZED); return; }
    StringTokenizer st = new StringTokenizer(auth);    
    String scheme = st.nextToken(); // skip over "basic "
    String stringPair = st.nextToken(); // base 64 string
    Base64Decoder decoder = new Base64Decoder(stringPair);
    String decodedUserPassword="";
    try {
      decodedUserPassword = decoder.processString();    
      // The decoded text has the form user:password; only the part before the first colon is kept,
      // and an empty decoded string makes nextToken throw, which the catch turns into a 401.
      st = new StringTokenizer(decodedUserPassword,":");
      userName = st.nextToken();
    }
    catch (Exception ex) {
      System.err.println("cannot decode "+stringPair);
      System.err.println(ex);
      response.sendError( HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    
    
    out = response.getOutputStream();
    response.setContentType("text/html");
    String title = "FileBrowser";
    printHead(title);
    // Null when no portal session has registered a browser for this user; the page then says so
    // and no method runs.
    fb = ServerServlet.getFileBrowser(userName);
    if( fb == null) 
    {
      System.err.println("FB object is null");
      prnt("file browser is not available<br>");
    }
    else {
      System.err.println("FB object found");
      prnt("file browser attached<br>");
      
      String method = request.getParameter("method");
      String fileName= request.getParameter("filename");
      prnt(RemoteFileServlet.escapeHtml( method)+" "+RemoteFileServlet.escapeHtml( fileName));
      if( method == null) {
        prnt("no method given: no action!");
      } else {
        // The three checks are separate ifs, but the names are distinct and case-sensitive, so at
        // most one runs; any other method value prints nothing further.
        if( method.equals( "checkforexist"))
          if( fb.checkforexist( fileName)) prnt("\nResponse:true");
          else prnt("\nResponse:false");
        if( method.equals("checkForDirectory"))
          if( fb.checkForDirectory( fileName)) prnt("\nResponse:true");
          else prnt("\nResponse:false");
        if( method.equals("getFileList"))
        {
          out.print("\nResponse:");
          // Entries are written space-separated after Response: and closed by an end line; an
          // empty array gives just those two markers.
          String [] fileList = fb.getFileList( fileName);
          for( int i = 0; i < fileList.length; i++)
          {
            out.print( fileList[i]);
            out.print(" ");
          }
          prnt("\nend");
        }
      }
    }
    
    out.println("</BODY>");
    out.println("</HTML>");
    out.flush();
    out.close();
  }
  
  /**
   * Treats the input as milliseconds since the epoch; the pattern becomes the date layout only
   * when parsing succeeds, so input like abc falls through the catch and is returned unchanged.
   */
  public String formatDate( String fromUnix)
  {
    Date fileDate = null;
    SimpleDateFormat formatter
      = new SimpleDateFormat ("s", Locale.getDefault());
    try {
      Long fileDateNumber = new Long( fromUnix);
      fileDate = new Date( fileDateNumber.longValue());
      formatter.applyPattern("yyyy-MMM-d HH:mm:ss");
    }
    catch( Exception e)
    {
      System.out.println( e);
    }
    return fileDate == null ? fromUnix : formatter.format( fileDate);
  }
  
  public String getServletInfo()
  {
    return "By J. Doe and R. Roe";
  }
  
  public void printHead( String title)
  {
    prnt("<html>");
    prnt("<TITLE>");
    prnt( title);
    prnt("\t</TITLE>");
    prnt("</HEAD>");
    prnt("<BODY STYLE=\"color:black;\" "+
      "BGCOLOR=\"#f2fae4\" BACKGROUND=\""+
      "/SciPortal/ccmImages/bg1x.jpg\">");
    prnt("<H1 ALIGN=\"center\">"+ title +"</H1>");
  } 
  
  public void prnt( String str) {
    try {
      out.println(str);
    }
    catch( Exception e) {
      System.out.println(e);
    }
  }
  
}
