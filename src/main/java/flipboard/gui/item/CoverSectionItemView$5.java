/*
 * Receives the commentary fetch started by loadCommentary and hands the CommentaryResult to
 * CoverSectionItemView$5$1 on the main thread, since that code updates views. A failure is ignored
 * and leaves the cover as it was.
 */
package flipboard.gui.item;

import flipboard.service.Flap$CommentaryObserver;
import flipboard.model.CommentaryResult;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

class CoverSectionItemView$5 implements Flap$CommentaryObserver {
    final CoverSectionItemView owner;

    CoverSectionItemView$5(CoverSectionItemView owner) {
        this.owner = owner;
    }

    @Override
    public void notifySuccess(final CommentaryResult data) {
        final CommentaryResult result = (CommentaryResult) data;
        FlipboardManager.instance.runOnMainThread(new CoverSectionItemView$5$1(this, result));
    }

    @Override
    public void notifyFailure(String errorMessage) {
    }
}
