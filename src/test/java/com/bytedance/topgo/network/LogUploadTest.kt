/*
 * Runs UploadLogCoroutine against a StandInServer with a Ref holding a zip path, a task id and the
 * upload URL, then compares the Gson form of its result; the server's uploadedLogs map, keyed by
 * file name, shows whether the file arrived.
 */
package com.bytedance.topgo.network

import com.bytedance.topgo.TopGoApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import unnamed.AppUtils
import unnamed.UploadLogCoroutine
import java.io.File
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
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

    @Test
    fun zippedLogsUploadToTheGivenUrl() = runBlocking {
        // 64 bytes valued 0 to 63, written into the app's files directory.
        val zip = File(RuntimeEnvironment.getApplication().filesDir, "lg_1.zip").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val ref = Ref.ObjectRef<String?>().apply { element = zip.absolutePath }

        val result = UploadLogCoroutine(ref, "task-1", AppUtils.getBaseUrl() + "/api/v1/log/upload")

        assertEquals("""{"code":0,"msg":"","taskId":"task-1"}""", TopGoApplication.getGson().toJson(result))
        assertTrue(server.uploadedLogs.containsKey("lg_1.zip"))
    }

    @Test
    fun missingFileIsReportedAsFailure() = runBlocking {
        // An empty Ref leaves the path null: the result must have code 1 and nothing may be
        // uploaded.
        val result = UploadLogCoroutine(Ref.ObjectRef(), "task-2", AppUtils.getBaseUrl() + "/api/v1/log/upload")

        assertTrue(TopGoApplication.getGson().toJson(result).startsWith("""{"code":1,"""))
        assertTrue(server.uploadedLogs.isEmpty())
    }
}
