package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.google.zxing.Result;
import com.sanqihuyu.corplink.R;

/**
 * Decodes camera preview frames one at a time on its own decode thread. A frame without a code
 * asks for the next one; the first code found beeps, vibrates and goes to the entry's callback.
 */
public final class CaptureHandler extends Handler {
    private static final long VIBRATE_MILLIS = 200L;

    private final ZxingEntry entry;
    private final DecodeThread decodeThread;
    private boolean running = true;

    public CaptureHandler(ZxingEntry entry) {
        super(Looper.getMainLooper());
        this.entry = entry;
        this.decodeThread = new DecodeThread(this);
        decodeThread.start();
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.instance.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            running = false;
            if (entry.playBeep && entry.mediaPlayer != null) {
                entry.mediaPlayer.start();
            }
            if (entry.vibrate) {
                Vibrator vibrator = (Vibrator) entry.activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_MILLIS);
                }
            }
            entry.decodeCallback.onSuccess((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        }
    }

    /** Stops the preview and the decode thread, and drops answers already queued. */
    public void quitSynchronously() {
        running = false;
        CameraManager.instance.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
