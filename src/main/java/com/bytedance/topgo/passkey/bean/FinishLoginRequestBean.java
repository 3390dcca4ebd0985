/*
 * Builds the body for finishing a passkey login from an authenticator's assertion result.
 * Companion.from encodes every binary field as Base64URL text. It wraps the encoded authenticator
 * data, client data, signature and optional user handle in the nested Response, then pairs them
 * with the credential id and the caller's webauthnSession string. Every field except the user
 * handle must be non-null.
 */
package com.bytedance.topgo.passkey.bean;

import com.bytedance.fido_sdk.base.ByteArrayUtil;
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class FinishLoginRequestBean {

    public static final Companion Companion =new Companion(null);
    private final String id;
    private final Response response;
    private final Map<String, String> extensions;
    private final String type;
    private final String rawId;
    private final String webauthnSession;
    /**
     * Every argument is checked for null, so no extensions is represented by an empty map rather
     * than by null.
     */
    public FinishLoginRequestBean(String id, Response response, Map<String, String> extensions, String type, String rawId, String webauthnSession) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(extensions, "extensions");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(rawId, "rawId");
        Intrinsics.checkNotNullParameter(webauthnSession, "webauthnSession");
        this.id = id;
        this.response = response;
        this.extensions = extensions;
        this.type = type;
        this.rawId = rawId;
        this.webauthnSession = webauthnSession;
    }

    public final Map<String, String> getExtensions() {
        return this.extensions;
    }

    public final String getId() {
        return this.id;
    }

    public final String getRawId() {
        return this.rawId;
    }

    public final Response getResponse() {
        return this.response;
    }

    public final String getType() {
        return this.type;
    }

    public final String getWebauthnSession() {
        return this.webauthnSession;
    }
    /**
     * Mask bits pick defaults: 4 gives an empty extensions map, 8 gives the type public-key and 16
     * gives a rawId equal to id. No bit replaces id or response, so both always come from the
     * caller.
     */
    public FinishLoginRequestBean(String id, Response response, Map extensions, String type, String rawId, String webauthnSession, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(id, response, (mask & 4) != 0 ? MapsKt.emptyMap() : extensions, (mask & 8) != 0 ? "public-key" : type, (mask & 16) != 0 ? id : rawId, webauthnSession);
    }

    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final FinishLoginRequestBean from(AuthenticatorAssertionResult result, String webauthnSession) {
             Intrinsics.checkNotNullParameter(result, "result");
             Intrinsics.checkNotNullParameter(webauthnSession, "webauthnSession");
             ByteArrayUtil util = ByteArrayUtil.INSTANCE;
             // The credential id is encoded once here and reused as rawId through the mask
             // default.
             String id = util.encodeBase64URL(result.getCredentialId());
             String authenticatorData = util.encodeBase64URL(result.getAuthenticatorData());
             // The client data arrives as a String and is turned into UTF-8 bytes before encoding,
             // so the server receives the Base64URL form of that exact JSON text.
             byte[] bytes = result.getClientDataJson().getBytes(Charsets.UTF_8);
             Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
             String clientDataJson = util.encodeBase64URL(bytes);
             String signature = util.encodeBase64URL(result.getSignature());
             // A missing user handle stays null rather than becoming an empty string, which
             // Response allows for this one field.
             byte[] userHandle = result.getUserHandle();
             // Mask 28 sets bits 4, 8 and 16, so the null extensions, type and rawId arguments are
             // replaced by an empty map, public-key and the encoded id.
             return new FinishLoginRequestBean(id, new FinishLoginRequestBean.Response(authenticatorData, clientDataJson, signature, userHandle != null ? util.encodeBase64URL(userHandle) : null), null, null, null, webauthnSession, 28, null);
        }
    }

    /**
     * Holds the encoded assertion parts: authenticatorData, clientDataJSON and signature are
     * required, while userHandle may be null.
     */
    public static final class Response {
       private final String authenticatorData;
       private final String clientDataJSON;
       private final String signature;
       private final String userHandle;

       public Response(String authenticatorData, String clientDataJSON, String signature, String userHandle) {
          Intrinsics.checkNotNullParameter(authenticatorData, "authenticatorData");
          Intrinsics.checkNotNullParameter(clientDataJSON, "clientDataJSON");
          Intrinsics.checkNotNullParameter(signature, "signature");
          this.authenticatorData = authenticatorData;
          this.clientDataJSON = clientDataJSON;
          this.signature = signature;
          this.userHandle = userHandle;
       }

        public final String getAuthenticatorData() {
           return this.authenticatorData;
        }

        public final String getClientDataJSON() {
           return this.clientDataJSON;
        }

        public final String getSignature() {
           return this.signature;
        }

        public final String getUserHandle() {
           return this.userHandle;
        }
    }
}
