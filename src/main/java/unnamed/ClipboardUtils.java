/*
 * Copies text to the system clipboard through the application instance's clipboard service, as a
 * clip with no label.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.topgo.TopGoApplication;

/** Puts plain text on the system clipboard. */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copy(CharSequence text) {
        ClipboardManager manager = (ClipboardManager) TopGoApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, the copy is dropped without notice.
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
