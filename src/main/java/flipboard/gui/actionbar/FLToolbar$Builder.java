/*
 * Builds an FLToolbar in code: inflates one of two toolbar layouts chosen by inverted, copies the
 * builder fields onto the toolbar and then calls initViews so the children and navigation follow
 * those values.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import flipboard.app.R;

public class FLToolbar$Builder {
    public int flags;
    public boolean homeEnabled = false;
    public boolean logoEnabled = false;
    public boolean inverted = false;
    private boolean showMenu = false;
    public int backgroundColor = 0;
    public boolean dividerEnabled = false;
    /**
     * null makes build use the toolbar's default divider color for its inverted state.
     */
    public Integer dividerColor = null;
    private CharSequence title = null;
    private final Context context;
    private final ViewGroup parent;

    public FLToolbar$Builder(ViewGroup parent) {
        context = parent.getContext();
        this.parent = parent;
    }

    public final FLToolbar build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = inverted ? R.layout.toolbar_inverted : R.layout.toolbar;
        FLToolbar toolbar = (FLToolbar) inflater.inflate(resId, parent, false);

        toolbar.flags = flags;
        toolbar.title = title;
        toolbar.homeEnabled = homeEnabled;
        toolbar.logoEnabled = logoEnabled;
        toolbar.inverted = inverted;
        toolbar.showMenu = showMenu;
        toolbar.backgroundColor = backgroundColor;
        toolbar.dividerEnabled = dividerEnabled;
        // The fallback uses the inverted value copied just above, so the default matches the
        // chosen variant.
        toolbar.dividerColor = dividerColor != null ? dividerColor : toolbar.getDefaultDividerColor();
        toolbar.dividerPaint.setColor(toolbar.dividerColor);
        toolbar.initViews(context);
        return toolbar;
    }
}
