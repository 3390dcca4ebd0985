/*
 * Holds the payload that finishes registration, built from a credential id, an attestation object
 * and client data.
 */
package com.bytedance.topgo.passkey.bean

data class FinishRegisterBean(
    val id: String,
    val rawId: String,
    val response: Response,
    val transports: List<String>,
    val type: String,
    val extensions: String? = null,
    val result: String? = null,
) {
    companion object {
        /**
         * Puts credId in both id and rawId, sets type to "public-key", uses listOf("internal")
         * when no transports are given, and leaves extensions and result null.
         */
        fun create(
            credId: String,
            attestationObject: String,
            collectedClientData: String,
            transports: List<String> = listOf("internal"),
        ): FinishRegisterBean {
            return FinishRegisterBean(
                id = credId,
                rawId = credId,
                response = Response(attestationObject, collectedClientData),
                transports = transports,
                type = "public-key",
            )
        }
    }
}
