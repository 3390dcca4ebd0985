package unnamed;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sanqihuyu.corplink.R;

/**
 * Loads the home page's remote images (avatar, node icons) with Glide, tied to a fragment's
 * lifecycle; a missing URL shows the placeholder.
 */
public final class ImageLoadHelper {
    private final RequestManager requests;

    private ImageLoadHelper(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoadHelper with(Fragment fragment) {
        return new ImageLoadHelper(Glide.with(fragment));
    }

    public void loadAvatar(ImageView view, String url) {
        loadIcon(view, R.drawable.ic_head_default, url);
    }

    public void loadIcon(ImageView view, int placeholder, String url) {
        if (url == null || url.isEmpty()) {
            view.setImageResource(placeholder);
            return;
        }
        requests.load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
