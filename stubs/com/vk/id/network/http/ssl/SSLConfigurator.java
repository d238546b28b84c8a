// Stand-in for the VK ID SDK's SSLConfigurator (the SDK can't be had here). a is its obfuscated
// lazy initialiser of the SSL socket factory; here the platform's default factory.
package com.vk.id.network.http.ssl;

import javax.net.ssl.HttpsURLConnection;

public final class SSLConfigurator {
    public static Object a(SSLConfigurator configurator) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
