/*
 * Encodes a text into a QR bitmap with ZXing, builds an all-white bitmap of the same size, and
 * sends each in turn to DecodeThread as a decode_bitmap message. DecodeThread answers through a
 * Handler on a separate HandlerThread, which puts each message's what and obj into a blocking
 * queue that the test polls.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import com.sanqihuyu.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The scanner's album path: a picked bitmap goes to the decode thread as decode_bitmap. */
@RunWith(RobolectricTestRunner::class)
class QrDecodeTest {
    @Test
    fun decodeThreadReadsQrBitmapAndRejectsBlankOne() {
        val text = "otpauth://totp/corp:alice?secret=JBFHX9CSUMMI2IFV&issuer=corp"
        val size = 240
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Pixel index it maps to column it % size and row it / size, so with size 240 index 241 is
        // (1, 1).
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        val qr = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        val blank = Bitmap.createBitmap(IntArray(size * size) { Color.WHITE }, size, size, Bitmap.Config.ARGB_8888)

        val answers = LinkedBlockingQueue<Pair<Int, Any?>>()
        val results = HandlerThread("results").apply { start() }
        // Returning true marks each message as handled once it is queued.
        val decodeThread = DecodeThread(Handler(results.looper) { answers.add(it.what to it.obj); true })
        decodeThread.start()
        try {
            Message.obtain(decodeThread.handler, R.id.decode_bitmap, qr).sendToTarget()
            // Waits up to 10 s for the answer; with none, the !! fails the test.
            val (what, obj) = answers.poll(10, TimeUnit.SECONDS)!!
            assertEquals(R.id.decode_succeeded, what)
            assertEquals(text, (obj as Result).text)

            Message.obtain(decodeThread.handler, R.id.decode_bitmap, blank).sendToTarget()
            assertEquals(R.id.decode_failed, answers.poll(10, TimeUnit.SECONDS)!!.first)
        } finally {
            // The quit message goes to the decode thread whatever the assertions did; join then
            // waits up to 2000 ms for the thread to end.
            Message.obtain(decodeThread.handler, R.id.quit).sendToTarget()
            decodeThread.join(2000)
            results.quitSafely()
        }
    }
}
