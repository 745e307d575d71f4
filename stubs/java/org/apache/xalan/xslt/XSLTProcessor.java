// Stand-in for Xalan 1's org.apache.xalan.xslt.XSLTProcessor (used by Transform and
// entry.Transform). Stylesheets are compiled and source trees parsed through the JDK's
// javax.xml.transform and javax.xml.parsers; failures surface as SAXException.
package org.apache.xalan.xslt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.xpath.xml.XMLParserLiaison;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XSLTProcessor {

    XMLParserLiaison liaison;

    XSLTProcessor(XMLParserLiaison liaison) {
        this.liaison = liaison;
    }

    /** Compiles the stylesheet named by a file name or URL. */
    public StylesheetRoot processStylesheet(String xsldoc) throws SAXException {
        try {
            TransformerFactory tf = TransformerFactory.newDefaultInstance();
            // the JDK's HTML output takes its indent amount from the factory only
            int indent = liaison == null ? -1 : liaison.getIndent();
            if (indent >= 0)
                tf.setAttribute("indent-number", Integer.valueOf(indent));
            return new StylesheetRoot(tf.newTemplates(new StreamSource(toSystemId(xsldoc))));
        } catch (Exception e) {
            throw new SAXException("Could not compile stylesheet " + xsldoc, e);
        }
    }

    /** Parses the input into a DOM tree. */
    public Node getSourceTreeFromInput(XSLTInputSource input) throws SAXException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(input);
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException("Could not read " + input.getSystemId(), e);
        }
    }

    /** A URL stays as it is; anything else is taken as a file name. */
    static String toSystemId(String name) {
        try {
            return new URL(name).toString();
        } catch (MalformedURLException e) {
            return new File(name).toURI().toString();
        }
    }
}
