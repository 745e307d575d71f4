/*
 * Checks XSLT output from three entry points: Transform.main, the Transform constructor, and
 * entry.Transform.writeHTML. Each turns a one-element XML file and a small stylesheet into HTML
 * inside a JUnit temp folder. xml and xsl write those inputs and return their paths. A missing
 * stylesheet is checked as exit status 1 of a separate JVM and as a false return from writeHTML.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformTest {

    /**
     * Injected fresh for each test instance, so the fixed file names below never collide across
     * tests.
     */
    @TempDir Path dir;

    String xml() throws Exception {
        Path x = dir.resolve("p.xml");
        Files.writeString(x, "<doc><name>Ada</name></doc>");
        return x.toString();
    }

    String xsl() throws Exception {
        Path y = dir.resolve("p.xsl");
        // The template matches /doc and writes "Hi " followed by the name text, so success shows
        // as the filled-in h1 heading.
        Files.writeString(y, "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:template match='/doc'><html><body><h1>Hi <xsl:value-of select='name'/></h1></body></html>"
            + "</xsl:template></xsl:stylesheet>");
        return y.toString();
    }

    @Test
    void mainWritesTheHtmlFile() throws Exception {
        Path z = dir.resolve("p.html");
        Transform.main(new String[] {"-xml", xml(), "-xsl", xsl(), "-html", z.toString()});
        assertTrue(Files.readString(z).contains("<h1>Hi Ada</h1>"));
    }

    @Test
    void constructorWritesTheHtmlFile() throws Exception {
        Path z = dir.resolve("c.html");
        new Transform(xml(), xsl(), z.toString());
        assertTrue(Files.readString(z).contains("<h1>Hi Ada</h1>"));
    }

    @Test
    void mainFailsWithoutItsStylesheet() throws Exception {
        // main runs in a child JVM built from target/classes, and its output is discarded; only
        // the exit status is checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "Transform", "-xml", xml(), "-xsl", dir.resolve("none.xsl").toString(), "-html", dir.resolve("n.html").toString())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(1, p.waitFor());
    }

    @Test
    void writeHTMLTellsSuccessFromFailure() throws Exception {
        entry.Transform t = new entry.Transform();
        Path z = dir.resolve("e.html");
        assertTrue(t.writeHTML(xml(), xsl(), z.toString()));
        assertTrue(Files.readString(z).contains("<h1>Hi Ada</h1>"));
        // The same writer returns false for a missing stylesheet rather than throwing.
        assertFalse(t.writeHTML(xml(), dir.resolve("none.xsl").toString(), z.toString()));
    }
}
