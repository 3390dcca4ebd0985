package unnamed;

import android.widget.LinearLayout;

/** Binding of the empty-result block of the app search. */
public final class SearchEmptyBinding {
    public final LinearLayout root;

    public SearchEmptyBinding(LinearLayout root) {
        this.root = root;
    }
}
