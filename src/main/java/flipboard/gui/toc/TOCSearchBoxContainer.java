package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The box on a TOC page that opens the search screen when tapped.
 */
public class TOCSearchBoxContainer extends FrameLayout {
    public TOCSearchBoxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
