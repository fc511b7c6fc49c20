/*
 * Draws a row of tabs with a thin border along the bottom and a selection indicator under the
 * current tab. `setScrollPosition` records the position and the scroll offset, moves the active
 * icon filter to the nearest tab, and invalidates. `onDraw` then reads that stored state. It
 * slides the indicator and blends its color toward the next tab, then tells each title view which
 * horizontal span of itself lies under the indicator. `onMeasure` widens the tabs evenly when
 * together they don't fill the width.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLMultiColorTextView;
import flipboard.util.ColorFilterUtil;
import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LinearLayout} of tabs that draws a bottom border and a selection
 * indicator beneath them.
 */

class SlidingTabStrip extends LinearLayout {

	// constants-------------------------------------------------------
	private final int indicatorThickness;
	/**
	 * Height in pixels of the indicator rectangle, measured up from the bottom edge.
	 */
	private final int selectedIndicatorHeight;
	// ---------------------------------------------------------------

	// Paints----------------------------------------------------------
	private final Paint bottomBorderPaint;
	private final Paint selectedIndicatorPaint;
	// ---------------------------------------------------------------

	// Filters---------------------------------------------------------
	private final ColorFilter activeFilter;
	private final ColorFilter inactiveFilter;
	// ---------------------------------------------------------------

	// Fields----------------------------------------------------------
	final SimpleTabColorizer defaultColorizer;
	private int selectedPosition;
	/**
	 * -1 means no icon has the active filter yet, so no previous icon needs resetting.
	 */
	private int lastHighlightedTab = -1;
	/**
	 * Fraction of the way from `selectedPosition` toward the next tab, used to interpolate the
	 * indicator's bounds and color.
	 */
	private float positionOffset;

	/**
	 * Optional; when null, `onDraw` uses `defaultColorizer`.
	 */
	SlidingTabLayout.TabColorizer colorizer;
	// ---------------------------------------------------------------

	/** Tab icons; the one of the selected tab gets the active color filter, the others the inactive one.
	 *  
	 */
	public final List<ImageView> tabIcons= new ArrayList(5);
	/**
	 * Title views whose highlight span `onDraw` updates on every draw so their text under the
	 * indicator can be colored differently.
	 */
	public ArrayList<FLMultiColorTextView> tabTitles = new ArrayList<FLMultiColorTextView>();

	SlidingTabStrip(final Context context) {
		// Delegates to the private constructor; the byte argument is not read there.
		this(context, (byte)0);
	}

	private SlidingTabStrip(final Context context, byte dummydata){
		super(context, null);
		// A `ViewGroup` skips `onDraw` by default, so without this the border and indicator would
		// never be painted.
		setWillNotDraw(false);

		final Resources res = getResources(); 
		final float density = res.getDisplayMetrics().density;

		// For color
		final int bgColor;
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		bgColor = outValue.data;
		// Alpha 11 of 255 keeps the theme's foreground color, making the border very faint.
		final int defaultBackgroundColor=Color.argb(11, Color.red(bgColor), Color.green(bgColor),
													Color.blue(bgColor));

		inactiveFilter = ColorFilterUtil.getDefaultColorFilter();
		final int selectedColor = getResources().getColor(R.color.gray_55);


		activeFilter = ColorFilterUtil.getColorFilter(selectedColor);

		defaultColorizer = new SimpleTabColorizer();
		// A single color, so every position gets the same indicator color.
		defaultColorizer.colors = new int[] { selectedColor };

		// Two density-independent pixels; at density 2.0 this is 4 px.
		indicatorThickness = (int) (2 * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(defaultBackgroundColor);

		selectedIndicatorHeight = res.getDimensionPixelSize(R.dimen.tablet_tabs_height);
		selectedIndicatorPaint = new Paint();
	}

	final void setScrollPosition(final int position, final float f){
			selectedPosition= position;
			positionOffset= f;
		// Rounds to the nearest tab: position 2 with offset 0.6 gives 3.1, cast to 3; with offset
		// 0.4 it gives 2.9, cast to 2.
		final int currentTab = (int) (position + f + .5f);
		// Icons are optional; with none, only the indicator moves. When present, `currentTab` must
		// be a valid index into `tabIcons`.
		if (!(tabIcons.isEmpty())) {
			// Filters change only when the nearest tab changes, not on every scroll step.
			if (currentTab != lastHighlightedTab){
	
				if (lastHighlightedTab != -1){
					tabIcons.get(lastHighlightedTab).setColorFilter(inactiveFilter);
				}
				tabIcons.get(currentTab).setColorFilter(activeFilter);
				lastHighlightedTab= currentTab;
			}
		}

		// Update the UI
		invalidate();
	}

    @Override
    public int getLayoutDirection() {
        // Forced left-to-right so child index order matches left-to-right screen order, which the
        // indicator interpolation in `onDraw` depends on.
        return LAYOUT_DIRECTION_LTR;
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measure widths
		// if the tabs together are narrower than the available width,
		// set each one's width to widthMeasureSpec/childCount
		// so they are evenly distributed
		final int childCount = getChildCount();
		int ncw=0;
		for (int i = 0; i < childCount; i++) {
			ncw+=getChildAt(i).getMeasuredWidth();
		}
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Example: available width 900 with four tabs whose widths sum to 600 gives each tab
		// exactly 225; integer division drops any remainder. Each child keeps the height it was
		// first measured with.
		if (ncw<w) {
			int tabWidth = w / childCount;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(tabWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					child.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final SlidingTabLayout.TabColorizer tabColorer;
		if (colorizer != null) {
			tabColorer = colorizer;
		} else {
			tabColorer = defaultColorizer;
		}

		// Thin border along the bottom of the whole strip
		canvas.drawRect(0, height - indicatorThickness, getWidth(), height,
				bottomBorderPaint);

        if (childCount > 0) {
        // `selectedPosition` must be a valid child index here.
        View selectedTitle = getChildAt(selectedPosition);
		int left = selectedTitle.getLeft();
		int right = selectedTitle.getRight();
		int color = tabColorer.getIndicatorColor(selectedPosition);

		// Blending happens only while moving toward a following tab; on the last tab, or at offset
		// 0, the indicator sits plainly under the selected tab.
		if (positionOffset > 0.0f && selectedPosition < (getChildCount() - 1)) {
			
			//Linear interpolation of colors
			int nextColor = tabColorer.getIndicatorColor(selectedPosition + 1);
			if (color != nextColor) {
				// Example: offset 0.25 from red 200 to red 100 gives 0.25*100 + 0.75*200 = 175.
				// `Color.rgb` produces an opaque color, so any alpha in the colorizer's colors is
				// dropped.
				float color2Strength = positionOffset;
				float color1Strngth = 1.0f - color2Strength;
				float r = color2Strength * Color.red(nextColor) + (color1Strngth) * Color.red(color);
				float g = color2Strength * Color.green(nextColor) + (color1Strngth) * Color.green(color);
				float b = color2Strength * Color.blue(nextColor) + (color1Strngth) * Color.blue(color);
				color = Color.rgb((int)r, (int)g, (int)b); 
			}

			View nextTitle = getChildAt(selectedPosition + 1);
			// Example: left 100, next tab's left 300, offset 0.5 gives 200.
			left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
			right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
		}

		selectedIndicatorPaint.setColor(color);

		canvas.drawRect(left, height - selectedIndicatorHeight, right,
				height, selectedIndicatorPaint);

            for (FLMultiColorTextView flMultiColorTextView : tabTitles) {
                // The span is taken relative to the title's own left edge, then clamped to its
                // width. For an indicator from 150 to 350 over a title at left 300 with width 200,
                // the span becomes 0 to 50.
                int highlightS = left - flMultiColorTextView.getLeft();
                int highlightE = right - flMultiColorTextView.getLeft();
                int defaultColor = getResources().getColor(R.color.gray_98);
                int selectedColor = getResources().getColor(R.color.gray_55);
                // Both colors are reassigned from resources on every draw.
                flMultiColorTextView.defaultColor = defaultColor;
                flMultiColorTextView.selectedColor = selectedColor;
                int start = JavaUtil.clamp(highlightS, 0, flMultiColorTextView.getWidth());
                int end = JavaUtil.clamp(highlightE, 0, flMultiColorTextView.getWidth());
                // Skips the invalidate when the span is unchanged, so a stationary indicator
                // doesn't force title redraws each frame.
                if (start == flMultiColorTextView.highlightStart && end == flMultiColorTextView.highlightEnd) {
                    continue;
                }
                flMultiColorTextView.highlightStart = start;
                flMultiColorTextView.highlightEnd = end;
                flMultiColorTextView.invalidate();
            }
        }
	}

};
