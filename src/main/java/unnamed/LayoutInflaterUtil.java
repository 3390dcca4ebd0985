/*
 * Static helpers with no state. One inflates a layout with the parent's context, three append a
 * value and a closing character to a builder and return the whole text, one joins three strings,
 * and one logs prefix plus value under a tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small helpers for inflating item views, building toString texts and logging a value. */
public final class LayoutInflaterUtil {
    private LayoutInflaterUtil() {
    }

    /**
     * The context comes from parent, but the view is inflated into root, which may differ; with
     * attachToRoot true the result is root, not the new view.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static String appendAndClose(StringBuilder builder, String value, char end) {
        // The builder is changed in place, so a second call appends to the text again.
        return builder.append(value).append(end).toString();
    }

    public static String appendBooleanAndClose(StringBuilder builder, boolean value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String appendIntAndBuild(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static void logWithTag(CharSequence prefix, String value, String tag) {
        Logger.info(tag, prefix + value);
    }
}
