package flipboard.util;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in the app's texts: a tap opens it in the app's own web view.
 */
public class FlURLSpan extends URLSpan {

    public FlURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        AndroidUtil.openDetailActivity(widget.getContext(), getURL(), null);
    }
}
