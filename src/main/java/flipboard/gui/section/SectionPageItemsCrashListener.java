/*
 * Extends a crash report's description with the page's items as JSON and the counts of items and
 * item views, so a crash can be matched to the page's content.
 */
package flipboard.gui.section;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlCrashListener;

class SectionPageItemsCrashListener extends FlCrashListener
{
    final SectionPage page;

    SectionPageItemsCrashListener(SectionPage page)
    {
        this.page = page;
    }

    @Override
    public final String getDescription()
    {
        StringBuilder description = new StringBuilder(super.getDescription());
        description.append("\n\n");
        description.append(JsonSerializationWrapper.toJson(page.items)).append("\n\n");
        // page.items and page.itemViews must be non-null here, because their sizes are read.
        description.append("number of items = ").append(page.items.size()).append("\n");
        description.append("number of subViews = ").append(page.itemViews.size());
        return description.toString();
    }
}
