package flipboard.gui.section;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlCrashListener;

class SectionPageItemsCrashListener extends FlCrashListener
{
    final SectionPage page;

    SectionPageItemsCrashListener(SectionPage sectionpage)
    {
        page = sectionpage;
    }

    @Override
    public final String getDescription()
    {
        StringBuilder stringbuilder = new StringBuilder(super.getDescription());
        stringbuilder.append("\n\n");
        stringbuilder.append(JsonSerializationWrapper.toJson(page.items)).append("\n\n");
        stringbuilder.append("number of items = ").append(page.items.size()).append("\n");
        stringbuilder.append("number of subViews = ").append(page.itemViews.size());
        return stringbuilder.toString();
    }
}
