/*
 * Runs one delayed retry of a commentary fetch. The failing observer's own item list is fetched
 * again, and the given observer receives the reply.
 */
package flipboard.service;

class FlipboardManagerCommentaryRetry implements Runnable {
   final FlipboardManagerCommentaryObserver request;
   final Flap$CommentaryObserver observer;

   FlipboardManagerCommentaryRetry(FlipboardManagerCommentaryObserver request, Flap$CommentaryObserver observer) {
      this.request = request;
      this.observer = observer;
   }

   @Override
   public void run() {
      this.request.manager.fetchCommentary(this.request.items, this.observer);
   }
}
