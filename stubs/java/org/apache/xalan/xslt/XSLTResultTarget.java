// Stand-in for Xalan 1's org.apache.xalan.xslt.XSLTResultTarget (used by Transform and
// entry.Transform): the stream the output is written to; the caller owns and closes it.
package org.apache.xalan.xslt;

import java.io.OutputStream;

public class XSLTResultTarget {

    OutputStream out;

    public XSLTResultTarget(OutputStream out) {
        this.out = out;
    }
}
