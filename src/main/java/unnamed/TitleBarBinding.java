/*
 * Keeps the title bar's back, title and right-icon views found once, so screens reach them as
 * fields; bind is the only way to build one because the constructor is private.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sanqihuyu.corplink.R;

/**
 * Binding of layout_title_bar, the title bar screens include (back, title, right icon).
 */
public final class TitleBarBinding implements ViewBinding {
    public final ConstraintLayout clTitleBar;
    public final TextView tvBack;
    public final TextView tvTitle;
    public final ImageView ivRight;

    private TitleBarBinding(ConstraintLayout clTitleBar, TextView tvBack, TextView tvTitle, ImageView ivRight) {
        this.clTitleBar = clTitleBar;
        this.tvBack = tvBack;
        this.tvTitle = tvTitle;
        this.ivRight = ivRight;
    }

    @Override
    public ConstraintLayout getRoot() {
        return clTitleBar;
    }

    /** view is the included title bar's root. */
    public static TitleBarBinding bind(View view) {
        // Casts view itself to ConstraintLayout, so passing a view of another type throws; an id
        // missing below it leaves that field null.
        return new TitleBarBinding((ConstraintLayout) view, view.findViewById(R.id.tv_back),
                view.findViewById(R.id.tv_title), view.findViewById(R.id.iv_right));
    }
}
