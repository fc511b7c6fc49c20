/*
 * Callback of a change to whether the user follows a section's author. Success needs nothing. An
 * error sets the section's isFollowingAuthor to the stored value and tells the user's observers
 * with FOLLOWING_CHANGED.
 */
package flipboard.service;

class UserUnfollowAuthorCallback extends FlapCallback {

    final User user;
    final Section section;
    final boolean following;

    UserUnfollowAuthorCallback(User user, Section section, boolean following) {
        this.user = user;
        this.section = section;
        this.following = following;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError() {
        this.section.tocSection.isFollowingAuthor = this.following;
        this.user.notifyObservers(User$Message.FOLLOWING_CHANGED, this.section);
    }
}
