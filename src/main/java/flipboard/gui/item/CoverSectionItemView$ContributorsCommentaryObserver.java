/*
 * Receives the commentary fetch started by loadCommentary and hands the CommentaryResult to
 * CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors on the main thread, since that code updates views. A failure is ignored
 * and leaves the cover as it was.
 */
package flipboard.gui.item;

import flipboard.service.Flap$CommentaryObserver;
import flipboard.model.CommentaryResult;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

class CoverSectionItemView$ContributorsCommentaryObserver implements Flap$CommentaryObserver {
    final CoverSectionItemView owner;

    CoverSectionItemView$ContributorsCommentaryObserver(CoverSectionItemView owner) {
        this.owner = owner;
    }

    @Override
    public void notifySuccess(final CommentaryResult data) {
        FlipboardManager.instance.runOnMainThread(new CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors(this, data));
    }

    @Override
    public void notifyFailure(String errorMessage) {
    }
}
