/*
 * Checks request signing on the event upload path. A rule stored as JSON under http_sign_config
 * decides whether UploadServiceFactory's upload gets a "Sign" header, and the test recomputes the
 * header's HMAC from what the server received. Each test starts a StandInServer and activates the
 * app against it. SignConfigStore's cached config is set to null both before and after each test,
 * so no test starts with the config object a previous test left. decode unpacks the header's
 * protobuf fields for the assertions.
 */
package com.bytedance.topgo.network

import android.util.Base64
import com.google.protobuf.CodedInputStream
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import unnamed.SignConfigStore
import unnamed.UploadServiceFactory
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class HttpSignTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
        SignConfigStore.INSTANCE.config = null
    }

    @After
    fun tearDown() {
        server.shutdown()
        SignConfigStore.INSTANCE.config = null
    }

    /**
     * Writes the raw JSON under the key http_sign_config in SignConfigStore's storage, not into
     * its cached config field.
     */
    private fun storeConfig(json: String) = SignConfigStore.INSTANCE.storage.encode("http_sign_config", json)

    private fun upload(events: String) = runBlocking {
        UploadServiceFactory().upload(events.toRequestBody("application/json; charset=utf-8".toMediaType()))
    }

    /** Decodes "v1;" + Base64(HttpSignHeader) into (signing_input_params, signing_result). */
    private fun decode(header: String): Pair<Int, ByteArray> {
        assertEquals("v1;", header.substring(0, 3))
        val input = CodedInputStream.newInstance(Base64.decode(header.substring(3), Base64.NO_WRAP))
        var params = 0
        var result = ByteArray(0)
        var version = 0L
        while (true) {
            // readTag returns 0 at the end of input, which ends the loop. The field number is the
            // tag shifted right by 3: field 3 as a varint has tag 24 (24 ushr 3 = 3), and field 4
            // as bytes has tag 34 (34 ushr 3 = 4).
            val tag = input.readTag()
            if (tag == 0) break
            when (tag ushr 3) {
                1 -> version = input.readUInt64()
                3 -> params = input.readUInt32()
                4 -> result = input.readByteArray()
                else -> input.skipField(tag)
            }
        }
        // Only version 1 is accepted; an absent field 1 leaves version at 0 and fails here.
        assertEquals(1L, version)
        return params to result
    }

    @Test
    fun signedRequestCarriesTheSignOfTheStoredRule() {
        // rule for the event path: method (bit 1) + path (bit 2) + body digest (bit 4) = 22
        storeConfig("""{"enable":true,"algorithms":["v1"],"rules":[{"enable_signing":true,"signing_input_params":22,"urls":["/api/v1/apm/events"]}]}""")
        val body = """{"events":[{"name":"a"}]}"""

        upload(body)

        val recorded = server.server.takeRequest(1, TimeUnit.SECONDS)!!
        val (params, signature) = decode(recorded.getHeader("Sign")!!)
        assertEquals(22, params)
        // The MAC is computed over the body as the server received it, not over the string passed
        // to upload.
        val sent = recorded.body.readByteArray()
        val input = "POST".toByteArray() + "/api/v1/apm/events".toByteArray() + MessageDigest.getInstance("SHA-256").digest(sent)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(StandInServer.SIGN_ROOT_KEY_V1.toByteArray(), "HmacSHA256"))
        assertArrayEquals(mac.doFinal(input), signature)
    }

    @Test
    fun disabledConfigLeavesRequestsUnsigned() {
        storeConfig("""{"enable":false,"algorithms":["v1"],"rules":[]}""")

        upload("""{"events":[{"name":"b"}]}""")

        assertNull(server.server.takeRequest(1, TimeUnit.SECONDS)!!.getHeader("Sign"))
    }
}
