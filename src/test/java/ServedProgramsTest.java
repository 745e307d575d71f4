import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

import testutil.TestFiles;

/**
 * The programs that need a partner: RegAccount (an RMI registry), RunParser (the parser
 * stand-in stubs/ParseCCM.pl on the PATH) and PersonClient (Person_Skeleton in its own JVM).
 */
class ServedProgramsTest {

    @Test
    void regAccountBindsTheAccountInTheRegistry() throws Throwable {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {   // the registry and the account listen on loopback
            public Socket createSocket(String host, int port) throws IOException { return new Socket(host, port); }
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }
        });
        Registry reg = LocateRegistry.createRegistry(1099);   // RegAccount binds on the default port
        try {
            assertEquals("Registered account.", TestFiles.out(() -> RegAccount.main(new String[0])).trim());
            assertNotNull(reg.lookup("SampleUser"));
        } finally {
            UnicastRemoteObject.unexportObject(reg, true);
        }
    }

    @Test
    void runParserRunsTheParserWithFourOrFiveArguments() throws Exception {
        File log = new File("ParseCCM.log");   // the parser writes it in the working folder
        log.delete();
        try {
            RunParser.main(new String[] {"a", "b", "c", "d"});
            RunParser.main(new String[] {"a", "b", "c", "d", "e"});
            assertEquals("a b c d\na b c d e\n", Files.readString(log.toPath()));
        } finally {
            log.delete();
        }
    }

    @Test
    void runCmdReturnsWhenTheChildWritesMuch() throws Exception {
        Thread run = new Thread(() -> new PerlExec().runCmd(
            new String[] {"sh", "-c", "head -c 300000 /dev/zero; head -c 300000 /dev/zero >&2"}));
        run.setDaemon(true);
        run.start();
        run.join(10000);
        assertFalse(run.isAlive());
    }

    @Test
    void personClientGetsNameAndAgeThroughTheSkeleton() throws Throwable {
        // the skeleton exits its JVM when its one client leaves, so it runs in a child process
        Process skel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            "target/classes", "-Dperson.host=127.0.0.1", "Person_Skeleton").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        System.setProperty("person.host", "127.0.0.1");
        try {
            String out = null;
            for (int i = 0; out == null; i++) {
                try {
                    out = TestFiles.out(() -> PersonClient.main(new String[0]));
                } catch (ConnectException e) {   // the skeleton is not listening yet
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            assertEquals("Name: Pat\nAge: 34\n", out);
        } finally {
            System.clearProperty("person.host");
            skel.destroy();
        }
    }
}
