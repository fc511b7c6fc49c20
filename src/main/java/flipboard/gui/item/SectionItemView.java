/*
 * Binds a section feed item into the embedded SectionItemCoverImage by writing that view's fields
 * directly, then filling its image, author picture, title, author name and commentary. It
 * subscribes the cover as an observer of the linked section so later commentary changes refresh
 * the metric. A click on the cover opens the linked section, registering it first as a pending
 * section if the user lacks it, or else reopens the section the item was shown in.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.activities.FeedActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Format;

import java.util.List;

public class SectionItemView extends FLRelativeLayout implements ItemView {
	SectionItemCoverImage coverItem;
	FeedItem item;

	public SectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		((Activity) getContext()).registerForContextMenu(this);

        coverItem = (SectionItemCoverImage) findViewById(R.id.cover_item);
	}

	@Override
	public final void bind(Section section, FeedItem item) {
		this.item = item;
		
		setTag(item);

		final SectionItemCoverImage coverItem = this.coverItem;
        // Section and item must be set before the calls below, which read them.
        coverItem.section = section;
		coverItem.item = item;

        // In TV mode the title gets wrap-content params with a zero bottom margin.
        if (FlipboardApplication.instance.tvMode) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int bottomMargin = 0;
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            ((FLStaticTextView) coverItem.titleText).setLayoutParams(layoutParams);
        }

        coverItem.setImageOnView(item);

		if (coverItem.item.authorImage != null) {
			coverItem.authorImage.setImage(coverItem.item.authorImage);
			coverItem.authorImage.setVisibility(VISIBLE);
		}
		else {
			coverItem.authorImage.setVisibility(GONE);
		}
        coverItem.titleText.setText(ItemDisplayUtil.getDisplayTitle(coverItem.item));

        if (coverItem.item.authorDisplayName != null) {
            String template = coverItem.getContext().getString(R.string.by_author);
            // The display name is formatted into the by_author string template.
            coverItem.authorNameText.setText(Format.format(template, coverItem.item.authorDisplayName));
        }

		coverItem.showCommentaryMetric();
        if (coverItem.item.isSection() && coverItem.item.section != null) {
		    coverItem.item.section.addObserver(coverItem);
        }
		
		coverItem.clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a touch scroll is in progress.
				if (!FlipboardManager.instance.isTouchScrolling()) {
					FLAdManager.sendClick(coverItem.item.clickValue, (List<String>)null);
					// The extras record that the section item was the source and the remote id of
					// the section it was clicked in.
					Bundle data = new Bundle();
					data.putString("source", "sectionItem");
					data.putString("originSectionIdentifier", coverItem.section.tocSection.remoteid);
					// A linked section is opened only when the type is "section" and both the
					// linked section and its remote id are non-null; any other click falls through
					// to the current section.
					if (coverItem.item.type.equals("section") && coverItem.item.section != null && coverItem.item.section.remoteid != null) {
						// Open section
						Section newSection = new Section(coverItem.item.section.remoteid, coverItem.item.section.title, coverItem.item.section.service, coverItem.item.section.getImage(),
								coverItem.item.section._private);
						
						// Adds the section as pending only when the user has no section with that
						// remote id, which avoids duplicates.
						if (FlipboardManager.instance.user.getSectionByRemoteId(newSection.tocSection.remoteid) == null) {
							FlipboardManager.instance.user.addPendingSection(newSection);
						}
	
						Intent intent = newSection.getIntent(coverItem.getContext(), data);
						coverItem.getContext().startActivity(intent);
					}
					else {
						// Open current section item was clicked in
						((FeedActivity) coverItem.getContext()).startActivity(coverItem.section.getIntent(coverItem.getContext(), data));
					}
				}
			}
		};
		coverItem.coverImage.setOnClickListener(coverItem.clickListener);
		// The follow button targets the item's detail section link.
		coverItem.followButton.setSectionLink(coverItem.item.getDetailSectionLink());

		if (item.sponsored) {
			findViewById(R.id.sponsor_button).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public FeedItem getItem() {
		return item;
	}
}
