/*
 * Opens a franchise section when its more link is clicked, reusing the user's section with that
 * remote id or creating a new one.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

class SectionHeaderViewFranchiseMoreClick implements View.OnClickListener {
    final String franchiseId;
    final String franchiseTitle;
    final SectionHeaderView headerView;

    SectionHeaderViewFranchiseMoreClick(SectionHeaderView headerView, String franchiseId, String franchiseTitle) {
        this.headerView = headerView;
        this.franchiseId = franchiseId;
        this.franchiseTitle = franchiseTitle;
    }

    @Override
    public void onClick(View v) {
        Section section = FlipboardManager.instance.user.getSectionByRemoteId(this.franchiseId);
        // If the user has no such section yet, a new one is built from the stored id and title and
        // added to the user's pending sections before it is opened.
        if (section == null) {
            section = new Section(this.franchiseId, this.franchiseTitle, null, null, false);
            FlipboardManager.instance.user.addPendingSection(section);
        }
        // The header view's context must be a FlipboardActivity; franchiseReadMore names where the
        // open came from.
        ActivityUtil.openSection((FlipboardActivity) this.headerView.getContext(), section, "franchiseReadMore");
    }
}
