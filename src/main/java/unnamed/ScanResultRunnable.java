package unnamed;

import com.bytedance.topgo.activity.ScannerNativeActivity;

/** Routes scanned text on the UI thread (ZxingCallback.handleScanResult). */
public final class ScanResultRunnable implements Runnable {
    private final String text;
    private final ScannerNativeActivity activity;
    private final ScannerNativeActivity.ZxingCallback callback;

    public ScanResultRunnable(String text, ScannerNativeActivity activity, ScannerNativeActivity.ZxingCallback callback) {
        this.text = text;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        ScannerNativeActivity.ZxingCallback.handleScanResult(text, activity, callback);
    }
}
