/*
 * Checks AdderBean.IF, which writes the operation and both operands as three lines to a file in
 * the fixed folder /usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/Data. True is expected only for
 * a successful write; a name inside a missing subfolder and a name climbing out of Data must both
 * give false.
 */
package test.ct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.TestFiles;

/** AdderBean writes the adder input file under its fixed data folder. */
class AdderBeanTest {

    AdderBean bean(String fileName) {
        AdderBean b = new AdderBean();
        b.setType("add");
        b.setOperand1("2");
        b.setOperand2("3");
        b.setFileName(fileName);
        return b;
    }

    @Test
    void writesInputFile() throws Exception {
        File dir = new File("/usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/Data");
        // The written file carries a "Test" prefix, so the name junit-adder.in is expected as
        // Testjunit-adder.in.
        File f = new File(dir, "Testjunit-adder.in");
        // Skips the test when that file already exists, so the finally block never deletes a file
        // this test did not make.
        assumeFalse(f.exists());
        // mkdirs returns the topmost folder it had to create, or null if none, so cleanup removes
        // only folders made here.
        File top = TestFiles.mkdirs(dir);
        try {
            assertTrue(bean("junit-adder.in").IF());
            assertEquals(List.of("add", "2", "3"), Files.readAllLines(f.toPath()));
        } finally {
            f.delete();
            TestFiles.delete(top);
        }
    }

    @Test
    void unwritableFileGivesFalse() {
        assertFalse(bean("junit-none/adder.in").IF());
    }

    @Test
    void nameLeavingDataFolderIsRefused() {
        // Starts with a separator and climbs two levels; the check below makes sure nothing landed
        // in WEB-INF.
        assertFalse(bean("/../../junit-adder.in").IF());
        assertFalse(new File("/usr/local/apache_t3.1/htdocs/SciPortal/WEB-INF/junit-adder.in").exists());
    }
}
