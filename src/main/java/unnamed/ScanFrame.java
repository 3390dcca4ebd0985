package unnamed;

import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicReference;

/** The scan frame on screen, set once the preview is laid out; null before. */
public final class ScanFrame {
    public static final AtomicReference<Rect> rectHolder = new AtomicReference<>();

    private ScanFrame() {
    }
}
