/*
 * Adds an inflated cover-story layout to the base tile's children and detaches the excerpt view.
 * The provenance line is filled with the distinct section titles of the container section's items.
 * Names are added one at a time until the formatted text passes 70 characters. The inflated
 * content is measured with the tile's own specs and laid out with the bounds passed to `onLayout`.
 */
package flipboard.gui.toc;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

public class CoverStoryTileTabletView extends TileView {
	private ViewGroup contentView;
	protected FLStaticTextView provenanceView;
	protected View dividerView;

	CoverStoryTileTabletView(TileContainer container, boolean isPrimary) {
		super(container, -1, -1, false, isPrimary);
	}

	@Override
	protected final void createChildViews(boolean isPrimary) {
		// View creation must happen on the UI thread.
		FlipboardManager.checkUIThread("CoverStoryTileTablet:initView");

		super.createChildViews(isPrimary);

		contentView = (ViewGroup) View.inflate(getContext(), R.layout.layout_cover_story_tile_tablet, null);
		provenanceView = (FLStaticTextView)contentView.findViewById(R.id.cover_story_provenance_view);
		dividerView = (View)contentView.findViewById(R.id.divider);
		provenanceView.setTypeface(FlipboardManager.instance.mediumTypeface);

        addView(contentView);
        // Removing the excerpt from its parent keeps it off screen; this assumes the excerpt has a
        // parent.
        if (excerptView != null) {
            ViewGroup parent = (ViewGroup)excerptView.getParent();
            parent.removeView(excerptView);
        }

	}

	@Override
	protected final void bindItem() {
		super.bindItem();
		final SocialFormatter formatter = new SocialFormatter(getContext());

		// Stays empty when the section has no items, so the provenance text is cleared.
		String provenance = "";

		List<FeedItem> items = container.section.items;
		if (items != null && items.size() != 0) {

			List<String> authors = new ArrayList<String>();
			for (FeedItem feedItem : items) {
					String author = SocialFormatter.getSectionTitle(feedItem);
					// Null titles are skipped, and repeats are dropped while first-seen order is
					// kept.
					if (author != null && !authors.contains(author)) {
						authors.add(author);
					}				
			}

            List<String> others = new ArrayList<String>();

			// add names until the formatted text gets longer than 70 characters
			for (String author : authors) {
				others.add(author);

				// The total author count is passed with the partial list each time.
				String bylinesText = formatter.formatOthers(others, authors.size());
				if (bylinesText.length() > 70) {
					break;
				}

			}
			// Formats the final list the same way as the last loop iteration.
			provenance = formatter.formatOthers(others, authors.size());
		}
		provenanceView.setText(provenance);
		// The divider is always hidden after binding.
		dividerView.setVisibility(GONE);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        contentView.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public FLStaticTextView getCoverStoryProvenanceView() {
		return provenanceView;
	}
}
