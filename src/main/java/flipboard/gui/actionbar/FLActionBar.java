/*
 * Lays out an app bar as a custom ViewGroup with four parts: side views (home button, section
 * button, start-gravity children), menu item buttons packed in from the opposite edge, an optional
 * centered child, and a bottom strip, all mirrored for right-to-left locales. setMenu adds a child
 * view for each menu item not marked never-show. Each onMeasure pass sorts the menu into
 * always-shown, collapsible and overflow items, keeps collapsible buttons while they fit, and
 * routes the rest to a popover opened from the '...' button. onMeasure fills leftViews and
 * startViews, and onLayout reads them, so layout depends on the latest measure pass. Clicks on
 * item buttons and on the home button go to the host activity's onOptionsItemSelected.
 */
package flipboard.gui.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$OnBackPressedListener;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * While the overflow popover opened from its button is showing, the bar is registered as the
 * activity's back-press listener so that back closes the popover.
 */
public class FLActionBar extends ViewGroup implements FlipboardActivity$OnBackPressedListener {
    /**
     * Receives item and home clicks. The constructor sets it only when the context is an Activity;
     * otherwise it stays null until setHost is called.
     */
    FlipboardActivity activity;
    protected View bottomBar;
    protected View homeButton;

    /**
     * True only while the home button's click handler is dispatching, so code reached from
     * onOptionsItemSelected can tell a bar home click from other home events. A finally block
     * resets it even if the dispatch throws.
     */
    public boolean handlingHomeClick;

    private FLCameleonImageView overflowButton;
    protected FLActionBarMenu menu;

    /**
     * leftViews are placed left to right from the left padding, and startViews right to left from
     * the right edge. In left-to-right locales leftViews hold the home button and side views and
     * startViews hold the menu buttons; in right-to-left locales the roles swap. The menu-button
     * list is cleared and rebuilt on every measure pass while the other list persists, so
     * additions to it are guarded against duplicates.
     */
    final List<View> startViews, leftViews;
    /**
     * Rebuilt in onMeasure from items marked never-show plus collapsible items that did not fit.
     * The popover is built from this list.
     */
    List<FLActionBarMenuItem> overflowItems;
    /**
     * Enabled always-shown items and enabled collapsible (if-room) items, both rebuilt on each
     * measure pass.
     */
    private final ArrayList<FLActionBarMenuItem> actionItems;
    private final ArrayList<FLActionBarMenuItem> collapsibleItems;
    /**
     * The child whose gravity is exactly CENTER, as found by the last measure pass; if several
     * match, the last one wins.
     */
    View centerView;
    /**
     * Non-null only while the overflow popover is open, which also guards against opening a second
     * one.
     */
    FLActionBarPopover popover;
    private boolean centerViewHidden;
    /**
     * Read only when a style is chosen (updateBackground, addDefaultHomeButton, addHomeButton,
     * resetOverflowButtonStyle); setting it restyles nothing by itself.
     */
    private boolean inverted;
    /**
     * Limits addSectionButton to at most one button per bar.
     */
    private boolean sectionButtonAdded;
    private FLActionBar$HomeButtonStyle homeButtonStyle;
    FLDialogFragment dialogFragment;

    public void setInverted(boolean b) {
        inverted = b;
    }

    public FLActionBar(Context context) {
        this(context, null);
    }

    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast assumes any Activity context is a FlipboardActivity; any other context leaves
        // activity null.
        if (context instanceof Activity) {
            activity = (FlipboardActivity) getContext();
        }
        overflowItems = new ArrayList<>();
        // The overflow button is created up front when the user preference forces it, or when
        // hasMenuKey is true, meaning the device lacks a permanent menu key. setMenu can still add
        // one later for other bars.
        boolean alwaysShowOverflow = FlipboardManager.instance.preferences.getBoolean("always_show_overflow", false);
        boolean hasMenuKey = !ViewConfiguration.get(context).hasPermanentMenuKey();
        if (alwaysShowOverflow || hasMenuKey) {
            addOverflowButton(context);
        }
        actionItems = new ArrayList<>();
        collapsibleItems = new ArrayList<>();
        startViews = new ArrayList<>();
        leftViews = new ArrayList<>();
    }

    @SuppressLint("NewApi")
    private void addOverflowButton(Context context) {
        // Inflating with this bar as the parent but not attaching gives the button FrameLayout
        // params before addView.
        overflowButton = (FLCameleonImageView)LayoutInflater.from(context).inflate(R.layout.action_bar_overflow_button, this, false);
        if (AndroidUtil.isRtlLocale()) {
            // Mirrors the icon horizontally in right-to-left locales, using a scale read from
            // resources.
            overflowButton.setScaleX(getResources().getInteger(R.integer.rtl_mirror_scale));
        }
        overflowButton.setImageResource(R.drawable.action_bar_overflow_icon);
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens only when there is something to show and no popover is already up, so
                // repeated taps do not stack popovers.
                if (getOverflowItems().size() > 0 && popover == null) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The popover is anchored on the tapped button, and the bar registers
                            // for back presses so back closes it.
                            popover = new FLActionBarPopover(activity, FLActionBar.this, view, getOverflowItems());
                            popover.show();
                            activity.registerOnBackPressedListener(FLActionBar.this);
                        }
                    });
                }
            }
        });
        setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.NORMAL);
        addView(overflowButton);
    }

    public void setCenterViewHidden(boolean b) {
        centerViewHidden = b;
    }

    //
    // popover menu
    //

    public final void showOverflowMenu() {
        // Acts as a toggle. It opens an unanchored popover when there are overflow items and none
        // is open; otherwise it closes any open one. The overflow list is whatever the last
        // measure pass left.
        if (getOverflowItems().size() > 0 && popover == null) {
            popover = new FLActionBarPopover(activity, this, null, getOverflowItems());
            popover.show();
        } else {
            activity.unregisterOnBackPressedListener(this);
            dismissOverflowMenu();
        }
    }

    public final void setHost(FlipboardActivity activity, FLDialogFragment dialogFragment) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final boolean onBackPressed() {
        // Always returns true, consuming the back press whether or not a popover was open.
        if (popover != null) {
            popover.dismiss();
            popover = null;
        }
        return true;
    }

    public final boolean dismissOverflowMenu() {
        // Returns true only when a popover was actually open and has been closed.
        boolean ret = false;
        if (popover != null) {
            activity.unregisterOnBackPressedListener(this);
            popover.dismiss();
            popover = null;
            ret = true;
        }
        return ret;
    }

    //
    // overflow button
    //

    public final void removeOverflowButton() {
        // Once the button is removed, measure and layout treat the bar as having no overflow
        // button: overflowed items are only hidden, and the right edge gets a small inset.
        if (overflowButton != null) {
            removeView(overflowButton);
            overflowButton = null;
        }
    }

    public List<FLActionBarMenuItem> getOverflowItems() {
        return overflowItems;
    }

    //
    // bottom bar
    //

    public final void updateBackground(){
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        // The strip layout is inflated into the bar only on the first call; later calls just
        // recolor it according to the inverted flag.
        if (bottomBar == null) {
            View.inflate(getContext(), R.layout.action_bar, this);
            bottomBar = findViewById(R.id.bottom_bar);
        }
        int color;
        if (inverted) {
            color = getResources().getColor(R.color.action_bar_background_inverted);
        } else {
            color = getResources().getColor(R.color.action_bar_background);
        }
        bottomBar.setBackgroundColor(color);
    }

    //
    // home button
    //

    public final View addDefaultHomeButton() {
        // Adds a back arrow in the style that matches the inverted flag, not marked important.
        return setHomeButton(true, inverted ? FLActionBar$HomeButtonStyle.INVERTED : FLActionBar$HomeButtonStyle.REGULAR, false);
    }

    public final View addHomeButton(boolean addHomeBackArrow, boolean important) {
        return setHomeButton(addHomeBackArrow, inverted ? FLActionBar$HomeButtonStyle.INVERTED : FLActionBar$HomeButtonStyle.REGULAR, important);
    }

    @SuppressLint("NewApi")
    public final View addHomeButtonStyled(FLActionBar$HomeButtonStyle homeButtonStyle) {
        return setHomeButton(true, homeButtonStyle, false);
    }

    /**
     * adds the home button to the ActionBar, or removes it
     */
    @SuppressLint("NewApi")
    private View setHomeButton(boolean addHomeBackArrow, FLActionBar$HomeButtonStyle homeButtonStyle, boolean important) {
        // The style is stored even when the button is being removed; addSectionButton reads it to
        // pick its layout.
        this.homeButtonStyle = homeButtonStyle;
        if (addHomeBackArrow) {
            // Any existing button is taken out of its side list and out of the children before the
            // replacement is built, so repeated calls leave a single home button.
            if (homeButton != null) {
                if (AndroidUtil.isRtlLocale()) {
                    startViews.remove(homeButton);
                } else {
                    leftViews.remove(homeButton);
                }
                removeView(homeButton);
            }
            FLCameleonImageView newHomeButton = (FLCameleonImageView)View.inflate(getContext(), R.layout.action_bar_home_button, null);
            homeButton = newHomeButton;
            if (AndroidUtil.isRtlLocale()) {
                // Index 0 keeps the home button first in its side list, so it sits at the outer
                // edge.
                startViews.add(0, homeButton);
            } else {
                leftViews.add(0, homeButton);
            }
            addView(homeButton);
            // OVERLAY drops all padding. INVERTED and the final branch choose the important icon
            // or a tinted back arrow according to the important flag. DOWN uses a down icon with
            // small padding on every side. Example: INVERTED with important false gives the back
            // arrow in white, with the pressed color on touch.
            if (homeButtonStyle == FLActionBar$HomeButtonStyle.OVERLAY) {
                newHomeButton.setImageResource(R.drawable.action_bar_home_overlay);
                homeButton.setPadding(0, 0, 0, 0);
            } else {
                if (homeButtonStyle == FLActionBar$HomeButtonStyle.INVERTED) {
                    if (important) {
                        newHomeButton.setImageResource(R.drawable.action_bar_home_important_inverted);
                    } else {
                        newHomeButton.setImageResource(R.drawable.action_bar_home_back);
                        newHomeButton.setColors(R.color.text_white, R.color.icon_pressed);
                    }
                } else if (homeButtonStyle == FLActionBar$HomeButtonStyle.DOWN) {
                    newHomeButton.setImageResource(R.drawable.action_bar_home_down);
                    int homeButtonSquareSize = getResources().getDimensionPixelSize(R.dimen.spacing_small);
                    newHomeButton.setPadding(homeButtonSquareSize, homeButtonSquareSize, homeButtonSquareSize, homeButtonSquareSize);
                } else {
                    if (important) {
                        newHomeButton.setImageResource(R.drawable.action_bar_home_important);
                    } else {
                        newHomeButton.setImageResource(R.drawable.action_bar_home_back);
                        newHomeButton.setColors(R.color.text_dark, R.color.icon_pressed);
                    }
                }
            }
            if (AndroidUtil.isRtlLocale()) {
                homeButton.setScaleX(getResources().getInteger(R.integer.rtl_mirror_scale));
            }
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlingHomeClick = true;
                    try {
                        // When a hosting dialog fragment allows dismissal, the options dispatch is
                        // skipped.
                        boolean dismissingDialog = dialogFragment != null && dialogFragment.shouldAllowDismiss();
                        if (!dismissingDialog) {
                            // A synthetic item carrying the platform home id lets the activity
                            // handle the click as a standard home selection.
                            activity.onOptionsItemSelected(new FLActionBarMenuItem(getContext(), 0, android.R.id.home, 0, null));
                        }
                    } finally {
                        handlingHomeClick = false;
                    }
                }
            });
        } else {
            // On the removal path the button leaves its side list and the children, and null is
            // returned.
            if (homeButton != null) {
                if (AndroidUtil.isRtlLocale()) {
                    startViews.remove(homeButton);
                } else {
                    leftViews.remove(homeButton);
                }
                removeView(homeButton);
            }
            homeButton = null;
        }
        return homeButton;
    }

    public FLActionBar$HomeButtonStyle getHomeButtonType() {
        return homeButtonStyle;
    }

    public final void resetOverflowButtonStyle() {
        // Picks INVERTED or NORMAL according to the inverted flag.
        setOverflowButtonStyle(inverted ? FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
    }

    public final void setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle buttonStyle) {
        if (overflowButton != null) {
            int imageResource = R.drawable.action_bar_overflow_icon;
            // Every style sets the image again. Only SMALL_GRAY changes the image and the padding,
            // and it leaves the colors as they were.
            switch(buttonStyle) {
                case SMALL_GRAY:
                    imageResource = R.drawable.action_bar_overflow_small_gray;
                    int homeButtonSize = getResources().getDimensionPixelSize(R.dimen.spacing_small);
                    overflowButton.setPadding(homeButtonSize, homeButtonSize, homeButtonSize, homeButtonSize);
                    break;
                case GREY:
                    overflowButton.setColors(R.color.icon_pressed, R.color.text_dark);
                    break;
                case INVERTED:
                    overflowButton.setColors(R.color.text_white, R.color.icon_pressed);
                    break;
                default:
                    overflowButton.setColors(R.color.text_dark, R.color.icon_pressed);
                    break;
            }
            overflowButton.setImageResource(imageResource);
        }
    }

    public final void setOverflowButtonPadding(int left, int top, int right, int bottom) {
        if (overflowButton != null) {
            overflowButton.setPadding(left, top, right, bottom);
        }
    }

    /**
     * FrameLayout params give each child a gravity, which onMeasure reads to sort children, plus
     * the margins used during measure and layout. Other params are rejected so that addView
     * converts them.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Besides measuring, this pass decides which buttons show. It rebuilds the per-pass lists from
     * the menu and the children, sums the side views, keeps always-shown buttons, fits collapsible
     * ones into the remaining space, and sizes the bar from the results.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = 0;
        int maxHeight = 0;
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        centerView = null;

        // Only the list holding menu buttons is cleared (startViews in left-to-right, leftViews in
        // right-to-left); the side list keeps the home and section buttons.
        actionItems.clear();
        collapsibleItems.clear();
        if (AndroidUtil.isRtlLocale()) {
            leftViews.clear();
        } else {
            startViews.clear();
        }
        overflowItems.clear();

        if (menu != null) {
            // Enabled items are sorted three ways: exactly SHOW_AS_ACTION_NEVER goes to overflow,
            // any value with the ALWAYS bit is always shown, and the rest (such as IF_ROOM)
            // collapse when room runs short. Disabled items have their views hidden and appear in
            // no list.
            for (int i = 0; i < menu.size(); i++) {
                FLActionBarMenuItem item = menu.getItemAt(i);
                if (item.enabled) {
                    if (item.showAsAction == MenuItem.SHOW_AS_ACTION_NEVER) {
                        overflowItems.add(item);
                    } else if ((item.showAsAction & MenuItem.SHOW_AS_ACTION_ALWAYS) == MenuItem.SHOW_AS_ACTION_ALWAYS) {
                        actionItems.add(item);
                    } else {
                        collapsibleItems.add(item);
                    }
                } else {
                    View view = item.actionView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Scans the children other than the home button and the strip. Gravities are compared for
        // equality, so a combined value such as START|END matches none of these cases.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE || view == homeButton || view == bottomBar) {
                continue;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams.gravity == Gravity.CENTER) {
                centerView = view;
                // A hidden center view is still recorded, but it is set GONE and skipped when room
                // for it is measured.
                if (centerViewHidden) {
                    centerView.setVisibility(View.GONE);
                }
            }
            // In right-to-left locales, START children join startViews (laid out from the right)
            // and LEFT children stay on the left; in left-to-right locales both go to leftViews.
            if (AndroidUtil.isRtlLocale()) {
                if (layoutParams.gravity == Gravity.START) {
                    if (!startViews.contains(view)) {
                        startViews.add(view);
                    }
                } else if (layoutParams.gravity == Gravity.LEFT) {
                    if (!leftViews.contains(view)) {
                        leftViews.add(view);
                    }
                }
            } else {
                if ((layoutParams.gravity == Gravity.LEFT || layoutParams.gravity == Gravity.START) && !leftViews.contains(view)) {
                    leftViews.add(view);
                }
            }
        }

        // totalWidth accumulates the leading padding plus the side list's widths and margins,
        // skipping GONE views.
        if (AndroidUtil.isRtlLocale()) {
            totalWidth = totalWidth + getPaddingRight();
        } else {
            totalWidth = totalWidth + getPaddingLeft();
        }
        for (View view : AndroidUtil.isRtlLocale() ? startViews : leftViews) {
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            totalWidth = totalWidth + view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        // width taken by the menu item buttons on the other side
        int endWidth;
        // endWidth tracks the width that menu buttons use from the trailing edge. Without an
        // overflow button it starts with the same small inset that onLayout leaves at the right
        // edge.
        if (overflowButton != null) {
            endWidth = 0;
        } else {
            endWidth = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        }
        
        // The last always-shown button gets a small margin on the side facing the middle of the
        // bar, separating it from the collapsible buttons placed after it.
        if (actionItems.size() > 0) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) actionItems.get(actionItems.size() - 1).getActionView().getLayoutParams();
            if (AndroidUtil.isRtlLocale()) {
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.spacing_small);
            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.spacing_small);
            }
        }
        // Always-shown buttons are never collapsed, even when they do not fit. Their widths,
        // excluding margins, add to endWidth.
        for (FLActionBarMenuItem item : actionItems) {
            View view = item.getActionView();
            view.setVisibility(VISIBLE);
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            endWidth = endWidth + view.getMeasuredWidth();
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            if (AndroidUtil.isRtlLocale()) {
                if (!leftViews.contains(view)) {
                    leftViews.add(view);
                }
            } else {
                if (!startViews.contains(view)) {
                    startViews.add(view);
                }
            }
        }

        // the '...' overflow button is measured here, but only made visible when items overflow
        int totalWidthWithPossibleOverflowButton = 0;
        // Reserves the trailing width the center view must leave. With an overflow button and
        // either several collapsible items or existing overflow items, the button's width is
        // reserved; a single collapsible item reserves its own width instead.
        if (overflowButton != null && (collapsibleItems.size() > 1 || overflowItems.size() > 0)) {
            overflowButton.setVisibility(VISIBLE);
            measureChildWithMargins(overflowButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            overflowButton.setVisibility(GONE);
            totalWidthWithPossibleOverflowButton = endWidth + overflowButton.getMeasuredWidth();
        } else if (collapsibleItems.size() == 1) {
            View view = collapsibleItems.get(0).getActionView();
            view.setVisibility(VISIBLE);
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            totalWidthWithPossibleOverflowButton = endWidth + view.getMeasuredWidth();
        } else {
            totalWidthWithPossibleOverflowButton = endWidth;
        }

        int leftSpace;
        // The center view may use whatever remains after the side views and the reserved trailing
        // width; leftSpace is what then remains for menu buttons, clamped at zero. Example:
        // available 1000, totalWidth 200 and a center view measured at 300 give leftSpace 500.
        if (centerView != null && !centerViewHidden) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) centerView.getLayoutParams();
            centerView.measure(MeasureSpec.makeMeasureSpec(availableWidth - totalWidth - totalWidthWithPossibleOverflowButton, MeasureSpec.AT_MOST), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, centerView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            leftSpace = Math.max(0, availableWidth - totalWidth - centerView.getMeasuredWidth());
        } else {
            leftSpace = availableWidth - totalWidth;
        }

        // once an item does not fit, it and all following items go to the overflow menu
        int actualWidth = 0;
        boolean spaceNotEnough = false;
        // Items are fitted greedily in menu order. Example: leftSpace 800, endWidth 100 after one
        // always-shown button, an 80-wide overflow button, and collapsible widths 300, 300, 200.
        // 400+80 fits and 700+80 fits, but 900 does not, so the third item and everything after it
        // go to overflowItems.
        for (FLActionBarMenuItem item : collapsibleItems) {
            View view = item.getActionView();
            if (spaceNotEnough) {
                view.setVisibility(GONE);
                overflowItems.add(item);
                continue;
            }
            view.setVisibility(VISIBLE);
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            actualWidth = endWidth + view.getMeasuredWidth();
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            // When an overflow button exists, its measured width is reserved, because any overflow
            // makes it visible below. Without one, items only need to fit on their own.
            if (overflowButton != null && overflowButton.getMeasuredWidth() + actualWidth > leftSpace) {
                view.setVisibility(GONE);
                overflowItems.add(item);
                // actualWidth falls back to the width of the kept buttons, which the TV-mode width
                // below uses.
                actualWidth = endWidth;
                spaceNotEnough = true;
            } else if (actualWidth > leftSpace) {
                view.setVisibility(GONE);
                overflowItems.add(item);
                actualWidth = endWidth;
                spaceNotEnough = true;
            } else {
                if (AndroidUtil.isRtlLocale()) {
                    leftViews.add(view);
                } else {
                    startViews.add(view);
                }
                endWidth = actualWidth;
            }
        }
        // Inserted at index 0 so it is laid out at the outermost trailing position; its width
        // comes from the reserve measurement above.
        if (overflowButton != null && overflowItems.size() > 0) {
            if (AndroidUtil.isRtlLocale()) {
                leftViews.add(0, overflowButton);
            } else {
                startViews.add(0, overflowButton);
            }
            overflowButton.setVisibility(VISIBLE);
            MarginLayoutParams layoutParams = (MarginLayoutParams) overflowButton.getLayoutParams();
            maxHeight = Math.max(maxHeight, overflowButton.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        // The strip is measured in the height left below the content and stacked under it, so the
        // bar's natural height is the content height plus the strip.
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) bottomBar.getLayoutParams();
            measureChildWithMargins(bottomBar, widthMeasureSpec, 0, heightMeasureSpec, maxHeight);
            maxHeight = maxHeight + bottomBar.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        int width;
        // In TV mode with nothing in leftViews, the bar shrinks to fit its buttons: it takes the
        // larger of the kept buttons plus any visible overflow button, and the reserved estimate.
        // Otherwise it takes the full available width.
        if (FlipboardApplication.instance.tvMode && leftViews.size() == 0) {
            int desiredWidth = actualWidth;
            if (overflowButton != null && overflowItems.size() > 0) {
                desiredWidth = desiredWidth + overflowButton.getMeasuredWidth();
            }
            width = Math.max(desiredWidth, totalWidthWithPossibleOverflowButton);
        } else {
            width = availableWidth;
        }

        int height;
        // An exact height spec wins; otherwise the bar takes the tallest child plus the strip, but
        // never less than the minimum height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int myHeight = Math.max(getSuggestedMinimumHeight(), maxHeight);
            height = myHeight;
        }

        // In this second pass, views in the menu-button list, and the home button wherever it
        // sits, are re-measured at exactly their measured width and the full bar height.
        boolean rtlLocale = AndroidUtil.isRtlLocale();
        for (View view : startViews) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, height);
            if (!rtlLocale || view == homeButton) {
                view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }

        for (View view : leftViews) {
            if (rtlLocale || view == homeButton) {
                view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), width), height);
    }


    /**
     * Places children using the lists from the last measure pass: the left side first, then the
     * right side, then the center view in whatever gap remains.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // The strip is pinned to the bottom edge at its measured height.
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) bottomBar.getLayoutParams();
            int childWidth = bottomBar.getMeasuredWidth();
            int childHeight = bottomBar.getMeasuredHeight();
            int childLeft = getPaddingLeft() + layoutParams.leftMargin;
            bottomBar.layout(childLeft, height - childHeight, childLeft + childWidth, height);
        }

        // leftViews run from the left padding rightward. Each child is vertically centered and
        // advanced past its margins, and GONE views take no space.
        int startPosition = getPaddingLeft();
        for (View view : leftViews) {
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth();

            int childLeft = startPosition + layoutParams.leftMargin;
            int childTop = height / 2 - view.getMeasuredHeight() / 2;
            view.layout(childLeft, childTop, childLeft + childWidth, childTop + view.getMeasuredHeight());
            startPosition += layoutParams.leftMargin + childWidth + layoutParams.rightMargin;
        }

        // startViews run from the right edge leftward. With no overflow button, the same small
        // inset reserved in onMeasure is left first.
        int endPosition = width;
        if (overflowButton == null) {
            endPosition -= getResources().getDimensionPixelSize(R.dimen.spacing_small);
        }
        for (int i = 0; i < startViews.size(); i++) {
            View view = startViews.get(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth();

            int childRight = endPosition - layoutParams.rightMargin;
            int childLeft = childRight - childWidth;
            int childTop = height / 2 - view.getMeasuredHeight() / 2;
            view.layout(childRight - childWidth, childTop, childLeft + childWidth, childTop + view.getMeasuredHeight());
            endPosition -= layoutParams.leftMargin + childWidth + layoutParams.rightMargin;
        }

        // The center view is centered on the whole bar when that clears both sides. If its right
        // half would cross the right-hand views, it is pushed left to end there; if the left views
        // reach past its centered start, it begins right after them. Example: width 1000 and child
        // 300 give a centered start of 350; left views ending at 400 give a start of 400; an
        // endPosition of 600 gives a start of 300.
        if (centerView != null && centerView.getMeasuredWidth() > 0) {
            int center = width / 2;
            MarginLayoutParams layoutParams = (MarginLayoutParams) centerView.getLayoutParams();
            int childWidth = centerView.getMeasuredWidth();
            int childHeight = centerView.getMeasuredHeight();
            // A MATCH_PARENT height stretches it to the full bar height, strip included.
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                childHeight = height;
            }
            if (childWidth / 2 + center > endPosition) {
                startPosition = endPosition - childWidth;
            } else if (startPosition <= center - childWidth / 2) {
                startPosition = center - childWidth / 2;
            }

            int childTop = (height - childHeight) / 2;
            centerView.layout(startPosition, childTop, startPosition + childWidth, childTop + childHeight);
        }
    }


    /**
     * sets new items into the menu, and these items ultimately determine which buttons are visible in the action bar
     */
    public void setMenu(FLActionBarMenu menu) {
        // Feedback actions are injected only the first time a menu is set, and only on the article
        // dock bar with tracked tasks on.
        if (this.menu == null) {
            boolean forArticleView = getId() == R.id.article_popover_dock_buttons;
            if (FlipboardManager.instance.useTrackedTasks && forArticleView) {
                MenuInflater menuInflater = activity.getMenuInflater();
                // They are inflated into the incoming menu before it replaces the old one.
                menuInflater.inflate(R.menu.feedback_actions, menu);
                // move these menu items into the overflow menu
                menu.findItemById(R.id.action_rate).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItemById(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                // Email goes to the overflow on internal builds; otherwise it is disabled, and
                // onMeasure hides disabled items and keeps them out of every list.
                if (FlipboardManager.instance.isInternalBuild) {
                    menu.findItemById(R.id.action_email).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menu.findItemById(R.id.action_email).enabled = false;
                }
            }
            // add an overflow button if needed
            if (!forArticleView && overflowButton == null) {
                addOverflowButton(getContext());
            }
        }
        // Old buttons are removed first so that switching menus leaves no stale views behind.
        removeMenuItemViews();
        // set new menu
        this.menu = menu;
        for (int i = 0; i < menu.size(); ++i) {
            final FLActionBarMenuItem item = menu.getItemAt(i);
            // Only items that can appear on the bar get a child view; never-show items appear only
            // in the overflow popover. Each button forwards its own item to the activity.
            if (item.showAsAction != MenuItem.SHOW_AS_ACTION_NEVER) {
                View view = item.getActionView();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.onOptionsItemSelected(item);
                    }
                });
                addView(view);
            }
        }
    }

    /**
     * Removes the view of every item in the current menu from the bar; the menu itself stays set.
     */
    public final void removeMenuItemViews() {
        if (menu != null) {
            for (int i = 0; i < menu.size(); ++i) {
                removeView(menu.getItemAt(i).getActionView());
            }
        }
    }

    public FLActionBarMenu getMenu() {
        return menu;
    }


    @SuppressLint("InlinedApi")
    public final void addSectionButton(final Section fSection, final Bundle extras, String text) {
        // Runs at most once per bar, and only when AndroidUtil.readDefaultBoolean() returns true.
        if (!sectionButtonAdded && AndroidUtil.readDefaultBoolean()) {
            sectionButtonAdded = true;
            Button button;
            if (getHomeButtonType() == FLActionBar$HomeButtonStyle.INVERTED) {
                button = (Button) View.inflate(activity, R.layout.action_bar_section_button_inverted, null);
            } else {
                button = (Button) View.inflate(activity, R.layout.action_bar_section_button, null);
            }
            // Falls back to the section's display title when no text is passed.
            if (text == null) {
                text = fSection.getDisplayTitle();
            }
            if (text != null) {
                button.setText(text);
            } else {
                button.setText(fSection.getDisplayTitle());
            }
            button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacing_small);
            // This combined gravity matches none of the gravities onMeasure sorts by, so the list
            // insertion below is what places the button.
            layoutparams.gravity = Gravity.START | Gravity.END;

            // Index 1 puts the button right after a visible, attached home button, which holds
            // index 0 of the same side list; otherwise the button goes first. The same index is
            // used for the child position.
            int index = homeButton != null && homeButton.getParent() != null && homeButton.getVisibility() != GONE ? 1 : 0;
            if (AndroidUtil.isRtlLocale()) {
                startViews.add(index, button);
            } else {
                leftViews.add(index, button);
            }
            addView(button, index, layoutparams);
            button.setLayoutParams(layoutparams);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the section with the given extras and marks the launch source in the
                    // intent. It then plays the section-switch transition and finishes the current
                    // activity, so the new screen replaces it rather than stacking on it.
                    Intent intent = fSection.getIntent(activity, extras);
                    intent.putExtra("launched_by_flipboard_activity", false);
                    intent.putExtra("launched_by_sstream", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.section_switch_enter, R.anim.section_switch_exit);
                    activity.finish();
                }
            });
        }
    }
}
