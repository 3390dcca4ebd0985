/*
 * Builds OkHttp clients and runs blocking requests on them. getHttpsClient and getVpnHttpClient
 * set timeouts and proxy, then pass the builder through trustStoredCert. When the
 * "self_signed_cert" value is not empty, trustStoredCert chains getCertFromString,
 * createCustomTrustManager and createSSLSocketFactory. requestPostJsonSync and requestGetSync
 * share newRequest for headers and return the Response open, so the caller closes it, e.g. with
 * close(Response).
 */
package com.bytedance.topgo.utils.http;

import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.AppComponents;
import unnamed.Logger;

/**
 * OkHttp clients and plain synchronous requests. Every client trusts the self-signed certificate
 * that activation stores ("self_signed_cert") when there is one, and the system CAs otherwise.
 */
public class HttpsClientUtil {
    private static final String TAG = "HttpsClientUtil";

    public static X509Certificate getCertFromString(String pem) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Parses PEM or DER text as one X.509 certificate; a parse failure becomes
            // IllegalArgumentException, and a null pem throws NullPointerException.
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad certificate", e);
        }
    }

    public static X509TrustManager createCustomTrustManager(X509Certificate cert) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty store, which setCertificateEntry needs. The store
            // holds this one certificate only, so the returned manager accepts only chains that
            // end at it and no system CA.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("self_signed", cert);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLSocketFactory createSSLSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers, so the client shows no certificate; a null random source lets the
            // platform pick its default.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the trust of the stored self-signed certificate, when activation stored one. */
    public static OkHttpClient.Builder trustStoredCert(OkHttpClient.Builder builder) {
        String cert = AppComponents.getInstance().getValue("self_signed_cert");
        if (!TextUtils.isEmpty(cert)) {
            try {
                X509TrustManager trustManager = createCustomTrustManager(getCertFromString(cert));
                // Both go into the builder together, as OkHttp needs the trust manager that
                // matches the socket factory.
                builder.sslSocketFactory(createSSLSocketFactory(trustManager), trustManager);
            } catch (RuntimeException e) {
                Logger.error(TAG, "self_signed_cert unusable", e);
            }
        }
        return builder;
    }

    public static OkHttpClient getHttpsClient(boolean useProxy, int timeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // useProxy true keeps OkHttp's default proxy choice from the system; false forces a direct
        // connection. One timeout value is used for connect, read and write.
        if (!useProxy) {
            builder.proxy(Proxy.NO_PROXY);
        }
        return trustStoredCert(builder).build();
    }

    public static OkHttpClient getVpnHttpClient(int connectTimeout, int readTimeout, int writeTimeout) {
        return getVpnHttpClient(connectTimeout, readTimeout, writeTimeout, null);
    }

    /**
     * Always direct, never through a proxy. With a factory, each call whose request carries a
     * NetEventModel tag gets its timings written into it.
     */
    public static OkHttpClient getVpnHttpClient(int connectTimeout, int readTimeout, int writeTimeout, PingEventListenerFactory factory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY);
        if (factory != null) {
            builder.eventListenerFactory(factory);
        }
        return trustStoredCert(builder).build();
    }

    private static Request.Builder newRequest(String url, Map<String, String> headers, boolean addCommonHeaders) {
        Request.Builder builder = new Request.Builder().url(url);
        if (addCommonHeaders) {
            // Common headers go first and caller headers after; header() replaces any value of the
            // same name, so a caller header overrides Accept-Language or User-Agent.
            builder.header("Accept-Language", HttpHeaderInterceptor.getLanguage());
            if (TopGoApplication.userAgent != null) {
                builder.header("User-Agent", TopGoApplication.userAgent);
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    public static Response requestPostJsonSync(OkHttpClient client, String url, JSONObject json, Map<String, String> headers, boolean addCommonHeaders) throws IOException {
        // A null json sends the body {}.
        RequestBody body = RequestBody.create(json == null ? "{}" : json.toString(), MediaType.get("application/json; charset=utf-8"));
        return client.newCall(newRequest(url, headers, addCommonHeaders).post(body).build()).execute();
    }

    public static Response requestGetSyncWithException(OkHttpClient client, String url, Map<String, String> headers, Map<String, String> params, boolean addCommonHeaders) throws IOException {
        return requestGetSync(client, url, headers, params, addCommonHeaders, null);
    }

    public static Response requestGetSync(OkHttpClient client, String url, Map<String, String> headers, Map<String, String> params, boolean addCommonHeaders, NetEventModel model) throws IOException {
        // HttpUrl.get throws IllegalArgumentException on a malformed url; params are added as
        // encoded query parameters after any already in the url.
        okhttp3.HttpUrl.Builder urlBuilder = okhttp3.HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = newRequest(urlBuilder.build().toString(), headers, addCommonHeaders);
        if (model != null) {
            // The tag is what PingEventListenerFactory reads; without a model, or on a client
            // built without that factory, no timings are recorded.
            builder.tag(NetEventModel.class, model);
        }
        return client.newCall(builder.build()).execute();
    }

    public static void close(Response response) {
        if (response != null) {
            try {
                // A failure while closing is logged, not thrown, so this can sit in a finally
                // block.
                response.close();
            } catch (Exception e) {
                Logger.error(TAG, "close response failed", e);
            }
        }
    }

    public static void close(OkHttpClient client) {
        if (client != null) {
            // Stops the dispatcher's threads and drops idle pooled connections; calls enqueued on
            // this client afterwards are rejected by the stopped executor.
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
        }
    }
}
