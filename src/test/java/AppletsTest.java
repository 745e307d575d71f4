/*
 * Runs the GraphIt, fb and ca applets inside AppletHost. Each test builds the host from the
 * applet, a document base URL and "name=value" parameter strings, then calls run and checks the
 * applet's public fields or components. stop sits in a finally block, so it runs even when an
 * assertion fails. GraphIt is checked by painting its graph off-screen and counting data-line
 * pixels, fb by the port in FBro3's BaseURL, and ca by its tab titles and by the tab that
 * showJobTab selects.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applets GraphIt and ca, run in the applet host stand-in (in a window). */
class AppletsTest {

    @Test
    void graphItPlotsItsDataFile(@TempDir Path tmp) throws Exception {
        // Four points with y equal to x squared for x from 0 to 3, written into the folder that
        // the next line makes the document base, so DATA=squares.txt names this file.
        Files.writeString(tmp.resolve("squares.txt"), "0 0\n1 1\n2 4\n3 9\n");
        GraphIt g = new GraphIt();
        AppletHost host = new AppletHost(g, tmp.toUri().toURL(),
            new String[] {"TITLE=Squares", "DATA=squares.txt", "XTITLE=x", "YTITLE=y"});
        try {
            host.run();
            assertNotNull(g.data1);
            // the data line is drawn in the yellow GraphIt gives it
            BufferedImage img = new BufferedImage(g.graph.getWidth(), g.graph.getHeight(), BufferedImage.TYPE_INT_RGB);
            g.graph.paint(img.getGraphics());
            int yellow = 0;
            // Counts every pixel whose ARGB value is exactly opaque yellow; needing more than 50
            // asks for a drawn line rather than a few marks.
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++)
                    if (img.getRGB(x, y) == 0xFFFFFF00) yellow++;
            assertTrue(yellow > 50, "yellow pixels: " + yellow);
        } finally {
            host.stop();
        }
    }

    @Test
    void graphItStartsWithoutItsDataFile(@TempDir Path tmp) throws Exception {
        // DATA names a file that does not exist, so this passes only if init still gets past the
        // failed read.
        GraphIt g = new GraphIt();
        AppletHost host = new AppletHost(g, tmp.toUri().toURL(), new String[] {"TITLE=None", "DATA=none.txt"});
        try {
            host.run();
            assertNotNull(g.yaxis);   // init ran to its end
        } finally {
            host.stop();
        }
    }

    @Test
    void fileBrowserOnAPageWithoutAPortUsesTheDefaultPort() throws Exception {
        fb a = new fb();
        AppletHost host = new AppletHost(a, new URL("http://127.0.0.1/SciPortal/fb.html"), new String[0]);
        try {
            host.run();
            // The page URL has no port, so the 80 must be filled in by FBro3 itself; URI.getPort
            // would give -1 if BaseURL had no port.
            assertEquals(80, URI.create(((FBro3) a.getContentPane().getComponent(0)).BaseURL).getPort());
        } finally {
            host.stop();
        }
    }

    @Test
    void caHoldsFourTabsAndShowsJobs() throws Exception {
        ca a = new ca();
        AppletHost host = new AppletHost(a, new URL("http://127.0.0.1:8080/SciPortal/ca.html"),
            new String[] {"user=sampleuser", "fileRoot=/tmp/"});
        try {
            host.run();
            String[] titles = new String[a.pane.getTabCount()];
            for (int i = 0; i < titles.length; i++)
                titles[i] = a.pane.getTitleAt(i);
            // Titles must come in exactly this order, and index 1 must be the file browser
            // component itself.
            assertArrayEquals(new String[] {"User Space", "Files", "Jobs", "Task"}, titles);
            assertTrue(a.pane.getComponentAt(1) instanceof FBro3);
            // showJobTab must select the tab titled Jobs, which is index 2 here.
            a.pane.showJobTab();
            assertEquals("Jobs", a.pane.getTitleAt(a.pane.getSelectedIndex()));
        } finally {
            host.stop();
        }
    }
}
