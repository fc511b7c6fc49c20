/*
 * Removes the observer's comment from the list's item via removeCommentOnUIThread; comments built
 * from feed items have no Commentary, so nothing is removed for them.
 */
package flipboard.gui;

class RemoveCommentSuccessRunnable implements Runnable {
    final CommentaryListRemoveCommentObserver resultObserver;

    RemoveCommentSuccessRunnable(CommentaryListRemoveCommentObserver resultObserver) {
        this.resultObserver = resultObserver;
    }

    @Override
    public void run() {
        if (this.resultObserver.comment.commentary != null)
            this.resultObserver.commentaryList.item.removeCommentOnUIThread(this.resultObserver.comment.commentary);
    }
}
