/*
 * Runs one of three SAX queries over a DTD-validated XML file and returns the matches as a string
 * array. The queries are: attribute values of elements with a given tag name, non-blank text of
 * elements with a given tag name, or non-blank text of elements carrying a given attribute/value
 * pair. Each getter builds a fresh Xerces SAXParser with its own handler, whose constructor
 * replaces the shared ssa collector. The handler fills ssa and sets the has* flags while parsing,
 * and the getter then turns ssa into an array or a sentinel string. XMLFileName and the query
 * properties must be set before a getter is called.
 */
package util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUtilsBean{
    
    /**
     * "NOT_SET" is a sentinel; each getter refuses to parse while the name is unchanged.
     */
    private String XMLFileName="NOT_SET";
    private String elementName="";
    private String attName="";
    private String attValue="";
    private String[] data, dataByAttValPair, attValsByElement;
    private SmartStringArray ssa;
    /**
     * Written by the handlers during a parse and cleared by the getters before each normal return,
     * so they record only what the latest parse found.
     */
    private boolean hasElementName, hasAttName, hasAttValue;
    
    public XMLUtilsBean (){
    }
    
// Implementing the SAX Handler
//  to extract the attribute values of the matching elements:
   
     class Handler extends DefaultHandler {
                
        /**
         * Mirrors element nesting: startElement pushes and endElement pops, so peek in endElement
         * yields the element being closed.
         */
        private Stack context;
        private StringBuffer content = new StringBuffer();
        
        public Handler() {
            ssa=new SmartStringArray();
	    context=new Stack();
	}
                    
	public void startElement(String uri, String localName,
	       String qName, Attributes attributes)
                     throws SAXException { 
	    ElementDetails details = new ElementDetails(qName, attributes);
            context.push(details);            
            content.setLength(0);
        }

        /**
         * Text is ignored, so content only ever holds the attribute value appended in endElement.
         */
        public void characters(char[] ch, int start, int length)
                     throws SAXException {        
        }

        public void endElement(String uri,
                                String localName, String qName)
              throws SAXException {

            // Tag match uses the raw qName because namespace processing is off, so "x:item" does
            // not match elementName "item".
            if (qName.equals(elementName)){
            hasElementName=true;
            ElementDetails details = (ElementDetails)context.peek();
            int ii=details.atts.getIndex(attName);
            if (ii != -1){
                hasAttName=true;
                // Empty attribute values are collected as empty strings; nothing here filters
                // blanks.
                content.append(details.atts.getValue(ii));
                ssa.add(content.toString());
            }}
            content.setLength(0);
            context.pop();        
        }
        
        public void ignorableWhiteSpace(char[] ch, int start, int length)
                                throws SAXException {
        }
   }	

// SAX Handler to extract the non-blank text inside the matching tags:

     class DataHandler extends DefaultHandler {
                
        private Stack context;
        private StringBuffer content = new StringBuffer();
        
        public DataHandler() {
            ssa=new SmartStringArray();
	    context=new Stack();
	}
                    
	public void startElement(String uri, String localName,
	       String qName, Attributes attributes)
                     throws SAXException { 
	    ElementDetails details = new ElementDetails(qName, attributes);
            context.push(details);            
            // Clearing at each start means mixed content keeps only the text after the last child:
            // <a>foo<b/>bar</a> gives "bar" for a.
            content.setLength(0);
        }

        public void characters(char[] ch, int start, int length)
                     throws SAXException {        
            // SAX may deliver one text run in several chunks, so they are appended rather than
            // assigned.
            content.append(ch, start, length);
        }

        public void endElement(String uri,
                                String localName, String qName)
              throws SAXException {

            char[] chrs=content.toString().toCharArray();
            boolean isBlank=false;
            if (qName.equals(elementName)){
            hasElementName=true;
            int blanks=0;
            // Counts whitespace characters; text that is all whitespace, including an empty
            // element with zero characters, counts as blank and is skipped.
            for (int i=0; i<Array.getLength(chrs); i++){
                if (Character.isWhitespace(chrs[i]))blanks++;
            }
            if (Array.getLength(chrs) == blanks)isBlank=true;
            // Non-blank text is stored untrimmed, with its surrounding whitespace.
            if (!isBlank)ssa.add(content.toString());
            }
            content.setLength(0);
            context.pop();        
        }
        
        /**
         * Whitespace that the validating parser reports as ignorable, in element-only content
         * declared by the DTD, never reaches content.
         */
        public void ignorableWhiteSpace(char[] ch, int start, int length)
                                throws SAXException {
        }
   }	

// SAX Handler to extract the non-blank text of the elements
//  carrying the given attribute/value pair:

     class AttValPairHandler extends DefaultHandler {
                
        private Stack context;
        private StringBuffer content = new StringBuffer();
        
        public AttValPairHandler() {
            ssa=new SmartStringArray();
	    context=new Stack();
	}
                    
	public void startElement(String uri, String localName,
	       String qName, Attributes attributes)
                     throws SAXException { 
	    ElementDetails details = new ElementDetails(qName, attributes);
            context.push(details);            
            content.setLength(0);
        }

        public void characters(char[] ch, int start, int length)
                     throws SAXException {        
            content.append(ch, start, length);
        }

        public void endElement(String uri,
                                String localName, String qName)
              throws SAXException {

            char[] chrs=content.toString().toCharArray();
            boolean isBlank=false;
            // Unlike the other handlers there is no tag-name test; any element whose attName
            // attribute equals attValue exactly contributes its text.
            ElementDetails details = (ElementDetails)context.peek();
            int ii=details.atts.getIndex(attName);
            if (ii != -1){
                // Set when any element has the attribute, even if its value differs, so
                // getDataByAttValPair can tell a missing attribute from a missing value.
                hasAttName=true;
                if (details.atts.getValue(ii).equals(attValue)){
                    hasAttValue=true;
                    int blanks=0;
                    for (int i=0; i<Array.getLength(chrs); i++){
                        if (Character.isWhitespace(chrs[i]))blanks++;
                    }
                    if (Array.getLength(chrs) == blanks)isBlank=true;
                    if (!isBlank)ssa.add(content.toString());
                }
            }
            content.setLength(0);
            context.pop();        
        }
        
        public void ignorableWhiteSpace(char[] ch, int start, int length)
                                throws SAXException {
        }
   }	

/** Creates a value of the "attValsByElement" property.
 */
    public String[] getAttValsByElement()  throws SAXException{
        // A new parser and handler per call; creating the handler discards whatever ssa held from
        // an earlier call.
        XMLReader r = new SAXParser();
        r.setContentHandler(new Handler());
        r.setErrorHandler(new ErrHandler());
        try{
        // To parse validating against dtd
            r.setFeature("http://xml.org/sax/features/validation", true);        
            r.setFeature("http://xml.org/sax/features/namespaces", false);
            r.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // Checked after the features are set; an unset name surfaces as SAXException
            // "XMLFileName not set" through the IOException catch.
            if(XMLFileName.equals("NOT_SET")) throw new IOException("XMLFileName not set");
            // The name is used as a system identifier, so it must be a URI or path the parser can
            // resolve.
            r.parse(new InputSource(XMLFileName));
        }catch(SAXNotSupportedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());   
        }catch(SAXNotRecognizedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());
        }catch(SAXParseException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());            
        }catch(SAXException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());
        }catch(IOException t){
            throw new SAXException(t.getMessage());
        }
        
	attValsByElement=ssa.toArray();
        
        // Sentinels in order: no element with the tag gives TAG_NOT_FOUND, and tags present but
        // none with the attribute give ATTRIBUTE_NOT_FOUND. Otherwise the array is non-empty,
        // since every hit on the attribute adds one value.
        if(!hasElementName)return new String[]{"TAG_NOT_FOUND"};   
        if(!hasAttName){
            // Cleared so the next call starts false; hasAttName is already false on this path.
            hasElementName=false;
            return new String[]{"ATTRIBUTE_NOT_FOUND"};
        }
        hasElementName=false;
        hasAttName=false;
        return attValsByElement;
    }
    
    public String getAttName() {
        return attName;
    }
    public String getAttValue() {
        return attValue;
    }

/** Creates a value of the "data" property.
 */
    public String[] getData()  throws SAXException{
        int emptyXml_chrs=0;
        XMLReader r = new SAXParser();
        r.setContentHandler(new DataHandler());
        r.setErrorHandler(new ErrHandler());
        try{
        // To parse validating against dtd
            r.setFeature("http://xml.org/sax/features/validation", true);        
            r.setFeature("http://xml.org/sax/features/namespaces", false);
            r.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            if(XMLFileName.equals("NOT_SET")) throw new IOException("XMLFileName not set");
            r.parse(new InputSource(XMLFileName));
        }catch(IOException t){
            throw new SAXException(t.getMessage());
        }catch(SAXNotSupportedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());   
        }catch(SAXNotRecognizedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());
        }catch(SAXParseException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());            
        }catch(SAXException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage()); 
        }
        
        data=ssa.toArray();
	// emptyXml_chrs acts as a boolean: 1 when no non-blank text was collected.
	if(Array.getLength(data) == 0)emptyXml_chrs=1;
        
        // TAG_NOT_FOUND outranks DATA_NOT_FOUND: with the tag present but every match blank, such
        // as <v> </v>, the result is DATA_NOT_FOUND.
        if(!hasElementName)return new String[]{"TAG_NOT_FOUND"};
	if(emptyXml_chrs == 1){
            hasElementName=false;
            return new String[]{"DATA_NOT_FOUND"};
        }
        hasElementName=false;
        return data;
    }

/** Creates a value of the "dataByAttValPair" property.
 */
    public String[] getDataByAttValPair() throws SAXException{
        int emptyXml_chrs=0;
        XMLReader r = new SAXParser();
        r.setContentHandler(new AttValPairHandler());
        r.setErrorHandler(new ErrHandler());
        try{
           r.setFeature("http://xml.org/sax/features/validation", true);        
            r.setFeature("http://xml.org/sax/features/namespaces", false);
            r.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            if(XMLFileName.equals("NOT_SET")) throw new IOException("XMLFileName not set");
            r.parse(new InputSource(XMLFileName));
        }catch(SAXNotSupportedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());   
        }catch(SAXNotRecognizedException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());
        }catch(SAXParseException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());            
        }catch(SAXException t){
            Throwable cause=t;
            if (t.getException() != null)cause=t.getException();
            throw new SAXException(cause.getMessage());
        }catch(IOException t){
            throw new SAXException(t.getMessage());
        }
        dataByAttValPair=ssa.toArray();
	if(Array.getLength(dataByAttValPair) == 0)emptyXml_chrs=1;
        
        // Checks run attribute, then value, then text. For attName "id", attValue "7" and only <x
        // id="7"> </x>, the first two pass and the blank text gives DATA_NOT_FOUND.
        if(!hasAttName)return new String[]{"ATTRIBUTE_NOT_FOUND"};
        if(!hasAttValue){
            hasAttName=false;
            return new String[]{"VALUE_NOT_FOUND"};
        }
        if(emptyXml_chrs == 1){
            hasAttName=false;
            hasAttValue=false;
            return new String[]{"DATA_NOT_FOUND"};
        }
        hasAttName=false;
        hasAttValue=false;
        return dataByAttValPair;
    }
    
    public String getElementName() {
        return elementName;
    }
    
    public String getXMLFileName() {
        return XMLFileName;
    }
    
    public void setAttName(String attName) {
        this.attName = attName;
    }
    
    public void setAttValue(String attValue) {
        this.attValue = attValue;
    }
    
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    
    public void setXMLFileName(String XMLFileName) {
        this.XMLFileName = XMLFileName;
    }
	
//	Class to gather attribute info 
	
    private class ElementDetails {
        public String qName;
        public Attributes atts;
        public ElementDetails(String qName, Attributes atts){
            this.qName = qName;
            // Copied because a SAX parser may reuse the Attributes object after startElement
            // returns, and endElement reads it later from the stack.
            this.atts = new AttributesImpl(atts);
        }
    }
    
    class ErrHandler extends DefaultHandler {
        
        /**
         * Recoverable errors, which include DTD validation failures, become SAXExceptions so
         * parsing stops.
         */
        public void error(SAXParseException exception) throws SAXException {
            String message = "**Parsing Error** "
                    + getLocationString(exception) + ": "
                    + exception.getMessage();
            throw new SAXException(message);
        }
        public void fatalError(SAXParseException exception) throws SAXException {
            String message = "**Parsing Error** "
                    + getLocationString(exception) + ": "
                    + exception.getMessage();
            throw new SAXException(message);
        }
        
        private String getLocationString(SAXParseException exception) {
            StringBuffer buffer = new StringBuffer();
            
            String systemId = exception.getSystemId();
            if (systemId != null) {
                int index = systemId.lastIndexOf('/');
                if (index != -1)systemId = systemId.substring(index + 1);
                buffer.append(systemId);
            }
            buffer.append(':');
            buffer.append(exception.getLineNumber());
            buffer.append(':');
            buffer.append(exception.getColumnNumber());
            return buffer.toString();
        }
        /**
         * Warnings are thrown as well, so a warning alone ends the parse and fails the getter.
         */
        public void warning(SAXParseException exception) throws SAXException {
            String message = "**Parsing Warning** "
                    + getLocationString(exception) + ": "
                    + exception.getMessage();
            throw new SAXException(message);
        }
    }
}
