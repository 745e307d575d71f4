/*
 * Reads a registered-user XML file into per-tag value lists and per-user records, and writes one
 * user's profile XML from such a record. A parse runs removeWhiteSpaceNodes and then buildNodes,
 * which fills the parallel vectors nVec and vVec with tag names and their texts joined by "::".
 * doParseF then slices those joined texts by position into one "::"-terminated record per User,
 * with fields in keyVector's order. readRU and createProfile look up a record by user ID and split
 * it back into a field table. The shared vectors are only ever added to, so each parse needs a
 * fresh instance, as EntryBean provides.
 */
package entry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 *  Parses the registered-user XML file into "::"-separated user records
 *  and writes user profile files.
 */
	
public class parseRU
{
    /**
     * Parallel vectors: nVec holds each distinct tag name in first-seen order, and vVec holds, at
     * the same index, that tag's texts joined by "::".
     */
    Vector   nVec  = new Vector();
    Vector   vVec  = new Vector();
    /**
     * Scratch string of this instance.
     */
    String value = null;

	Hashtable  tHash = new Hashtable();
	Hashtable  hash  = new Hashtable();
	
	/**
	 * userKey lists the record field names in order and is filled by keyVector; userValue holds,
	 * per user index, the record that doParseF is assembling.
	 */
	Vector   userKey   = new Vector();
	Vector   userValue = new Vector();

	int      nUsers = 0;
	/**
	 * Shared cursors into a "::"-joined string; each method that scans resets startIndex before
	 * use, and createProfile uses a local startIndex together with this endIndex.
	 */
	int   startIndex;
	int   endIndex;

    /**
     * Working nodes for createProfile: root is the registeredUser element, item the User element,
     * itemA a section inside it and itemB a field inside a section.
     */
    Element  root, item, itemA, itemB;
    String   buildkey;
    /**
     * Holds the document most recently parsed by doParse or doParseF.
     */
    Document doc;
    String   ruFile, dtdFile;



    /**
     * Collects the text of every element by tag name; repeated tags have
     * their texts joined with "::".
     */
    public void buildNodes(Node node) {
	boolean checkFLAG = false;
	if (node == null) return;

	switch (node.getNodeType()) {
	    case Node.ELEMENT_NODE: {
		NodeList children = node.getChildNodes();
		if (children != null) {
		    Element e = (Element)node;
		    // buildkey is shared across the recursion, so each text node is filed under the tag of
		    // the element entered most recently, which for a leaf field is its own element.
		    buildkey = e.getTagName();
		    int len = children.getLength();
		    for (int i = 0; i < len ; i++) {
			buildNodes(children.item(i));
		    }
		}
		break;
	    }

	    case Node.CDATA_SECTION_NODE:
	    case Node.TEXT_NODE: {
		String key = buildkey;
		String data = ((Text)node).getData();
		// The first text ever seen starts both vectors directly, with no search.
		if(nVec.isEmpty() ) {
		     nVec.addElement(key);
		     vVec.addElement(data);  
		     break;
                 }
		if( nVec.isEmpty() == false ) {
		    // Linear search for an earlier occurrence of the tag. For example, two User blocks
		    // with emails a and b leave "email" once in nVec and "a::b" at its index in vVec.
		    for (int n = 0; n < nVec.size(); n++) {
			if (key.equals(nVec.get(n))) {
			    checkFLAG = true;
			    value = (String) vVec.get(n);
			    value = value+"::"+data;
			    vVec.setElementAt(value,n);
			    break;
			}
		    }

		    // A new tag appends its name and text at matching indices, which keeps the two vectors
		    // parallel.
		    if (checkFLAG == false) {
			nVec.addElement(key);
			vVec.addElement(data);
		    }
		}

		break; 
	    }
		
	    case Node.DOCUMENT_NODE: {
		// The document node carries no text; the walk starts from its root element.
		buildNodes(((Document)node).getDocumentElement());
		break; 
	    } // end 'Document' case
		
	} // end switch node.getNodeType()
    }

/**
 *  Creates the profile.xml file for the given user from the registered-user
 *  file. Returns true when the profile was written.
 */

	public boolean createProfile(String userID, String documentRoot) {
		boolean status  = false;
		Hashtable userH = new Hashtable();
		Hashtable tmpH = new Hashtable();
		Hashtable uFileHash = new Hashtable();
		String fileName = documentRoot;
		fileName += "WEB-INF/Descriptors/users/";
		fileName += userID;
		fileName += "/";
		fileName += "profile";
		fileName += ".xml"; 

		// Refuses a userID whose canonical profile path falls outside the users folder, for
		// example one containing "..".
		if ( !isInsideFolder(documentRoot + "WEB-INF/Descriptors/users/", fileName) )
			return false;

		ruFile    = documentRoot + "WEB-INF/Data/rUser.xml";
		dtdFile   = documentRoot + "WEB-INF/Data/rUser.dtd";
	     		
		// Fills uFileHash with userID-to-record entries; a user that is absent is caught by the
		// null record check below, not by the returned count.
		nUsers = doParseF(ruFile, dtdFile, uFileHash);

		String record = (String)uFileHash.get(userID);
		if (record == null)
			return false;
	        // Must run before the split loop; with an empty userKey the loop would not run and
	        // userH would stay empty.
	        keyVector();

		int startIndex     = 0;
		// Splits the record by position: field k is the text between the k-th and (k+1)-th "::".
		// For "alice::Ops::", the first pass takes 0 to 5, "alice", and moves to 7; the second
		// finds "::" at 10 and takes "Ops". A record with fewer separators than keys makes indexOf
		// return -1, and substring then throws.
		for (int k = 0; k < userKey.size(); k++) {
			endIndex = record.indexOf("::",startIndex);
			userH.put(userKey.get(k),record.substring(startIndex,endIndex) );
			startIndex   = endIndex + 2; // skip the "::" separator
		    }

	try {
	    DocumentImpl doc = new DocumentImpl();

	    // Current date, truncated to the minute
	    String xmlDatePattern = "MM  dd  yyyy  HH  mm";
	    String xmlReadPattern = "MM/dd/yyyy  HH:mm";
	    DateFormat xmlFormat = new SimpleDateFormat(xmlDatePattern);
	    DateFormat xmlReader = new SimpleDateFormat(xmlReadPattern);
	    Calendar calendar = Calendar.getInstance();
	    Date xmlDate;	    
	    xmlDate = xmlFormat.parse(
		     String.valueOf(1+calendar.get(Calendar.MONTH))+"  "+
		     calendar.get(Calendar.DATE)+"  "+
		     calendar.get(Calendar.YEAR)+"  "+
		     calendar.get(Calendar.HOUR_OF_DAY)+"  "+
		     calendar.get(Calendar.MINUTE));

	    //*************************************
	    //   Create registeredUser root element
	    //*************************************
	    root = doc.createElement("registeredUser");
	    root.setAttribute("lastUpdate",xmlReader.format(xmlDate)); 
	    item = doc.createElement("User");
	    // The UID attribute takes the userID field; the Machine section below writes the separate
	    // UID field of the record.
	    item.setAttribute("UID",(String)userH.get("userID"));

		//****************************
		//   root:User->primaryArea  
		//****************************
		itemA = doc.createElement("primaryArea");
		item.appendChild(itemA);

		itemA.appendChild(doc.createTextNode((String)userH.get("primaryArea")));

		//****************************
		//   root:User->projectNumber
		//****************************
		itemA = doc.createElement("projectNumber");
		item.appendChild(itemA);

		itemA.appendChild(doc.createTextNode((String)userH.get("projectNumber")));

		//****************************
		//   root:User->email
		//****************************
		itemA = doc.createElement("email");
		item.appendChild(itemA);

		itemA.appendChild(doc.createTextNode((String)userH.get("email")));

		//****************************
		//   root:User->organization
		//****************************
		itemA = doc.createElement("organization");
		item.appendChild(itemA);

		itemA.appendChild(doc.createTextNode((String)userH.get("organization")));

		//***************************
		//   root:User->Person
		//***************************
		itemA = doc.createElement("Person");
		item.appendChild(itemA);
		    
		itemB = doc.createElement("title");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("title")));

		itemB = doc.createElement("lastName");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("lastName")));

		itemB = doc.createElement("firstName");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("firstName")));

		itemB = doc.createElement("middleName");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("middleName")));

		item.appendChild(itemA);
		   		
		//***************************
		//   root:User->Address
		//***************************
		itemA = doc.createElement("Address");
		item.appendChild(itemA);
		    
		itemB = doc.createElement("street1");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("street1")));

		itemB = doc.createElement("street2");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("street2")));

		itemB = doc.createElement("mailStop");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("mailStop")));

		itemB = doc.createElement("building");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("building")));

		itemB = doc.createElement("city");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("city")));

		itemB = doc.createElement("state");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("state")));

		itemB = doc.createElement("zipcode");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("zipcode")));

		itemB = doc.createElement("zip4");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("zip4")));

		item.appendChild(itemA);

		//***************************
		//   root:User->Contact
		//***************************
		itemA = doc.createElement("contact");
		item.appendChild(itemA);
		    
		itemB = doc.createElement("officePhone");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("officePhone")));

		itemB = doc.createElement("faxNumber");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("faxNumber")));

		item.appendChild(itemA);
		    		    
		//***************************
		//   root:User->Machine
		//***************************
		itemA = doc.createElement("Machine");
		item.appendChild(itemA);
		    
		itemB = doc.createElement("machineID");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("machineID")));

		itemB = doc.createElement("homeDir");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("homeDir")));

		itemB = doc.createElement("queues");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("queues")));

		itemB = doc.createElement("UID");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("UID")));

		itemB = doc.createElement("group");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("group")));

		item.appendChild(itemA);


		//***************************
		//   root:User->Code
		//***************************
		itemA = doc.createElement("code");
		item.appendChild(itemA);
    
		itemB = doc.createElement("codeName");
		itemA.appendChild(itemB);
		itemB.appendChild(doc.createTextNode((String)userH.get("codeName")));

		item.appendChild(itemA);
		    
		root.appendChild(item);
		// root is attached last, once the whole User tree is built, and becomes the document's
		// single element child.
		doc.appendChild(root);
	    

	System.out.println("name = " + fileName );  
 	// Overwrites any existing profile.xml and writes UTF-8 to match the declared encoding; the
 	// user folder must already exist for FileWriter to open the file.
 	try (PrintWriter strmOut = new PrintWriter( new FileWriter( fileName, StandardCharsets.UTF_8, false ) )) {
	    OutputFormat format = new OutputFormat( doc, "UTF-8", true );
	    XMLSerializer serial = new XMLSerializer( strmOut, format );
	    serial.serialize(doc);
	    status = true;
	} 
	catch (IOException e) {
	    status = false;
	    System.out.println( "Error opening FileOut.");
	}
	    
	}
       	catch(Exception e) { 
	    // Any failure while building, including the date parse, leaves status false.
	    status = false;
            e.printStackTrace();
        }
		
	System.out.println("status = " + status + "  fileName = " + fileName);
	if (status)
		return status;
	else
		return false;
	}
	
    /**
     * Parses the registered-user file and puts its "lastUpdate" attribute and,
     * for every tag, the "::"-joined texts into the results table.
     * @param fileName The name of the xml file to parse.
     * @param dtd
     * @param results Table filled with the parsed values
     * @return the number of users, or 2 if the file could not be parsed
     */
	public int doParse(String fileName, String dtd,Hashtable results) {

		DOMParser parser = null;
		Element root     = null;

		// Reset first, so the early return for a null name yields 0.
		nUsers = 0;

		if (fileName == null || dtd == null) {
			System.err.println("Missing filename.");
	    return nUsers;
		}
	    
		parser = new DOMParser();

		try { parser.parse( fileName ); }
		catch (SAXException saxex) {
		    System.out.println("doParse Errors > zero");
		    return 2;
		}
		catch(IOException ioex) {
		    ioex.printStackTrace();
		    return 2;
		}
	    
		doc = parser.getDocument(); 	// Initialize DOM model parser

	    // Whitespace removal must come before buildNodes; otherwise indentation text between
	    // elements would be recorded as field values.
	    removeWhiteSpaceNodes(doc);
	    buildNodes(doc);

		// Returns the root "registeredUser" element 
	    root = doc.getDocumentElement();
	    String date = root.getAttribute("lastUpdate"); 

		Vector v = null;
		// Counts only User elements that are direct children of the root.
		v  = getAllTags(root,"User");
		nUsers = v.size(); 
		results.put("lastUpdate",date); 
		for (int n = 0; n < nVec.size(); n++) {
			// Each value gets a trailing "::", for example "a::b::", so every segment, the last
			// included, ends with the separator that positional slicing looks for.
			results.put(nVec.get(n),vVec.get(n)+"::");
		}
	    return nUsers;
	}


/**
 * Method doParseF: parses the registered-user file and puts one "::"-separated
 * record per user into the results table, keyed by the record's first field.
 */
	public int doParseF(String fileName, String dtd, Hashtable results) {
	nUsers           	 = 0;
	
	Element root 	 = null;
	Vector v 	 = null;
	DOMParser parser = null;

	String user		 = null;
	String entry		 = null;
	String splitBlocks 	 = "::";
    
	// A null file name or DTD name returns 0 users before any parsing.
	if (fileName == null || dtd == null) {
	    System.err.println("Missing filename.");
	    return nUsers;
	}
	    
	parser = new DOMParser();
	try { parser.parse( fileName ); }
	catch (SAXException saxex) {
	    System.out.println("doParseF Errors > zero");
	    return 2;
	}
	catch(IOException ioex) {
	    ioex.printStackTrace();
	    return 2;
	}
	doc = parser.getDocument(); 	// Initialize DOM model parser
	removeWhiteSpaceNodes(doc);
	buildNodes(doc);
	root = doc.getDocumentElement();

	v  = getAllTags(root,"User");
	nUsers = v.size(); 

	for (int n = 0; n < nVec.size(); n++) {
	    // hash maps each tag to its joined texts plus a trailing "::"; for example, userID across
	    // two users becomes "alice::bob::".
	    hash.put(nVec.get(n),vVec.get(n)+"::");
	}

	// Build one record per user, taking the u-th value of every key in turn
    keyVector();	   
	// The outer loop walks fields in keyVector order and the inner loop walks users. startIndex
	// resets for each field and moves past each "::", so user u gets the u-th segment. Every
	// keyVector name must appear as a tag with at least nUsers texts, or hash.get yields null or
	// indexOf yields -1.
	for (int row = 0; row < userKey.size(); row++) {
	    startIndex   = 0;
    	    for (int u = 0; u < nUsers; u++) {
		if (row == 0) {
		    entry = (String)hash.get(userKey.get(row));
		    // Row 0 starts user u's record with the userID segment. From "alice::bob::", u=0 takes
		    // 0 to 5, giving "alice::", and moves startIndex to 7; u=1 takes 7 to 10, giving
		    // "bob::".
		    userValue.add(u,entry.substring(startIndex,entry.indexOf("::", startIndex))+ splitBlocks);
		    startIndex  = entry.indexOf("::",startIndex)+2; // skip the "::" separator
		}
    		else  {
		    entry     = (String)hash.get(userKey.get(row));
		    // Later rows append the next field and its "::", so each finished record has one
		    // segment per key and ends with "::".
		    userValue.set(u,(String)userValue.elementAt(u)+
			entry.substring(startIndex,entry.indexOf("::",startIndex))+"::");
			    startIndex  = entry.indexOf("::",startIndex)+2; // skip the "::" separator
		}
	    }
	}
	for (int u = 0; u < nUsers; u++) {
	    entry = (String)userValue.get(u);
	    // The key is the text before the first "::", which is the userID, because row 0 wrote that
	    // field first.
	    user = entry.substring(0,entry.indexOf(splitBlocks));
	    results.put(user,entry);
	}
   	return nUsers;
    }
		    
    /**
     * Canonical paths resolve "..". Example: base /r/users becomes /r/users/, so /r/users2/x fails
     * the prefix test. An IOException counts as outside.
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

    /**
     * Collects the direct element children of e that are named tag, in document order; deeper
     * matches are not searched.
     */
    public Vector getAllTags(Node e, String tag) {
	Node child      = null;
	Vector tag_vec  = new Vector();

	for ( child = e.getFirstChild(); child != null; child = child.getNextSibling()){
	    if (child.getNodeType() == Node.ELEMENT_NODE && 
		child.getNodeName().equals(tag) ) {

                tag_vec.addElement(child);
            }
	}

	return tag_vec;

    }
    
/**
 * Fills the user key list, in record field order, unless it is already filled.
 */
    
   void keyVector() {
	// doParseF fills the list before readRU or createProfile call this again on the same instance,
	// so the guard keeps it at its 25 keys in this order.
	if ( userKey.size() != 0)
	    return;
	else {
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
	}

	/**
	 * Returns firstName, four spaces, middleName, two spaces and lastName, or an error message
	 * string; it reparses the whole registered-user file on every call.
	 */
	public String readRU(String userID, String documentRoot) {
	Hashtable userH = new Hashtable();
	Hashtable uFileHash = new Hashtable();

	ruFile    = documentRoot + "WEB-INF/Data/rUser.xml";
	dtdFile   = documentRoot + "WEB-INF/Data/rUser.dtd";


	nUsers = doParseF(ruFile, dtdFile, uFileHash);
	// Zero users, or a null file name, ends here with a message.
	if (nUsers == 0) {   
		System.out.println("Error in generating hash table");
		return "Error in generating hash table";
		}
    
   	String record = (String) uFileHash.get(userID);
	// A null field value makes Hashtable.put throw NullPointerException. A record with fewer "::"
	// than keys gives substring an end of -1 and throws StringIndexOutOfBoundsException, which the
	// IndexOutOfBoundsException handler catches.
	try {
	    keyVector();
	    if ( record != null ) {
		    startIndex     = 0;
		    for (int k = 0; k < userKey.size(); k++) {
			// Same positional split as in createProfile: each pass takes the text up to the next
			// "::" and skips two characters past it.
			endIndex = record.indexOf("::",startIndex);
			userH.put(userKey.get(k),record.substring(startIndex,endIndex));
			startIndex   = endIndex + 2; // skip the "::" separator
			}

			// Example: firstName "Ann", middleName " " from an empty element and lastName "Lee"
			// give "Ann", four spaces, " ", two spaces, "Lee".
			String fullName = (String)userH.get("firstName");
			fullName = fullName + "  " + "  " 
				+ (String)userH.get("middleName") + "  " 
				+ (String)userH.get("lastName");
			return fullName;
		}
	    else {
		// An unknown userID finds no record and gets this message instead of a name.
		return "Error: user name " + userID + " is invalid";
	    }
	    } 
	    catch (NullPointerException NPEx) {
	    return "ERROR: Attempting to add null node to hashtable";
	    } 
	    catch (IndexOutOfBoundsException IOOBEx) {
	    return "ERROR: Attempting to access substring out of bounds";
	    }
	}

    /** Removes whitespace-only Text nodes from a Node and its children; empty elements get a single space. */
    public void removeWhiteSpaceNodes(Node parent) {

        // An element left with no children after the loop gets a " " text. Without it, buildNodes
        // would record nothing for an empty field, that tag's joined text in doParseF would have
        // fewer segments than users, and later users' values would shift.
        Node node = parent.getFirstChild();
	node = parent.getFirstChild();
        while (node != null) {
            Node child = node;
            // The next sibling is read before any removal, because removing child detaches it from
            // the sibling chain.
            node = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE) {
                String data = child.getNodeValue();
                // Only whitespace-only text is removed; text with any other character is kept
                // whole, including its surrounding spaces.
                if (data.trim().length() == 0) {
                    parent.removeChild(child);
                }	    
            } else {
                // Every non-text child, elements included, is cleaned recursively before the
                // emptiness test applies to this parent.
                removeWhiteSpaceNodes(child);
	    }
        }
	// The space is created by the document that owns parent.
	if ( parent.getNodeType() == Node.ELEMENT_NODE &&  
	     parent.getChildNodes().getLength() == 0 )
	    parent.appendChild(parent.getOwnerDocument().createTextNode(" "));
    }


	} // end 'class parseRU'
