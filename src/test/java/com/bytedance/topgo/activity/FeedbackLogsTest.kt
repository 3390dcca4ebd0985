package com.bytedance.topgo.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import unnamed.LogFileManager
import unnamed.Logger
import java.text.SimpleDateFormat
import java.util.Date

/** The app's log files, zipped for a feedback and for the server's log collection. */
@RunWith(RobolectricTestRunner::class)
class FeedbackLogsTest {
    private lateinit var server: StandInServer
    private val today = "app/app_" + SimpleDateFormat("yyyyMMdd").format(Date()) + ".log"

    @Before
    fun setUp() {
        // what a new process starts with: no log file open yet
        LogFileManager.writersByFile.clear()
        server = StandInServer.start()
        activateWith(server)
        signInAs(server)
        Logger.info("FeedbackLogsTest", "a line for the log file")
    }

    @After
    fun tearDown() {
        closeOpened()
        server.shutdown()
    }

    @Test
    fun feedbackFromAboutSendsItsTextWithTheZippedLogs() {
        val main = launchHome().first
        openDrawerItem(main, main.getString(R.string.home_drawer_menu_item_about, main.getString(R.string.app_name)))
        val about = open(AboutActivity::class.java, awaitStarted(main, AboutActivity::class.java))
        row(about.findViewById<RecyclerView>(R.id.rv_about), 0, about.getString(R.string.about_item_feedback))!!.performClick()
        val feedback = open(FeedbackActivity::class.java, awaitStarted(about, FeedbackActivity::class.java))

        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("The VPN drops at noon")
        feedback.findViewById<View>(R.id.btn_feedback_submit).performClick()

        assertTrue(waitFor(15) { feedback.isFinishing })
        val (content, file, entries) = server.settings.feedbacks.single()
        assertEquals("The VPN drops at noon", content)
        assertTrue(file, file.matches(Regex("lg_\\d+\\.zip")))
        assertTrue(entries, today in entries.split(","))
    }

    @Test
    fun theServersLogCollectionPushUploadsTheZippedLogs() {
        launchHome()
        assertTrue(waitFor(15) { server.push.isConnected() })
        server.push.send("client_log_collect", """{"task_id":"task-7","url":"https://${server.hostPort()}/api/v1/log/upload",""" +
                """"expired_at":${System.currentTimeMillis() / 1000 + 300}}""")

        assertTrue(waitFor(15) { server.logCollectResults.any { "task-7" in it } })
        assertTrue(server.logCollectResults.all { "task-7" in it && "\"code\":0" in it })
        assertTrue(server.uploadedLogs.isNotEmpty() && server.uploadedLogs.keys.all { it.matches(Regex("lg_\\d+\\.zip")) })
    }
}
