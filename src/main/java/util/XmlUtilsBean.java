/*
 * Parses the XML file named by setXMLFileName with a validating Xerces SAX parser and collects the
 * text of every element whose qualified name equals the one given to setElementName. Each getData
 * call builds a new content handler, which pushes element details on a stack, buffers character
 * data, and on each matching end tag adds the non-blank text to the shared SmartStringArray.
 * ErrHandler records error and fatal-error messages in bean fields and rethrows, so the first
 * error, fatal error or warning ends the parse. Both setters must be called before getData.
 */
package util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Java Bean whose functionality includes
 * providing access to data (e.g. contents of
 * a contained XML element or xml attribute values
 * specified as contents of the same/different XML element).
 * Note: domain specific logic of e.g. "Hotel Rooms data"
 *       is outside the scope of this class.
 */

public class XmlUtilsBean
{
  /**
   * Passed to InputSource as the system identifier, so it may be a path or a URI.
   */
  private String XMLFileName   = "";
  private String elementName   = "";
  private String attName       = "";
  private String attValue      = "";
  private String[] data;
  private String[] dataByAttribute;
  private String[] dataByAttValPair;
  private String[] attValsByElement;
  /**
   * Replaced by each new Handler, so results from earlier getData calls never carry over.
   */
  private SmartStringArray ssa;
  /**
   * Set by the handler when parsing starts; used to add a location to rethrown exceptions.
   */
  private Locator locator;
  /**
   * Only ErrHandler sets this and nothing clears it, so it stays true after later successful
   * parses.
   */
  private boolean isError = false;
  /**
   * Holds only the latest message of its kind; getErrorMessages shows "null" for a field that was
   * never set.
   */
  private String  errorMsg;
  private String  fatalErrorMsg;

  private static final String NO_DATA = "NO_DATA";


  /**
   * Placeholder: always returns the fixed array {"0", "1"}.
   */
  public String[] getAttValsByElement() throws Exception
  {
    String[] rString = {"0", "1"};
    return rString;
  }


  /**
   * Uses SAX to get contents of all elements of
   * given type elementName.
   * If none of the given elements contains any data
   * then an array with one member "NO_DATA" is returned.
   * Note: the returned data array
   * elements are allowed to be strings of "0", "1", etc. - the client is expected
   * to use the correct java wrapper to convert if needed.
   */
  public String[] getData() throws SAXParseException
  {
    boolean    noData;
    // A new parser is made on every call.
    XMLReader  reader = new SAXParser();
    class Handler extends DefaultHandler
    {
      public void characters(char[] ch, int start, int length) throws SAXException
      {
        // SAX may split one text node into several calls, so chunks are appended rather than
        // stored.
        content.append(ch, start, length);
      }


      public void endElement(String uri, String localName, String qName) throws SAXException
      {
        char[] chrs;
        int    blanks = 0, jj;
        boolean isBlank = false;

        chrs = content.toString().toCharArray();
        // Namespace processing is off, so qName keeps any prefix and must match elementName
        // exactly, such as "h:room".
        if ( qName.equals(elementName) )
        {
          // Counts whitespace characters; for "\n  " the length 3 equals blanks 3, so it is
          // skipped, while " 5 " is kept untrimmed with its spaces.
          for (jj=0; jj<Array.getLength(chrs); jj++)
          {
            if (Character.isWhitespace(chrs[jj])) blanks=blanks+1;
          }
          // Elements holding only whitespace are skipped
          if (Array.getLength(chrs) == blanks) isBlank = true;

          if (isBlank == false)
          {
            ssa.add(content.toString());
          }
        }
        // Clearing here keeps a child's text out of its parent, so a matching element with
        // children yields only the text after its last child.
        content.setLength(0);
        // Balances the push in startElement.
        context.pop();
      }


      /**
       * Whitespace the validator reports as ignorable is dropped and never reaches the buffer.
       */
      public void ignorableWhiteSpace(char[] ch, int start, int length) throws SAXException
      {
      }

      public void setDocumentLocator(Locator locator)
      {
        XmlUtilsBean.this.locator = locator;
      }

      public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
      {
        // The attributes are copied because SAX may reuse the Attributes object after this
        // callback returns.
        ElementDetails details = new ElementDetails(qName, attrs);
        context.push(details);
        // Discards text that came before this child, such as a parent's indentation.
        content.setLength(0);
      }


      Handler()
      {
        ssa    = new SmartStringArray();
        context = new Stack<Object>();
      }

      private StringBuffer content = new StringBuffer();
      private Stack         context;
    } // End class Handler

    reader.setContentHandler(new Handler());
    reader.setErrorHandler(new ErrHandler());

    try
    {
         // With validation on, the document must match its declared grammar; any violation goes to
         // ErrHandler, which rethrows and aborts the parse.
         reader.setFeature("http://xml.org/sax/features/validation", true);
         reader.setFeature("http://xml.org/sax/features/namespaces", false);
         reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
         // External entities are not fetched or expanded.
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         reader.parse(new InputSource(XMLFileName));
    }
    catch (SAXNotSupportedException ex)
    {
         // Reports the wrapped exception when one is present, otherwise the exception itself.
         Exception inner = ex;
         if (ex.getException() != null)
         {
           inner = ex.getException();
         }
         throw new SAXParseException(inner.getMessage(), this.locator, inner);
    }
    catch (SAXNotRecognizedException ex)
    {
         Exception inner = ex;
         if (ex.getException() != null)
         {
           inner = ex.getException();
         }
         throw new SAXParseException(inner.getMessage(), this.locator, inner);
    }
    catch (SAXParseException ex)
    {
         Exception inner = ex;
         if (ex.getException() != null)
         {
           inner = ex.getException();
         }
         // Adds the locator's system id, line and column to the message.
         String msg = inner.getMessage() + "\n" +
                      "SAXParseException caught in "+this.locator.getSystemId()+
                      " at line "+this.locator.getLineNumber()+
                      " column "+this.locator.getColumnNumber();

         throw new SAXParseException(msg, this.locator, inner);
    }
    catch (SAXException ex)
    {
         Exception inner = ex;
         if (ex.getException() != null)
         {
           inner = ex.getException();
         }
         String msg = inner.getMessage() + "\n" +
                      "SAXException caught in "+this.locator.getSystemId()+
                      " at line "+this.locator.getLineNumber()+
                      " column "+this.locator.getColumnNumber();
         throw new SAXParseException(msg, this.locator, inner);
    }
    catch (IOException ex)
    {
         // File and stream failures, such as a missing file, are also rethrown as
         // SAXParseException.
         throw new SAXParseException(ex.getMessage(), this.locator, ex);
    }
    data = ssa.toArray();
    noData = false;
    // An empty result becomes the single-element array holding NO_DATA.
    if (Array.getLength(data) == 0) noData = true;
    if (noData == true)
    {
      data = new String[1];
      data[0] = NO_DATA;
    }
    return data;
  }



  public String[] getDataByAttValPair() throws Exception
  {
    String[] rString = {"0", "1"};
    return rString;
  }


  public String[] getDataByAttribute() throws Exception
  {
    String[] rString = {"0", "1"};
    return rString;
  }

  /**
   * Return accumulated error messages
   * occurred up to the time of this call.
   */

  public String getErrorMessages()
  {
    // Both messages are joined with a newline even when only one is set.
    return errorMsg + "\n" + fatalErrorMsg;
  }


  /**
   * Return whether any errors occurred.
   */

  public boolean getIsError()
  {
    return isError;
  }


  public void setElementName(String valElementName)
  {
    elementName = valElementName;
  }


  public void setXMLFileName(String valXMLFileName)
  {
    XMLFileName = valXMLFileName;
  }


  /**
   * Class used to handle SAX errors.
   */

  class ErrHandler extends DefaultHandler
  {

      /** Error. */

      public void error(SAXParseException ex)
              throws SAXParseException
      {

          // For example "[Error] rooms.xml:12:5: " followed by the parser's message.
          String msg = "[Error] "+getLocationString(ex) + ": " + ex.getMessage();
          System.err.println(msg);

          isError  = true;
          errorMsg = msg;

          // Rethrowing stops the parse; getData catches the exception and wraps it.
          throw ex;
      }


      /** Fatal error. */

      public void fatalError(SAXParseException ex)
              throws SAXParseException
      {

          String msg = "[Fatal Error] "+getLocationString(ex) + ": " + ex.getMessage();
          System.err.println(msg);

          isError      = true;
          fatalErrorMsg = msg;

          throw ex;
      }


      /** Returns a string of the location. */

      private String getLocationString(SAXParseException ex)
      {

          StringBuffer str = new StringBuffer();

          String systemId = ex.getSystemId();

          if (systemId != null)
          {

              // Keeps only the part after the last slash, so "file:/a/b/rooms.xml" gives
              // "rooms.xml".
              int index = systemId.lastIndexOf('/');

              if (index != -1)

                  systemId = systemId.substring(index + 1);

              str.append(systemId);

          }

          // With no system id the result starts with the colon, as ":12:5".
          str.append(':');
          str.append(ex.getLineNumber());
          str.append(':');
          str.append(ex.getColumnNumber());

          return str.toString();

      } // getLocationString(SAXParseException):String


      /** Warning. */

      public void warning(SAXParseException ex)
              throws SAXParseException
      {

          System.err.println("[Warning] "+getLocationString(ex) + ": " + ex.getMessage());

          // Warnings also abort the parse, but they set no flag and keep no message.
          throw ex;
      }

  } // class ErrHandler


  /**
   * One entry on the handler's element stack, holding the element's name and a copy of its
   * attributes.
   */
  private class ElementDetails
  {
    public String qName;
    public Attributes atts;
    public ElementDetails(String qName, Attributes atts) {
      this.qName = qName;
      this.atts = new AttributesImpl(atts);
    }
  }
} // End class XmlUtilsBean
