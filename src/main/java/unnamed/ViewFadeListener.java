package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

public final class ViewFadeListener extends AnimatorListenerAdapter {
    public final int finalState;
    public final TextView fadeInView;
    public final TextView hiddenView;
    public final int mode;
    public final FadeHost owner;

    /**
     * The argument order differs from the field order: the first TextView is hidden, the second
     * fades in.
     */
    public ViewFadeListener(FadeHost fadeHost, int i, TextView textView, int i2, TextView textView2) {
        this.owner = fadeHost;
        this.finalState = i;
        this.hiddenView = textView;
        this.mode = i2;
        this.fadeInView = textView2;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The owner records the final state and drops its animator reference before any view is
        // touched.
        this.owner.state = this.finalState;
        this.owner.animator = null;
        View view = this.hiddenView;
        if (view != null) {
            // 4 is View.INVISIBLE, which keeps the view's layout space. In mode 1 the owner's
            // label text is also cleared.
            view.setVisibility(4);
            if (this.mode == 1) {
                TextView textView = this.owner.labelView;
                if (textView != null) {
                    textView.setText((CharSequence) null);
                }
            }
        }
        View view2 = this.fadeInView;
        if (view2 != null) {
            // onAnimationEnd also runs after a cancel, so the view is reset to fully shown at its
            // layout position.
            view2.setTranslationY(0.0f);
            view2.setAlpha(1.0f);
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        View view = this.fadeInView;
        if (view != null) {
            // 0 is View.VISIBLE. The view is shown at the start so the fade is visible.
            view.setVisibility(0);
        }
    }
}
