/*
 * A horizontal strip of equal-width tabs, one per ViewPager page, with an indicator line under the
 * current tab, a full-width underline and optional vertical dividers. The constructor reads colors
 * and sizes from styled attributes. populate then builds one icon or text view per adapter page.
 * It must run before the strip draws or the pager scrolls, because onDraw and onPageScrolled read
 * the adapter and tab list it sets. As a page-change listener, onPageScrolled records where the
 * indicator goes, invalidates so onDraw paints it, and tints icon tabs as the nearest page
 * changes.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;

import java.util.ArrayList;
import java.util.List;

public class TabStripStatic extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The active color starts from a resource and is overridden by the indicatorColor attribute;
     * it paints the indicator and tints the selected icon tab. The inactive color likewise comes
     * from underlineColor and paints the underline and unselected icon tabs.
     */
    int inactiveColor;
    int activeColor;
    /**
     * Index i holds the view for page i, in the order populate added them; the list is null until
     * populate runs.
     */
    List<View> tabViews; // could either be FLTextView or ImageView
    ImageFragmentPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Indicator geometry in pixels, set by onPageScrolled: the left edge and width of the current
     * page's tab, plus how far it has slid toward the next tab.
     */
    private int indicatorOffset;
    private int indicatorLeft;
    private int indicatorWidth;
    private int indicatorInset;
    private Paint indicatorPaint;
    private Paint underlinePaint;
    private Paint dividerPaint;
    private float dividerMargin;
    /**
     * The page whose tab is colored active; -1 means none yet, so the first scroll has nothing to
     * deactivate.
     */
    private int selectedPosition = -1;
    TypedArray styledAttributes;
    private int tabPaddingBottom;
    private float styledIndicatorInset;

    public TabStripStatic(Context context) {
        this(context, null);
    }

    public TabStripStatic(final Context context, AttributeSet attrs) {
        super(context, attrs);
        activeColor = getResources().getColor(R.color.primary_foreground);
        inactiveColor = getResources().getColor(R.color.toc_inactive);
        setOrientation(LinearLayout.HORIZONTAL);
        // ViewGroups skip onDraw by default, so without this the indicator, underline and dividers
        // would never be painted.
        setWillNotDraw(false);

        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TabStripStatic);

        indicatorPaint = new Paint();
        // The indicator stroke is a fixed 5dp, converted to pixels for this display.
        indicatorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics()));
        activeColor = styledAttributes.getColor(R.styleable.TabStripStatic_indicatorColor, activeColor);
        indicatorPaint.setColor(activeColor);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorInset = getResources().getDimensionPixelSize(R.dimen.tab_strip_static_indicator_inset);

        underlinePaint = new Paint();
        // The underline width comes from the styled attribute at index 3 and falls back to 1dp.
        underlinePaint.setStrokeWidth(styledAttributes.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics())));
        inactiveColor = styledAttributes.getColor(R.styleable.TabStripStatic_underlineColor, inactiveColor);
        underlinePaint.setColor(inactiveColor);
        underlinePaint.setStyle(Paint.Style.STROKE);

        // Dividers default to on. When the attribute is false, dividerPaint stays null and onDraw
        // skips them.
        if (styledAttributes.getBoolean(R.styleable.TabStripStatic_tabDividers, true)) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
            // Dividers are inset 8dp from the top and bottom edges.
            dividerMargin = 8f * getResources().getDisplayMetrics().density;
            dividerPaint.setColor(Color.GRAY);
            dividerPaint.setStyle(Paint.Style.STROKE);
        }

        tabPaddingBottom = styledAttributes.getDimensionPixelOffset(4, 0);
        // The styled inset falls back to the dimension resource read above; onDraw uses only this
        // styled value.
        styledIndicatorInset = styledAttributes.getDimension(5, indicatorInset);
        // Recycling ends use of the typed array, so every attribute has to be read before this
        // line.
        styledAttributes.recycle();
    }

    public TabStripStatic(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public final void populate(ImageFragmentPagerAdapter adapter, ViewPager viewPager) {
        this.adapter = adapter;
        this.viewPager = viewPager;

        // Clears tabs left from an earlier populate, so calling it again rebuilds the strip.
        removeAllViews();
        tabViews = new ArrayList<View>();
        int tabCount = adapter.getCount();
        // Two or fewer tabs use the primary text size; more tabs use the secondary size.
        final int textSize1 = getContext().getResources().getDimensionPixelSize(tabCount <= 2 ?
                R.dimen.tab_strip_static_primary_text_size :
                R.dimen.tab_strip_static_secondary_text_size);
        for (int i = 0; i < tabCount; i++) {
            View view;
            // A non-zero icon resource makes an image tab; 0 gives a text tab showing the page
            // title.
            if (adapter.getIconResource(i) != 0) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(adapter.getIconResource(i));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                view = imageView;
            } else {
                final CharSequence title = adapter.getPageTitle(i);

                FLTextView textView = new FLTextView(getContext());
                textView.setTypeface(FlipboardManager.instance.mediumTypeface);
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
                view = textView;
            }
            //paddingbottom
            view.setPadding(0, 0, 0, tabPaddingBottom);
            // Each tab carries its own index, so a tap selects that page.
            TabClickListener tabClickListener = new TabClickListener(this, i);
            view.setOnClickListener(tabClickListener);
            tabViews.add(view);

            // Zero width with weight 1 splits the strip's width equally among all tabs.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(view, params);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // For example, with 300px tabs, position 1 and offset 0.4, the indicator starts at 300 and
        // is shifted 120px toward the next tab.
        View selected = tabViews.get(position);
        indicatorLeft = selected.getLeft();
        indicatorWidth = selected.getWidth();
        indicatorOffset = (int) (tabViews.get(position).getWidth() * positionOffset);
        invalidate();

        // update selected/deselected colors
        int newPosition = (int) (position + positionOffset + 0.5f);
        // Colors change only when that page changes, so steady scrolling does not retint on every
        // frame.
        if (newPosition != selectedPosition) {
            if (selectedPosition != -1) {
                updateTabColor(selectedPosition, false);
            }
            updateTabColor(newPosition, true);
            selectedPosition = newPosition;
        }
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    private void updateTabColor(int position, boolean isActive) {
        // Positions outside the tab list, and calls made before populate, are ignored. Only image
        // tabs are tinted; text tabs keep their color.
        if (tabViews != null && position < tabViews.size()) {
            View tabView = tabViews.get(position);
            if (tabView instanceof ImageView) {
                int color = isActive ? activeColor : inactiveColor;
                ((ImageView) tabView).setColorFilter(ColorFilterUtil.getColorFilter(color));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // underlines
        float indicatorY = getHeight() - indicatorPaint.getStrokeWidth() / 2;
        float indicatorInset = styledIndicatorInset;
        // A single page draws no indicator. With the earlier example and a 10px inset, the line
        // runs from 430 to 710.
        if (adapter.getCount() > 1) {
            canvas.drawLine(indicatorLeft + indicatorOffset + indicatorInset, indicatorY,
                    indicatorLeft + indicatorWidth + indicatorOffset - indicatorInset, indicatorY, indicatorPaint);
        }

        // inactive underline across the full width
        indicatorY = getHeight() - underlinePaint.getStrokeWidth() / 2;
        // The underline is drawn after the indicator, so it overlays the indicator's bottom edge.
        canvas.drawLine(0, indicatorY, getWidth(), indicatorY, underlinePaint);

        // dividers
        if (dividerPaint != null) {
            int count = tabViews.size();
            // There is one divider at the right edge of every tab but the last, so three tabs get
            // two dividers.
            for (int i = 0; i < count - 1; i++) {
                int x = tabViews.get(i).getRight();
                canvas.drawLine(x, dividerMargin, x, getHeight() - dividerMargin, dividerPaint);
            }
        }
    }

    /**
     * A pager adapter that can give each page an icon instead of a title; subclasses supply the
     * icon for each position.
     */
    public abstract static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

        public ImageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the drawable resource shown as the tab at the given position,
         * or 0 to show the page title instead.
         */
        abstract public int getIconResource(int position);

    }

}
