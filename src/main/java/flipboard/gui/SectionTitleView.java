/*
 * Lays out a title row: a primary view, or a fallback view when the primary is not visible,
 * followed by a trailing view, mirrored for right-to-left locales. onFinishInflate finds the three
 * children by id, and measure and layout use them without null checks, so the inflated layout must
 * contain all three. onMeasure reserves room for the trailing view first and shrinks the primary
 * view's text to fit the rest. onLayout then places the views from the start edge in that order.
 */
package flipboard.gui;


import flipboard.app.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.util.AndroidUtil;

public class SectionTitleView extends ViewGroup {

    private View primaryView;
    private View fallbackView;
    private View trailingView;

    // smallest pixel text size used when shrinking the title to fit
    private final int minTextSize;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minTextSize = getResources().getDimensionPixelSize(R.dimen.be_detail_section_title_text_size_min);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryView = findViewById(R.id.go_to_cover_button);
        fallbackView = findViewById(R.id.section_title_fallback_view);
        trailingView = findViewById(R.id.section_title_trailing_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childHeight = 0;
        // The trailing view is measured with this view's own specs. Its measured width plus the
        // horizontal padding is reserved before the title gets any space, and its height alone
        // becomes the wrapped height.
        if (trailingView.getVisibility() != GONE) {
            trailingView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int childWidth = trailingView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        childHeight = trailingView.getMeasuredHeight();

        int remainingSpace = widthSize - childWidth;
        if (this.primaryView.getVisibility() == VISIBLE) {
            // The primary view is first measured unconstrained to learn its natural width. If that
            // width exceeds remainingSpace, the text size is scaled by remainingSpace over that
            // width, but not below minTextSize, and the view is measured again capped at
            // remainingSpace. For example, size 40 px, width 400 and remaining 300 give 40 * 300 /
            // 400 = 30 px. primaryView must implement FLTextIntf for this cast.
            this.primaryView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            if (primaryView.getMeasuredWidth() > remainingSpace) {
                FLTextIntf ftv = (FLTextIntf) primaryView;
                ftv.setTextSize(0, Math.max((int)((double) ftv.getTextSize() * remainingSpace / primaryView.getMeasuredWidth()), minTextSize));
                this.primaryView.measure(MeasureSpec.makeMeasureSpec(remainingSpace, MeasureSpec.AT_MOST), heightMeasureSpec);
            }
            childWidth = childWidth + primaryView.getMeasuredWidth();
        }
        else {
            // The fallback view gets at most remainingSpace and has no text shrinking.
            this.fallbackView.measure(MeasureSpec.makeMeasureSpec(remainingSpace, MeasureSpec.AT_MOST), heightMeasureSpec);
            childWidth = childWidth + fallbackView.getMeasuredWidth();
        }

        // EXACTLY specs are kept as given; otherwise the width is the padding plus the child
        // widths and the height is the trailing view's.
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize : childWidth,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightSize : childHeight
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // left and right are in this view's own coordinates, inside the padding, and move toward
        // each other as views are placed.
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();

        final int height = b - t;

        if (this.primaryView.getVisibility() == VISIBLE) {
            // The view is centered vertically. In RTL it sits against the right edge and right
            // moves left past it; LTR mirrors this using left.
            final int childTop = (height - primaryView.getMeasuredHeight()) / 2;
            if (AndroidUtil.isRtlLocale()) {
                this.primaryView.layout(right - this.primaryView.getMeasuredWidth(), childTop,
                        right, childTop + this.primaryView.getMeasuredHeight());
                right -= primaryView.getMeasuredWidth();
            }
            else {
                this.primaryView.layout(left, childTop,
                        left + this.primaryView.getMeasuredWidth(), childTop + this.primaryView.getMeasuredHeight());
                left += this.primaryView.getMeasuredWidth();
            }
        }
        else {
            final int childTop = (height - fallbackView.getMeasuredHeight()) / 2;
            if (AndroidUtil.isRtlLocale()) {
                this.fallbackView.layout(right - this.fallbackView.getMeasuredWidth(), childTop,
                        right, childTop + this.fallbackView.getMeasuredHeight());
                right -= fallbackView.getMeasuredWidth();
            }
            else {
                this.fallbackView.layout(left, childTop,
                        left + this.fallbackView.getMeasuredWidth(), childTop + this.fallbackView.getMeasuredHeight());
                left += this.fallbackView.getMeasuredWidth();
            }
        }
        // The trailing view follows the title on the same side, with its bottom edge set to height,
        // this view's own bottom.
        if (this.trailingView.getVisibility() != GONE) {
            if (AndroidUtil.isRtlLocale()) {
                this.trailingView.layout(right - this.trailingView.getMeasuredWidth(), height - this.trailingView.getMeasuredHeight(),
                        right, height);
            }
            else {
                this.trailingView.layout(left, height - this.trailingView.getMeasuredHeight(),
                        left + this.trailingView.getMeasuredWidth(), height);
            }
        }
    }
}
