/*
 * Runs ccm.entry.EntryBean against a temporary document root that TestFiles.docRoot lays out, and
 * checks the full names it returns, with their spacing kept. One test reads the user file written
 * as a side effect, one makes two lookups on a single bean, and one uses the user "..". For that
 * user the lookup result is the failed-profile text, and no file may appear outside the users
 * folder.
 */
package ccm.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.TestFiles;

/** ccm.entry.EntryBean looks the user up in the shipped rUser.xml and writes the user file. */
class EntryBeanTest {

    @TempDir Path tmp;

    /**
     * Builds a fresh bean on each call, so no state carries over from an earlier lookup. The user
     * argument picks the folder, and uid picks the record.
     */
    String name(String user, String uid) throws Exception {
        EntryBean b = new EntryBean();
        b.setDocumentRoot(TestFiles.docRoot(tmp, "sampleuser"));
        b.setUser(user);
        return b.getUserName(uid);
    }

    @Test
    void getUserNameWritesUserFile() throws Exception {
        assertEquals("Terry    B.  Tester", name("sampleuser", "testuser"));
        Path f = tmp.resolve("WEB-INF/Descriptors/users/sampleuser/sampleuser.xml");
        assertTrue(Files.readString(f).contains("<problemNames"));
    }

    @Test
    void secondLookUpOnOneBean() throws Exception {
        EntryBean b = new EntryBean();
        b.setDocumentRoot(TestFiles.docRoot(tmp, "sampleuser"));
        b.setUser("sampleuser");
        assertEquals("Terry    B.  Tester", b.getUserName("testuser"));
        assertEquals("Sample    A.  User", b.getUserName("sampleuser"));
    }

    @Test
    void userThatIsNoPathSegmentGetsNoFile() throws Exception {
        // For user ".." the user file path users/../...xml resolves to Descriptors/...xml, so the
        // test checks that exact file is absent.
        assertTrue(name("..", "sampleuser").startsWith("In EntryBean createProfile status = false"));
        assertFalse(Files.exists(tmp.resolve("WEB-INF/Descriptors/...xml")));
    }
}
