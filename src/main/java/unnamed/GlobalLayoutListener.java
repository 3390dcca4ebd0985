package unnamed;

import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

/**
 * Layout listeners by kind. Kind 1: once the scanner's preview (a ZxingEntry's surfaceView) has a
 * size, the scan frame is a centred square of 5/8 of its shorter side (ScanFrame.rectHolder).
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Object target;
    private final int kind;

    public GlobalLayoutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (kind == 1) {
            ZxingEntry zxing = (ZxingEntry) target;
            SurfaceView surfaceView = zxing.surfaceView;
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int side = Math.min(width, height) * 5 / 8;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            ScanFrame.rectHolder.set(new Rect(left, top, left + side, top + side));
            if (zxing.viewfinderView != null) {
                zxing.viewfinderView.invalidate();
            }
        }
    }
}
