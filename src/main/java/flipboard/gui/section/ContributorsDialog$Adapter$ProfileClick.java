/*
 * Tap handler for a row in the contributors dialog. It opens the tapped contributor's profile
 * section, tagging the navigation as coming from the contributor list with the dialog section's id
 * as origin.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.View;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class ContributorsDialog$Adapter$ProfileClick implements View.OnClickListener {
    final ContributorsDialog$Adapter adapter;
    final ContributorsDialog dialog;

    ContributorsDialog$Adapter$ProfileClick(ContributorsDialog$Adapter adapter, ContributorsDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The row's tag must be a ContributorsDialog$Holder that carries the contributor's
        // commentary.
        Commentary contributor = ((ContributorsDialog$Holder) v.getTag()).commentary;
        Bundle bundle = new Bundle();
        bundle.putString("source", "contributor_list");
        bundle.putString("originSectionIdentifier", this.adapter.dialog.section.tocSection.remoteid);
        FeedSectionLink sectionLink = null;
        // An owner uses the section's profile link when the section meta has one. Anyone else, or
        // an owner without it, uses their first section link. With neither, the Section is built
        // from a null link.
        if ("owner".equals(contributor.type) && this.adapter.dialog.section.meta != null && this.adapter.dialog.section.meta.profileSectionLink != null) {
            sectionLink = this.adapter.dialog.section.meta.profileSectionLink;
        } else if (contributor.sectionLinks != null && !contributor.sectionLinks.isEmpty()) {
            sectionLink = contributor.sectionLinks.get(0);
        }
        SocialHelper.openSectionFromContext(new Section(sectionLink), this.adapter.dialog.getActivity(), bundle);
    }
}
