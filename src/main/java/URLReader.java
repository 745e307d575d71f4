/*
 * Fetches a URL, either the first argument or a built-in HTTPS default, and echoes its body line
 * by line between progress messages. The JSSE provider is registered first so that the https
 * scheme has an SSL implementation.
 */
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.Security;

public class URLReader {
  public static void main(String[] args) throws Exception {
    Security.addProvider(new Provider());

    System.out.println("start...");

    URL url = new URL(args.length > 0 ? args[0] : "https://www.verisign.com/");

    System.out.println("URL created...");

    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

    System.out.println("stream opened...");

    String aStr;
    System.out.println("start reading the response");
    while ((aStr = reader.readLine()) != null) {
      System.out.println(aStr);
    }

    System.out.println("done");

    reader.close();
  }
}
