/*
 * Clickable text span that passes taps to the first-run activity's sign-in handler; the host
 * context must be a FirstRunActivity, or the cast fails.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.activities.FirstRunActivity;

class ScrollingTagCloud$SignInSpan extends ClickableSpan {
    final ScrollingTagCloud cloud;
    final Context hostContext;

    ScrollingTagCloud$SignInSpan(ScrollingTagCloud cloud, Context hostContext) {
        super();
        this.cloud = cloud;
        this.hostContext = hostContext;
    }

    @Override
    public void onClick(View widget) {
        ((FirstRunActivity) this.hostContext).onSignInClicked(widget);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Without a call to super, the span gets no underline and no link colour, so it keeps the
        // surrounding text style.
        textPaint.setUnderlineText(false);
    }
}
