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
	            // start or 10 if the wait is interrupted. The child's output is discarded, so it
	            // never blocks on a full pipe, and it gets no input.
		    Process p = null;

          try{
            p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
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
