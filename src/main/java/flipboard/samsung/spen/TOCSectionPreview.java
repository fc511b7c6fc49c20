/*
 * A preview card for a table-of-contents section that turns taps and S Pen hover into navigation
 * and hover-exit notices. onFinishInflate looks up the child views and makes the card its own
 * click listener. onTouchEvent only stores the raw screen position of the last touch. onClick
 * hit-tests that stored point against the card, its item container and each item row, and from
 * that opens the section, one item, or a detail pager. onHoverEvent keeps the hovering flag and
 * tells hoverListener when the pen leaves. setIsCoverStories restyles views found in
 * onFinishInflate, so it needs that to have run and anchor to be set first.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.toc.CoverStoryTileContainerTablet;
import flipboard.gui.toc.TOCView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TOCSectionPreview extends FLRelativeLayout implements View.OnClickListener {
	private static Log log = Log.getLogger("sectionpreview");
	public Section section;
	public FLImageView imageView;
	public LinearLayout itemContainer;
	public FLStaticTextView titleView;
	public View topView;
	public View bottomView;
	public TOCView tocView;
	/**
	 * True while the pen is over the card. Hover moves inside set it; it is cleared only when a
	 * hover exit is reported to a non-null hoverListener.
	 */
	public boolean hovering = false;
	/**
	 * The view the preview is shown for; setIsCoverStories copies provenance text from it when it
	 * is a CoverStoryTileContainerTablet.
	 */
	public View anchor;
	public FLStaticTextView provenanceView;
	public View provenanceContainer;
	public boolean coverStories;

	/**
	 * Raw screen coordinates of the most recent touch, written by onTouchEvent and read by
	 * containsRawPoint, so onClick's hit tests use whatever touch came last.
	 */
	private float rawX;
	private float rawY;

	// For SPen Air View
	public OnSamsungViewListener hoverListener;

	public TOCSectionPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TOCSectionPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = (FLImageView) findViewById(R.id.image_view);
		itemContainer = (LinearLayout) findViewById(R.id.section_preview_items_container);
	}

	public TOCSectionPreview(Context context) {
		super(context);
	}

	public View getAnchor() {
		return anchor;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (FLImageView) findViewById(R.id.image_view);
		imageView.setAllowPreloadOnUIThread(true);
		itemContainer = (LinearLayout) findViewById(R.id.section_preview_items_container);
		titleView = (FLStaticTextView) findViewById(R.id.title);
		int px = getResources().getDimensionPixelSize(R.dimen.font_size_toc_image_title);
		// Title text is 1.5 times the image-title dimension, truncated to whole pixels: a 21 px
		// dimension gives 31.5, which is set as 31 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (px * 1.5f));
		topView = (View) findViewById(R.id.header);
		bottomView = (View) findViewById(R.id.footer);

		provenanceView = (FLStaticTextView) findViewById(R.id.section_provenance_text);
		provenanceContainer = findViewById(R.id.cover_story_provenance_container);

		// The whole card is the click target; onClick works out which part was hit from the stored
		// touch position.
		setOnClickListener(this);
	}

	public void setSPenHoverListener(OnSamsungViewListener hoverListener) {
		this.hoverListener = hoverListener;
	}

	@Override
	public void onClick(View view) {
		// Clicks whose last recorded touch lies outside this card do nothing.
		if (containsRawPoint(this)) {
			Bundle usageData = new Bundle();
			usageData.putString("source", "toc");
			usageData.putInt("pageIndex", tocView.getCurrentViewIndex());

			// Inside the item container, child rows are matched by index to section.items.
			// Anywhere else on the card opens the whole section.
			if (containsRawPoint(itemContainer)) {
				// Keep a local copy
				List<FeedItem> items = section.items;
				for (int i = 0; i < itemContainer.getChildCount(); i++) {
					if (containsRawPoint(itemContainer.getChildAt(i))) {
						// The first row containing the point decides. If its index has no matching
						// feed item the click does nothing, and in either case the loop stops
						// there.
						if (items != null && items.size() > i) {
							FeedItem item = items.get(i);
							// In TV mode the item opens in DetailActivity with the section's item
							// ids. Otherwise the section's own intent, carrying usageData, is
							// started with the item id.
							if (FlipboardApplication.instance.tvMode) {
								// If the start item is an album then retrieve the start item from its children
								String currentItemId;
								if (item.isAlbum()) {
									if (item.items != null && !item.items.isEmpty()) {
										// An album starts at its first child; an empty album
										// leaves no current id, so no activity is started.
										currentItemId = item.items.get(0).id;
									} else {
										log.error("Clicked a section preview item of type album but has no sub items");
										currentItemId = null;
									}
								} else {
									currentItemId = item.id;
								}

								// Build a list of all the children
								List<String> itemsIds = new ArrayList<String>();
								// Albums add their children's ids instead of their own, and empty
								// albums add nothing.
								for (FeedItem localItem : items) {
									// If the item is an album take it's children
									if (localItem.isAlbum()) {
										if (localItem.items != null && !localItem.items.isEmpty()) {
											for (FeedItem child : localItem.items) {
												itemsIds.add(child.id);
											}
										}
									} else {
										itemsIds.add(localItem.id);
									}
								}
								// Start the detail activity
								if (!itemsIds.isEmpty() && currentItemId != null) {
									Context context = getContext();
									Intent intent = new Intent(context, DetailActivity.class);
									intent.putExtra("sid", section.tocSection.remoteid);
									intent.putExtra("extra_item_ids", itemsIds.toArray(new String[itemsIds.size()]));
									intent.putExtra("extra_current_item", currentItemId);
									context.startActivity(intent);
								}
							} else {
								Context context = getContext();
								Intent intent = section.getIntent(context, usageData);
								intent.putExtra("item", items.get(i).id);
								context.startActivity(intent);
							}
							return;
						}
						return;
					}
				}
			} else {
				Context context = getContext();
				context.startActivity(section.getIntent(context, usageData));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		rawX = ev.getRawX();
		rawY = ev.getRawY();
		// Returning false leaves the event unconsumed here; only the position is kept for onClick.
		return false;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
			// A move reported at raw (0,0) counts as inside the card.
			if (event.getRawX() != 0 || event.getRawY() != 0) {
				int[] outLocation = {0, 0};
				getLocationOnScreen(outLocation);

				// Inclusive bounds test against the card's on-screen rectangle, the same test
				// containsRawPoint applies to touches.
				if ((event.getRawX() >= outLocation[0] && event.getRawX() <= outLocation[0] + getWidth()
						&& event.getRawY() >= outLocation[1] && event.getRawY() <= outLocation[1] + getHeight())) {
					hovering = true;
					consumed = true;
				} else {
					if (event.getRawX() == 0) {
						event.getRawY();
					}

					// Each move outside the card sends another exit notice. Without a listener,
					// hovering keeps its old value.
					if (hoverListener != null) {
						new StringBuilder(" Section Preview send calculated hover exit event at Section ").append(section.getDisplayTitle());
						hovering = false;
						hoverListener.onSPenHoverExit(this);
					}
				}
			} else {
				hovering = true;
				consumed = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
			if (hoverListener != null) {
				new StringBuilder(" Section Preview send hover exit event at Section ").append(section.getDisplayTitle());
				hovering = false;
				hoverListener.onSPenHoverExit(this);
			}
			// Hover exit is consumed even when no listener is set; hover enter is left unconsumed.
			consumed = true;
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
		}
		return consumed;
	}

	/**
	 * Tests the last touch against the view's screen rectangle with inclusive edges. A view at
	 * (100, 200) that is 50 wide and 40 tall matches x from 100 to 150 and y from 200 to 240.
	 */
	private boolean containsRawPoint(View view) {
		int[] outLocation = {0, 0};
		view.getLocationOnScreen(outLocation);
		return rawX >= outLocation[0] && rawX <= outLocation[0] + view.getWidth() &&
				rawY >= outLocation[1] && rawY <= outLocation[1] + view.getHeight();
	}

	/**
	 * Fades v in over 300 ms; fill-before applies the zero alpha before the animation starts.
	 */
	public static void fadeIn(View v) {
		Animation animation = new AlphaAnimation(0.00f, 1.00f);
		animation.setDuration(300);
		animation.setFillBefore(true);
		v.startAnimation(animation);
	}

	/**
	 * Fades v out over duration ms; fill-after keeps it fully transparent once the animation ends.
	 */
	public static void fadeOut(View v, int duration) {
		Animation animation = new AlphaAnimation(1.00f, 0.00f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Passing false only records the flag and leaves any earlier cover-story styling in place.
	 * Passing true sets the title to 1.5 times the cover-story size and adds 15 dp of padding on
	 * every side.
	 */
	public void setIsCoverStories(boolean isCoverStories) {
		coverStories = isCoverStories;
		if (isCoverStories) {
			int px = getResources().getDimensionPixelSize(R.dimen.font_size_toc_cover_story);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (px * 1.5f));
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			titleView.setPadding(padding, padding, padding, padding);
			// Provenance is shown only when the anchor is a cover story tile. It reuses that
			// tile's text and a provenance size scaled by 1.5.
			if (anchor instanceof CoverStoryTileContainerTablet) {
				CoverStoryTileContainerTablet container = (CoverStoryTileContainerTablet) anchor;
				provenanceView.setText(container.getCoverStoryProvenanceView().getText());
				provenanceView.setVisibility(View.VISIBLE);
				provenanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimensionPixelSize(R.dimen.font_size_toc_cover_story_provenance) * 1.5f));
				provenanceContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
