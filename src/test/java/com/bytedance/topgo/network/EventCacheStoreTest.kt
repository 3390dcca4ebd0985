package com.bytedance.topgo.network

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import unnamed.EventCacheStore
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class EventCacheStoreTest {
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

    /** The cache file holds one JSON event a line, written as UTF-16 chars. */
    private fun writeEvents(file: File, vararg lines: String) =
        DataOutputStream(FileOutputStream(file)).use { it.writeChars(lines.joinToString("\n")) }

    @Test
    fun markedFileIsUploadedThenDeleted() = runBlocking {
        val file = File(EventCacheStore.getLogDir(), "1.up")
        writeEvents(file, """{"name":"vpn_connect"}""", """{"name":"vpn_disconnect"}""")

        EventCacheStore.uploadPendingFiles()

        assertEquals(listOf("""{"name":"vpn_connect"}""", """{"name":"vpn_disconnect"}"""), server.events)
        assertTrue(EventCacheStore.getLogDir().listFiles()!!.isEmpty())
    }

    @Test
    fun failedUploadKeepsTheFileForTheNextScan() = runBlocking {
        server.shutdown()
        val file = File(EventCacheStore.getLogDir(), "2.up")
        writeEvents(file, """{"name":"a"}""")

        EventCacheStore.uploadPendingFiles()

        assertTrue(file.exists())
    }
}
