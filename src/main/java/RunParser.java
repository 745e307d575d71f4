// ====================================================
// object that is responsible for launching the parser
// the run command runs the requested source code as per arguments
//
 
public class RunParser{

private static String masterParser = "ParseCCM.pl";

public static void main ( String args[] ){
 
PerlExec MyPerl = new PerlExec();

// Five arguments are all passed on; any other count passes exactly the first four, so at least
// four are required.
if ( args.length == 5){
	MyPerl.runCmd(new String[]{masterParser, args[0],args[1],args[2],args[3],args[4]});
}else {
	MyPerl.runCmd(new String[]{masterParser, args[0],args[1],args[2],args[3]});	
} 

} // end of main routine

} // end of class
