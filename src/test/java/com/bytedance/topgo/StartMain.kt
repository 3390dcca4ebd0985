package com.bytedance.topgo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (README): `mvn -B -ntp test -Dtest=StartMain`. Starts the stand-in server,
 * stores it as the activation host with a signed-in user, launches the manifest's LAUNCHER
 * activity (the splash, which opens the main screen) through the launcher intent under
 * Robolectric, prints the texts on screen and saves target/screenshots/start.png.
 * Not part of the default test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartMain {
    @Test
    fun start() {
        val server = StandInServer.start()
        try {
            activateWith(server)
            signInAs(server)
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity = launch(intent)
            // the splash opens the screen it chose (here the main screen) and closes
            while (activity.isFinishing) {
                activity = launch(shadowOf(activity).nextStartedActivity ?: break)
            }
            repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }

            val root = activity.window.decorView
            println("Screen ${activity.javaClass.simpleName}:")
            texts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
            out.parentFile!!.mkdirs()
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        } finally {
            server.shutdown()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
