package flipboard.gui;

class CommentaryListClosure3 implements Runnable {
    final CommentaryList commentaryList;

    CommentaryListClosure3(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public void run() {
        CommentaryList.access$2800(this.commentaryList);
    }
}
