/*
 * Checks TESTpdtBean.updatePDfile on a problem description at
 * WEB-INF/Descriptors/users/<user>/<name>/<name>.xml under a temporary root. For sampleuser it
 * expects a timeStamp attribute plus applications, title and description elements in the file. For
 * user ".." the same name resolves to Descriptors/sum/sum.xml, and that call must return false.
 */
package test.pdt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TESTpdtBean adds the application, title and description to a problem description file. */
class TESTpdtBeanTest {

    @TempDir Path tmp;

    TESTpdtBean bean(String user) {
        TESTpdtBean b = new TESTpdtBean();
        // The root is given with a trailing separator, the same form TestFiles.docRoot returns.
        b.setDocumentRoot(tmp.toString() + File.separator);
        b.setUser(user);
        b.setProblemDescriptionName("sum");
        b.setTitle("Sum");
        b.setDesc("Adds two numbers");
        return b;
    }

    @Test
    void updatePDfileAddsEntries() throws Exception {
        Path f = Files.createDirectories(tmp.resolve("WEB-INF/Descriptors/users/sampleuser/sum"))
            .resolve("sum.xml");
        // A bare root element with no children is enough input for the bean to add its entries to.
        Files.writeString(f, "<problemDescription name=\"sum\"/>");
        assertTrue(bean("sampleuser").updatePDfile());
        String xml = Files.readString(f);
        assertTrue(xml.contains("timeStamp=")
                   && xml.contains("<applications version=\"1.0\">Adder </applications>")
                   && xml.contains("<title>Sum</title>")
                   && xml.contains("<description>Adds two numbers</description>"), xml);
    }

    @Test
    void pathLeavingUsersFolderIsRefused() throws Exception {
        Path f = Files.createDirectories(tmp.resolve("WEB-INF/Descriptors/sum")).resolve("sum.xml");
        Files.writeString(f, "<problemDescription/>");
        assertFalse(bean("..").updatePDfile());
        // Comparing the whole text shows the file outside the users folder was not rewritten at
        // all.
        assertTrue(Files.readString(f).equals("<problemDescription/>"));
    }
}
