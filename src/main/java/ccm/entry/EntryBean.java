/*
 * Looks up one user's record in the rUser.xml data file, splits it into named fields, and writes a
 * fresh profile file for the user under WEB-INF/Descriptors/users. Callers set documentRoot and
 * user first. getUserName then runs readRU, which parses the data file into userHash, decodes the
 * record for the given UID using the key order from keyVector, and calls createUserFile. The UID
 * selects the record while the user field names the profile path, so the two are separate inputs.
 */
package ccm.entry;

import entry.parseRU;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class EntryBean {
	
	String userName;
	/**
	 * Returned by readRU after the profile is written. It stays "inValid" until a record is found,
	 * and it keeps the last found name after later misses.
	 */
	String uName = "inValid";
	
	String user, UID;
	String documentRoot = "", ruFile, dtdFile, htmlFile;
	int nUsers = 0, startIndex = 0, endIndex = 0;
	
	/**
	 * Filled by doParseF and never cleared, so records from earlier readRU calls on the same bean
	 * remain.
	 */
	Hashtable userHash = new Hashtable();
	Vector userKey = new Vector();

	public void EntryBean(){
	}//======================================end EntryBean ======/

    /**
     * Writes a document holding only an empty problemNames root to ufname, overwriting any
     * existing file. Returns true only when serialization finishes. FileWriter creates no
     * directories, so a missing user directory ends in the IOException branch and false.
     */
    public boolean createUserFile(String ufname, String dtdFile){
	
	boolean status = false;
	
	try {
	    DocumentImpl doc = new DocumentImpl();
	    
	    // format date
	    String pdFormat = "MM  dd  yyyy  HH  mm";
	    String pTime = "MM/dd/yyyy  HH:mm";
	    DateFormat df = new SimpleDateFormat(pdFormat);
	    DateFormat timeDisp = new SimpleDateFormat(pTime);
		    
	    Date now = null;
	    Calendar calendar = Calendar.getInstance();
	    // Calendar.MONTH is zero-based, hence the +1, and Calendar.HOUR_OF_DAY runs 0–23. Parsing the
	    // text back keeps only minute precision, so seconds are dropped.
	    now = df.parse(new StringBuffer().append(calendar.get(Calendar.MONTH)+1).append("  ").append(calendar.get(Calendar.DATE)).append("  ").append(calendar.get(Calendar.YEAR)).append("  ").append(calendar.get(Calendar.HOUR_OF_DAY)).append("  ").append(calendar.get(Calendar.MINUTE)).toString());
	    
	    Element item1 = doc.createElement("problemNames");
	    item1.setAttribute("lastUpdate",timeDisp.format(now));
	    item1.setAttribute("timeStamp",timeDisp.format(now));
	    doc.appendChild(item1);	    
	    
	    System.out.println(new StringBuffer().append("name = ").append(ufname).toString());
	    try (PrintWriter pw = new PrintWriter( new FileWriter(ufname, false) )) {
		OutputFormat format = new OutputFormat(doc , "UTF-8", true); 
		XMLSerializer serial = new XMLSerializer(pw,format);
		serial.serialize(doc);  
		status = true;

	    }
	    catch ( IOException e ){
		status = false;
		System.out.println("Error opening FileOut.");}
	    
	}
	catch ( Exception ex ) { status = false;
	ex.printStackTrace(); }
	
	return status;
    }

    

    
    public String getDocumentRoot(){
	return this.documentRoot;
    }
    
    
    public String getUser(){
	return this.user;
    }
    
    
    /**
     * Beyond returning the name, this rewrites the user's profile file through readRU and replaces
     * any value from setUserName.
     */
    public String getUserName(String UID){
	
	userName = readRU(UID);
	
	return userName;
	
    }
    
    
    /**
     * Key order must match the field order inside a record, because readRU gives the i-th
     * "::"-terminated field to the i-th key. The keys are added once per bean.
     */
    void keyVector(){
	
	// Keeps repeated readRU calls from appending the 25 keys again, which would misalign every
	// field.
	if(userKey.size() != 0)
	    return;
	userKey.add("userID");
	userKey.add("primaryArea");
	userKey.add("projectNumber");
	userKey.add("email");
	userKey.add("organization");
	userKey.add("title");
	userKey.add("lastName");
	userKey.add("firstName");
	userKey.add("middleName");
	userKey.add("street1");
	userKey.add("street2");
	userKey.add("mailStop");
	userKey.add("building");
	userKey.add("city");
	userKey.add("state");
	userKey.add("zipcode");
	userKey.add("zip4");
	userKey.add("officePhone");
	userKey.add("faxNumber");
	userKey.add("machineID");
	userKey.add("homeDir");
	userKey.add("queues");
	userKey.add("UID");
	userKey.add("group");
	userKey.add("codeName");	
    }
    
    
    public String readRU(String UID){
	
	String uRecord = null, ufname = null;
	Hashtable uhash = new Hashtable();
	int status = 0;
	
	// documentRoot is joined with no separator, so it must end with one.
	ruFile = new StringBuffer().append(documentRoot).append("WEB-INF/Data/rUser.xml").toString();
	dtdFile = new StringBuffer().append(documentRoot).append("WEB-INF/Data/rUser.dtd").toString();
	
	parseRU parR = new parseRU();
	nUsers = parR.doParseF(ruFile, dtdFile, userHash);
	
	if(nUsers == 0)
	    System.out.println("Error in generating hash table");
	
	uRecord = (String)(userHash.get(UID));
		
	keyVector();
	
	if(uRecord != null){
	    
	    // the record holds the fields in userKey order, each terminated by "::"
	    int start = 0;
	    
	    // Example: for a record starting "a::b::", the first pass finds "::" at 1 and stores "a",
	    // start becomes 3, and the next "::" at 4 yields "b". A record with fewer than 25
	    // terminators makes indexOf return -1 and substring throw.
	    for(int i=0; i<userKey.size(); i++){
				
		endIndex = uRecord.indexOf("::", start);
		uhash.put(userKey.get(i), uRecord.substring(start, endIndex));
		start = endIndex+2;
		
	    } //end i loop

	    // Joins first, middle and last with four spaces then two, e.g. "F    M  L". An empty
	    // middle field leaves six spaces between first and last.
	    this.uName = new StringBuffer().append((String)uhash.get("firstName")).append("  ").append("  ").append((String)uhash.get("middleName")).append("  ").append((String)uhash.get("lastName")).toString();
	    
	} // end uRecord != null block
	else
	    System.out.println("ERROR: user name is invalid!");

	System.out.println(new StringBuffer().append("uhash = ").append(uhash.toString()).toString());
	
	//create user profile
	
	ufname = new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(this.user).append("/").append(this.user).append(".xml").toString();
	
	boolean created = false;
	
	// Only a single path segment is accepted, keeping the profile one directory below users/.
	// Anything else leaves created false and returns the status text.
	if(isPathSegment(this.user))
	    created = createUserFile(ufname, dtdFile);
	System.out.println(new StringBuffer().append("status = ").append(created).append("  fileName = ").append(ufname).toString());
	
	
	    if(created){
		return uName;}
	    else
		return	new StringBuffer().append("In EntryBean createProfile status = ").append(created).append("  fileName = ").append(ufname).toString();
	
    }
    
    private static boolean isPathSegment(String s){
	return s != null && s.length() > 0 && !s.equals(".") && !s.equals("..")
	    && s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('\0') < 0;
    }
    
    public void setDocumentRoot(String s){
	this.documentRoot = s;
    }
    
    public void setUser(String s){
	this.user = s;
    }
    
    public void setUserName(String s){
	this.userName = s;
    }
    
}
