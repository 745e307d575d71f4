/*
 * Holds four string properties set through the setters. On IF, it writes type, operand1 and
 * operand2 as three lines to a file named from fileName under a fixed data directory.
 */
package test.ct;

import WebFlow.ContextManager.ContextManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

public class AdderBean {
    ServletOutputStream out;
    ContextManager cm;
    private String type;
    private String operand1;    
    private String operand2;  
    /**
     * Appended straight to WHERE, which has no trailing separator, so "in.txt" yields the file
     * Testin.txt inside WEB-INF/Data.
     */
    private String fileName; //Name without path!
    
    String DocumentRoot="/usr/local/apache_t3.1/htdocs/SciPortal/";
    String WHERE=DocumentRoot+"WEB-INF/Data/Test";
    
    /**
     * Returns true only after all three lines are written, and false for a refused name or any I/O
     * error.
     */
    public boolean IF(){
        PrintWriter Out=null;
        boolean status=false;
        
        String inputFile=WHERE+fileName;
        System.out.println("inputFile = "+inputFile);
	try {
	    String base=new File(WHERE).getCanonicalPath();
	    // Canonical paths resolve ".." segments, so a name like "/../../x" resolves to WEB-INF/x,
	    // falls outside the base and is refused before any file is opened.
	    if (!new File(inputFile).getCanonicalPath().startsWith(base)) {
	        System.out.println("Invalid file name: "+fileName);
	        return status;
	    }
  	    // Append flag false: an existing file is truncated and replaced.
  	    Out=new PrintWriter(new FileWriter(inputFile, false));
	    // A null property is printed as the text "null".
	    Out.println(type);
	    Out.println(operand1);
	    Out.println(operand2);  	    
  	    Out.close();
  	    status=true;
	}catch(IOException e){
  	    System.out.println("Error opening Out.");
  	    return false;
        }
        return status;
    }
// get methods
    public String getBeanInfo() {
        return "By J. Doe and R. Roe";
    }
    public String getFileName() {        
        return fileName;
    }    
    
    public String getOperand1() {        
        return operand1;
    }
    
    public String getOperand2() {        
        return operand2;
    }
    
    public String getType() {        
        return type;
    }
    
// set methods
    public void setFileName(String fileName) {
        this.fileName=fileName;
    }
    
    public void setOperand1(String operand1) {
        this.operand1=operand1;
    }
    
    public void setOperand2(String operand2) {
        this.operand2=operand2;
    }
    
    public void setType(String type) {
        this.type=type;
    }
}
