package flipboard.gui;

import flipboard.util.Format;

class RemoveCommentFailureRunnable implements Runnable {
    final CommentaryListRemoveCommentObserver resultObserver;

    RemoveCommentFailureRunnable(CommentaryListRemoveCommentObserver resultObserver) {
        this.resultObserver = resultObserver;
    }

    @Override
    public void run() {
        String format = this.resultObserver.commentaryList.activity.getString(2131690309);
        String action = this.resultObserver.commentaryList.activity.getString(2131690147);
        this.resultObserver.commentaryList.activity.getToast().show(2130837979, Format.format(format, new Object[]{action}));
    }
}
