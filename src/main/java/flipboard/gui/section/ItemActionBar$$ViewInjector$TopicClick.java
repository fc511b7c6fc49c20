/*
 * Debounced click listener for the action bar's topic button. It records the tap and builds a new
 * Section from the bar's topic link. If the user has no section with that remote id, it follows
 * the new one. It then opens the section with a bundle saying the visit came from a topic tag in
 * the current section.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;

final class ItemActionBar$$ViewInjector$TopicClick extends DebouncingOnClickListener {
    final ItemActionBar owner;

    ItemActionBar$$ViewInjector$TopicClick(ItemActionBar target) {
        this.owner = target;
    }

    @Override
    public final void doClick(View view) {
        ItemActionBar bar = this.owner;
        HintManager.instance.recordAction("topicButtonTapped");
        Section section = new Section(bar.topicLink);
        Bundle bundle = new Bundle();
        // The enum's name is stored as a string, together with the remote id of the section the
        // user came from.
        bundle.putString("source", UsageEvent.SectionNavFrom.topic_tag.name());
        bundle.putString("originSectionIdentifier", bar.currentSection.tocSection.remoteid);
        // Following only when the lookup returns null keeps an already followed topic from being
        // followed twice; no completion callback is given.
        if (FlipboardManager.instance.user.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            FlipboardManager.instance.user.followSection(section, null);
        }
        FlipboardActivity activity = (FlipboardActivity) bar.getContext();
        activity.startActivity(section.getIntent(activity, bundle));
    }
}
