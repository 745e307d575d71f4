// Stand-in for LoadData of the "graph" plotting package (used by the GraphIt applet):
// reads a data file of whitespace-separated x y pairs and attaches it to a graph.
package graph;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;

public class LoadData {

    public DataSet loadDataSet(URL file, G2Dint graph) throws IOException {
        DataSet d = new DataSet();
        Reader in = new InputStreamReader(file.openStream());
        try {
            StreamTokenizer st = new StreamTokenizer(in);
            st.resetSyntax();
            st.wordChars(33, 255);
            st.whitespaceChars(0, 32);
            double[] pair = new double[2];
            int n = 0;
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                try {
                    pair[n++] = Double.parseDouble(st.sval);
                } catch (NumberFormatException e) {
                    throw new IOException("Not a number in " + file + ": " + st.sval);
                }
                if (n == 2) {
                    d.add(pair[0], pair[1]);
                    n = 0;
                }
            }
        } finally {
            in.close();
        }
        graph.attachDataSet(d);
        return d;
    }
}
