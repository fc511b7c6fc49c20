/*
 * Runnable that rebuilds the owning commentary list's rows through rebuildCommentary, the same
 * work the bind refresh does.
 */
package flipboard.gui;

class CommentaryListRefreshOnChange implements Runnable {
    final CommentaryList commentaryList;

    CommentaryListRefreshOnChange(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public void run() {
        CommentaryList.rebuildCommentary(this.commentaryList);
    }
}
