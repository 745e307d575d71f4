// Stand-in for G2Dint of the "graph" plotting package (used by the GraphIt applet): a canvas
// that draws its data sets as lines in a data window, scaled to the data, with the axes' end
// labels and titles.
package graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Paints the graph background, then a data window sized to leave room for the end labels and
 * titles, drawing nothing more when the canvas is too small for it; each data set becomes a
 * polyline scaled to the ranges that Axis.range gives. Unlike the library's G2Dint, this stub has
 * no mouse handling for zooming or reading coordinates, and it labels only the two ends of each
 * axis rather than drawing tick marks.
 */
public class G2Dint extends Canvas {

    public int borderTop = 20;
    public int borderBottom = 20;
    public int borderRight = 20;
    public int borderLeft = 20;

    private Color dataBackground = Color.white;
    private Color graphBackground = Color.white;
    private Vector<DataSet> dataSets = new Vector<DataSet>();
    private Axis xaxis, yaxis;

    public void setDataBackground(Color c) { dataBackground = c; }

    public void setGraphBackground(Color c) {
        graphBackground = c;
        setBackground(c);
    }

    public Axis createXAxis() { return xaxis = new Axis(true); }

    public Axis createYAxis() { return yaxis = new Axis(false); }

    void attachDataSet(DataSet d) {
        dataSets.addElement(d);
        repaint();
    }

    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        Color fg = getForeground() != null ? getForeground() : Color.black;
        g.setColor(graphBackground);
        g.fillRect(0, 0, w, h);

        Axis xa = xaxis != null ? xaxis : new Axis(true);
        Axis ya = yaxis != null ? yaxis : new Axis(false);
        FontMetrics xl = g.getFontMetrics(font(xa.labelFont)), xt = g.getFontMetrics(font(xa.titleFont));
        FontMetrics yl = g.getFontMetrics(font(ya.labelFont)), yt = g.getFontMetrics(font(ya.titleFont));
        double[] xr = xa.range(dataSets), yr = ya.range(dataSets);
        DecimalFormat fmt = new DecimalFormat("0.###");
        String ymin = fmt.format(yr[0]), ymax = fmt.format(yr[1]);

        // the data window, inside the borders and the room for labels and titles
        int left = borderLeft + (ya.title != null ? yt.getHeight() : 0)
            + Math.max(yl.stringWidth(ymin), yl.stringWidth(ymax)) + 4;
        int right = w - borderRight;
        int top = borderTop;
        int bottom = h - borderBottom - xl.getHeight() - (xa.title != null ? xt.getHeight() : 0) - 4;
        if (right <= left || bottom <= top)
            return;
        g.setColor(dataBackground);
        g.fillRect(left, top, right - left, bottom - top);
        g.setColor(fg);
        g.drawRect(left, top, right - left, bottom - top);

        // each data set as a line, scaled to the window
        for (int i = 0; i < dataSets.size(); i++) {
            DataSet d = dataSets.elementAt(i);
            int n = d.points.size();
            int[] px = new int[n], py = new int[n];
            for (int j = 0; j < n; j++) {
                double[] p = d.points.elementAt(j);
                px[j] = left + (int) Math.round((p[0] - xr[0]) / (xr[1] - xr[0]) * (right - left));
                py[j] = bottom - (int) Math.round((p[1] - yr[0]) / (yr[1] - yr[0]) * (bottom - top));
            }
            g.setColor(d.linecolor != null ? d.linecolor : fg);
            g.drawPolyline(px, py, n);
        }

        // end labels of the axes
        g.setColor(fg);
        g.setFont(xl.getFont());
        String xmax = fmt.format(xr[1]);
        g.drawString(fmt.format(xr[0]), left, bottom + 2 + xl.getAscent());
        g.drawString(xmax, right - xl.stringWidth(xmax), bottom + 2 + xl.getAscent());
        g.setFont(yl.getFont());
        g.drawString(ymin, left - 2 - yl.stringWidth(ymin), bottom);
        g.drawString(ymax, left - 2 - yl.stringWidth(ymax), top + yl.getAscent());

        // titles: x centered below, y turned up along the left side
        if (xa.title != null) {
            g.setColor(xa.titleColor);
            g.setFont(xt.getFont());
            g.drawString(xa.title, (left + right - xt.stringWidth(xa.title)) / 2,
                         bottom + 4 + xl.getHeight() + xt.getAscent());
        }
        if (ya.title != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(ya.titleColor);
            g2.setFont(yt.getFont());
            g2.translate(borderLeft + yt.getAscent(), (top + bottom + yt.stringWidth(ya.title)) / 2);
            g2.rotate(-Math.PI / 2);
            g2.drawString(ya.title, 0, 0);
            g2.dispose();
        }
    }

    private Font font(Font f) {
        return f != null ? f : getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
    }
}
