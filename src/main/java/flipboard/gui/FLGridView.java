/*
 * Extends GridView with two changes. First, it logs each attach and detach as "+" or "-". If the
 * superclass throws IllegalArgumentException on detach, the exception is caught and a report
 * carrying that log is saved through the crash-report ExceptionHandler. Second, it measures with a
 * near-unbounded height so that every row is laid out.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import flipboard.service.FlCrashListener;
import net.hockeyapp.android.ExceptionHandler;

/**
 * GridView that reports, instead of throwing, an IllegalArgumentException raised while detaching from the window
 */
public class FLGridView extends GridView {

    String attachLog = "";

    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLGridView(Context context) {
        super(context);
    }

    public FLGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachLog += "+";
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attachLog += "-";
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException ex) {
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"), new FlCrashListener() {
                @Override
                public final String getDescription() {
                    StringBuilder builder = new StringBuilder(super.getDescription()).append("\n\n");
                    builder.append("attachDetach: ").append(FLGridView.this.attachLog).append("\n\n");
                    // The log is cleared once it goes into a report, so the next report shows only
                    // later events.
                    FLGridView.this.attachLog = "";
                    return builder.toString();
                }
            });
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size clear of the two mode bits in a MeasureSpec. AT_MOST lets the
        // grid grow as tall as its rows need.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

}
