package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.sanqihuyu.corplink.R;

/**
 * Decodes album images: starts its own decode thread and hands each answer to the callback
 * (decode_succeeded → onSuccess, decode_failed → onFailed).
 */
public final class ZxingHandler extends Handler {
    private final DecodeCallback callback;
    public final DecodeThread decodeThread;

    public ZxingHandler(DecodeCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.decodeThread = new DecodeThread(this);
        decodeThread.start();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            callback.onSuccess((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            callback.onFailed();
        }
    }
}
