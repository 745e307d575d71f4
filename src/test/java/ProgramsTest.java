/*
 * Runs the small command-line programs TestString, TestOutput and Test through their main methods,
 * capturing standard output with TestFiles.out where it is checked. UserTopDir.topDir is checked
 * against a proxied request. Tests that write to fixed paths (simple.xml in the working folder,
 * and a user descriptor under an absolute folder) first assume that the file is absent. They are
 * skipped rather than overwriting, and in finally they delete what they made.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;


import testutil.TestFiles;

/**
 * The small programs (TestString, TestOutput, Test) and UserTopDir. Test is one of the programs, so the
 * JUnit annotation is named in full.
 */
class ProgramsTest {

    @org.junit.jupiter.api.Test
    void testStringPrintsFoobar() throws Throwable {
        // trim removes the line separator that the printed line ends with.
        assertEquals("foobar", TestFiles.out(() -> TestString.main(new String[0])).trim());
    }

    @org.junit.jupiter.api.Test
    void testOutputWritesSimpleXml() throws Throwable {
        File f = new File("simple.xml");
        // assumeFalse skips the test, without failing it, when simple.xml already exists, so the
        // finally block never deletes a file this test did not write.
        assumeFalse(f.exists());
        try {
            TestOutput.main(new String[0]);
            String xml = Files.readString(f.toPath());
            assertTrue(xml.contains("<!DOCTYPE ROOT SYSTEM \"simple.dtd\">"), xml);
            assertTrue(xml.contains("<ROOT "), xml);
        } finally {
            f.delete();
        }
    }

    @org.junit.jupiter.api.Test
    void testPrintsProblemNames() throws Throwable {
        File dir = new File("/usr/local/apache_t3.1b1/htdocs/SciPortal/WEB-INF/Descriptors/users/sampleuser");
        File f = new File(dir, "sampleuser.xml");
        assumeFalse(f.exists());
        File top = TestFiles.mkdirs(dir);
        try {
            // The inline DTD declares both elements; Test must print the three problemName texts
            // one per line, in document order.
            Files.writeString(f.toPath(), "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE problemNames [<!ELEMENT problemNames (problemName*)>"
                + "<!ELEMENT problemName (#PCDATA)>]>\n"
                + "<problemNames>\n <problemName>Adder</problemName>\n"
                + " <problemName>Wing</problemName>\n <problemName>Task</problemName>\n</problemNames>\n");
            String out = TestFiles.out(() -> Test.main(new String[0]));
            // Carriage returns are removed so the comparison holds whatever line separator the
            // platform uses.
            assertEquals("Adder\nWing\nTask\n", out.replace("\r", ""));
        } finally {
            f.delete();
            TestFiles.delete(top);
        }
    }

    @org.junit.jupiter.api.Test
    void userTopDirIsUnderUsers() {
        // The proxy answers only getRemoteUser and getRealPath and returns null for every other
        // method; topDir must join the real path, WEB-INF, Descriptors, Users and the user with
        // the platform separator, and end with a separator.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> m.getName().equals("getRemoteUser") ? "sampleuser"
                       : m.getName().equals("getRealPath") ? "/srv/SciPortal" : null);
        String s = File.separator;
        assertEquals("/srv/SciPortal" + s + "WEB-INF" + s + "Descriptors" + s + "Users" + s
                     + "sampleuser" + s, UserTopDir.topDir(req));
    }
}
