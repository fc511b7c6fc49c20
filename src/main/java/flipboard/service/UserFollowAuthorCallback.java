/*
 * Follow callback for an author section. It builds on FollowUsageCallBack with its list and
 * section, and supplies the follow origin for usage data.
 */
package flipboard.service;

import flipboard.usage.UsageEvent;

import java.util.List;

class UserFollowAuthorCallback extends FollowUsageCallBack {

    final User user;
    final Section authorSection;
    final boolean value;
    final UsageEvent.FollowFrom from;

    UserFollowAuthorCallback(User user, List list, Section section, Section authorSection, boolean value, UsageEvent.FollowFrom from) {
        super(list, section);
        this.user = user;
        this.authorSection = authorSection;
        this.value = value;
        this.from = from;
    }

    @Override
    public final void onError() {
        // On error, the author's toc section takes the stored value, and FOLLOWING_CHANGED lets
        // the user's observers read it again.
        this.authorSection.tocSection.isFollowingAuthor = this.value;
        this.user.notifyObservers(User$Message.FOLLOWING_CHANGED, this.authorSection);
    }

    @Override
    public final UsageEvent.FollowFrom getFollowFrom() {
        return this.from;
    }
}
