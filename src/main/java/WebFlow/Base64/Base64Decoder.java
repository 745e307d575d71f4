package WebFlow.Base64;

import java.util.Base64;

/**
 * Decodes the Base64 text of a BASIC authorization header.
 */
public class Base64Decoder {

    private String encoded;

    public Base64Decoder(String encoded) {
        this.encoded = encoded;
    }

    public String processString() throws Exception {
        return new String(Base64.getDecoder().decode(encoded), "ISO-8859-1");
    }
}
