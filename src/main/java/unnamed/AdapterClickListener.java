/*
 * Sends a click to the handler for its kind, casting target to the type that kind expects.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.activity.ScannerNativeActivity;

/** Click listeners by kind. Kind 4: the scanner's album button (ScannerNativeActivity.onAlbumClick). */
public final class AdapterClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;

    public AdapterClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // A kind other than 4 ignores the click. For kind 4, target must be a
        // ScannerNativeActivity, or the cast throws ClassCastException.
        if (kind == 4) {
            ScannerNativeActivity.onAlbumClick((ScannerNativeActivity) target, view);
        }
    }
}
