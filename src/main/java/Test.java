/*
 * Reads a fixed user's XML descriptor with a validating SAX parser and prints the trimmed text of
 * each problemName element. startElement stores the raw name of the latest element in a static
 * field. characters adds text that arrives while that name equals templateName to a static Vector,
 * and main prints the Vector once parse returns. Parse problems go to stderr with file:line:column
 * locations.
 */
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a user descriptor and prints the text
 * of its problemName elements.
 */ 

public class Test 
                          extends DefaultHandler 
{
    /**
     * Holds the name of the last element started and is never cleared at end tags. Text reported
     * through characters after a problemName end tag and before the next start tag is therefore
     * collected too.
     */
    public static String elementName = "";
    public static  Vector vec =null;
    public static String templateName = "problemName";

        public Test ()
    {
       
    }

     public void error(SAXParseException exception) {
            System.err.println("[Error] "+
			       getLocationString(exception)+": "+
			       exception.getMessage());
        }

        public void fatalError(SAXParseException exception)
            throws SAXException {
            System.err.println("[Fatal Error] "+
			       getLocationString(exception)+": "+
			       exception.getMessage());
            // Rethrowing stops the parse, so parse in main throws this exception. Errors and
            // warnings only print, and parsing goes on.
            throw exception;
        }

        public void warning(SAXParseException exception) {
            System.err.println("[Warning] "+
			       getLocationString(exception)+": "+
			       exception.getMessage());
        }
    
        private String getLocationString(SAXParseException ex) {
            StringBuffer str = new StringBuffer();

            String systemId = ex.getSystemId();
            if (systemId != null) {
                int index = systemId.lastIndexOf('/');
                if (index != -1) 
                    systemId = systemId.substring(index + 1);
                str.append(systemId);
            }
            str.append(':');
            str.append(ex.getLineNumber());
            str.append(':');
            str.append(ex.getColumnNumber());

            return str.toString();

        }// getLocationString(SAXParseException):String

   	public void characters(char[] ch, int start, int length)

        	{
                    // One element's text may come in several characters calls, so a single
                    // problemName can give several Vector entries and several printed lines.
                    if(Test.elementName.equals(Test.templateName)) {
                      String str =  new String(ch, start, length);
                      Test.vec.add(str);
                    }

        	}

        public static void main (String argv [])
            throws java.lang.Exception
        {
            Test.vec = new Vector();
            String userName = "sampleuser";
            String descriptPath = "/usr/local/apache_t3.1b1/htdocs/SciPortal/WEB-INF/Descriptors/users";

	    XMLReader reader = new org.apache.xerces.parsers.SAXParser();
            Test main = new Test();



            // register event handlers
    	    reader.setContentHandler(main);
    	    reader.setErrorHandler(main);

            // Validation checks the document against its DTD. Validity errors reach error above
            // and do not stop the parse.
            reader.setFeature("http://xml.org/sax/features/validation", true);
    	    reader.setFeature("http://xml.org/sax/features/namespaces", false);
    	    reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            String allName = descriptPath+"/"+userName+"/"+userName+".xml";
            InputSource inSource = new InputSource(allName);
            reader.parse(inSource); // returns when the whole document is parsed

            // argus has one slot per collected string; the loop below fills them.
            String[] argus = new String[Test.vec.size()];

            for(int j=0; j < Test.vec.size(); j++) {
                 argus[j] = (String) Test.vec.get(j);
                  System.out.println(argus[j].trim());
            }

	}


	public void startElement(String uri, String local, String raw,
					 Attributes attrs) 
		
	{
           Test.elementName=raw;
        }
	

    
}
