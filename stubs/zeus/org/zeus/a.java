// Stand-in for the HTTP request framework's client customizer (org.zeus, minified name a).
package org.zeus;

import okhttp3.OkHttpClient;

public interface a {
    void a(OkHttpClient.Builder builder);
}
