/*
 * Holds the attestation object and client data; the property names differ from their JSON keys.
 */
package com.bytedance.topgo.passkey.bean

import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("attestationObject") val attestationObjectB64: String, // base64
    @SerializedName("clientDataJSON") val clientData: String,
)
