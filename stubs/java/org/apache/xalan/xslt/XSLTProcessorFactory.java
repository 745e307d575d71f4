// Stand-in for Xalan 1's org.apache.xalan.xslt.XSLTProcessorFactory (used by Transform and
// entry.Transform).
package org.apache.xalan.xslt;

import org.apache.xalan.xpath.xml.XMLParserLiaison;

public class XSLTProcessorFactory {

    public static XSLTProcessor getProcessor(XMLParserLiaison liaison) {
        return new XSLTProcessor(liaison);
    }
}
