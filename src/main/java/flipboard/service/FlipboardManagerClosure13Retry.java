package flipboard.service;

class FlipboardManagerClosure13Retry implements Runnable {
   final FlipboardManagerClosure13 request;
   final Flap$CommentaryObserver observer;

   FlipboardManagerClosure13Retry(FlipboardManagerClosure13 request, Flap$CommentaryObserver observer) {
      this.request = request;
      this.observer = observer;
   }

   @Override
   public void run() {
      this.request.manager.fetchCommentary(this.request.items, this.observer);
   }
}
