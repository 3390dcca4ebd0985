package unnamed;

import android.view.View;

/** How LinkClickableSpan draws and answers a link: its colour, and what a click does. */
public final class LinkTextConfig {
    public final View.OnClickListener clickListener;
    public final int linkColor;

    public LinkTextConfig(View.OnClickListener clickListener, int linkColor) {
        this.clickListener = clickListener;
        this.linkColor = linkColor;
    }
}
