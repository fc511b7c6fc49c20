/*
 * Passes commentary results on to the caller's observer, then attaches them to the local items.
 * Each result is forwarded before any local work, so the caller is told even if the loop below
 * fails. Each returned item is looked up by id in itemsById and given its activity data with an
 * absolute expiry time. That expiry is counted from the requestTime fixed at construction.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;
import flipboard.util.Log;

import java.util.Map;

class FlipboardManagerItemActivityObserver implements Flap$CommentaryObserver {
   final FlipboardManager manager;
   final Flap$CommentaryObserver observer;
   final Map itemsById;
   final long requestTime;

   FlipboardManagerItemActivityObserver(FlipboardManager manager, Flap$CommentaryObserver observer, Map itemsById, long requestTime) {
      this.manager = manager;
      this.observer = observer;
      this.itemsById = itemsById;
      this.requestTime = requestTime;
   }

   @Override
   public void notifyFailure(String message) {
      if(this.observer != null) {
         this.observer.notifyFailure(message);
      }

      FlipboardManager.serviceLog.error("Failed to get commentary: %s", message);
   }

   @Override
   public void notifySuccess(CommentaryResult result) {
      if(this.observer != null) {
         this.observer.notifySuccess(result);
      }

      if(result != null && result.items != null) {
         Log log = FlipboardManager.serviceLog;
         Object[] logArgs = new Object[1];
         logArgs[0] = result.items;

         for(CommentaryResult.Item item : result.items) {
            // An id missing from the map only logs a warning, and that item is skipped.
            HasCommentaryItem target = (HasCommentaryItem)this.itemsById.get(item.id);
            if(target == null) {
               FlipboardManager.serviceLog.warn("Null item for %s", new Object[]{item.id});
            } else {
               // ttl is given in seconds
               long expiry = this.requestTime + (long)item.ttl * 1000L;
               // The long cast makes the multiplication long, so a large ttl cannot wrap around as
               // an int. For example, a ttl of 300 gives requestTime + 300000.
               target.setActivity(item, expiry);
            }
         }

      } else {
         Log log = FlipboardManager.serviceLog;
      }
   }
}
