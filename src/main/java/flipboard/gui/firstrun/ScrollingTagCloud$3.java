package flipboard.gui.firstrun;

import android.text.style.ClickableSpan;
import android.view.View;

class ScrollingTagCloud$3 implements View.OnClickListener {
    final ScrollingTagCloud cloud;
    final ClickableSpan span;

    ScrollingTagCloud$3(ScrollingTagCloud cloud, ClickableSpan span) {
        super();
        this.cloud = cloud;
        this.span = span;
    }

    @Override
    public void onClick(View view) {
        this.span.onClick(view);
    }
}
