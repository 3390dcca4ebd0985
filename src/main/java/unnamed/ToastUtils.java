package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.topgo.TopGoApplication;

/** Short messages to the user. Callable from any thread: the toast is always shown on the main thread. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(int resId) {
        showToast(Toast.LENGTH_SHORT, TopGoApplication.instance.getString(resId));
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void showToast(int duration, String text) {
        Runnable show = () -> Toast.makeText(TopGoApplication.instance, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
