/*
 * Carries out maintenance actions on a user's problem descriptions, chosen by the option string.
 * parseOption fetches the user's ContextManager and dispatches. View renders the problem's XML
 * file to a fixed HTML page through an XSL sheet. Delete removes the problem from the manager and
 * then its problemName entry from the user's XML file via removePD. The parsed user document stays
 * in the doc field after removePD runs.
 */
package ccm.pdt;

import WebFlow.ContextManager.ContextManager;
import WebFlow.ServerServlet;

import entry.Transform;
import entry.parseRU;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MaintenanceBean {

	ContextManager cm;
	String user, documentRoot, problemName, problemDescriptionName, option, message;
	/**
	 * Holds the last action's result. parseOption returns it unchanged when the option matches
	 * none of the four names.
	 */
	boolean status = false;
	Document doc;
	
	public void MaintenanceBean(){}
	
	
	public boolean archiveProblem(){return status;}
	
	public boolean cloneProblem(){return status;}
	
	/**
	 * Returns false without touching any file when no manager exists. removePD runs whether or not
	 * the manager removed the problem, and its status text is not passed on, so the result
	 * reflects the manager only.
	 */
	public boolean deleteProblem(String name){
		boolean removed;
		if(cm == null)
			return false;
		removed = cm.removeProblem(problemDescriptionName);
		removePD();
		return removed;
	}
	
	public String getBeanInfo(){return "By J. Doe and R. Roe";}

	public String getDocumentRoot(){return documentRoot;}
	
	public String getOption(){
		return option;
	}
	
	public String getProblemDescriptionName(){return problemDescriptionName;}
	
	public String getUser(){return user;}
	
	/**
	 * Names are matched exactly and case-sensitively, and a null option throws.
	 */
	public boolean parseOption(){
		String problemDescriptionName = "";
		
		cm = ServerServlet.getContextManager(user);
		
		if(option.equals("View"))
		status = viewProblem();
		
		if(option.equals("Clone"))
		status = cloneProblem();
		
		if(option.equals("Delete"))
		status = deleteProblem(problemDescriptionName);
    
		if(option.equals("Archive"))
		status = archiveProblem();
		
		
		return status;
	}
	
	/**
	 * Rewrites the user file with the current time in lastUpdate (formatted to the minute) and
	 * timeStamp (epoch milliseconds), dropping every problemName whose Name equals
	 * problemDescriptionName. Messages are appended: a match and a good write give "Success
	 * removing node.Success writing user file!", while no match gives "FailedSuccess writing user
	 * file!". The file is still rewritten in that case.
	 */
	public String removePD(){
		String delPDStatus = "Failed";
		
    	parseRU parse = new parseRU();
    	String pdFormat = "MM  dd  yyyy  HH  mm";
    	String pTime = "MM/dd/yyyy  HH:mm";
    	DateFormat df = new SimpleDateFormat(pdFormat);
    	DateFormat timeDisp = new SimpleDateFormat(pTime);
    	Date currentDate = null;
    	long longT;
    	
    	String ufname =  new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(user).append(File.separator).append(user).append(".xml").toString();
    	// Checked before any parse or write, so a user containing a separator, or equal to "..",
    	// returns "Failed" with nothing touched.
    	if(!isPathSegment(user))
    		return delPDStatus;
    	
    	try{
			Calendar calendar = Calendar.getInstance();
			currentDate = df.parse(new StringBuffer().append(calendar.get(Calendar.MONTH)+1).append("  ").append(calendar.get(Calendar.DATE)).append("  ").append(calendar.get(Calendar.YEAR)).append("  ").append(calendar.get(Calendar.HOUR_OF_DAY)).append("  ").append(calendar.get(Calendar.MINUTE)).toString());
    	}
    	catch(ParseException er){
    	System.out.println("Error parsing date string");
    	return "Error parsing date string";}
    	longT = System.currentTimeMillis();

    	// used to read user file
        DOMParser parser = new DOMParser();
     	
     	
     	// Turning off external general and parameter entities keeps the parser from loading
     	// content the user file references outside itself.
     	try{ 
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(ufname);
	    }catch(SAXException e){
	    		System.out.println("removePD Errors > zero"); 
	    		return "removePD Errors > zero";
	    	  }
	    catch (IOException e) {
	    		e.printStackTrace(); 
	    		return "IOexception";}
	    doc = parser.getDocument();
	    
	    parse.removeWhiteSpaceNodes(doc);
    	parse.buildNodes(doc);
    	Element data = doc.getDocumentElement();
    	data.setAttribute("lastUpdate",timeDisp.format(currentDate));
    	data.setAttribute("timeStamp",Long.toString(longT));
    	
    	Vector pNodes = parse.getAllTags(data, "problemName");
	    int pNodeSize = pNodes.size();
	    // Every match is removed, not just the first, so duplicate entries left by repeated adds
	    // all go. removeChild needs each match to be a direct child of the root.
	    for(int i = 0; i < pNodeSize; i++){
	    		Node n = (Node) pNodes.elementAt(i);
	    		String name = ((Element)n).getAttribute("Name");
	    		
	    		if(name.equals(problemDescriptionName)){
	    			data.removeChild(n);
	    			delPDStatus = "Success removing node.";
	    	}
    	}
	    
	    try{
	 			PrintWriter pw = new PrintWriter( new FileWriter(ufname, StandardCharsets.UTF_8, false) );
    		OutputFormat  	 format = new OutputFormat(doc , "UTF-8", true); 
     		XMLSerializer serial = new XMLSerializer(pw,format);
     		serial.serialize(doc);
     		pw.close();
     		delPDStatus += "Success writing user file!";
    		}
    		catch ( IOException e ){
    		System.out.println("Error opening FileOut.");
    		delPDStatus += "Error opening FileOut.";}
    	
		return delPDStatus;
	}//end removePD
	
	private static boolean isPathSegment(String s){
		return s != null && s.length() > 0 && !s.equals(".") && !s.equals("..")
			&& s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('\0') < 0;
	}
	
	public void setDocumentRoot(String s){this.documentRoot = s;}
	
	
	public void setOption(String s){this.option = s;}
	
	
	public void setProblemDescriptionName(String s){
		this.problemDescriptionName = s;
		System.out.println(new StringBuffer().append("problemDescriptionName = ").append(this.problemDescriptionName).toString());
	}//end setProblemDescriptionName
     
	public void setUser(String s){this.user = s;}
	
	/**
	 * Both names must be single path segments. Every call writes the same
	 * TempPages/viewProblem.html, and the result is whatever writeHTML reports.
	 */
	public boolean viewProblem(){
		
		if(!isPathSegment(user) || !isPathSegment(problemDescriptionName))
			return false;
		String xmldatafile = new StringBuffer().append(documentRoot).append("WEB-INF/Descriptors/users/").append(user).append(File.separator).append(problemDescriptionName).append(File.separator).append(problemDescriptionName).append(".xml").toString();
		String xslfile = new StringBuffer().append(documentRoot).append("styles/PD.xsl").toString();
		String htmlFile = new StringBuffer().append(documentRoot).append("TempPages/viewProblem.html").toString();
		
		 Transform myTransform = new Transform();
		 return myTransform.writeHTML(xmldatafile,xslfile,htmlFile);
	}//end viewProblem method

}//end MaintenanceBean class
