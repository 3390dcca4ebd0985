/*
 * Holds the relying party id and name; the id is nullable so that shrink can clear it.
 */
package com.bytedance.topgo.passkey.bean

import com.google.gson.annotations.SerializedName

data class RelyingPartyEntity(
    @SerializedName(value = "id", alternate = ["ID"]) val appId: String?,
    @SerializedName(value = "name", alternate = ["Name"]) val name: String,
)
