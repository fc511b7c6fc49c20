/*
 * Captures a feed item's display title, creation time and an author name for a section preview.
 * The author comes from the primary item's author, then the item's own author, then its source
 * name, stopping at the first non-null value.
 */
package flipboard.samsung.spen;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;

public class TOCSectionPreview$SectionPreviewItem {
	final TOCSectionPreview preview;

	public String author;
	public long dateCreated;
	public String title;

	public TOCSectionPreview$SectionPreviewItem(TOCSectionPreview preview, FeedItem item) {
		this.preview = preview;
		this.title = ItemDisplayUtil.getDisplayTitle(item);
		this.dateCreated = item.dateCreated;
		FeedItem primaryItem = item.getPrimaryItem();
		if (primaryItem != null) {
			this.author = primaryItem.getAuthorDisplayName();
		}
		if (this.author == null) {
			this.author = item.getAuthorDisplayName();
		}
		if (this.author == null) {
			this.author = ItemDisplayUtil.getSourceName(item);
		}
	}
}
