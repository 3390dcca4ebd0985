package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Activity and window helpers, date labels, and the server hosts derived from the addresses of
 * {@link AppUtils}.
 */
public final class ActivityUtils {
    public static int screenWidth;
    public static int screenHeight;

    private ActivityUtils() {
    }

    /**
     * Shows the screen again from the start: recreated in place, or else restarted from its own
     * intent without animation.
     */
    public static void refresh(Activity activity, boolean recreate) {
        if (recreate) {
            activity.recreate();
        } else {
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis(), "MM-dd");
    }

    private static String hostOf(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** The host of the server in use (main or backup domain). */
    public static String getApiHost() {
        return hostOf(AppUtils.getBaseUrl());
    }

    public static String getPrimaryDomain() {
        return hostOf(AppUtils.getMainBaseUrl());
    }

    public static String getSecondaryDomain() {
        return hostOf(AppUtils.getBackupBaseUrl());
    }

    /** The main domain as a URL without port, e.g. "https://corp.example.com"; "" before activation. */
    public static String getMainHostWithoutPort() {
        String url = AppUtils.getMainBaseUrl();
        if (url.isEmpty()) {
            return "";
        }
        return Uri.parse(url).getScheme() + "://" + hostOf(url);
    }

    /** The SPA port that activation stored. */
    public static int getPort() {
        return AppComponents.global().decodeInt("activate_spa_port", 0);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Style 0 gives light status bar icons; any other style dark icons on a light bar. */
    public static void setStatusBarStyle(Activity activity, int style) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (style == 0) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Keeps the window's content clear of the navigation bar. */
    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.WHITE);
    }

    public static void hideTitleBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    public static void initScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
