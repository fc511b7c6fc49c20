/*
 * Shows a full-window popup that lists action bar menu items, one inflated row per item with its
 * title, an optional subtitle and a divider that is hidden on the last row. The popup's content is
 * a RootView filling the window. RootView measures the scrolling list and places it next to the
 * anchor view: above the anchor when the anchor's vertical center is in the lower half, below it
 * otherwise. Touches outside the list close the overflow menu through the action bar. Clicking a
 * row closes the overflow menu and then hands the item to the activity's onOptionsItemSelected.
 * show and dismiss both post their work to the main thread.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;

import java.util.List;

public class FLActionBarPopover extends PopupWindow {
    /**
     * View the list is placed against; may be null, in which case RootView uses a zero-size point
     * at the bottom center of the window.
     */
    View anchor;
    FLActionBar actionBar;
    /**
     * Wraps the row list; its bounds decide which touches dismiss the menu, and RootView measures
     * and lays it out by hand.
     */
    ScrollView scrollView;
    RootView rootView;

    /**
     * Rows appear in list order; an empty list runs no loop and yields a popup with an empty list.
     */
    public FLActionBarPopover(final Activity activity, FLActionBar actionBar, View anchor, List<FLActionBarMenuItem> menuItems) {
        super(activity);
        setAnimationStyle(R.style.Animation_Popover);
        this.anchor = anchor;
        this.actionBar = actionBar;
        rootView = new RootView(this, activity);
        scrollView = (ScrollView) (View.inflate(activity, R.layout.action_bar_popover_scroll, null));
        ViewGroup itemList = (ViewGroup) scrollView.findViewById(R.id.item_list);

        ViewGroup.LayoutParams scrollViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        // With fillViewport off, the list keeps its content height and does not stretch to the
        // height it is allowed in onMeasure.
        scrollView.setFillViewport(false);
        rootView.addView(scrollView);
        // The window covers the whole parent, so RootView receives touches anywhere and positions
        // the list itself; no background drawable is set, so only what RootView draws is visible.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        setTouchable(true);
        setContentView(rootView);
        for (final FLActionBarMenuItem item : menuItems) {
            View popoverView = View.inflate(activity, R.layout.action_bar_popover, null);
            final FLStaticTextView title = (FLStaticTextView) popoverView.findViewById(R.id.item_title);
            title.setText(item.title);
            title.setBackgroundDrawable(null);
            // The action bar closes the overflow menu first; only then is the captured item
            // forwarded, passed as the MenuItem argument.
            popoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FLActionBarPopover.this.actionBar.dismissOverflowMenu();
                    activity.onOptionsItemSelected(item);
                }
            });
            // Without a label the subtitle view keeps its inflated visibility.
            if (item.label != null) {
                FLStaticTextView subtitle = (FLStaticTextView) popoverView.findViewById(R.id.item_subtitle);
                subtitle.setText(item.label);
                subtitle.setVisibility(View.VISIBLE);
            }
            itemList.addView(popoverView);

            // Compares references with the last element, so with three items only the third row
            // loses its divider.
            if (item == menuItems.get(menuItems.size() - 1)) {
                View v = popoverView.findViewById(R.id.item_divider);
                v.setVisibility(View.GONE);
            }
        }
    }

    public final void show() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Placed at 0,0 with no gravity in the action bar's window; because width and
                // height are MATCH_PARENT, the popup covers that window.
                FLActionBarPopover.this.showAtLocation(FLActionBarPopover.this.actionBar, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    /**
     * Callers may dismiss from any thread; the actual PopupWindow dismissal always runs on the
     * main thread.
     */
    @Override
    public void dismiss() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FLActionBarPopover.super.dismiss();
            }
        });
    }

    @Override
    public String toString() {
        // Gives the class name without its package, for example "FLActionBarPopover".
        String name = getClass().getName();
        int index = name.lastIndexOf('.');
        return name.substring(index + 1);
    }

    /**
     * Full-window content view; topPos and leftPos hold the list's last laid-out position.
     */
    class RootView extends FrameLayout {
        private boolean aboveAnchor;
        private int topPos;
        private int leftPos;
        final FLActionBarPopover popover;

        RootView(FLActionBarPopover popover, Context context) {
            super(context);
            this.popover = popover;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = false;
            if (!AndroidUtil.isEventInView(event, popover.scrollView)) {
                popover.actionBar.dismissOverflowMenu();
                result = true;
            }
            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(maxWidth, maxHeight);
            Rect anchorRect;

            if (popover.anchor != null) {
                int[] anchorLocation = AndroidUtil.getAbsoluteLocation(popover.anchor);
                anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0] + popover.anchor.getWidth(),
                        anchorLocation[1] + popover.anchor.getHeight());
            } else {
                // With no anchor, the point's center equals maxHeight, so aboveAnchor is true and
                // the list may use the whole height minus the margin.
                anchorRect = new Rect(maxWidth / 2, maxHeight, maxWidth / 2, maxHeight);
            }
            // Example: height 1000 and an anchor spanning 100 to 200 give center 150, below 500,
            // so the list goes below with up to 800 minus the margin.
            aboveAnchor = (anchorRect.top + (anchorRect.height() / 2)) >= maxHeight / 2;
            int maxItemsHeight = (aboveAnchor ? anchorRect.top : maxHeight - anchorRect.bottom) -
                    popover.rootView.getResources().getDimensionPixelSize(R.dimen.spacing_small);
            popover.scrollView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxItemsHeight, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int scrollViewWidth = popover.scrollView.getMeasuredWidth();
            int scrollViewHeight = popover.scrollView.getMeasuredHeight();
            int right = r - l;
            int bottom = b - t;
            Rect anchorRect;
            if (popover.anchor != null) {
                int[] anchorLocation = AndroidUtil.getAbsoluteLocation(popover.anchor);
                anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0] + popover.anchor.getWidth(),
                        anchorLocation[1] + popover.anchor.getHeight());
            } else {
                anchorRect = new Rect(right / 2, bottom, right / 2, bottom);
            }
            // The cast holds because FrameLayout.addView swapped the plain LayoutParams set in the
            // constructor for FrameLayout.LayoutParams, whose margins start at zero.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popover.scrollView.getLayoutParams();
            int minPos = lp.leftMargin;
            int maxPos = right - scrollViewWidth - lp.rightMargin;
            int xPos = anchorRect.centerX() - (scrollViewWidth / 2);
            leftPos = JavaUtil.clamp(xPos, minPos, maxPos);
            aboveAnchor = anchorRect.top + (anchorRect.height() / 2) >= bottom / 2;
            if (aboveAnchor) {
                // Above the anchor, the list's bottom edge meets the anchor's top edge; below it,
                // the list's top edge meets the anchor's bottom edge.
                topPos = anchorRect.top - scrollViewHeight;
            } else {
                topPos = anchorRect.bottom;
            }
            popover.scrollView.layout(leftPos, topPos, leftPos + scrollViewWidth, topPos + scrollViewHeight);
        }
    }
}
