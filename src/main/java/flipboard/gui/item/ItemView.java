package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The interface for views that present a {@link FeedItem}.
 */
public interface ItemView {
	void bind(Section section, FeedItem item);
	public FeedItem getItem();
}
