/*
 * Converts server-side registration beans into the FIDO SDK's credential-parameter, relying-party
 * and user entity types. Each helper checks its receiver for null and copies fields across. Only
 * the relying-party conversion reads state from outside, taking its id from the host of
 * ActivityUtils.getMainHostWithoutPort.
 */
package com.bytedance.topgo.passkey.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.fido_sdk.base.ByteArrayUtil;
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters;
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity;
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ActivityUtils;
import unnamed.Logger;

public final class BeginRegistrationResponseBeanKt {

    public static final PublicKeyCredentialParameters toPKCP(CredentialParameterResp credentialParameterResp) {
        Intrinsics.checkNotNullParameter(credentialParameterResp, "<this>");
        return new PublicKeyCredentialParameters(credentialParameterResp.getType(), credentialParameterResp.getAlg());
    }

    public static final PublicKeyCredentialRpEntity toRPE(RelyingPartyEntity relyingPartyEntity) {
        Intrinsics.checkNotNullParameter(relyingPartyEntity, "<this>");
        // The host stays empty when the main URL is empty or when parsing throws, so the relying
        // party id then becomes an empty string.
        String host = "";
        String mainUrl = ActivityUtils.getMainHostWithoutPort();
        try {
            String parsedHost = "";
            if (!TextUtils.isEmpty(mainUrl)) {
                parsedHost = Uri.parse(mainUrl).getHost();
            }
            Logger.i("TopGoHost", "host = " + parsedHost);
            host = parsedHost;
        } catch (Exception e) {
            Logger.e("TopGoHost", "getMainHostWithoutPort error", e);
        }
        Intrinsics.checkNotNullExpressionValue(host, "getMainHostWithoutPort(...)");
        // The display name joins the entity's name and app id; for example, name Portal and app id
        // 7 give Portal(7).
        return new PublicKeyCredentialRpEntity(host, relyingPartyEntity.getName() + "(" + relyingPartyEntity.getAppId() + ")");
    }

    public static final PublicKeyCredentialUserEntity toUE(UserEntity userEntity) {
        Intrinsics.checkNotNullParameter(userEntity, "<this>");
        // The user id travels as Base64 text and is decoded to raw bytes here, while the name and
        // display name pass through unchanged.
        return new PublicKeyCredentialUserEntity(ByteArrayUtil.INSTANCE.decodeBase64(userEntity.getB64Id()), userEntity.getName(), userEntity.getDisplayName());
    }
}
