package unnamed;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.sanqihuyu.corplink.R;

import java.util.regex.Matcher;

/**
 * The agreement links of the sign-in and activation texts (LinkClickableSpan): a click opens the
 * link in the app (Navigator).
 */
public final class AgreementLinks {
    private AgreementLinks() {
    }

    /** text with its last occurrence of name as a link to url; text as it is without either. */
    public static CharSequence link(Activity activity, String text, String name, String url) {
        int start = TextUtils.isEmpty(name) ? -1 : text.lastIndexOf(name);
        if (start < 0 || TextUtils.isEmpty(url)) {
            return text;
        }
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(span(activity, url, name), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /** text with each web address in it as a link to that address. */
    public static CharSequence webLinks(Activity activity, String text) {
        SpannableString spanned = new SpannableString(text);
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            spanned.setSpan(span(activity, m.group(), null), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    private static LinkClickableSpan span(Activity activity, String url, String title) {
        return new LinkClickableSpan(new LinkTextConfig(view -> Navigator.navigateTo(activity, url, title),
                ContextCompat.getColor(activity, R.color.blue_base)));
    }
}
