/*
 * Checks the scanner's flash button against a camera opened by the scanner itself in Robolectric.
 * setUp clears the CameraManager singleton, grants the camera permission and silences the ringer.
 * openScanner then fires the preview surface callbacks, which open the camera, and sets the flash
 * modes it supports. With a torch, the button toggles between torch and off and swaps its icon;
 * without one, it shows a toast and leaves the mode and icon unchanged.
 */
package com.bytedance.topgo.activity

import android.Manifest
import android.hardware.Camera
import android.media.AudioManager
import android.view.SurfaceView
import android.widget.ImageButton
import com.sanqihuyu.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.CameraManager

/** The scanner's flash button (MultiActionClickListener's flash kind) on the camera the scanner opened. */
@RunWith(RobolectricTestRunner::class)
class ScannerFlashTest {
    @Before
    fun setUp() {
        // Cleared so each test's scanner opens its own camera instead of reusing one held from an
        // earlier test.
        CameraManager.instance = null
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A silent ringer: the scanner makes no beep player.
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
    }

    /** Opens the scanner and lets its preview surface appear, which opens the camera. */
    private fun openScanner(torchModes: Array<String>?): Pair<ScannerNativeActivity, Camera> {
        val activity = Robolectric.buildActivity(ScannerNativeActivity::class.java).setup().get()
        val surfaceView = activity.findViewById<SurfaceView>(R.id.scanner_view)
        // Robolectric does not create the surface itself, so the registered callbacks are called
        // by hand.
        shadowOf(surfaceView).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surfaceView.holder) }
        val camera = CameraManager.instance.camera
        val parameters = camera.parameters
        // Written back through camera.parameters so the button reads these modes; a null argument
        // means only off is supported.
        shadowOf(parameters).setSupportedFlashModes(*(torchModes ?: arrayOf(Camera.Parameters.FLASH_MODE_OFF)))
        camera.parameters = parameters
        return activity to camera
    }

    @Test
    fun flashButtonTurnsTheTorchOnAndOff() {
        val (activity, camera) = openScanner(arrayOf(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH))
        val button = activity.findViewById<ImageButton>(R.id.btn_flash)

        button.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        assertEquals(R.drawable.flash_on, shadowOf(button.drawable).createdFromResId)

        button.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        assertEquals(R.drawable.flash_off, shadowOf(button.drawable).createdFromResId)
    }

    @Test
    fun flashButtonWithoutTorchShowsTheToast() {
        val (activity, camera) = openScanner(null)
        val modeBefore = camera.parameters.flashMode

        val button = activity.findViewById<ImageButton>(R.id.btn_flash)
        button.performClick()
        // The toast text is compared as a literal string, not through a resource.
        assertEquals("暂时无法开启闪光灯", ShadowToast.getTextOfLatestToast())
        assertEquals(modeBefore, camera.parameters.flashMode)
        assertEquals(R.drawable.flash_off, shadowOf(button.drawable).createdFromResId)
    }
}
