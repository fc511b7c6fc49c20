/*
 * Lays out a horizontal page scrubber: an audio view at the left, then a start label, seek bar and
 * end label centered as a group, then a busy view and a right-hand view. The seek bar runs on a
 * fixed 0 to 10000 scale, and the shared fields pageCount and position convert between that scale
 * and a page index in both directions. Children are found once in onFinishInflate, so every other
 * method needs inflation to have finished first. The seek bar's width grows with pageCount up to
 * the room left, so changing the count requests a new layout.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

public class SectionScrubber extends ViewGroup
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public SectionScrubber(Context context)
    {
        super(context);
        // Five pages is the default until setNumberOfPages is called; pageCount sets both the seek
        // bar's width and its index scale.
        pageCount = 5;
    }

    public SectionScrubber(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        pageCount = 5;
    }

    public SectionScrubber(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        pageCount = 5;
    }

    public final void hideLabels()
    {
        // 8 is View.GONE; checking first avoids re-setting labels that are already hidden. Both go
        // together because onMeasure tests only startLabel to decide whether to measure the pair.
        if (startLabel.getVisibility() != 8)
        {
            startLabel.setVisibility(View.GONE);
            endLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        startLabel = (FLLabelTextView)findViewById(R.id.start_label);
        endLabel = (FLLabelTextView)findViewById(R.id.end_label);
        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // 0x2710 is 10000, the same scale onProgressChanged divides by; setPosition reads it back
        // through getMax.
        seekBar.setMax(0x2710);
        busyView = (FLBusyView)findViewById(R.id.busy);
        rightView = findViewById(R.id.right);
        audioView = findViewById(R.id.audio);
    }

    public int getMeasuredChildHeight()
    {
        return measuredChildHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = right - left;
        int height = bottom - top;
        // The tallest child's measured height is the band inside which computeVerticalSpan centers
        // each child.
        int maxChildHeight = 0;
        for (int childIndex = getChildCount() - 1; childIndex >= 0; childIndex--)
        {
            maxChildHeight = Math.max(getChildAt(childIndex).getMeasuredHeight(), maxChildHeight);
        }

        int sideWidth = rightView.getMeasuredWidth() + busyView.getMeasuredWidth();
        int span[] = computeVerticalSpan(audioView, maxChildHeight, height);
        audioView.layout(left, span[0], audioView.getMeasuredWidth() + left, span[1]);
        // Starting x centers the label, seek bar and label group, with its two small gaps, in the
        // width left after reserving sideWidth on both sides. Example: width 1000, sideWidth 140,
        // labels 50 each, seek bar 100, small gap 8: x = 140 + (1000 - 280 - 216) / 2 = 392.
        int x = sideWidth + left + (width - sideWidth * 2 - (startLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + endLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small) * 2)) / 2;
        if (startLabel.getVisibility() != 8)
        {
            span = computeVerticalSpan(startLabel, maxChildHeight, height);
            startLabel.layout(x, span[0], startLabel.getMeasuredWidth() + x, span[1]);
        }
        // x advances past startLabel's width and a small gap even when the label is gone and not
        // laid out.
        x += startLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small);
        span = computeVerticalSpan(seekBar, maxChildHeight, height);
        seekBar.layout(x, span[0], seekBar.getMeasuredWidth() + x, span[1]);
        x += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small);
        if (endLabel.getVisibility() != 8)
        {
            span = computeVerticalSpan(endLabel, maxChildHeight, height);
            endLabel.layout(x, span[0], endLabel.getMeasuredWidth() + x, span[1]);
        }
        // A medium gap, not a small one, separates the end label from the busy view.
        x += endLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        span = computeVerticalSpan(busyView, maxChildHeight, height);
        busyView.layout(x, span[0], busyView.getMeasuredWidth() + x, span[1]);
        if (rightView.getVisibility() != 8)
        {
            span = computeVerticalSpan(rightView, maxChildHeight, height);
            // rightView is pinned to the right edge rather than following x, so any spare width
            // sits between the busy view and it.
            rightView.layout(right - rightView.getMeasuredWidth(), span[0], right, span[1]);
        }
    }

    @Override
    public boolean isOpaque()
    {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int j)
    {
        // Both sizes come from the specs without checking their modes, so the scrubber takes
        // whatever its parent offers.
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        j = android.view.View.MeasureSpec.getSize(j);
        measuredChildHeight = 0;
        int unspecifiedSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        int l;
        int busySpec;
        // Labels are measured only while startLabel is visible; hidden labels keep their last
        // measured size, which still feeds the width math below.
        if (startLabel.getVisibility() != 8)
        {
            startLabel.measure(unspecifiedSpec, unspecifiedSpec);
            endLabel.measure(unspecifiedSpec, unspecifiedSpec);
        }
        if (rightView.getVisibility() != 8)
        {
            rightView.measure(unspecifiedSpec, unspecifiedSpec);
        }
        // The busy view is forced to a square whose side is rightView's measured height.
        busySpec = android.view.View.MeasureSpec.makeMeasureSpec(rightView.getMeasuredHeight(), android.view.View.MeasureSpec.EXACTLY);
        busyView.measure(busySpec, busySpec);
        l = rightView.getMeasuredWidth();
        int busyWidth = busyView.getMeasuredWidth();
        l += busyWidth;
        audioView.measure(unspecifiedSpec, unspecifiedSpec);
        measuredChildHeight = Math.max(busyView.getMeasuredHeight(), rightView.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, audioView.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, endLabel.getMeasuredHeight());
        // l1 is the room for the seek bar: the width minus both labels, a medium gap, and twice
        // the side views plus two small gaps, one copy per side as in onLayout. Example: width
        // 1000, labels 50, sides 140, small 8, medium 16: 1000 - 100 - 312 - 16 = 572.
        int l1 = getResources().getDimensionPixelSize(R.dimen.spacing_small) * 2 + l;
        l1 = width - startLabel.getMeasuredWidth() - endLabel.getMeasuredWidth() - l1 * 2 - getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int seekBarHeight = seekBar.getLayoutParams().height;
        // The seek bar's layout height also counts toward measuredChildHeight, which
        // getMeasuredChildHeight exposes.
        measuredChildHeight = Math.max(measuredChildHeight, seekBarHeight);
        // The wanted width is one thumb width per page; a 20 px thumb and 5 pages give 100, and
        // Math.min caps it at l1 so many pages cannot overflow the row.
        l = getResources().getDrawable(R.drawable.scrubber_thumb).getMinimumWidth();
        l *= pageCount;
        seekBar.measure(android.view.View.MeasureSpec.makeMeasureSpec(Math.min(l, l1), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(seekBarHeight, android.view.View.MeasureSpec.EXACTLY));
        setMeasuredDimension(width, j);
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        if (fromUser)
        {
            // Maps progress 0..10000 to the nearest page index: with pageCount 5, progress 6000
            // gives round(4 / 10000 * 6000) = round(2.4) = 2. Only user drags are mapped, so
            // setPosition's own setProgress calls never reach the listener.
            i = (int)(double)Math.round(((1.0D * (double)(pageCount - 1)) / 10000D) * (double)i);
            // position changes only when a listener is set; further progress within the same page
            // fires nothing.
            if (listener != null && i != position)
            {
                position = i;
                listener.onPositionChanged(position);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        // Every drag end is reported, even if the page never changed.
        if (listener != null)
        {
            listener.onScrubEnd();
        }
    }

    public void setLoading(boolean loading)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setLoading");
        // INVISIBLE rather than GONE keeps the busy view's width, which both onMeasure and
        // onLayout reserve.
        if (loading)
        {
            busyView.setVisibility(View.VISIBLE);
            return;
        } else
        {
            busyView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    public void setNumberOfPages(int numberOfPages)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setNumberOfPages");
        // The same count is a no-op. Otherwise the seek bar is re-laid out, since its width scales
        // with pageCount, and the index is re-mapped: page 2 moves from progress 5000 at 5 pages
        // to 2500 at 9.
        if (numberOfPages != pageCount)
        {
            pageCount = numberOfPages;
            seekBar.requestLayout();
            setPosition(position);
        }
    }

    public final void setPosition(int newPosition)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setPosition");
        // Inverse of onProgressChanged: page 2 of 5 gives 2 / 4 * 10000 = 5000. With pageCount 1
        // the divisor is zero, and float math yields NaN or infinity rather than throwing.
        float progress = (1.0F * (float)newPosition) / (float)(pageCount - 1) * (float)seekBar.getMax();
        seekBar.setProgress(Math.round(progress));
        // Stored as given, with no clamping to the page range.
        position = newPosition;
    }

    /**
     * Draws the scrubber as it looks on the given page, for the page's screenshot.
     */
    public final void drawForPage(Canvas canvas, int page)
    {
        // The shown page is saved and restored around the draw, and the translate places the
        // scrubber at its own offset in the parent's canvas; setProgress here is not user-driven,
        // so no listener fires.
        int current = position;
        setPosition(page);
        canvas.save();
        canvas.translate(getLeft(), getTop());
        draw(canvas);
        canvas.restore();
        setPosition(current);
    }

    /**
     * Shows the branding of the section's service at the right end.
     */
    public final void showServiceBranding()
    {
        AndroidUtil.setVisibilityIfChanged(rightView, VISIBLE);
    }

    public void setScrubberListener(SectionScrubber$ScrubberListener scrubberlistener)
    {
        listener = scrubberlistener;
    }

    // Top and bottom that center the view within the tallest child, measured up from the bottom edge
    private static int[] computeVerticalSpan(View view, int i, int bottom)
    {
        // i becomes the child's bottom. Example: bottom 48, tallest child 40, this child 20 gives
        // i = 48 - 10 = 38 and a top of 18.
        i = bottom - (i - view.getMeasuredHeight()) / 2;
        return (new int[] {
            i - view.getMeasuredHeight(), i
        });
    }

    public final void updateAudioVisibility()
    {
        if (FLAudioManager.instance != null)
        {
            Log log = FLAudioManager.log;
            Object logArgs[] = new Object[2];
            logArgs[0] = FLAudioManager.instance;
            logArgs[1] = Boolean.valueOf(FLAudioManager.instance.hasSong());
        }
        // 0 is VISIBLE and 4 is INVISIBLE, so without a song the audio view is hidden but still
        // measured and laid out at the left edge.
        if (FLAudioManager.instance != null && FLAudioManager.instance.hasSong())
        {
            AndroidUtil.setVisibilityIfChanged(audioView, 0);
            return;
        } else
        {
            AndroidUtil.setVisibilityIfChanged(audioView, 4);
            return;
        }
    }

    public View audioView;
    public FLLabelTextView endLabel;
    private FLBusyView busyView;
    /**
     * Tallest child at the last measure; reset to 0 at the start of each onMeasure.
     */
    private int measuredChildHeight;
    private SectionScrubber$ScrubberListener listener;
    int pageCount;
    /**
     * Last page index set by setPosition or reached by a user drag.
     */
    public int position;
    public View rightView;
    public SeekBar seekBar;
    public FLLabelTextView startLabel;
}
