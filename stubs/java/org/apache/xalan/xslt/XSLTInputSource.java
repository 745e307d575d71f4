// Stand-in for Xalan 1's org.apache.xalan.xslt.XSLTInputSource (used by Transform and
// entry.Transform): an input named by a file name or URL.
package org.apache.xalan.xslt;

import org.xml.sax.InputSource;

public class XSLTInputSource extends InputSource {

    public XSLTInputSource(String name) {
        super(XSLTProcessor.toSystemId(name));
    }
}
