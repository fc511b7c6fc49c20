/*
 * Receives the outcome of a comment-removal request and moves the handling to the main thread:
 * success and failure each post their own runnable, which reaches the list and the comment through
 * this observer.
 */
package flipboard.gui;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class CommentaryListRemoveCommentObserver implements Flap$TypedResultObserver {
    final CommentaryList commentaryList;
    final CommentaryList$Comment comment;

    CommentaryListRemoveCommentObserver(CommentaryList commentaryList, CommentaryList$Comment comment) {
        this.commentaryList = commentaryList;
        this.comment = comment;
    }

    @Override
    public void notifyFailure(String message) {
        // The failure message is not passed on; only the fact of the failure reaches the runnable.
        FlipboardManager.instance.runOnMainThread(new RemoveCommentFailureRunnable(this));
    }

    @Override
    public void notifySuccess(Object result) {
        FlipboardManager.instance.runOnMainThread(new RemoveCommentSuccessRunnable(this));
    }
}
