// Stand-in for com.sun.net.ssl.internal.ssl.Provider, the old JSSE provider that is gone from the
// JDK (used by URLReader). It offers no services of its own: adding it changes nothing, and the
// JDK's own JSSE (SunJSSE) does the SSL work.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    public Provider() {
        super("OldSunJSSE", "1.0", "Stand-in for the old JSSE provider; the JDK's SunJSSE does the work");
    }
}
