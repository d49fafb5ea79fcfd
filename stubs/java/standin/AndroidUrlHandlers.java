// Stands in for Android's https URL handler on the test JVM: Android's HttpURLConnection lets a POST write its body
// without setDoOutput(true) (as the app's API client does), the JDK's refuses. The JDK's own connection is used,
// opened with doOutput set.
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class AndroidUrlHandlers {
    private AndroidUrlHandlers() {}

    /** Installs the handler once per JVM (the flag is a system property, shared by Robolectric's class loaders). */
    static synchronized void install() throws IOException {
        if (System.getProperty("standin.urlhandlers") != null) return;
        URL jdk = new URL("https://localhost/"); // carries the JDK's handler, which URLs made from it inherit
        URLStreamHandler lenient = new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                URLConnection c = new URL(jdk, u.toExternalForm()).openConnection();
                c.setDoOutput(true);
                return c;
            }
        };
        URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? lenient : null);
        System.setProperty("standin.urlhandlers", "installed");
    }
}
