/*
 * Tests SSLclientBA and URLReader against an in-process HttpsServer. serve runs once before all
 * tests. It makes a new PKCS12 key pair with the JDK's keytool and loads it as both key store and
 * trust store into one TLS context. It saves the JVM's default SSLContext and HttpsURLConnection
 * socket factory, installs the new context in both places, and starts a server with an open /page
 * and a /private context behind Basic authentication. stop shuts the server down and restores both
 * saved defaults. The programs under test are given only the URL, so trust comes from the replaced
 * defaults.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import testutil.TestFiles;

/**
 * The programs that read over https (SSLclientBA, URLReader), against an https server on
 * 127.0.0.1 whose key is made by keytool; its certificate is trusted for the test.
 */
class HttpsProgramsTest {
    static HttpsServer server;
    static String base;
    /**
     * Defaults captured before serve replaces them, so stop can put them back for later test
     * classes.
     */
    static SSLContext oldContext;
    static SSLSocketFactory oldFactory;

    @BeforeAll
    static void serve(@TempDir Path tmp) throws Exception {
        String ks = tmp.resolve("local.p12").toString();
        char[] pw = "secret".toCharArray();
        // The certificate names the loopback IP both as CN and as an IP subject alternative name,
        // which hostname checking of an IP-address URL uses.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", ks, "-storetype", "PKCS12", "-storepass", "secret", "-alias", "local",
            "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
            .inheritIO().start();
        // Exit status 0 means keytool wrote the keystore; checking it here gives a clear failure
        // instead of a later load error.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store also acts as the trust store, so clients using this context accept the
        // self-signed certificate the server presents.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        oldContext = SSLContext.getDefault();
        // HttpsURLConnection keeps its own default socket factory, so replacing SSLContext's
        // default alone may not reach it; both are saved and both replaced.
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/page", ex -> reply(ex, "a local page"));
        // The reply echoes the authenticated user name, so the client's response area shows which
        // login was accepted.
        server.createContext("/private", ex -> reply(ex, "hello " + ex.getPrincipal().getUsername()))
            .setAuthenticator(new BasicAuthenticator("test") {
                public boolean checkCredentials(String user, String password) {
                    // Only this user and password pair passes; any other gets 401.
                    return user.equals("sampleuser") && password.equals("pw");
                }
            });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends the body plus a newline as UTF-8 with its exact length, then closes the exchange to
     * end the response.
     */
    static void reply(HttpExchange ex, String body) throws IOException {
        byte[] b = (body + "\n").getBytes("UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        SSLContext.setDefault(oldContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }

    @Test
    void sslClientWindowReadsWithBasicAuthentication() throws Exception {
        // main runs on the event thread so its window is built there; getFrames also returns
        // frames that are no longer shown, so isShowing picks the live clientFrame.
        SwingUtilities.invokeAndWait(() -> SSLclientBA.main(new String[0]));
        clientFrame f = null;
        for (Frame w : Frame.getFrames())
            if (w instanceof clientFrame && w.isShowing()) f = (clientFrame) w;
        // A final copy of f, so the lambdas below can use it.
        clientFrame c = f;
        try {
            assertEquals(500, c.getWidth());
            assertEquals(400, c.getHeight());
            // The assertion after this reads the reply as soon as invokeAndWait returns, so it
            // expects the fetch to finish within the click handling.
            SwingUtilities.invokeAndWait(() -> {
                c.urlField.setText(base + "/private");
                c.userField.setText("sampleuser");
                c.passwordField.setText("pw");
                c.getButton.doClick();
            });
            assertEquals("hello sampleuser\n", c.responseArea.getText());
            SwingUtilities.invokeAndWait(() -> {
                c.passwordField.setText("wrong");
                c.getButton.doClick();
            });
            // A wrong password must show as text that starts with "Error: " and names status 401.
            assertTrue(c.responseArea.getText().startsWith("Error: ")
                       && c.responseArea.getText().contains("401"), c.responseArea.getText());
        } finally {
            c.dispose();
        }
    }

    @Test
    void urlReaderPrintsLocalPage() throws Throwable {
        // TestFiles.out captures what main prints; the three lines must appear next to each other
        // and in this order.
        String out = TestFiles.out(() -> URLReader.main(new String[] {base + "/page"}));
        assertTrue(out.contains("start reading the response\na local page\ndone"), out);
    }
}
