/*
 * Runnable that rebuilds the owning commentary list's rows by calling rebuildCommentary on it.
 */
package flipboard.gui;

class CommentaryListRefreshOnBind implements Runnable {
    final CommentaryList commentaryList;

    CommentaryListRefreshOnBind(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public void run() {
        CommentaryList.rebuildCommentary(this.commentaryList);
    }
}
