/*
 * Holds cover-story tiles on tablets, which can be neither swapped nor dragged. New tiles are
 * `CoverStoryTileTabletView`s. When a cover-stories section finishes updating, the tablet page is
 * asked to reload provenance for the section's items. This happens if the update reports changes
 * or the current tile's provenance text is empty.
 */
package flipboard.gui.toc;

import flipboard.service.Section$Message;
import android.content.Context;

import flipboard.gui.FLStaticTextView;
import flipboard.model.FLObject;
import flipboard.service.Section;
import flipboard.util.JavaUtil;

public class CoverStoryTileContainerTablet extends TileContainer {


	@Override
	public final boolean canSwap() {
		return false;
	}

	@Override
	protected final boolean isDraggable() {
		return false;
	}

	@Override
	public final void onSectionMessage(final Section section, final Section$Message message, final Object argument) {
		// Base handling runs first, before the provenance check.
		super.onSectionMessage(section, message, argument);
		switch (message) {
		case END_UPDATE: {
			if (section.isCoverStories()){
				// For `END_UPDATE` the argument is expected to be an `FLObject` carrying a
				// "changes" flag.
				FLObject obj = (FLObject)argument;
				CoverStoryTileTabletView view = (CoverStoryTileTabletView)currentTile;
				if (obj.getBoolean("changes") || JavaUtil.isEmpty(view.provenanceView.getText())) {
		            ((TOCCoverStoryPageTablet)getTocPage()).loadProvenance(section.items);
				}

			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected final TileView createTile(boolean isPrimary) {
		return new CoverStoryTileTabletView(this, isPrimary);
	}

	public CoverStoryTileContainerTablet(Context context, Section section) {
		super(context, section);
	}

	public FLStaticTextView getCoverStoryProvenanceView() {
		// Only valid when `currentTile` is a `CoverStoryTileTabletView`, as produced by
		// `createTile`.
		return ((CoverStoryTileTabletView) currentTile).getCoverStoryProvenanceView();
	}
}
