package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The home page's grids sit inside its scroll view, so they do not scroll themselves.
 */
public final class HomeGridLayoutManager extends GridLayoutManager {
    public HomeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
