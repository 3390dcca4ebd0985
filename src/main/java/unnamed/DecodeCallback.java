package unnamed;

import com.google.zxing.Result;

/** Receives what the scanner decoded, on the UI thread; entry is the capture host it serves. */
public abstract class DecodeCallback {
    public ZxingEntry entry;

    public void setEntry(ZxingEntry entry) {
        this.entry = entry;
    }

    public abstract void onSuccess(Result result);

    public abstract void onFailed();
}
