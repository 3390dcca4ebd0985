/*
 * Inflates or binds the loading button's content: a LinearLayout with a label, a loading indicator
 * and a loading text, each found by id. inflate inflates the view unattached, adds it to parent
 * only when asked, and then binds, so both entry points build the same binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingIndicatorView;
import com.sanqihuyu.corplink.R;

/**
 * Binding of layout_loading_button, the content of LoadingButton.
 */
public final class LoadingButtonBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView labelView;
    public final LoadingIndicatorView indicatorView;
    public final TextView loadingTextView;

    private LoadingButtonBinding(LinearLayout root, TextView labelView, LoadingIndicatorView indicatorView, TextView loadingTextView) {
        this.root = root;
        this.labelView = labelView;
        this.indicatorView = indicatorView;
        this.loadingTextView = loadingTextView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static LoadingButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout root itself, which bind casts to
        // LinearLayout; with true it would return parent instead.
        View view = inflater.inflate(R.layout.layout_loading_button, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or addView throws.
            parent.addView(view);
        }
        return bind(view);
    }

    public static LoadingButtonBinding bind(View view) {
        // A root that is not a LinearLayout throws ClassCastException, and a missing id leaves its
        // field null.
        return new LoadingButtonBinding((LinearLayout) view,
                view.findViewById(R.id.tv_label),
                view.findViewById(R.id.indicator),
                view.findViewById(R.id.tv_loading));
    }
}
