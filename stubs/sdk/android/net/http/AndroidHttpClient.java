// Stand-in for the platform's legacy android.net.http.AndroidHttpClient (org.apache.http.legacy),
// which the build's android-all jar lacks. CaMDOHTTPClient only names it as an HttpClient type.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
}
