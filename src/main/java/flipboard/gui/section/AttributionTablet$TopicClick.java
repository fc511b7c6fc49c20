/*
 * Tap handler for a topic tag. It records the tap for hints and builds a section from the tag's
 * link. It follows that section if the user does not already have it, then opens it with the
 * topic_tag source and the origin section's id as intent extras.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;

/* Opens the topic section of the tapped topic tag */
class AttributionTablet$TopicClick implements View.OnClickListener {
    final AttributionTablet tablet;
    final FeedSectionLink link;
    final Section section;
    final Context context;

    AttributionTablet$TopicClick(AttributionTablet tablet, FeedSectionLink link, Section section, Context context) {
        this.tablet = tablet;
        this.link = link;
        this.section = section;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        HintManager.instance.recordAction("topicButtonTapped");
        Section topicSection = new Section(link);
        Bundle bundle = new Bundle();
        bundle.putString("source", UsageEvent.SectionNavFrom.topic_tag.name());
        bundle.putString("originSectionIdentifier", section.tocSection.remoteid);
        // The lookup is by remote id, so a topic the user already follows is not followed again
        // before it opens.
        if (FlipboardManager.instance.user.getSectionByRemoteId(topicSection.tocSection.remoteid) == null) {
            FlipboardManager.instance.user.followSection(topicSection, null);
        }
        Intent createIntent = topicSection.getIntent(context, bundle);
        context.startActivity(createIntent);
    }
}
