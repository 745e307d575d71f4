package testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.function.Executable;

/** File and output helpers shared by the tests. */
public class TestFiles {

    /** Creates dir with its missing parents; returns the topmost folder created, or null. */
    public static File mkdirs(File dir) {
        File top = null;
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile())
            top = f;
        dir.mkdirs();
        return top;
    }

    /** Deletes f and everything under it (nothing when f is null). */
    public static void delete(File f) {
        if (f == null) return;
        File[] kids = f.listFiles();
        if (kids != null)
            for (File k : kids) delete(k);
        f.delete();
    }

    /** Runs r and returns what it printed on System.out. */
    public static String out(Executable r) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try { r.execute(); } finally { System.setOut(old); }
        return buf.toString();
    }

    /**
     * Lays out a deployed tree under tmp: the shipped rUser.xml and profile.xsl,
     * WEB-INF/Descriptors/users/user/ and TempPages/. Returns the root with a trailing separator.
     */
    public static String docRoot(Path tmp, String user) throws Exception {
        Path data = Files.createDirectories(tmp.resolve("WEB-INF/Data"));
        for (String f : new String[] {"rUser.xml", "profile.xsl"})
            Files.copy(Paths.get("src/main/webapp/WEB-INF/Data", f), data.resolve(f));
        Files.createDirectories(tmp.resolve("WEB-INF/Descriptors/users/" + user));
        Files.createDirectories(tmp.resolve("TempPages"));
        return tmp.toString() + File.separator;
    }
}
