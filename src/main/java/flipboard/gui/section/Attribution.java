/*
 * Contract for attribution views: a parent sets an id and inversion, feeds a section and item,
 * then measures and lays them out.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Interface for attribution views.
 */
public interface Attribution {
    void setId(int id);
    void setInverted(boolean inverted);
    void bind(Section section, FeedItem feedItem);
    void measure(int widthSpec, int heightSpec);
    int getMeasuredHeight();
    int getMeasuredWidth();
    void layout(int l, int t, int r, int b);
}
