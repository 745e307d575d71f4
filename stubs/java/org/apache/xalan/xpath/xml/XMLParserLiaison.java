// Stand-in for Xalan 1's org.apache.xalan.xpath.xml.XMLParserLiaison (used by Transform and
// entry.Transform): the liaison carries the output indent the processor uses.
package org.apache.xalan.xpath.xml;

public interface XMLParserLiaison {

    /** Indent amount of the output; a negative amount means no indenting. */
    void setIndent(int indent);

    int getIndent();
}
