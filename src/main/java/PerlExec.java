import java.io.IOException;

// ====================================================
// class to run commands passed as String arrays
// and wait until execution of the process is complete
// ====================================================
class PerlExec {

  // ======================================================
  // tell runtime to execute the perl script passing the string
  public void runCmd(String cmd[]) {
	            // Blocks until the process ends, and exits the JVM with status 11 if it cannot
	            // start or 10 if the wait is interrupted.
	            Runtime rt;
        	    rt = Runtime.getRuntime();
		    Process p = null;

          try{
            p = rt.exec(cmd);
          }catch(IOException e){
            System.out.println("ERROR: exec failure");
            System.exit(11);
          }
	  try{
	    // p is set here, because a failed exec has already exited.
	    p.waitFor();
	  } catch (InterruptedException e) {
	    System.out.println("ERROR: waitFor failure");
	    System.exit(10);
	  }

}

}


/* end of class */
