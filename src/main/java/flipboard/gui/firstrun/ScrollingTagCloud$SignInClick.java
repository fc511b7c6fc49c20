/*
 * Click listener that forwards the click to a stored clickable span, so tapping the view acts like
 * tapping that span's text.
 */
package flipboard.gui.firstrun;

import android.text.style.ClickableSpan;
import android.view.View;

class ScrollingTagCloud$SignInClick implements View.OnClickListener {
    final ScrollingTagCloud cloud;
    final ClickableSpan span;

    ScrollingTagCloud$SignInClick(ScrollingTagCloud cloud, ClickableSpan span) {
        super();
        this.cloud = cloud;
        this.span = span;
    }

    @Override
    public void onClick(View view) {
        this.span.onClick(view);
    }
}
