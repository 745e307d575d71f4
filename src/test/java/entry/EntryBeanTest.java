/*
 * Drives entry.EntryBean and its helpers parseRU and Transform over a temporary copy of the
 * shipped rUser.xml and profile.xsl. The first test calls makeUserFile, then makeProfile, which
 * writes profile.xml in the user's folder, then viewProfile, which turns that into
 * TempPages/profile-<user>.html. Other tests check that two beans sharing one root keep their own
 * pages, and that written pages hold no open descriptor. They also check that user ".." produces
 * no files, that an existing user file is left as it is, and how parseRU splits the shipped
 * records.
 */
package entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.TestFiles;

/** entry.EntryBean with parseRU and Transform, on a copy of the shipped data. */
class EntryBeanTest {

    @TempDir Path tmp;

    /**
     * Call this once per test: docRoot copies files with Files.copy, which throws when a target
     * already exists.
     */
    EntryBean bean(String user) throws Exception {
        EntryBean b = new EntryBean();
        b.setDocumentRoot(TestFiles.docRoot(tmp, "sampleuser"));
        b.setUser(user);
        return b;
    }

    @Test
    void userFileNameProfileAndPage() throws Exception {
        EntryBean b = bean("sampleuser");
        Path dir = tmp.resolve("WEB-INF/Descriptors/users/sampleuser");
        assertEquals("User file created.", b.makeUserFile());
        assertTrue(Files.readString(dir.resolve("sampleuser.xml")).contains("<problemNames"));
        assertEquals("Sample    A.  User", b.getUserName());
        assertTrue(b.makeProfile());
        String xml = Files.readString(dir.resolve("profile.xml"));
        assertTrue(xml.contains("User UID=\"sampleuser\"") && xml.contains("<city>Springfield</city>"), xml);
        assertTrue(b.viewProfile());
        String html = Files.readString(tmp.resolve("TempPages/profile-sampleuser.html"));
        assertTrue(html.contains("Dr. Sample A. User") && html.contains("Sample Laboratory"), html);
    }

    @Test
    void twoUsersGetTheirOwnProfilePages() throws Exception {
        EntryBean a = bean("sampleuser"), b = new EntryBean();
        // Reuses a's root instead of calling bean again, because a second docRoot would fail
        // copying over existing files. The testuser folder is then made by hand.
        b.setDocumentRoot(a.getDocumentRoot());
        b.setUser("testuser");
        Files.createDirectories(tmp.resolve("WEB-INF/Descriptors/users/testuser"));
        assertTrue(a.makeProfile() && b.makeProfile() && a.viewProfile() && b.viewProfile());
        // Even after b has viewed its own profile, a's page must still hold sampleuser's data.
        String html = Files.readString(Path.of(a.getHtmlFile()));
        assertTrue(html.contains("Dr. Sample A. User"), html);
    }

    /** Whether this process holds a descriptor open on f. */
    static boolean isOpen(Path f) throws Exception {
        // Each descriptor this process holds open shows up as a symbolic link in /proc/self/fd.
        // Links that vanish or cannot be read during the scan are skipped by the empty catch.
        for (File d : new File("/proc/self/fd").listFiles())
            try { if (Files.readSymbolicLink(d.toPath()).equals(f.toRealPath())) return true; } catch (IOException e) {}
        return false;
    }

    @Test
    void pagesAreClosedOnceWritten() throws Exception {
        EntryBean b = bean("sampleuser");
        assertTrue(b.makeProfile() && b.viewProfile());
        assertFalse(isOpen(Path.of(b.getHtmlFile())));
        String data = tmp + "/WEB-INF/";
        Path d = tmp.resolve("TempPages/d.html");
        // Calls DwriteHTML directly, with an empty last argument, so the check covers Transform's
        // own output stream as well as the bean's page.
        assertTrue(new Transform().DwriteHTML(data + "Descriptors/users/sampleuser/profile.xml", data + "Data/profile.xsl", d.toString(), ""));
        assertFalse(isOpen(d));
    }

    @Test
    void userLeavingUsersFolderIsRefused() throws Exception {
        EntryBean b = bean("..");
        assertEquals("Invalid user.", b.makeUserFile());
        assertFalse(b.makeProfile());
        // Places a profile.xml where users/.. resolves, so a false result from viewProfile comes
        // from the user check and not from missing input.
        Files.writeString(tmp.resolve("WEB-INF/Descriptors/profile.xml"), "<registeredUser/>");
        assertFalse(b.viewProfile());
        // User ".." would turn users/<user>/<user>.xml into Descriptors/...xml and
        // profile-<user>.html into profile-...html, so those are the two names checked.
        assertFalse(Files.exists(tmp.resolve("WEB-INF/Descriptors/...xml")));
        assertFalse(Files.exists(tmp.resolve("TempPages/profile-...html")));
    }

    @Test
    void existingUserFileIsKept() throws Exception {
        EntryBean b = bean("sampleuser");
        Path f = Files.writeString(tmp.resolve("WEB-INF/Descriptors/users/sampleuser/sampleuser.xml"), "old");
        assertEquals("User file already exists.", b.makeUserFile());
        assertEquals("old", Files.readString(f));
    }

    @Test
    void doParseFJoinsEachUsersFieldsWithSeparators() {
        Hashtable h = new Hashtable();
        // doParseF returns the record count, two for the shipped file, and stores each record
        // under its uid as fields joined by "::".
        assertEquals(2, new parseRU().doParseF("src/main/webapp/WEB-INF/Data/rUser.xml", "rUser.dtd", h));
        String a = (String) h.get("sampleuser"), b = (String) h.get("testuser");
        assertTrue(a.startsWith("sampleuser::Fluid Dynamics::P1001::sampleuser@example.org::"), a);
        assertTrue(b.startsWith("testuser::Structures::") && b.endsWith("::1002::users::Adder::"), b);
        // split drops trailing empty strings, so 25 counts every field up to the last non-empty
        // one, blank middle fields included.
        assertEquals(25, a.split("::").length);
    }

    @Test
    void unknownUserIsInvalid() throws Exception {
        String root = TestFiles.docRoot(tmp, "sampleuser");
        assertEquals("Error: user name nobody is invalid", new parseRU().readRU("nobody", root));
        assertFalse(new parseRU().createProfile("nobody", root));
    }
}
