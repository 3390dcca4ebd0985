/*
 * Checks the app's network client against a StandInServer that activateWith sets as the activation
 * host. The tests check that the base URL and User-Agent come out right, that an error answer
 * keeps its code and message, and that the disaster check service reads the role and health the
 * server reports.
 */
package com.bytedance.topgo.network

import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import unnamed.AppUtils
import unnamed.IDisasterToleranceService
import unnamed.ApiClient
import unnamed.UploadServiceFactory
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * The JSON body with the media type the upload request is sent with.
     */
    private fun json(text: String) = text.toRequestBody("application/json; charset=utf-8".toMediaType())

    @Test
    fun clientReachesTheStandInThroughTheStoredActivationHost() = runBlocking {
        // The base URL is https followed by the server's host and port, so activateWith must have
        // stored it before any client call.
        assertEquals("https://" + server.hostPort(), AppUtils.getBaseUrl())

        val resp = UploadServiceFactory().upload(json("""{"events":[{"name":"vpn_connect"}]}"""))

        assertEquals(0, resp.code)
        // The server keeps each event as its JSON text, so the list holds the one event object
        // that was sent.
        assertEquals(listOf("""{"name":"vpn_connect"}"""), server.events)
        // takeRequest with a timeout returns null if no request arrived, and the !! then fails the
        // test.
        val recorded = server.server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/api/v1/apm/events", recorded.path)
        assertTrue(recorded.getHeader("User-Agent")!!.startsWith("com.sanqihuyu.corplink/"))
    }

    @Test
    fun errorEnvelopeReachesTheCallerAsActionError() = runBlocking {
        val resp = UploadServiceFactory().upload(json("""{"events":[]}"""))

        // the callers' form: a code other than 0 is handed on as ActionError
        val error = ActionError(resp.code, resp.message, resp.action)
        // The server refuses an empty events list with code 400 and the message "no events", and
        // records nothing.
        assertEquals(400, error.errorCode)
        assertEquals("no events", error.errorMessage)
        assertTrue(server.events.isEmpty())
    }

    @Test
    fun disasterCheckAnswersTheStandInState() = runBlocking {
        server.role = "follower"
        server.healthy = false
        // The service is built from the shared Retrofit instance, so it uses the same client as
        // the app.
        val service = ApiClient.instance.retrofit.create(IDisasterToleranceService::class.java)

        // checkDisaster takes a full URL, built here from the current base URL.
        val info = service.checkDisaster(AppUtils.getBaseUrl() + "/api/disaster/check").data

        assertEquals("follower", info.role)
        assertEquals(false, info.isHealthy)
    }
}
