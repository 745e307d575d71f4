/*
 * Backs a page that lists a user's problems or selects one, working through the user's
 * ContextManager from ServerServlet. Callers set user and problemName, then call parseOption,
 * which fetches the manager and dispatches on the passed option string. Results are read back
 * through getLp.
 */
package ccm.pdt;

import WebFlow.ContextManager.ContextManager;
import WebFlow.ServerServlet;

import javax.servlet.ServletOutputStream;

public class EntryBean {
	
	// HTML entrypage bean ....

	ServletOutputStream out;
	
	ContextManager cm;


	private String option, user, problemName, track;
	private String[] lp;
	String documentRoot = "";
		
	public void EntryBean(){
	}//end EntryBean
	
    public String getBeanInfo() {
		return "By J. Doe and R. Roe";
    }//end getBeanInfo
	
	
   
    public String getDocumentRoot(){
		return this.documentRoot;
    }//end getDocumentRoot
    
    public String[] getLp(){
	return lp;
    }//end getlp
   
    
   
    public String getOption(){
	return option;
    }//end getOption
    
	
    /**
     * When no manager was found, lp becomes a two-entry error array so a page reading it still
     * gets strings.
     */
    public void listProblems(){
	
	if(cm == null){
	    lp = new String[2];
	    lp[0] = "Error accessing CM";
	    lp[1] = "Error Error Error";
	    return;
	}
	
	lp = cm.listProblems();
		
        System.out.println(new StringBuffer().append("lp = ").append(lp.length).toString());
	
    }//end listProblems
    
    /**
     * Uses its parameter, not the option field. Matching is exact and case-sensitive, and a null
     * option throws. The manager is fetched again on every call.
     */
    public void parseOption(String option){
    	
    	System.out.println(new StringBuffer().append("....parse option...: ").append(option).append(" for ").append(user).toString()); 
	
	cm = ServerServlet.getContextManager(user);
	
	if(option.equals("select"))
		selectProblem(problemName);
	
	if(option.equals("list"))
		listProblems();
	
    }//end parseOption
    
    
    
    /**
     * Does nothing when no manager was found.
     */
    public void selectProblem(String problemName){
		
	if(cm == null)
	    return;
	cm.setCurrentProblem(problemName);
	
	cm.getCurrentProblemProperty("Date");
	cm.getCurrentProblemProperty("LastTime");
		
    }//end selectProblem
	
    
    public void setDocumentRoot(String s){
		this.documentRoot = s;
    }//end setDocumentRoot
    
	
    
    public void setOption(String s){
		this.option = s;
    }//end setOption
	
    
	
    public void setUser(String s){
		this.user = s;
    }//end setUser
	
    
    
    public void setProblemName(String s){
		this.problemName = s;
    }//end setProblemName
	
    
    
}//=================end EntryBean ======================/
