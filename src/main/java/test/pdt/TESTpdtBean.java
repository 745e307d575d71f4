/*
 * Adds a timestamp and three child elements to an existing per-user problem description XML file,
 * then writes the file back in place. The setters supply documentRoot, user and
 * problemDescriptionName, which locate the file, and title and desc, which become element text;
 * all must be set before updatePDfile is called. The file is read with the Xerces DOM parser,
 * edited as a DOM tree, and rewritten with the Xerces indenting serializer.
 */
package test.pdt;

import WebFlow.ContextManager.ContextManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletOutputStream;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TESTpdtBean {
    ServletOutputStream out;
    ContextManager cm;
        
    String title;
    String desc;
    String documentRoot;
    String user;
    String problemDescriptionName;
    /**
     * Scratch reference reused for each new element; after a successful update it holds the
     * description element.
     */
    Element item;
    public TESTpdtBean() {
        
    }
       
    public String getBeanInfo() {
        return "By J. Doe and R. Roe";
    }
    
    public String getDesc() {
        return desc;
    }

    public String getDocumentRoot() {
        return documentRoot;
    }

    public String getProblemDescriptionName() {
        return problemDescriptionName;
    }

    public String getTitle() {
        return title;
    }
    
    public String getUser() {
        return user;
    }
    // set methods
    public void setDesc(String desc) {
        this.desc=desc;
    }
    public void setDocumentRoot(String documentRoot) {
        this.documentRoot=documentRoot;
    }
    public void setProblemDescriptionName(String problemDescriptionName){
        this.problemDescriptionName=problemDescriptionName;
    }
    
    public void setTitle(String title){
        this.title=title;
    }
    public void setUser(String user){
        this.user=user;
    }
    
/**
 * Returns true once the edited document is written back. It returns false if the path falls
 * outside the users directory, the file is missing or unparseable, or writing fails; the cause is
 * printed rather than thrown.
 */
public boolean updatePDfile() {
            // Example: documentRoot "/srv/" (it must end with a separator), user "ann" and name
            // "p1" give /srv/WEB-INF/Descriptors/users/ann/p1/p1.xml.
            String pdFile=documentRoot+"WEB-INF/Descriptors/users/"+user+File.separator+
                problemDescriptionName+File.separator+problemDescriptionName+".xml";
            System.out.println("pdFile = "+pdFile);
            String statusMessage="Problem Description File for "+problemDescriptionName+"successfully created.";
            boolean status=false;
        try{
            String usersDir=new File(documentRoot+"WEB-INF/Descriptors/users/").getCanonicalPath();
            // Comparing against the users directory plus a separator keeps a user or name
            // containing ".." from resolving to the users directory itself or anywhere above it.
            if (!new File(pdFile).getCanonicalPath().startsWith(usersDir+File.separator)) {
                System.out.println("Invalid problem description path: "+pdFile);
                return status;
            }
            DateFormat formatter1 = new SimpleDateFormat("MM  dd  yyyy  hh  mm");
            DateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy  hh:mm");        
            Calendar calendar = Calendar.getInstance();
            String month=Integer.toString(calendar.get(Calendar.MONTH)+1);
            String day=Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
            String year=Integer.toString(calendar.get(Calendar.YEAR));
            String hour=Integer.toString(calendar.get(Calendar.HOUR));
            String minute=Integer.toString(calendar.get(Calendar.MINUTE));
            formatter1.parse(month+"  "+day+"  "+year+"  "+hour+"  "+minute);
            
            long longDate=System.currentTimeMillis();
            DOMParser parser = new DOMParser();
    	    // The file must already exist and be well-formed; otherwise parse throws and the outer
    	    // catch returns false.
    	    parser.parse(pdFile);
    	    Document doc = parser.getDocument();
    	    Element root = doc.getDocumentElement();
    	    
    	    // Milliseconds since the epoch, overwriting any earlier timeStamp on the root.
    	    root.setAttribute("timeStamp", Long.toString(longDate));
                    	    
    	    // Each call appends new applications, title and description elements without removing
    	    // earlier ones, so two calls leave two of each.
    	    item = doc.createElement("applications");
    	    item.setAttribute("version","1.0");
    	    item.appendChild(doc.createTextNode("Adder "));
            root.appendChild(item); 
           	   
    	    item = doc.createElement("title");
    	    item.appendChild(doc.createTextNode(title));
    	    root.appendChild(item); 
    	    
    	    item = doc.createElement("description");
    	    item.appendChild(doc.createTextNode(desc));
    	    root.appendChild(item); 
    	    
            // Opened only after the tree is complete, and with append false, so the original file
            // is truncated and replaced by the serialized document; try-with-resources closes the
            // writer.
            try (PrintWriter Out = new PrintWriter(new FileWriter(pdFile, StandardCharsets.UTF_8, false))) {
                // Null encoding with indenting on; setIndent(2) then sets two spaces per nesting
                // level.
                OutputFormat output = new OutputFormat(doc, null, true);
                output.setMethod("XML");
                output.setIndent(2);
                (new XMLSerializer(Out, output)).serialize(doc);
                
            }catch(IOException e) {
                System.out.println("Error opening fileOut.");
                return status;
            }
            statusMessage="Problem Description File for "+problemDescriptionName+
                    "successfully created.";
            status=true;
        } catch(Exception t){
                t.printStackTrace();
                statusMessage="Error in docImpl.";  
        }  
        return status;
    }
}
