/*
 * Creates a new problem for a user: it registers the problem with the user's ContextManager,
 * records it in the user's XML file, and writes a problem description XML file for it. Callers set
 * user, problemDescriptionName, track and documentRoot, then call newProblem, which runs
 * updateUserFile and createProblemDescription only after the manager accepts the problem. Progress
 * text accumulates in statusMessage and is read through getMessage. The item field is scratch
 * space shared by both file-writing methods and holds whichever element was created last.
 */
package ccm.pdt;

import WebFlow.ContextManager.ContextManager;
import WebFlow.ServerServlet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PDTnewBean {

	ContextManager cm;
	String problemDescriptionName, track, user, documentRoot, message, statusMessage;
	Element item;
	
	/**
	 * Writes users/<user>/<name>/<name>.xml with a problemDescription root that carries an
	 * epoch-millisecond timeStamp and two children, the name and the track label. An existing file
	 * is never overwritten; the error text is returned instead.
	 */
	public  String createProblemDescription(){

		String pd = null;
		String user_title = "User";
		if(!isPathSegment(user) || !isPathSegment(problemDescriptionName))
			return "Error ... Invalid problem description name.";
		String fname = new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(user).append(File.separator).append(problemDescriptionName).append(File.separator).append(problemDescriptionName).append(".xml").toString();
		File file = new File(fname);
		if (file.exists()) 
			return "Error ... Problem description file already exists.";
				
		try{ 
			 DocumentImpl docImpl = new DocumentImpl();
			 long iTime;
			 iTime = System.currentTimeMillis();
		
			 Element data = docImpl.createElement("problemDescription");
			 data.setAttribute("timeStamp",Long.toString(iTime));
			 
			 item = docImpl.createElement("problemDescriptionName");
			 item.appendChild(docImpl.createTextNode(problemDescriptionName));
			 data.appendChild(item);
			 
			 // A track of "true" gives "User", "false" gives "Advanced", and any other text keeps
			 // the default "User". A null track throws and ends in the outer catch with "Error in
			 // docImpl.".
			 item = docImpl.createElement("usertrack");
			 if(track.equals("true"))
			  user_title = "User";
			 else if(track.equals("false"))
			  user_title = "Advanced";
			 item.appendChild(docImpl.createTextNode(user_title));
			 data.appendChild(item);
			    
			 docImpl.appendChild(data);
			 
			  try{
			    // FileWriter does not create directories, so the problem's directory must already
			    // exist or this write fails with the error text.
			    PrintWriter pw = new PrintWriter( new FileWriter(fname, StandardCharsets.UTF_8, false));
			    OutputFormat format = new OutputFormat(docImpl , null, true); 
			    format.setMethod("XML");
			    format.setIndent(2);
			    XMLSerializer serial = new XMLSerializer(pw,format);
			    serial.serialize(docImpl); 
			    pw.close();
			  }catch (IOException e){
			   System.out.println("Error opening fileOut.");
			   return "Error ... Problem description file could not be written.";
			   }
			 pd="Problem Description File for "+problemDescriptionName+"successfully created.";
		}catch(Exception anyEx){
			 pd="Error in docImpl.";
			 anyEx.printStackTrace();
		}
		return pd;
	}

	public String getBeanInfo(){
		return "By J. Doe and R. Roe";
	}

	public String getDocumentRoot(){
		return this.documentRoot;
	}
	
	/**
	 * Copies statusMessage into message before returning it, so a value from setMessage is
	 * replaced on the next read.
	 */
	public String getMessage(){
		this.message = statusMessage;
		return this.message;
	}
	
	public String getProblemDescriptionName(){return this.problemDescriptionName;}
   
	public String getTrack(){return this.track;}
	
	public String getUser(){return this.user;}
	
	/**
	 * Returns only the manager's result. It is true even when the user file is missing or a file
	 * write fails, and those outcomes appear only in statusMessage. Without a manager nothing is
	 * written and false is returned.
	 */
	public boolean newProblem(){

		if(!isPathSegment(user) || !isPathSegment(problemDescriptionName)){
			statusMessage = "Invalid problem description name.\n";
			return false;
		}
		String uDirectory = new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(user).append(File.separator).toString();
		String dataDir = new StringBuffer().append(documentRoot).append("WEB-INF/Data/").toString();
		String dtdFile = new StringBuffer().append(documentRoot).append("dtd/pd.dtd").toString();	
		String pdDirectory = new StringBuffer().append(uDirectory).append(problemDescriptionName).toString();
		String xmldatafile = new StringBuffer().append(pdDirectory).append(File.separator).append(problemDescriptionName).append(".xml").toString();
		String userXML = new StringBuffer().append(uDirectory).append(user).append(".xml").toString();
		String cr;
		boolean cmStatus = false;
		
		// Load user's CM
		cm = ServerServlet.getContextManager(user);
		// The manager is looked up per call by user name, and both file steps below run only if it
		// accepts the new problem.
		if(cm != null)
			cmStatus = cm.addProblem(problemDescriptionName);
				
		statusMessage = new StringBuffer().append("cmStatus = ").append(cmStatus).append("\n").toString();
		
		if(cm != null && cmStatus){
	    // add the new problem to the user file, then build its problem description file
	    	File userFile = new File(userXML);
			// The user file is updated only if it already exists, but the problem description is
			// created either way once the manager has agreed.
			if(userFile.exists()){
			cr = updateUserFile();
			statusMessage = new StringBuffer().append(statusMessage).append(cr).append("Updated the user.xml \n\n").toString();}
			else{
			cr = "User file does not exist - Entry Error! \n\n";
			statusMessage = new StringBuffer().append(statusMessage).append(cr).toString();}
			
			cr = createProblemDescription();
			statusMessage = new StringBuffer().append(statusMessage).append("Returned from createProblemDescription()").append("  cr = ").append(cr).append("\n").toString();
		}
			
	return cmStatus;
	}//end newProblem method

	private static boolean isPathSegment(String s){
		return s != null && s.length() > 0 && !s.equals(".") && !s.equals("..")
			&& s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('\0') < 0;
	}

	public void setDocumentRoot(String s){this.documentRoot = s;}
	
	public void setMessage(String s){this.message = s;}
	
	
	public void setProblemDescriptionName(String s){
		this.problemDescriptionName = s;
		System.out.println(new StringBuffer().append("problemDescriptionName = ").append(this.problemDescriptionName).toString());
	}//end setProblemDescriptionName
     
	public void setTrack(String s){this.track = s;}
    
	
	public void setUser(String s){this.user = s;}
	
	/**
	 * Parses the user file, stamps its root with lastUpdate to the minute and timeStamp in epoch
	 * milliseconds, appends a problemName element named after the problem, and rewrites the file.
	 * Existing entries with the same Name are not checked, so adding twice leaves two, and
	 * removePD in MaintenanceBean would drop both.
	 */
	public  String updateUserFile(){
		String complete = null;
		if(!isPathSegment(user))
			return "User file update error.";
		String fname = new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(user).append(File.separator).append(user).append(".xml").toString();	
		try{ 
			String pdFormat = "MM  dd  yyyy  HH  mm";
			String pTime = "MM/dd/yyyy  HH:mm";
			DateFormat df = new SimpleDateFormat(pdFormat);
			DateFormat timeDisp = new SimpleDateFormat(pTime);

			Date currentDate = null;
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1, and Calendar.HOUR_OF_DAY runs 0–23. Seconds are
			// dropped.
			currentDate = df.parse(new StringBuffer().append(calendar.get(Calendar.MONTH)+1).append("  ").append(calendar.get(Calendar.DATE)).append("  ").append(calendar.get(Calendar.YEAR)).append("  ").append(calendar.get(Calendar.HOUR_OF_DAY)).append("  ").append(calendar.get(Calendar.MINUTE)).toString());
			long longT = System.currentTimeMillis();

			// External entities are off, so parsing reads only the user file itself.
			DOMParser p = new DOMParser();
			p.setFeature("http://xml.org/sax/features/external-general-entities", false);
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.parse(fname);
			Document doc = p.getDocument();
			//get the root value
			Element data = doc.getDocumentElement();
			data.setAttribute("lastUpdate",timeDisp.format(currentDate));
			data.setAttribute("timeStamp",Long.toString(longT));
			item = doc.createElement("problemName");
			item.setAttribute("timeStamp",Long.toString(longT));
			item.setAttribute("Name", problemDescriptionName);
			// insertBefore with a null reference appends, so the new entry goes after all existing
			// children. The single-space text node gives the element content.
			item.appendChild(doc.createTextNode(" "));
			data.insertBefore(item, null);

			  try {
				PrintWriter pw = new PrintWriter( new FileWriter(fname, StandardCharsets.UTF_8, false) );
				OutputFormat format = new OutputFormat(doc , "UTF-8", true); 
				XMLSerializer serial = new XMLSerializer(pw,format);
				serial.serialize(doc);  
				pw.close();
			  }
			  catch ( IOException e ){
				// A write failure returns early with the file name appended. Parse and other
				// failures reach the outer catch and return the same message form.
				System.out.println(new StringBuffer().append("Error opening fileOut.   ").append(fname).toString());
				return new StringBuffer().append("User file update error.").append(fname).toString();}

			complete = "User file updated.";
		}catch(Exception e){
			complete = new StringBuffer().append("User file update error.").append(fname).toString();
			e.printStackTrace();
		}
		return complete;
	}
   
}// end PDTnewBean class
