/*
 * Opens the magazine owner's profile section when the author avatar is tapped, delegating to
 * openSocialShare with the section captured at bind time.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

    class CoverSectionItemView$AuthorAvatarClick implements View.OnClickListener {
        final CoverSectionItemView owner;
        final Section section;

        CoverSectionItemView$AuthorAvatarClick(CoverSectionItemView owner, Section section) {
            this.owner = owner;
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when the section has no meta or no profileSectionLink.
            if (section.meta != null && section.meta.profileSectionLink != null) {
                FeedSectionLink profileSectionLink = section.meta.profileSectionLink;
                owner.openSocialShare(profileSectionLink, section);
            }
        }
    }
