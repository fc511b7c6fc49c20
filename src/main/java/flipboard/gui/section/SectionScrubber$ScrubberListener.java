/*
 * Receives the page index picked by dragging the scrubber, and the end of each drag.
 */
package flipboard.gui.section;

public interface SectionScrubber$ScrubberListener
{

    public abstract void onPositionChanged(int i);

    public abstract void onScrubEnd();
}
