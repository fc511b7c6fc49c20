/*
 * Extends the support Toolbar so that it builds its own child views from a bit-flag field: a
 * follow button, a loading indicator, and either a centered title view or a spinner. Colors and
 * themes follow the inverted flag. Settings come from XML attributes in the two- and
 * three-argument constructors, or from FLToolbar$Builder, which sets the fields directly and then
 * calls initViews. The title goes to the toolbar's own text view, and the Toolbar subtitle calls
 * are ignored. An optional one-pixel-high divider is drawn along the bottom in onDraw. The child
 * accessors throw when their flag did not create that child.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;
import flipboard.util.SharedAndroidUtil;

public class FLToolbar extends Toolbar {
    public FlipboardActivity activity;
    /**
     * Bit flags read by initViews: 0x1 title, 0x10 spinner (used only when the title bit is
     * clear), 0x100 follow button, 0x1000 loading indicator. For example, 0x1001 gives a title and
     * a loading indicator.
     */
    int flags = 0;
    public boolean inverted;
    public boolean homeEnabled;
    boolean logoEnabled;
    /**
     * Zero means initViews leaves the background alone.
     */
    int backgroundColor;
    boolean showMenu;
    final Paint dividerPaint = new Paint();
    int dividerColor;
    private FollowButton followButton;
    private Spinner spinner;
    private FLTextView titleView;
    private FLBusyView loadingIndicator;
    boolean dividerEnabled = false;
    /**
     * Held only until initViews hands it to titleView; after that, getTitle reads the view.
     */
    CharSequence title;
    /**
     * Field initializers run after the super constructor, so getContext is already available here.
     */
    private final int dividerInset = getDividerInset();

    /**
     * This constructor reads no attributes and never calls initViews, so no children, navigation
     * or divider colors are set up.
     */
    public FLToolbar(Context context) {
        super(context);
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        // super receives the theme-wrapped context, while the attributes are read through the
        // original context.
        super(createThemedContext(context, attrs, 0), attrs);
        applyAttributes(context, attrs);
    }

    public FLToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createThemedContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * inverted is read before the divider color so that the fallback from getDefaultDividerColor
     * matches it; with null attrs, initViews runs with the field defaults.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar);
            inverted = ta.getBoolean(0, false);
            showMenu = ta.getBoolean(6, false);
            homeEnabled = ta.getBoolean(1, false);
            logoEnabled = ta.getBoolean(2, false);
            flags = ta.getInt(7, 0);
            dividerEnabled = ta.getBoolean(3, false);
            title = ta.getText(5);
            dividerColor = ta.getColor(4, getDefaultDividerColor());
            dividerPaint.setColor(dividerColor);
            ta.recycle();
        }
        initViews(context);
    }

    int getDefaultDividerColor() {
        return getResources().getColor(inverted ? R.color.action_bar_background_inverted : R.color.action_bar_background);
    }

    /**
     * Replaces the children made by an earlier call with one child for every flag that is set. The
     * activity field is only filled when the context is a FlipboardActivity; the home click and the
     * menu added in inflateMenu depend on it.
     */
    final void initViews(Context context) {
        if (context instanceof FlipboardActivity) {
            activity = (FlipboardActivity) context;
        }
        removeView(followButton);
        removeView(loadingIndicator);
        removeView(titleView);
        removeView(spinner);
        followButton = null;
        loadingIndicator = null;
        titleView = null;
        spinner = null;
        updateNavigation();
        boolean showFollowButton = (flags & 0x100) == 0x100;
        boolean showTitle = (flags & 0x1) == 0x1;
        boolean showSpinner = (flags & 0x10) == 0x10;
        boolean showLoadingIndicator = (flags & 0x1000) == 0x1000;

        // The start content inset is reused as the top and bottom margin of every added child.
        int contentInset = getContentInsetStart();
        if (showFollowButton) {
            followButton = new FollowButton(getContext());
            followButton.setInverted(inverted);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
            lp.setMargins(0, contentInset, 0, contentInset);
            addView(followButton, lp);
        }
        if (showLoadingIndicator) {
            loadingIndicator = new FLBusyView(getContext());
            loadingIndicator.setVisibility(View.GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL);
            lp.setMargins(0, contentInset, 0, contentInset);
            addView(loadingIndicator, lp);
        }
        // The title takes precedence: flags 0x11 produce only the title view, never the spinner.
        if (showTitle) {
            titleView = new FLTextView(getContext());
            titleView.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_dark));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toolbar_title_text_size));
            titleView.setMaxLines(2);
            titleView.setTypeface(FlipboardManager.instance.mediumTypeface);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lp.setMargins(0, contentInset, 0, contentInset);
            addView(titleView, lp);
            setTitle(title);
        } else if (showSpinner) {
            spinner = new AppCompatSpinner(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lp.setMargins(0, contentInset, 0, contentInset);
            addView(spinner, lp);
        }
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        }
        if (followButton != null) {
            followButton.setInverted(inverted);
        }
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_dark));
        }
        // The paint color was already set by applyAttributes or the Builder; this repaints with
        // the current dividerColor.
        if (dividerEnabled) {
            updateDividerPaint();
        }
    }

    /**
     * Home shows a navigation icon that calls activity.navigateUp; otherwise the icon is cleared.
     * The logo is set or cleared independently.
     */
    private void updateNavigation() {
        if (homeEnabled) {
            setNavigationIcon(R.drawable.action_bar_home_back);
            setNavigationOnClickListener(newNavigationClickListener());
        } else {
            setNavigationIcon(null);
        }
        if (logoEnabled) {
            setLogo(R.drawable.toolbar_logo);
        } else {
            setLogo(null);
        }
    }

    /** Navigates up from the toolbar's activity. */
    public OnClickListener newNavigationClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.navigateUp();
            }
        };
    }

    public FollowButton getFollowButton() {
        // Like the other three accessors, this throws when the flag did not create the child,
        // instead of returning null.
        if (!(followButton != null)) {
            throw new RuntimeException("No FollowButton in this FLToolbar");
        }
        return followButton;
    }

    public Spinner getSpinner() {
        if (!(spinner != null)) {
            throw new RuntimeException("No Spinner in this FLToolbar");
        }
        return spinner;
    }

    public FLTextView getTitleView() {
        if (!(titleView != null)) {
            throw new RuntimeException("No FLTextView in this FLToolbar");
        }
        return titleView;
    }

    public FLBusyView getLoadingIndicator() {
        if (!(loadingIndicator != null)) {
            throw new RuntimeException("No FLBusyView in this FLToolbar");
        }
        return loadingIndicator;
    }

    @Override
    public CharSequence getTitle() {
        // Returns null when there is no title view; the Toolbar's own title is never consulted.
        return titleView != null ? titleView.getText() : null;
    }

    public void setHomeEnabled(boolean homeEnabled) {
        setHomeEnabledInternal(homeEnabled);
    }

    /**
     * Always turns the logo off, even when home is being disabled.
     */
    public final void setHomeEnabledInternal(boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
        logoEnabled = false;
        updateNavigation();
    }

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
        if (FlipboardManager.instance.useTrackedTasks) {
            if (showMenu) {
                Menu menu = getMenu();
                activity.getMenuInflater().inflate(R.menu.feedback_actions, menu);
                if (!FlipboardManager.instance.isInternalBuild) {
                    MenuItem menuItem = menu.findItem(R.id.action_bar_gc_thread_status);
                    menuItem.setEnabled(false);
                }
            }
        }
        tintMenuIcons();
    }

    /**
     * Tints only the items present now, white when inverted and black otherwise; items without an
     * icon are skipped, so items added later need another call.
     */
    public final void tintMenuIcons() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable menuIcon = menu.getItem(i).getIcon();
            if (menuIcon != null) {
                menuIcon.setColorFilter(ColorFilterUtil.getColorFilter(inverted ? Color.WHITE : Color.BLACK));
            }
        }
    }

    @Override
    public void setTitle(int resId) {
        String title = getResources().getString(resId);
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * This and the subtitle overrides below do nothing, so the base Toolbar's title styling and
     * subtitle stay unused.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // ignore
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public void setSubtitle(int resId) {
        // ignore
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // ignore
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        // ignore
    }

    @Override
    public void setSubtitleTextColor(int color) {
        // ignore
    }

    /**
     * Only triggers a redraw; the color is left as it is.
     */
    public void setDividerEnabled(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
        invalidate();
    }

    public void setDividerColorRes(int colorId) {
        setDividerColor(getResources().getColor(colorId));
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        updateDividerPaint();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    private void updateDividerPaint() {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dividerEnabled) {
            float y = getScrollY() + getHeight() - getPaddingBottom() - 1;
            canvas.drawRect(getScrollX() + dividerInset, y, getWidth() + getScrollX() - dividerInset, y + 1, dividerPaint);
        }
        super.onDraw(canvas);
    }

    private int getDividerInset() {
        return SharedAndroidUtil.getPixel(getContext());
    }

    /**
     * Reads attribute index 0, the same inverted flag as in applyAttributes, to choose between two
     * themes for the context passed to super.
     */
    private static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, defStyleAttr, 0);
        int resId = ta.getBoolean(0, false) ?
                R.style.Theme_FLToolbar_Inverted : R.style.Theme_FLToolbar;
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, resId);
        ta.recycle();
        return ctw;
    }
}
