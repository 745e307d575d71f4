/*
 * Runs an XSLT stylesheet over an XML file and writes the result as HTML, using the Xalan
 * processor API with a DTM parser liaison loaded by class name. writeHTML and DwriteHTML follow
 * the same steps in the same order: create the liaison, get a processor for it, compile the
 * stylesheet, open the output file, then transform the parsed source into it. Each returns true
 * only when the transform finishes without one of its caught exceptions. DwriteHTML also builds a
 * prefixed debug text along the way and catches fewer exception types than writeHTML.
 */
package entry;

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

public class Transform
{
public Transform(){};

    /**
     * Runs the transform at construction and discards its result. This constructor takes the HTML
     * path before the XSL path, and the call reorders them into writeHTML's xml, xsl, html order.
     */
    Transform(String xmlFile, String htmlFile, String xslFile)
    {
	writeHTML(xmlFile,xslFile,htmlFile);
    }

    public boolean DwriteHTML(String xmlFile,String xslFile,String htmlFile,
			      String prefix)
    {
	String debug="000";
	// The prefix heads the debug text, which then collects the three paths and any failure
	// messages.
	debug=prefix + "  Entered DwriteHTML    ";
	boolean transformed = false;
	debug += xmlFile + "   " + xslFile + "  " + htmlFile;
	String PARSER_LIAISON_CLASS = "org.apache.xalan.xpath.dtm.DTMLiaison";
	XMLParserLiaison liaison = null;
	try
	{
	    Class liaisonClass = Class.forName(PARSER_LIAISON_CLASS);
	    liaison = (XMLParserLiaison)liaisonClass.getConstructor(null).newInstance(null); 
	}
	catch (Exception e)
	{
	    System.err.println("Could not create XML Processor Liaison....exiting");	    
	    debug += "Could not create XML Processor Liaison....exiting";
	}
	
	// Create a processor
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor(liaison);
	liaison.setIndent(2);
	try 
	{
	    StylesheetRoot sRoot = processor.processStylesheet(xslFile);
	    // The output file is opened, and so truncated, before the transform starts, so a failed
	    // transform leaves it empty or partial. try-with-resources closes the stream before
	    // success is recorded.
	    try (FileOutputStream oStream = new FileOutputStream(htmlFile)) {
		sRoot.setOutputMethod("html");
		sRoot.m_useXercesSerializers = true;
		sRoot.process(processor, processor.getSourceTreeFromInput(new XSLTInputSource(xmlFile)), 
			  new XSLTResultTarget(oStream) );
	    }
	    // Reached only after process returns and the stream has closed without an exception.
	    transformed = true;
	}
	catch (SAXException se) 
	{
	    System.err.println("SAXException.  Exiting");
	    debug+="SAXException.  Exiting";	    
	    transformed=false;
	}
	catch (FileNotFoundException fnfe)
	{
	    System.err.println("File not found.  Exiting");
	    debug+="File not found.  Exiting";	    
	    transformed=false;
	}
	catch (IOException ioe)
	{
	    System.err.println("IO excepction.  Exiting.");
	    debug+="IO excepction.  Exiting.";	    
	    transformed=false;
	}
	return transformed;
    }
    
    
    /**
     * Unlike DwriteHTML, it also turns NoClassDefFoundError and any RuntimeException into false. A
     * missing Xalan or Xerces class, or a runtime failure inside the processor, therefore returns
     * false instead of propagating to the caller.
     */
    public boolean writeHTML(String xmlFile,String xslFile,String htmlFile)
    {
	boolean transformed = false;        
	String PARSER_LIAISON_CLASS = "org.apache.xalan.xpath.dtm.DTMLiaison";
	XMLParserLiaison liaison = null;
	try
	{
	    Class liaisonClass = Class.forName(PARSER_LIAISON_CLASS);
	    liaison = (XMLParserLiaison)liaisonClass.getConstructor(null).newInstance(null); 
	}
	catch (Exception e)
	{
	    System.err.println("Could not create XML Processor Liaison....exiting");	    
	}
	
	// Create a processor
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor(liaison);
	liaison.setIndent(2);
	try 
	{
	    StylesheetRoot sRoot = processor.processStylesheet(xslFile);
	    // Same order as in DwriteHTML: the stylesheet is compiled first, so a bad stylesheet fails
	    // before the output file is created.
	    try (FileOutputStream oStream = new FileOutputStream(htmlFile)) {
		sRoot.setOutputMethod("html");
		sRoot.m_useXercesSerializers = true;
		sRoot.process(processor, processor.getSourceTreeFromInput(new XSLTInputSource(xmlFile)), 
			  new XSLTResultTarget(oStream) );
	    }
	    transformed = true;
	}
	catch (SAXException se) 
	{
	    System.err.println("SAXException.  Exiting");
	    transformed=false;
	}
	catch (FileNotFoundException fnfe)
	{
	    System.err.println("File not found.  Exiting");
	    transformed=false;
	}
	catch (IOException ioe)
	{
	    System.err.println("IO excepction.  Exiting.");
	    transformed=false;
	}
	catch (NoClassDefFoundError ncdfe)
	{
	    System.err.println("A Class was not found. Exiting");	    
	    transformed=false;
	}
	catch (RuntimeException rte)
	{
	    System.err.println("Runtime error.  Exiting");	    
	    transformed=false;
	}
	return transformed;
    }
}
