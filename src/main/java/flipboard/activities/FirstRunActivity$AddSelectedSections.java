/*
 * Rx callback that receives the user and adds each section picked in the first-run activity. It
 * then passes the new sections to TOCBuilder.buildWithSections.
 */
package flipboard.activities;

import flipboard.model.FirstRunSection;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.TOCBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

class FirstRunActivity$AddSelectedSections implements Action1<Object> {
    final FirstRunActivity activity;

    FirstRunActivity$AddSelectedSections(FirstRunActivity firstRunActivity) {
        this.activity = firstRunActivity;
    }

    @Override
    public void call(Object loadedUser) {
        int i = 0;
        User user = (User) loadedUser;
        // With no picks, no section is added and no build starts.
        if (!this.activity.selectedSections.isEmpty()) {
            List newSections = new ArrayList();
            for (FirstRunSection firstRunSection : this.activity.selectedSections) {
                Section section = new Section(firstRunSection, firstRunSection.title);
                // The third argument is true only for the last section, where the index equals
                // size minus 1. For example, with three picks only the third call passes true.
                user.addSection(section, true, i == this.activity.selectedSections.size() + -1, UsageEvent.FollowFrom.first_launch);
                newSections.add(section);
                i++;
            }
            TOCBuilder.buildWithSections(this.activity, newSections, null, true);
        }
    }
}
