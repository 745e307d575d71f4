/*
 * Turns an XML file into HTML with the Xalan XSLT processor API. main takes file names from the
 * -xml, -xsl and -html flags. writeHTML then loads a DTM liaison by reflection, compiles the
 * stylesheet, forces HTML output and writes the result to the named file. Every failure it catches
 * prints a message and exits with status 1.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.xalan.xpath.xml.XMLParserLiaison;
import org.apache.xalan.xslt.StylesheetRoot;
import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.xml.sax.SAXException;

/**
 * This class is a Java application that transforms
 * an XML file to an HTML file, using an XSL file.
 */

public class Transform {

	   Transform() {};

	   /**
	    * Runs the whole transformation during construction.
	    */
	   Transform(String xmlfile, String xslfile, String htmlfile) {
	   	writeHTML(xmlfile, xslfile, htmlfile);
	   }


	   public static void main(String argv[]) {

		   if (argv.length < 6){
			   System.err.println("The command must be of the form \"java Transform -xml foo.xml -xsl foo.xsl -html foo.html\"");
			   System.exit(1);
		   }
		   String xmlfile = null;
		   String xslfile = null;
		   String htmlfile = null;
		   // Flags match in any letter case and in any order, and each takes the next argument as
		   // its value. Other arguments are skipped, and a repeated flag keeps its last value.
		   for (int i=0; i < argv.length; i++){
		   	if ("-xml".equalsIgnoreCase(argv[i]))
				xmlfile = argv[++i];
		   	else if ("-xsl".equalsIgnoreCase(argv[i]))
				xslfile = argv[++i];
		   	else if ("-html".equalsIgnoreCase(argv[i]))
				htmlfile = argv[++i];
			
		   }
		   Transform t = new Transform();
		   t.writeHTML(xmlfile, xslfile, htmlfile);
}
	   
public void writeHTML(String xmlFile, String xslFile, String htmlFile) {

  XMLParserLiaison  xmllia = null;
  String liaisonClass = "org.apache.xalan.xpath.dtm.DTMLiaison";

  try{
  xmllia =  (XMLParserLiaison)
    Class.forName(liaisonClass).getConstructor(null).newInstance(null);
  }catch(Exception e) {
    System.err.println("Could not create XML Processor Liaison....exiting");
    System.exit(1);
  }

  XSLTProcessor processor = XSLTProcessorFactory.getProcessor(xmllia);

   xmllia.setIndent(2);

  try{
    // The stylesheet is compiled before the output file is opened, so a bad stylesheet stops the
    // run before the HTML file is created or truncated.
    StylesheetRoot ssheet = processor.processStylesheet(xslFile);
    FileOutputStream fos = new FileOutputStream(htmlFile);
    ssheet.setOutputMethod("html");
    ssheet.m_useXercesSerializers = true;
    ssheet.process(processor,  processor.getSourceTreeFromInput(new XSLTInputSource(xmlFile)),new XSLTResultTarget(fos));
    fos.close();
  }catch(SAXException e) {
    // Every failure exits with status 1, so the exit code tells success from failure.
    System.err.println("SAXException.  Exiting");
    System.exit(1);
  } catch(FileNotFoundException e) {
    System.err.println("File not found.  Exiting");
    System.exit(1);
  } catch(IOException e){
    System.err.println("IO excepction.  Exiting.");
    System.exit(1);
  } catch(java.lang.NoClassDefFoundError e){
    System.err.println("A Class was not found. Exiting");
    System.exit(1);
  } catch(RuntimeException e){
    System.err.println("Runtime error.  Exiting");
    System.exit(1);
  }
}

}
