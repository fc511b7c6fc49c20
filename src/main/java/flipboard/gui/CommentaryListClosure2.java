package flipboard.gui;

class CommentaryListClosure2 implements Runnable {
    final CommentaryList commentaryList;

    CommentaryListClosure2(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public void run() {
        CommentaryList.access$2800(this.commentaryList);
    }
}
