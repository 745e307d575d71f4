// Stand-in for Axis of the "graph" plotting package (used by the GraphIt applet): the data
// sets an axis spans, its title and its fonts. G2Dint draws it.
package graph;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public class Axis {

    boolean horizontal;
    Vector<DataSet> dataSets = new Vector<DataSet>();
    String title;
    Color titleColor = Color.black;
    Font titleFont;
    Font labelFont;

    Axis(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void attachDataSet(DataSet d) {
        if (d != null && !dataSets.contains(d))
            dataSets.addElement(d);
    }

    public void setTitleText(String s) { title = s; }

    public void setTitleColor(Color c) { titleColor = c; }

    public void setTitleFont(Font f) { titleFont = f; }

    public void setLabelFont(Font f) { labelFont = f; }

    /** {min, max} of the attached data on this axis (or of the given sets if none is attached). */
    double[] range(Vector<DataSet> fallback) {
        Vector<DataSet> sets = dataSets.isEmpty() ? fallback : dataSets;
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        int k = horizontal ? 0 : 1;
        for (int i = 0; i < sets.size(); i++) {
            Vector<double[]> pts = sets.elementAt(i).points;
            for (int j = 0; j < pts.size(); j++) {
                double v = pts.elementAt(j)[k];
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (min > max) { min = 0; max = 1; }
        if (min == max) { min -= 1; max += 1; }
        return new double[] {min, max};
    }
}
