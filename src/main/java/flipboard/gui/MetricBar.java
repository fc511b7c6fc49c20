/*
 * Arranges metric items in a horizontal LinearLayout; children added without their own params
 * share the width equally. Constructors set defaults (text size 11, typeface "normal"), and the
 * XML-attribute constructors then let attributes override colours, sizes, typefaces and the item
 * background resource. Callers read these public fields when styling holders kept in viewHolders.
 * dispatchDraw draws thin vertical dividers between neighbouring children, and clearItems empties
 * both the map and the children.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;

import java.util.HashMap;
import java.util.Map;

public class MetricBar extends LinearLayout {
    public int nameColor;
    public int valueColor;
    public int styleResId;
    public int valueTextSize;
    public int nameTextSize;
    public String valueTypeface;
    public String nameTypeface;
    private Paint dividerPaint;
    private int dividerPadding;
    /**
     * Holders keyed by string with an initial capacity of 3; clearItems is what keeps it in step
     * with the child views.
     */
    public Map<String, MetricBar$MetricItemViewHolder> viewHolders;

    public MetricBar(Context context) {
        super(context);
        viewHolders = new HashMap<String, MetricBar$MetricItemViewHolder>(3);
        nameTextSize = 11;
        valueTextSize = 11;
        dividerPaint = new Paint();
        nameTypeface = "normal";
        valueTypeface = "normal";
        // This constructor skips readAttributes, so the colours and styleResId stay 0 and the
        // divider keeps the Paint's default colour.
        init();
    }

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewHolders = new HashMap<String, MetricBar$MetricItemViewHolder>(3);
        nameTextSize = 11;
        valueTextSize = 11;
        dividerPaint = new Paint();
        nameTypeface = "normal";
        valueTypeface = "normal";
        init();
        readAttributes(context, attrs);
    }

    public MetricBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewHolders = new HashMap<String, MetricBar$MetricItemViewHolder>(3);
        nameTextSize = 11;
        valueTextSize = 11;
        dividerPaint = new Paint();
        nameTypeface = "normal";
        valueTypeface = "normal";
        init();
        readAttributes(context, attrs);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Dividers are one pixel wide.
        dividerPaint.setStrokeWidth(1);
        dividerPadding = getResources().getDimensionPixelSize(R.dimen.metric_bar_divider_padding);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position 0 to 6 within the MetricBar styleable: name colour,
        // value colour, name size, value size, name typeface, value typeface, item background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MetricBar);
        int defaultColor = getResources().getColor(R.color.follow_button_text_inverted);
        int nameColor = a.getColor(0, defaultColor);
        int valueColor = a.getColor(1, defaultColor);
        this.nameColor = nameColor;
        this.valueColor = valueColor;

        dividerPaint.setColor(this.nameColor);
        // Dividers use the name colour at alpha 90 of 255, roughly 35 percent opacity.
        dividerPaint.setAlpha(90);
        for (MetricBar$MetricItemViewHolder viewHolder : viewHolders.values()) {
            MetricBar$MetricItemViewHolder.setTextColors(viewHolder, nameColor, valueColor);
        }

        this.nameTextSize = a.getInt(2, this.nameTextSize);
        this.valueTextSize = a.getInt(3, this.valueTextSize);

        String nameTypeface = a.getString(4);
        // A missing typeface attribute keeps the "normal" default.
        if (nameTypeface != null) {
            this.nameTypeface = nameTypeface;
        }
        String valueTypeface = a.getString(5);
        if (valueTypeface != null) {
            this.valueTypeface = valueTypeface;
        }

        styleResId = a.getResourceId(6, R.drawable.metric_bar_item_background);
        // The TypedArray must be recycled once read; no values are taken from it afterwards.
        a.recycle();
    }

    public final void clearItems() {
        viewHolders.clear();
        removeAllViews();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Zero width with weight 1 splits the width equally; three children in 300px each get
        // 100px.
        return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn after the children, so they appear on top of the item backgrounds.
        super.dispatchDraw(canvas);
        // draw divider
        int count = getChildCount();
        // Only count - 1 dividers are drawn, at each child's right edge except the last and inset
        // by dividerPadding top and bottom; with zero or one child nothing is drawn.
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            int x = child.getRight();
            canvas.drawLine(x, dividerPadding, x, getMeasuredHeight() - dividerPadding, dividerPaint);
        }
    }
}
