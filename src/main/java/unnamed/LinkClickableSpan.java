/*
 * A clickable text span that forwards clicks to the listener in its config and draws the link in
 * the config's color.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkClickableSpan extends ClickableSpan {
    public final LinkTextConfig config;

    public LinkClickableSpan(LinkTextConfig linkTextConfig) {
        this.config = linkTextConfig;
    }

    @Override
    public final void onClick(View view) {
        this.config.clickListener.onClick(view);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.config.linkColor);
        // Turning off underline and fake bold replaces ClickableSpan's default underlined style,
        // so only the color marks the link.
        textPaint.setUnderlineText(false);
        textPaint.setFakeBoldText(false);
    }
}
