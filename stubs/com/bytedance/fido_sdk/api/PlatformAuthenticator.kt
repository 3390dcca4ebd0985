// Stand-in for the vendor FIDO SDK (not published on any registry): the authenticator behind
// IAuthApi. Each credential is an EC P-256 key pair kept in the app's private preferences
// ("fido_sdk_credentials", one JSON entry per base64url credential id); attestation "none" with
// the public key as a COSE key; assertions are ES256 signatures over authenticator data and the
// SHA-256 of the client data.
package com.bytedance.fido_sdk.api

import android.content.Context
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.AuthenticatorAttestationResult
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec

internal class PlatformAuthenticator(private val context: Context) : IAuthApi {
    private val store = context.getSharedPreferences("fido_sdk_credentials", Context.MODE_PRIVATE)
    private val b64 = ByteArrayUtil.INSTANCE

    override suspend fun create(
        rp: PublicKeyCredentialRpEntity,
        user: PublicKeyCredentialUserEntity,
        challenge: ByteArray,
        parameters: List<PublicKeyCredentialParameters>,
        excludeCredentials: List<ByteArray>,
    ): AuthenticatorAttestationResult {
        if (parameters.none { it.type == "public-key" && it.alg == ES256 }) {
            throw IllegalStateException("NotSupportedError: only ES256 keys are made")
        }
        if (excludeCredentials.any { entry(it)?.optString("rp_id") == rp.id }) {
            throw IllegalStateException("InvalidStateError: this device already holds a passkey of this account")
        }
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        val pair = generator.generateKeyPair()
        val credentialId = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val entry = JSONObject()
            .put("rp_id", rp.id)
            .put("user_id", b64.encodeBase64URL(user.id))
            .put("user_name", user.name)
            .put("display_name", user.displayName)
            .put("created_at", System.currentTimeMillis())
            .put("sign_count", 0)
            .put("private_key", b64.encodeBase64URL(pair.private.encoded))
        store.edit().putString(b64.encodeBase64URL(credentialId), entry.toString()).apply()

        val point = (pair.public as ECPublicKey).w
        val coseKey = linkedMapOf<Any, Any>(1 to 2, 3 to ES256, -1 to 1, -2 to coordinate(point.affineX), -3 to coordinate(point.affineY))
        val authData = ByteArrayOutputStream().apply {
            write(sha256(rp.id.toByteArray()))
            write(FLAG_UP or FLAG_UV or FLAG_AT)
            write(ByteArray(4))
            write(ByteArray(16)) // AAGUID: none
            write(credentialId.size shr 8)
            write(credentialId.size and 0xff)
            write(credentialId)
            write(cbor(coseKey))
        }.toByteArray()
        val attestation = cbor(linkedMapOf<Any, Any>("fmt" to "none", "attStmt" to emptyMap<Any, Any>(), "authData" to authData))
        return AuthenticatorAttestationResult(credentialId, attestation, clientData("webauthn.create", challenge))
    }

    override suspend fun get(
        rpId: String,
        challenge: ByteArray,
        allowCredentials: List<ByteArray>,
        select: suspend (List<IAuthApi.CredentialSelectionItem>) -> IAuthApi.CredentialSelectionItem,
    ): AuthenticatorAssertionResult {
        val allowed = allowCredentials.map { b64.encodeBase64URL(it) }
        val candidates = store.all.keys.sorted()
            .filter { (allowed.isEmpty() || it in allowed) && entry(b64.decodeBase64(it))?.optString("rp_id") == rpId }
            .map { id -> entry(b64.decodeBase64(id))!!.let { IAuthApi.CredentialSelectionItem(b64.decodeBase64(id), it.getString("user_name"), it.getString("display_name"), it.getLong("created_at")) } }
            .sortedBy { it.createdAt }
        if (candidates.isEmpty()) {
            throw IllegalStateException("NotAllowedError: no passkey for this site on this device")
        }
        val chosen = if (candidates.size == 1) candidates[0] else select(candidates)
        val id = b64.encodeBase64URL(chosen.credentialId)
        val entry = entry(chosen.credentialId) ?: throw IllegalStateException("NotAllowedError: the passkey is gone")
        val count = entry.getLong("sign_count") + 1
        store.edit().putString(id, entry.put("sign_count", count).toString()).apply()

        val authData = ByteBuffer.allocate(37).put(sha256(rpId.toByteArray())).put((FLAG_UP or FLAG_UV).toByte()).putInt(count.toInt()).array()
        val clientData = clientData("webauthn.get", challenge)
        val key = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(b64.decodeBase64(entry.getString("private_key"))))
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(key)
            update(authData)
            update(sha256(clientData.toByteArray()))
            sign()
        }
        return AuthenticatorAssertionResult(chosen.credentialId, authData, clientData, signature, b64.decodeBase64(entry.getString("user_id")))
    }

    private fun entry(credentialId: ByteArray): JSONObject? = store.getString(b64.encodeBase64URL(credentialId), null)?.let { JSONObject(it) }

    /**
     * The origin here hashes the package name. In the android:apk-key-hash origin that Android's
     * FIDO2 API writes, the hash is the SHA-256 of the app's signing certificate, so the two
     * origins differ for the same app.
     */
    private fun clientData(type: String, challenge: ByteArray): String =
        "{\"type\":\"" + type + "\",\"challenge\":\"" + b64.encodeBase64URL(challenge) +
            "\",\"origin\":\"android:apk-key-hash:" + b64.encodeBase64URL(sha256(context.packageName.toByteArray())) + "\"}"

    /** A P-256 coordinate as 32 unsigned big-endian bytes. */
    private fun coordinate(value: BigInteger): ByteArray {
        val bytes = value.toByteArray()
        return ByteArray(32).also { System.arraycopy(bytes, maxOf(0, bytes.size - 32), it, maxOf(0, 32 - bytes.size), minOf(32, bytes.size)) }
    }

    private fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    /** CBOR (RFC 8949) of ints, text, bytes and maps: what attestation objects and COSE keys use. */
    private fun cbor(value: Any): ByteArray = ByteArrayOutputStream().also { writeCbor(it, value) }.toByteArray()

    private fun writeCbor(out: ByteArrayOutputStream, value: Any) {
        when (value) {
            is Int -> if (value >= 0) head(out, 0, value.toLong()) else head(out, 1, -1L - value)
            is String -> value.toByteArray().let { head(out, 3, it.size.toLong()); out.write(it) }
            is ByteArray -> { head(out, 2, value.size.toLong()); out.write(value) }
            is Map<*, *> -> {
                head(out, 5, value.size.toLong())
                value.forEach { (k, v) -> writeCbor(out, k!!); writeCbor(out, v!!) }
            }
            else -> throw IllegalArgumentException("no CBOR form for $value")
        }
    }

    private fun head(out: ByteArrayOutputStream, major: Int, length: Long) {
        val type = major shl 5
        when {
            length < 24 -> out.write(type or length.toInt())
            length < 0x100 -> { out.write(type or 24); out.write(length.toInt()) }
            length < 0x10000 -> { out.write(type or 25); out.write((length shr 8).toInt()); out.write(length.toInt() and 0xff) }
            else -> { out.write(type or 26); out.write(ByteBuffer.allocate(4).putInt(length.toInt()).array()) }
        }
    }

    private companion object {
        const val ES256 = -7
        const val FLAG_UP = 0x01
        const val FLAG_UV = 0x04
        const val FLAG_AT = 0x40
    }
}
