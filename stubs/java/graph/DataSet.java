// Stand-in for DataSet of the "graph" plotting package (used by the GraphIt applet):
// the points of one data set and the color of its line.
package graph;

import java.awt.Color;
import java.util.Vector;

public class DataSet {

    public Color linecolor = Color.black;

    Vector<double[]> points = new Vector<double[]>();   // double[] {x, y}, in file order

    void add(double x, double y) {
        points.addElement(new double[] {x, y});
    }
}
