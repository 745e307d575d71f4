// Stand-in for Xalan 1's org.apache.xalan.xpath.dtm.DTMLiaison (loaded by name, with its
// no-argument constructor, by Transform and entry.Transform).
package org.apache.xalan.xpath.dtm;

import org.apache.xalan.xpath.xml.XMLParserLiaison;

public class DTMLiaison implements XMLParserLiaison {

    private int indent = -1;

    public DTMLiaison() {}

    public void setIndent(int indent) { this.indent = indent; }

    public int getIndent() { return indent; }
}
