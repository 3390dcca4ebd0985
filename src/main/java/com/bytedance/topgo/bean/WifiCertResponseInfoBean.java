/*
 * Holds the server's answer to a Wi-Fi certificate request: the root certificate, the certificate
 * chain, a numeric certificate id and a PKCS#12 bundle, all filled by Gson from snake_case JSON
 * keys. Only pkcs12 lacks a setter, so Gson deserialization (which writes fields directly) is the
 * only path that sets it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class WifiCertResponseInfoBean implements Serializable {
    private static final long serialVersionUID = -8157683531773034690L;

    public static final Companion Companion = new Companion();

    @SerializedName("root_cert")
    private String root_cert;

    @SerializedName("cert_chain")
    private String cert_chain;

    /**
     * A primitive int, so a missing cert_id key reads as 0.
     */
    @SerializedName("cert_id")
    private int cert_id;

    /** The certificate with its private key, base64 PKCS#12 without a password. */
    @SerializedName("pkcs12")
    private String pkcs12;

    /**
     * There is no matching setter, so this value can only come from JSON deserialization.
     */
    public final String getPkcs12() {
        return this.pkcs12;
    }

    public final String getCert_chain() {
        return this.cert_chain;
    }

    public final int getCert_id() {
        return this.cert_id;
    }

    public final String getRoot_cert() {
        return this.root_cert;
    }

    public final void setCert_chain(String cert_chain) {
        this.cert_chain = cert_chain;
    }

    public final void setCert_id(int cert_id) {
        this.cert_id = cert_id;
    }

    public final void setRoot_cert(String root_cert) {
        this.root_cert = root_cert;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The output lists root_cert, cert_chain and cert_id only; pkcs12 is left out, so the key
        // bundle never appears in this string.
        builder.append("WifiCertResponseInfoBean{root_cert='").append(this.root_cert).append("', cert_chain='").append(this.cert_chain).append("', cert_id=");
        builder.append(this.cert_id).append('}');
        return builder.toString();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
