/*
 * Shows a list of items as swiped pages in a ViewPager, with an optional indicator strip above it.
 * Callers set a ViewAdapter, which builds page views by type, before passing items. The inner
 * CarouselAdapter gives those views to the pager and keeps removed ones for reuse by type.
 * onMeasure works out the item size that CarouselTile pages receive when created, and the page
 * transformer shifts those pages while swiping. Page changes move the indicator and report the
 * selected item to a listener, and reveal-state callbacks toggle touch flags on the hosting
 * activity.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.RecycleBin;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, FLViewIntf {
	private final CarouselAdapter adapter = new CarouselAdapter(this);
	private ViewPager pager;
	private PagerIndicatorStrip indicator;
	private FlipboardActivity activity;
	private OnPageSelectedListener pageSelectedListener;
	/**
	 * Last value passed to onStateChanged; it starts at MIN_VALUE, so the first nonzero call
	 * restores nothing.
	 */
	private int scrollState = Integer.MIN_VALUE;
	private float itemWidthRatio, itemHeightRatio;
	/**
	 * Page size handed to CarouselTile pages; set in onMeasure and 0 until the first measure.
	 */
	int itemWidth, itemHeight;

	public CarouselView(Context context) {
		super(context);
		init(context, null);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The context must be a FlipboardActivity or this cast throws; onStateChanged writes to
		// its touch fields.
		activity = (FlipboardActivity) context;

		int defaultMargin = AndroidUtil.dpToPx(0, context);
		int offscreenPxToDraw = defaultMargin;

		boolean showIndicator = false;
		float widthRatio = 1.0f;
		float heightRatio = 1.0f;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
			// Attributes are read by index: width and height ratios clamped to 0..1, the page
			// margin in pixels, and whether to show the indicator.
			widthRatio = JavaUtil.clamp(a.getFloat(0, 1.0f), 0.0f, 1.0f);
			heightRatio = JavaUtil.clamp(a.getFloat(1, 1.0f), 0.0f, 1.0f);
			offscreenPxToDraw = a.getDimensionPixelSize(2, defaultMargin);
			showIndicator = a.getBoolean(3, false);
			a.recycle();
		}
		this.itemWidthRatio = widthRatio;
		this.itemHeightRatio = heightRatio;
		setPadding(0, 0, 0, 0);
		pager = new ViewPager(context);
		pager.setPageMargin(offscreenPxToDraw);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pager.setOnPageChangeListener(this);
		addView(pager);
		if (showIndicator) {
			indicator = new PagerIndicatorStrip(context);
			indicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(indicator);
		}
		pager.setPageTransformer(true, new CarouselPageTransformer());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int myHeight = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = myHeight;

		// pre-measure size information for intelligent layout
		if (indicator != null) {
			measureChildWithMargins(indicator, widthMeasureSpec, 0, heightMeasureSpec, 0);
			// Twice the indicator height is reserved so the pager can be centred with equal room
			// above and below, matching onLayout.
			maxChildHeight -= (indicator.getMeasuredHeight() * 2);
		}

		itemHeight = (int) (itemHeightRatio * maxChildHeight);
		// The width ratio scales the item height, not the view width; height 500, indicator 20 and
		// ratios 0.5 and 0.8 give maxChildHeight 460, itemHeight 230 and itemWidth 184.
		itemWidth = (int) (itemWidthRatio * itemHeight);
		pager.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY));

		// now can we measure ourself based on this information
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int yPos = layoutTopDown(indicator, 0, 0, r - l, Gravity.CENTER);
		// The y returned for the indicator is taken as a band at the top, the same band is
		// subtracted again for the bottom, and half the rest is added; height 500, y 20 and pager
		// 460 add 0.
		yPos += ((b - t) - yPos * 2 - pager.getMeasuredHeight()) / 2;
		layoutTopDown(pager, yPos, 0, r - l, Gravity.CENTER);
	}

	public void setViewAdapter(ViewAdapter viewAdapter) {
		this.adapter.viewAdapter = viewAdapter;
		pager.setAdapter(adapter);
		// Keeps two pages on each side of the current one attached, so the neighbours that the
		// transformer shifts are already built.
		pager.setOffscreenPageLimit(2);
	}

	@SuppressWarnings("unchecked")
	public void setItems(List items) {
		if (adapter.viewAdapter == null) {
			throw new IllegalStateException("ViewAdapter not found! Must call setViewAdapter() first.");
		}
		adapter.items.clear();
		adapter.items.addAll(items);
		adapter.notifyDataSetChanged();
		if (indicator != null) {
			indicator.setIndicatorCount(adapter.getCount());
			indicator.setSelectedIndex(0);
		}
		onPageSelected(0);
	}

	public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
		this.pageSelectedListener = pageSelectedListener;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (indicator != null) {
			// Adding 0.5 before truncating rounds, so the dot moves once a swipe passes halfway:
			// position 2 with offset 0.6 gives 3.
			indicator.setSelectedIndex((int) (position + positionOffset + 0.5f));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onPageSelected(int position) {
		if (pageSelectedListener != null) {
			// Skips the listener when there are no items, such as after setItems with an empty
			// list.
			if (adapter.getCount() > 0) {
				Object item = adapter.getItem(position);
				pageSelectedListener.onItemSelected(position, item);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// no impl
	}

	@Override
	public final void onStateChanged(boolean isRevealed, int transitionInTheMiddle) {
		// On 0, the activity's interceptTouches is saved once into pendingRefresh and turned off;
		// on the first nonzero value after a 0, the saved value is put back, with tracksTouch
		// marking that a saved value is pending.
		if (transitionInTheMiddle == 0) {
			if (!activity.tracksTouch) {
				activity.pendingRefresh = activity.interceptTouches;
				activity.tracksTouch = true;
			}
			activity.interceptTouches = false;
		} else if (scrollState == 0) {
			if (activity.tracksTouch) {
				activity.interceptTouches = activity.pendingRefresh;
				activity.tracksTouch = false;
			}
		}
		scrollState = transitionInTheMiddle;
	}

	/**
	 * Manages the set of items currently displayed on screen
	 */
	static class CarouselAdapter extends PagerAdapter {
		final List items = new ArrayList();
		final CarouselView carousel;
		ViewAdapter viewAdapter;

		/**
		 * Holds page views removed by destroyItem, keyed by the view type from the ViewAdapter.
		 */
		private final RecycleBin<Integer> viewRecycler = new RecycleBin<Integer>();

		private CarouselAdapter(CarouselView carouselView) {
			super();
			this.carousel = carouselView;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild its pages on notifyDataSetChanged,
			// so setItems shows freshly built views.
			return POSITION_NONE;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object item = getItem(position);
			// A recycled view of the same type, if the bin holds one, is offered to getView as
			// convertView.
			View reusedView = viewRecycler.takeFromBin(viewAdapter.getItemViewType(position), View.class);
			View view = viewAdapter.getView(item, position, reusedView, container);
			if (view instanceof CarouselTile) {
				((CarouselTile) view).setSize(carousel.itemWidth, carousel.itemHeight);
			}
			container.addView(view);
			return view;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			if (position < getCount()) {
				getItem(position);
			}
			// The removed view goes back into the bin under the type of the position it held.
			viewRecycler.addToBin(viewAdapter.getItemViewType(position), object);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == object;
		}
	}

	class CarouselPageTransformer implements ViewPager.PageTransformer {
		@Override
		public final void transformPage(View page, float position) {
			if (page instanceof CarouselTile) {
				// Shifts a tile toward the centre by two thirds of its spare width per page of
				// offset: width 300 and itemWidth 180 give 80, so the page at position 1 moves 80
				// px left.
				page.setTranslationX(-position * ((page.getWidth() - itemWidth) * 2 / 3));
				((CarouselTile) page).applyPageOffset(position);
			}
		}
	}

	/**
	 * Pages implementing this get their size when created and their position offset on every
	 * transform.
	 */
	public interface CarouselTile {
		void applyPageOffset(float offset);
		void setSize(int itemWidth, int itemHeight);
	}

	public interface OnPageSelectedListener<T> {
		void onItemSelected(int pageIndex, T item);
	}

	/**
	 * getItemViewType keys the recycle bin, so a view reused for a position was built for the same
	 * type.
	 */
	public interface ViewAdapter<T> {
		int getItemViewType(int position);
		View getView(T item, int position, View convertView, ViewGroup parent);
	}
}
