/*
 * Bean that holds a user ID, a document root and an HTML path, and builds per-user files under the
 * document root's WEB-INF/Descriptors/users/<user>/ folder. The setters must run first, because
 * every path is made by appending to documentRoot, so documentRoot needs a trailing separator.
 * getUserName and makeProfile pass user and documentRoot to a new parseRU on each call.
 * makeUserFile writes a near-empty problemNames XML file itself. viewProfile renders the user's
 * profile.xml to HTML through Transform and stores the output path in htmlFile.
 */
package entry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class EntryBean
{
    String userName;        
    String htmlFile;
    String uName="inValid"; 
    String user;         
    String documentRoot;

    public String getDocumentRoot() {
	return documentRoot;
    }
    
    public String getHtmlFile() {
	return htmlFile;
    }

    public String getUser() {
	return user;
    }

    /**
     * Returns whatever parseRU.readRU yields, which is either the full name or an error message
     * string; it is never null for a missing user.
     */
    public String getUserName()
    {
	return new parseRU().readRU(user,documentRoot);
    }

    public boolean makeProfile() {
	return new parseRU().createProfile(user,documentRoot);
    }
    
    /**
     * Reports its outcome as a message and does not throw: "Invalid user.", "User file already
     * exists.", "User file created." or an error text. The user folder must already exist, because
     * FileWriter does not create parent directories; without it the IOException branch answers.
     */
    public String makeUserFile() {
        String message="";

	String userFile = documentRoot;
	userFile += "WEB-INF/Descriptors/users/";
	userFile += user;
	userFile += "/";
	userFile += user;
	userFile += ".xml";

	// Both paths are compared in canonical form, so a user value containing ".." that resolves
	// outside the users folder is refused before any file is touched.
	if ( !isInsideFolder(documentRoot + "WEB-INF/Descriptors/users/", userFile) )
	    return "Invalid user.";

	// Captured before the document is built, so timeStamp keeps millisecond precision while
	// lastUpdate is cut to the minute.
	long actualDate = System.currentTimeMillis(); 

        File uFile = new File(userFile);
	if ( uFile.exists() )
	    return "User file already exists.";

	try {    
	    DocumentImpl doc = new DocumentImpl();

	    // Current date, truncated to the minute
	    String xmlDatePattern = "MM  dd  yyyy  HH  mm";
	    String xmlReadPattern = "MM/dd/yyyy  HH:mm";
	    DateFormat xmlFormat = new SimpleDateFormat(xmlDatePattern);
	    DateFormat xmlReader = new SimpleDateFormat(xmlReadPattern);
	    Calendar calendar = Calendar.getInstance();
	    Date xmlDate;	    
	    // Rebuilds the date from its fields to drop seconds. MONTH is zero-based (March is 2),
	    // hence the 1+, and HOUR_OF_DAY is the 24-hour value.
	    xmlDate = xmlFormat.parse(
		     String.valueOf(1+calendar.get(Calendar.MONTH))+"  "+
		     calendar.get(Calendar.DATE)+"  "+
		     calendar.get(Calendar.YEAR)+"  "+
		     calendar.get(Calendar.HOUR_OF_DAY)+"  "+
		     calendar.get(Calendar.MINUTE));

	    Element root;

	    //*************************************
	    //   Create problemNames element
	    //*************************************
	    root = doc.createElement("problemNames");
	    // Example: at 9:05 the calendar gives hour 9 and minute 5, and lastUpdate is written in
	    // MM/dd/yyyy  HH:mm form ending in 09:05, with the seconds dropped.
	    root.setAttribute("lastUpdate",xmlReader.format(xmlDate)); 
	    root.setAttribute("timeStamp",Long.toString(actualDate)); 
	    // The single space gives the element a text child, the same form
	    // parseRU.removeWhiteSpaceNodes gives to empty elements.
	    root.appendChild(doc.createTextNode(" "));
	    doc.appendChild(root);
	    

	System.out.println("userFile = " + userFile );  
 	// With false the file is truncated rather than appended to; the existence check above means
 	// this normally creates a new file.
 	try (PrintWriter strmOut = new PrintWriter( new FileWriter( userFile, false ) )) {
	    OutputFormat format = new OutputFormat( doc, "UTF-8", true );
	    XMLSerializer serial = new XMLSerializer( strmOut, format );
	    serial.serialize(doc);
	    message="User file created.";	    
	} 
	catch (IOException e) {
	    message="Error IOException.";	    	    
	    System.out.println( "Error opening FileOut.");
	}
	    
	}
       	catch(Exception e) { 
	    message="Print error";
            e.printStackTrace();
        }
	return message; 
    }
    
    public void setDocumentRoot(String documentRootIn) {
	this.documentRoot=documentRootIn;
    }

    public void setHtmlFile(String htmlFileIn) {
	this.htmlFile=htmlFileIn;
    }

    public void setUser(String userID) {
	this.user=userID;
    }

    /**
     * Renders profile.xml through profile.xsl into the user's own TempPages/profile-<user>.html.
     */
    public boolean viewProfile()
    {
	String xmlFile=documentRoot;
	xmlFile +="WEB-INF/Descriptors/users/";
	xmlFile +=user;
	xmlFile +="/";
	xmlFile +="profile"; 
	xmlFile +=".xml";

	if ( !isInsideFolder(documentRoot + "WEB-INF/Descriptors/users/", xmlFile) )
	    return false;

	String xslFile=documentRoot; 
	xslFile += "WEB-INF/Data/";
	xslFile += "profile.xsl";

	// htmlFile is overwritten here, so getHtmlFile reports the page rendered last; each user gets
	// a distinct name, profile-<user>.html, under TempPages.
	htmlFile =documentRoot; 
	htmlFile += "TempPages/";
	htmlFile += "profile-" + user;
	htmlFile += ".html";

	Transform transformer = new Transform();
	// Returns Transform's success flag; profile.xml must already exist, as written by makeProfile.
	return transformer.writeHTML(xmlFile,xslFile,htmlFile);
    }

    /**
     * True only when the canonical form of path lies under the canonical form of base. A separator
     * is appended so that a sibling such as users2 is not taken as inside users. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
	try {
	    String b = new File(base).getCanonicalPath();
	    String p = new File(path).getCanonicalPath();
	    if (!b.endsWith(File.separator))
		b += File.separator;
	    return p.startsWith(b);
	}
	catch (IOException e) {
	    return false;
	}
    }
}
