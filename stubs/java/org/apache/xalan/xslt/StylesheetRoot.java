// Stand-in for Xalan 1's org.apache.xalan.xslt.StylesheetRoot (used by Transform and
// entry.Transform): a compiled stylesheet, run through the JDK's javax.xml.transform.
package org.apache.xalan.xslt;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class StylesheetRoot {

    /** Kept for the callers; the JDK's serializer writes the output either way. */
    public boolean m_useXercesSerializers;

    private Templates templates;
    private String outputMethod;

    StylesheetRoot(Templates templates) {
        this.templates = templates;
    }

    /** Overrides the output method the stylesheet declares (xml, html, text). */
    public void setOutputMethod(String method) {
        outputMethod = method;
    }

    /** Transforms the source tree to the target, indenting as the processor's liaison says. */
    public void process(XSLTProcessor processor, Node sourceTree, XSLTResultTarget target)
        throws SAXException {
        try {
            Transformer t = templates.newTransformer();
            if (outputMethod != null)
                t.setOutputProperty(OutputKeys.METHOD, outputMethod);
            int indent = processor.liaison == null ? -1 : processor.liaison.getIndent();
            if (indent >= 0) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", String.valueOf(indent));
            }
            t.transform(new DOMSource(sourceTree), new StreamResult(target.out));
            target.out.flush();
        } catch (Exception e) {
            throw new SAXException("Transform failed", e);
        }
    }
}
