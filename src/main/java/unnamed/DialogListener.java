/*
 * Forwards a dialog button click to a handler chosen by kind. Only kind 5 acts; any other kind
 * ignores the click.
 */
package unnamed;

import android.content.DialogInterface;

import com.bytedance.topgo.activity.ScannerNativeActivity;

/** Dialog button listeners by kind. Kind 5: the scanner's "open settings" (ScannerNativeActivity.openSettings). */
public final class DialogListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int kind;

    public DialogListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 5) {
            // For kind 5, target must be a ScannerNativeActivity, or this cast throws
            // ClassCastException.
            ScannerNativeActivity.openSettings((ScannerNativeActivity) target, dialog, which);
        }
    }
}
