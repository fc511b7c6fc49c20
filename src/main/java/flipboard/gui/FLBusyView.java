/*
 * A ProgressBar whose progress is drawn by FLBusyView$FLStroopwafelDrawable on a 0 to 100 scale.
 * Both styled constructors install the drawable and set the maximum, and callers report progress
 * as a fraction.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class FLBusyView extends ProgressBar implements FLViewIntf {
    public FLBusyView(Context paramContext) {
        this(paramContext, null);
    }

    public FLBusyView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        setProgressDrawable(new FLBusyView$FLStroopwafelDrawable(this));
        setMax(100);
    }

    public FLBusyView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        setProgressDrawable(new FLBusyView$FLStroopwafelDrawable(this));
        setMax(100);
    }

    @Override
    public final void onStateChanged(boolean paramBoolean, int paramInt) {
    }

    public void setProgressPercent(float paramFloat) {
        // Truncates toward zero, so 0.456 becomes 45 and 1.0 becomes 100.
        int i = (int) (paramFloat * getMax());
        // Skips setProgress and the redraw when the truncated value is unchanged.
        if (i != getProgress()) {
            setProgress(i);
            invalidate();
        }
    }
}
