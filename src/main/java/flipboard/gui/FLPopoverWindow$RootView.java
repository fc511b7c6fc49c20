/*
 * Fills the popover window with a content view and a triangle arrow, and places both next to the
 * anchor view. onMeasure must run before onLayout: it reads the anchor's screen position, decides
 * whether the popover goes above or below the anchor, and stores that choice and the anchor
 * rectangle in fields that onLayout then reads. onLayout centres the arrow on the anchor, points
 * and colours it by that choice, and puts the content beside the arrow, kept within the display
 * width. A touch outside the content dismisses the popover.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.util.AndroidUtil;

/**
 * This class is responsible for measuring and laying out of the content view
 * and the arrow view.
 */
class FLPopoverWindow$RootView extends FrameLayout {
    FLPopoverWindow$TriangleView arrow;
    final FLPopoverWindow popover;

    FLPopoverWindow$RootView(FLPopoverWindow popover, Context context) {
        super(context);
        this.popover = popover;

        // The inflated content is stored on the popover itself, so the popover and this view share
        // one content view.
        popover.contentView = View.inflate(context, R.layout.popover_layout, null);
        addView(popover.contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        arrow = new FLPopoverWindow$TriangleView(popover, context, (byte) 0);
        // Arrow size comes from the popover's arrowWidth and arrowHeight fields, and onMeasure
        // measures the arrow at exactly that size.
        addView(arrow, new LayoutParams(popover.arrowWidth, popover.arrowHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch inside the content returns false so it is not consumed here; any other touch on
        // the full-screen root dismisses the popover and is consumed.
        if (!AndroidUtil.isEventInView(ev, popover.contentView)) {
            popover.dismiss();
            return true;
        }
        return false;
    }

    //True if the popover is placed above the anchor. Set in onMeasure and used in onLayout
    private boolean above;

    /**
     * Anchor bounds in screen coordinates, recomputed on each measure pass and read by onLayout.
     */
    private Rect anchorRect;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        arrow.measure(MeasureSpec.makeMeasureSpec(arrow.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(arrow.getLayoutParams().height, MeasureSpec.EXACTLY));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int loc[] = new int[2];
        popover.anchorView.getLocationOnScreen(loc);
        anchorRect = new Rect(loc[0], loc[1], loc[0] + popover.anchorView.getWidth(), loc[1] + popover.anchorView.getHeight());
        // Example: in a 1000 px tall window, an anchor with top 700 and height 100 has its centre
        // at 750, which is at or past 500, so the popover goes above; a tie also counts as above.
        above = anchorRect.top + popover.anchorView.getHeight() / 2 >= height / 2;
        // Content may use only the space between the screen edge and the arrow: placed above with
        // a 20 px arrow, that is 700 - 20 = 680 px, passed as an AT_MOST limit.
        int availableHeight = above
                ? anchorRect.top - arrow.getMeasuredHeight()
                : height - anchorRect.bottom - arrow.getMeasuredHeight();
        // Width is capped by the popover_size dimension as well as by the offered width.
        int availableWidth =  Math.min(width, getResources().getDimensionPixelSize(R.dimen.popover_size));
        popover.contentView.measure(
                MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        // The root always takes the full size it was offered.
        setMeasuredDimension(width, height);
    }

    private int arrowTop;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the arrow on the anchor: anchor left 100, anchor width 200 and arrow width 40
        // give 100 + 80 = 180.
        int arrowLeft = anchorRect.left + (popover.anchorView.getMeasuredWidth() - arrow.getMeasuredWidth()) / 2;
        if (above) {
            arrowTop = anchorRect.top - arrow.getMeasuredHeight();
            // A rotation of 180 turns the triangle, which is drawn pointing up, so it points down
            // at the anchor below.
            arrow.rotation = 180;
            popover.rootView.arrow.setFillColor(popover.aboveColor);
        } else {
            arrowTop = anchorRect.bottom;
            arrow.rotation = 0;
            popover.rootView.arrow.setFillColor(popover.belowColor);
        }
        arrow.layout(arrowLeft, arrowTop, arrowLeft + arrow.getMeasuredWidth(),
                arrowTop + arrow.getMeasuredHeight());

        // Right edge of the content ends one action button width past the arrow, kept on screen
        int contentLeft = arrowLeft + arrow.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.action_button_width) - popover.contentView.getMeasuredWidth();
        Display defd = ((WindowManager) popover.contentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Content that would reach the display's right edge is shifted left to end there, then
        // clamped at 0; e.g. arrowLeft 180, arrow 40, action button width 60 and content width 300
        // give -20, which becomes 0.
        if (popover.contentView.getMeasuredWidth() + contentLeft >= defd.getWidth()) {
            contentLeft = defd.getWidth() - popover.contentView.getMeasuredWidth();
        }
        contentLeft = Math.max(0, contentLeft);

        // Placed above, the content's bottom meets the arrow's top; placed below, its top meets
        // the arrow's bottom.
        int contentTop = above
                ? anchorRect.top - popover.contentView.getMeasuredHeight() - arrow.getMeasuredHeight()
                : anchorRect.bottom + arrow.getMeasuredHeight();
        popover.contentView.layout(contentLeft, contentTop, contentLeft + popover.contentView.getMeasuredWidth(),
                contentTop + popover.contentView.getMeasuredHeight());
    }

}
