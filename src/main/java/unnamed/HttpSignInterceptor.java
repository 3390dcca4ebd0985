/*
 * Adds an HMAC-SHA256 signature header to outgoing OkHttp requests. For each request it decides
 * whether to sign, picks a signing rule from a cached tenant config or from a lazily built default
 * rule, concatenates the request parts that the rule's bit flags select, and signs those bytes
 * with a lazily loaded secret. The signature is wrapped in a protobuf message, Base64-encoded and
 * sent as the header "Sign: v1;<data>". The three Lazy fields are computed on first use and then
 * shared by all requests through this interceptor.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import android.util.Base64;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.bean.protobuf.HttpSignHeaderBean;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public final class HttpSignInterceptor implements Interceptor {
    /**
     * Holds a SignConfigStore whose config field caches the parsed signing config across requests.
     */
    public final Lazy configLazy = LazyKt.lazy(new ParamSupplier(3));
    /**
     * Default rule, used when there is no config or no per-path rule applies; built on first
     * access.
     */
    public final Lazy rulerLazy = LazyKt.lazy(new LazyInitializer(this, 0));
    /**
     * HMAC key bytes, loaded once on first signed request.
     */
    public final Lazy secretLazy = LazyKt.lazy(new LazyInitializer(this, 1));

    // Tells whether the given bit of the signing-input flags is set.
    public static boolean isBitSet(int flags, int bit) {
        // Example: isBitSet(6, 1) tests 6 & 2 = 2, true; isBitSet(6, 3) tests 6 & 8 = 0, false.
        // Java masks the shift to 0..31.
        return (flags & 1 << bit) != 0;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            Request request = chain.request();
            boolean isPut = Intrinsics.areEqual(request.method(), "PUT");
            boolean isMultipart = request.body() instanceof MultipartBody;
            // PUT and multipart requests are sent without a signature
            if (!isPut && !isMultipart) {
                SignConfigStore store = (SignConfigStore) this.configLazy.getValue();
                TenantConfigBean.SigningConfig config = store.config;
                // The config is parsed from the stored JSON under "http_sign_config" only while
                // the cache is empty; an empty string or a parse failure leaves config null and
                // the cache unset, so the next request reads storage again.
                if (config == null) {
                    String json = store.storage.getString("http_sign_config", "");
                    if (json != null && json.length() != 0) {
                        try {
                            config = (TenantConfigBean.SigningConfig) TopGoApplication.getGson().fromJson(json, TenantConfigBean.SigningConfig.class);
                            // prepare runs before caching, so if it throws the config is not
                            // cached and the catch path sets config to null.
                            SignConfigStore.prepare(config);
                            store.config = config;
                        } catch (Throwable e) {
                            Logger.e("http_sign_config", "getHttpSignConfig error", e);
                            config = null;
                        }
                    } else {
                        config = null;
                    }
                }
                Lazy defaultRuler = this.rulerLazy;
                TenantConfigBean.SigningConfigRuler ruler;
                // Decision order: disabled config sends unsigned; a matching per-path rule wins;
                // otherwise only the API host is signed, with the default rule.
                if (config != null) {
                    if (!config.getEnable()) {
                        return chain.proceed(request);
                    }
                    String path = request.url().encodedPath();
                    ArrayList<String> algorithms = config.getAlgorithms();
                    // A per-path rule needs both "v1" in the algorithms list and an exact match on
                    // the percent-encoded path, such as "/a%20b" rather than "/a b".
                    if (algorithms != null && algorithms.contains("v1") && config.getRulesMap().containsKey(path)) {
                        ruler = (TenantConfigBean.SigningConfigRuler) config.getRulesMap().get(path);
                    } else {
                        // Without a per-path rule, requests to any host other than the API host go
                        // out unsigned.
                        if (!Intrinsics.areEqual(ActivityUtils.getApiHost(), request.url().host())) {
                            return chain.proceed(request);
                        }
                        ruler = (TenantConfigBean.SigningConfigRuler) defaultRuler.getValue();
                    }
                } else {
                    // No usable config: the default rule applies regardless of host.
                    ruler = (TenantConfigBean.SigningConfigRuler) defaultRuler.getValue();
                }
                Logger.i("HttpSignInterceptor", "doSignIfNeed signRule = " + ruler);
                // A null rule, from config or default, sends the request unsigned.
                if (ruler != null) {
                    byte[] secret = (byte[]) secretLazy.getValue();
                    // Parts are appended in a fixed order, method, path, query, body digest,
                    // cookie, csrf-token, knock-token, jwt-token, with no separators; bits 0 and 6
                    // are not read. Example: params 6 selects bits 1 and 2, giving "GET" followed
                    // by "/v1/items".
                    int signingInputParams = ruler.getSigningInputParams();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    boolean signMethod = isBitSet(signingInputParams, 1);
                    Logger.d("HttpSignInterceptor");
                    if (signMethod) {
                        request.method();
                        Logger.d("HttpSignInterceptor");
                        String method = request.method();
                        byte[] bytes = method.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                    }
                    boolean signPath = isBitSet(signingInputParams, 2);
                    Logger.d("HttpSignInterceptor");
                    if (signPath) {
                        request.url().encodedPath();
                        Logger.d("HttpSignInterceptor");
                        String path = request.url().encodedPath();
                        byte[] bytes = path.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                    }
                    boolean signQuery = isBitSet(signingInputParams, 3);
                    Logger.d("HttpSignInterceptor");
                    if (signQuery) {
                        // encodedQuery excludes the "?" and is null when the URL has no query, in
                        // which case nothing is added.
                        String query = request.url().encodedQuery();
                        Logger.d("HttpSignInterceptor");
                        if (query != null) {
                            byte[] bytes = query.getBytes(Charsets.UTF_8);
                            stream.write(bytes);
                        }
                    }
                    boolean signBody = isBitSet(signingInputParams, 4);
                    Logger.d("HttpSignInterceptor");
                    if (signBody) {
                        RequestBody body = request.body();
                        Objects.toString(body);
                        if (body != null) {
                            body.contentLength();
                        }
                        Logger.d("HttpSignInterceptor");
                        if (body != null) {
                            try {
                                Buffer buffer = new Buffer();
                                // The body is serialised into an in-memory buffer to get its
                                // bytes.
                                body.writeTo(buffer);
                                byte[] bodyBytes = buffer.readByteArray();
                                body.contentLength();
                                Logger.d("HttpSignInterceptor");
                                BytesFormatter.format(bodyBytes);
                                Logger.d("HttpSignInterceptor");
                                // An empty body only logs and adds nothing to the signing input.
                                if (bodyBytes.length == 0) {
                                    Logger.e("HttpSignInterceptor",
                                            "generateSignBody: binaryData is empty but contentLength=" + body.contentLength(), null);
                                } else {
                                    request.url().encodedPath();
                                    Base64.encodeToString(bodyBytes, 2);
                                    Logger.d("HttpSignInterceptor");
                                    // The body enters the signature as its SHA-256 digest
                                    byte[] bodyDigest;
                                    try {
                                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                        digest.update(bodyBytes);
                                        // SHA-256 yields 32 bytes regardless of body size, so
                                        // large bodies add a fixed length to the input.
                                        bodyDigest = digest.digest();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        bodyDigest = null;
                                    }
                                    stream.write(bodyDigest);
                                }
                            } catch (Exception e) {
                                // Read failures are logged and signing continues without the body
                                // part.
                                Logger.e("HttpSignInterceptor", "generateSignBody: read body failed", e);
                            }
                        }
                    }
                    boolean signCookie = isBitSet(signingInputParams, 5);
                    Logger.d("HttpSignInterceptor");
                    if (signCookie) {
                        String cookie = request.header("Cookie");
                        Logger.d("HttpSignInterceptor");
                        // A missing header adds nothing; the same holds for the three token
                        // headers below.
                        if (cookie != null) {
                            Logger.d("HttpSignInterceptor");
                            byte[] bytes = cookie.getBytes(Charsets.UTF_8);
                            stream.write(bytes);
                        }
                    }
                    boolean signCsrfToken = isBitSet(signingInputParams, 7);
                    Logger.d("HttpSignInterceptor");
                    if (signCsrfToken) {
                        String csrfToken = request.header("csrf-token");
                        Logger.d("HttpSignInterceptor");
                        if (csrfToken != null) {
                            byte[] bytes = csrfToken.getBytes(Charsets.UTF_8);
                            stream.write(bytes);
                        }
                    }
                    boolean signKnockToken = isBitSet(signingInputParams, 8);
                    Logger.d("HttpSignInterceptor");
                    if (signKnockToken) {
                        String knockToken = request.header("knock-token");
                        Logger.d("HttpSignInterceptor");
                        if (knockToken != null) {
                            byte[] bytes = knockToken.getBytes(Charsets.UTF_8);
                            stream.write(bytes);
                        }
                    }
                    boolean signJwtToken = isBitSet(signingInputParams, 9);
                    Logger.d("HttpSignInterceptor");
                    if (signJwtToken) {
                        String jwtToken = request.header("jwt-token");
                        Logger.d("HttpSignInterceptor");
                        if (jwtToken != null) {
                            // Only the jwt-token is trimmed before signing, so " abc " is signed
                            // as "abc".
                            byte[] bytes = StringsKt.trim((CharSequence) jwtToken).toString().getBytes(Charsets.UTF_8);
                            stream.write(bytes);
                        }
                    }
                    byte[] signingInput = stream.toByteArray();
                    Mac mac = Mac.getInstance("HMACSHA256");
                    mac.init(new SecretKeySpec(secret, ""));
                    Base64.encodeToString(signingInput, 2);
                    Logger.d("HttpSignInterceptor");
                    // HMAC-SHA256 always yields a 32-byte result.
                    byte[] signature = mac.doFinal(signingInput);
                    // The header carries root key version 1 and the rule's flag value, so the
                    // receiver can rebuild the same input; Base64 flag 2 is NO_WRAP, keeping the
                    // header value on one line.
                    String header = Base64.encodeToString(((HttpSignHeaderBean.HttpSignHeader) HttpSignHeaderBean.HttpSignHeader.newBuilder()
                            .setRootKeyVersion(1L).setSigningKeySalt(ByteString.copyFrom(new byte[0]))
                            .setSigningInputParams(ruler.getSigningInputParams())
                            .setSigningResult(ByteString.copyFrom(signature)).build()).toByteArray(), 2);
                    Request.Builder builder = request.newBuilder();
                    builder.addHeader("Sign", "v1;" + header);
                    Logger.d("HttpSignInterceptor");
                    // The builder works on a copy, so the original request object is not modified.
                    request = builder.build();
                }
            }
            // Reached for both signed and unsigned requests.
            return chain.proceed(request);
        } catch (Throwable thrown) {
            // Rethrows unchanged, so an IOException from proceed reaches the caller as itself
            // rather than wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is.
        throw (T) thrown;
    }
}
