/*
 * Runs a zxing decoder on its own looper thread. run() creates the handler and opens the latch,
 * and getHandler() blocks callers until that has happened. Each frame or bitmap message is turned
 * into a luminance source, binarized and decoded, and the outcome is posted back to the result
 * handler. The reader and its hints are used only on this thread, so decodes run one at a time in
 * message order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sanqihuyu.corplink.R;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes QR codes off the UI thread. Its handler takes decode (a camera preview frame: obj the
 * YUV bytes, arg1/arg2 its size), decode_bitmap (obj a Bitmap) and quit; each decode answers the
 * result handler with decode_succeeded (obj the zxing Result) or decode_failed.
 */
public final class DecodeThread extends Thread {
    private final Handler resultHandler;
    /**
     * Opened once by run() after the handler field is set, so callers of getHandler never read it
     * before then.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * The same hint table goes into every decode.
     */
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
    private Handler handler;

    public DecodeThread(Handler resultHandler) {
        super("DecodeThread");
        this.resultHandler = resultHandler;
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** Waits until the thread's looper runs. */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the field is returned as it stands, which may
            // still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handle);
        // Counted down only after the assignment, so a thread returning from await sees the new
        // handler.
        handlerReady.countDown();
        Looper.loop();
    }

    private boolean handle(Message message) {
        if (message.what == R.id.quit) {
            // Ends Looper.loop(), and with it run() and the thread.
            Looper.myLooper().quit();
        } else if (message.what == R.id.decode_bitmap) {
            Bitmap bitmap = (Bitmap) message.obj;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, so a 640x480 bitmap needs 307200 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            decode(new RGBLuminanceSource(width, height, pixels));
        } else if (message.what == R.id.decode) {
            int width = message.arg1;
            int height = message.arg2;
            // The crop is the whole frame (left 0, top 0, full width and height), not mirrored.
            decode(new PlanarYUVLuminanceSource((byte[]) message.obj, width, height, 0, 0, width, height, false));
        }
        return true;
    }

    private void decode(LuminanceSource source) {
        Result result = null;
        try {
            // A ReaderException, meaning no code was found, leaves result null, and the caller
            // gets decode_failed.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException ignored) {
        } finally {
            // Runs after success or failure, so the next frame starts with a clean reader state.
            reader.reset();
        }
        Message.obtain(resultHandler, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
    }
}
