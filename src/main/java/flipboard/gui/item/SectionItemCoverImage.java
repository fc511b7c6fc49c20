/*
 * Shows one feed item as a card: a cover image inside a centred container, a title, an author name
 * and picture, a commentary metric and a follow button. SectionItemView.bind fills the
 * package-private fields, then calls setImageOnView and showCommentaryMetric, so the item must be
 * assigned before either runs. onMeasure picks the title size and author-picture visibility from
 * the width in dp, and onLayout centres the container horizontally. onStateChanged swaps the cover
 * view for a new one when AndroidUtil.isValidOrientation is false, and reloads the image when it
 * turns true again.
 */
package flipboard.gui.item;

import flipboard.service.Flap$TypedResultObserver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLViewIntf;
import flipboard.gui.FollowButton;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.model.Image;
import flipboard.model.RecentImage;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Displays a section item as a cover image with title, author and commentary.
 */
public class SectionItemCoverImage extends FLRelativeLayout implements FLViewIntf, HasCommentaryItem$CommentaryChangedObserver {

    FLImageView coverImage;
    FLTextIntf  titleText;
    FLTextIntf  authorNameText;
    FLTextIntf  commentaryText;
    FLImageView authorImage;

    FeedItem    item;
    Section  section;

	/**
	 * True while the cover view has been replaced and not yet reloaded, so each swap and each
	 * reload happens once per state change.
	 */
	boolean    imageDetached;
	/**
	 * Captured at inflate so that every replacement cover view gets the same layout params,
	 * background and foreground as the original.
	 */
	ViewGroup.LayoutParams coverLayoutParams;
	Drawable     coverBackground;
	private Drawable     coverForeground;
	/**
	 * Assigned by SectionItemView.bind and reapplied to each replacement cover view, because the
	 * new view has no listener of its own.
	 */
	OnClickListener clickListener;
    ViewGroup  coverContainer;
	FollowButton  followButton;

    public SectionItemCoverImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_item_cover_image, this, true);
    }

    public SectionItemCoverImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SectionItemCoverImage(Context context) {
        this(context, null);
    }
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        coverContainer = (ViewGroup) findViewById(R.id.cover_container);
        coverImage = (FLImageView) findViewById(R.id.cover_image);
		coverLayoutParams = coverImage.getLayoutParams();
		coverBackground = coverImage.getBackground();
		coverForeground = coverImage.getForeground();

        authorImage = (FLImageView) findViewById(R.id.author_dp);
        titleText = (FLTextIntf) findViewById(R.id.title);
        authorNameText = (FLTextIntf) findViewById(R.id.author_name);
        commentaryText = (FLTextIntf) findViewById(R.id.commentary);
		
		followButton = (FollowButton) findViewById(R.id.follow_button);
		followButton.setInverted(true);
	}

    /**
     * Works from the item field, not the argument. If the item has no cover image, it asks for
     * recent images keyed by the item's section remote id and looks the result up by that same id.
     */
    void setImageOnView(FeedItem item) {
        final Image itemImage = this.item.getCoverImage();
        if (itemImage != null) {
            coverImage.setImage(itemImage);
        } else {
            AndroidUtil.fetchRecentImages(Collections.singletonList(this.item.section.remoteid), new Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>>() {
                @Override
                public void notifySuccess(LinkedHashMap<String, RecentImage> data) {
                    final RecentImage serviceImage = data.get(SectionItemCoverImage.this.item.section.remoteid);
                    if (serviceImage != null) {
                        // The result is applied on the main thread. The URL is picked for the
                        // current measured width, so it can differ before and after the first
                        // layout pass.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImage(serviceImage.getBestUrl(getMeasuredWidth()));
                            }
                        });
                    }
                }

                @Override
                public void notifyFailure(String message) {

                }
            });
        }
    }
	
	@Override
	public void onCommentaryChanged(HasCommentaryItem item) {
		// Posted to the main thread so the commentary text is always changed there, whatever
		// thread reports the change.
		FlipboardManager.instance.postToMainThread(new Runnable() {
			@Override
			public void run() {
				showCommentaryMetric();
			}
		});
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Content size inside the padding, which the container is later measured to exactly.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		
		float dpToPx = getResources().getDisplayMetrics().density;
		float scaledWidth = width / dpToPx;
		
		// For example, 600px at density 2.0 is 300dp, which is over 280, so the title is large and
		// the author picture is shown; 480px gives 240dp, so the title is small and the picture is
		// hidden. This overrides the visibility that bind set.
		if (scaledWidth > 280) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.section_item_cover_image_title_large));
			authorImage.setVisibility(VISIBLE);
		}
		else {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.section_item_cover_image_title_small));
			authorImage.setVisibility(GONE);
		}
		
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		
		// Measured again after super.onMeasure so the container's final size is exactly the padded
		// content area.
		coverContainer.measure(widthSpec, heightSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		int width = r - l;
		
		int halfWidth = width / 2;
		
		// Centres the container using the full width. With width 400 and a container 300 wide,
		// left is 50 and right is 350. Vertically it starts at the top padding.
		int container_left = halfWidth - (coverContainer.getMeasuredWidth() / 2);
		int container_top = getPaddingTop();
		int container_right = container_left + coverContainer.getMeasuredWidth();
		int container_bottom = container_top + coverContainer.getMeasuredHeight();
		coverContainer.layout(container_left, container_top, container_right, container_bottom);
	}

	/**
	 * Shows only the first metric, and only when it is non-null. Otherwise the previous text is
	 * left as it was.
	 */
	public final void showCommentaryMetric() {
		if (item.section != null) {
	        if (item.section.commentary != null) {
			    if (item.section.commentary.metrics != null && item.section.commentary.metrics.size() > 0) {
				    if (item.section.commentary.metrics.get(0) != null) {
					    commentaryText.setText(item.section.commentary.metrics.get(0));
				    }
			    }
		    }
		}
	}

	@Override
	public final void onStateChanged(boolean hasFocus, final int left) {
        FlipboardManager.checkUIThread("SectionItemCoverImage:onPageOffsetChange");
		if (AndroidUtil.isValidOrientation(hasFocus, left)) {
			// See if we have an image detached
			if (imageDetached) {
				imageDetached = false;
				setImageOnView(item);
			}
		} else {
			// Detaches the cover by putting a new view in its place. It is inserted at index 0 so
			// it draws beneath the container's other children, and it gets the saved background,
			// foreground, click listener and layout params.
			if (!imageDetached) {
				imageDetached = true;
				coverContainer.removeView(coverImage);
				coverImage = new FLImageView(getContext(), coverImage);
				coverImage.setBackgroundDrawable(coverBackground);
				coverImage.setForeground(coverForeground);
				coverImage.setOnClickListener(clickListener);
				coverContainer.addView(coverImage, 0, coverLayoutParams);
			}
		}
	}
}
