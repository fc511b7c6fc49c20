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
        pageCount = 5;
    }

    public SectionScrubber(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        pageCount = 5;
    }

    public SectionScrubber(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        pageCount = 5;
    }

    public final void hideLabels()
    {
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
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        int i1 = k - i;
        int j1 = l - j;
        int k1 = 0;
        for (int l1 = getChildCount() - 1; l1 >= 0; l1--)
        {
            k1 = Math.max(getChildAt(l1).getMeasuredHeight(), k1);
        }

        int l1 = rightView.getMeasuredWidth() + busyView.getMeasuredWidth();
        int ai[] = computeVerticalSpan(audioView, k1, j1);
        audioView.layout(i, ai[0], audioView.getMeasuredWidth() + i, ai[1]);
        int i2 = l1 + i + (i1 - l1 * 2 - (startLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + endLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small) * 2)) / 2;
        if (startLabel.getVisibility() != 8)
        {
            ai = computeVerticalSpan(startLabel, k1, j1);
            startLabel.layout(i2, ai[0], startLabel.getMeasuredWidth() + i2, ai[1]);
        }
        i2 += startLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small);
        ai = computeVerticalSpan(seekBar, k1, j1);
        seekBar.layout(i2, ai[0], seekBar.getMeasuredWidth() + i2, ai[1]);
        i2 += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_small);
        if (endLabel.getVisibility() != 8)
        {
            ai = computeVerticalSpan(endLabel, k1, j1);
            endLabel.layout(i2, ai[0], endLabel.getMeasuredWidth() + i2, ai[1]);
        }
        i2 += endLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        ai = computeVerticalSpan(busyView, k1, j1);
        busyView.layout(i2, ai[0], busyView.getMeasuredWidth() + i2, ai[1]);
        if (rightView.getVisibility() != 8)
        {
            ai = computeVerticalSpan(rightView, k1, j1);
            rightView.layout(k - rightView.getMeasuredWidth(), ai[0], k, ai[1]);
        }
    }

    @Override
    public boolean isOpaque()
    {
        return false;
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        int i2 = android.view.View.MeasureSpec.getSize(i);
        j = android.view.View.MeasureSpec.getSize(j);
        measuredChildHeight = 0;
        int k = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
        int l;
        int k1;
        if (startLabel.getVisibility() != 8)
        {
            startLabel.measure(k, k);
            endLabel.measure(k, k);
        }
        if (rightView.getVisibility() != 8)
        {
            rightView.measure(k, k);
        }
        k1 = android.view.View.MeasureSpec.makeMeasureSpec(rightView.getMeasuredHeight(), 0x40000000);
        busyView.measure(k1, k1);
        l = rightView.getMeasuredWidth();
        int j1 = busyView.getMeasuredWidth();
        l += j1;
        audioView.measure(k, k);
        measuredChildHeight = Math.max(busyView.getMeasuredHeight(), rightView.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, audioView.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, endLabel.getMeasuredHeight());
        int l1 = getResources().getDimensionPixelSize(R.dimen.spacing_small) * 2 + l;
        l1 = i2 - startLabel.getMeasuredWidth() - endLabel.getMeasuredWidth() - l1 * 2 - getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int i1 = seekBar.getLayoutParams().height;
        measuredChildHeight = Math.max(measuredChildHeight, i1);
        l = getResources().getDrawable(R.drawable.scrubber_thumb).getMinimumWidth();
        l *= pageCount;
        seekBar.measure(android.view.View.MeasureSpec.makeMeasureSpec(Math.min(l, l1), 0x40000000), android.view.View.MeasureSpec.makeMeasureSpec(i1, 0x40000000));
        setMeasuredDimension(i2, j);
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if (flag)
        {
            i = (int)(double)Math.round(((1.0D * (double)(pageCount - 1)) / 10000D) * (double)i);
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
        if (listener != null)
        {
            listener.onScrubEnd();
        }
    }

    public void setLoading(boolean flag)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setLoading");
        if (flag)
        {
            busyView.setVisibility(View.VISIBLE);
            return;
        } else
        {
            busyView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    public void setNumberOfPages(int i)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setNumberOfPages");
        if (i != pageCount)
        {
            pageCount = i;
            seekBar.requestLayout();
            setPosition(position);
        }
    }

    public final void setPosition(int i)
    {
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        FlipboardManager.checkUIThread("SectionScrubber:setPosition");
        float f = (1.0F * (float)i) / (float)(pageCount - 1) * (float)seekBar.getMax();
        seekBar.setProgress(Math.round(f));
        position = i;
    }

    /**
     * Draws the scrubber as it looks on the given page, for the page's screenshot.
     */
    public final void drawForPage(Canvas canvas, int page)
    {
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
    private static int[] computeVerticalSpan(View view, int i, int j)
    {
        i = j - (i - view.getMeasuredHeight()) / 2;
        return (new int[] {
            i - view.getMeasuredHeight(), i
        });
    }

    public final void updateAudioVisibility()
    {
        if (FLAudioManager.instance != null)
        {
            Log log = FLAudioManager.log;
            Object aobj[] = new Object[2];
            aobj[0] = FLAudioManager.instance;
            aobj[1] = Boolean.valueOf(FLAudioManager.instance.hasSong());
        }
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
    private int measuredChildHeight;
    private SectionScrubber$ScrubberListener listener;
    int pageCount;
    public int position;
    public View rightView;
    public SeekBar seekBar;
    public FLLabelTextView startLabel;
}
