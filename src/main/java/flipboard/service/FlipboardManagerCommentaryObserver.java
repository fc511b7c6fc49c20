/*
 * Applies a commentary fetch to the items that asked for it, and retries fetches that fail. Each
 * returned entry is matched to its item through itemsById and set on it. Older twitter entries
 * that the new reply lacks are merged back in. The wrapped observer is told afterwards. A failure
 * schedules a refetch of the same item list after 2000 ms, with this instance as the observer.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FlipboardManagerCommentaryObserver implements Flap$CommentaryObserver {
   /**
    * Counts failures seen by this instance; a retry is scheduled only while the count is at most
    * 2.
    */
   int retryCount;
   final FlipboardManager manager;
   final Map itemsById;
   final Flap$CommentaryObserver observer;
   final List items;

   FlipboardManagerCommentaryObserver(FlipboardManager manager, Map itemsById, Flap$CommentaryObserver observer, List items) {
      this.manager = manager;
      this.itemsById = itemsById;
      this.observer = observer;
      this.items = items;
   }

   @Override
   public void notifyFailure(String message) {
      Log.mainLog.warn("Failed to get commentary: %s", new Object[]{message});
      ++this.retryCount;
      // Example: the first and second failures give counts 1 and 2 and retry, if requests can be
      // sent; the third gives 3 and stops.
      boolean retrying = this.retryCount <= 2 && NetworkManager.sharedInstance.canSendRequests();
      if(retrying) {
         Log log = Log.mainLog;
         FlipboardManager.instance.postDelayedOnHandler(2000, new FlipboardManagerCommentaryRetry(this, this));
      }

      if(this.observer != null) {
         // The observer hears every failure, including retried ones; the message ends in
         // ";retrying:true" or ";retrying:false" so it can tell them apart.
         this.observer.notifyFailure(Format.format("%s;retrying:%s", message, Boolean.valueOf(retrying)));
      }
   }

   @Override
   public void notifySuccess(CommentaryResult result) {
      if(result != null && result.items != null) {
         for(CommentaryResult.Item item : result.items) {
            // Entries whose id is not in itemsById are logged and skipped.
            HasCommentaryItem target = (HasCommentaryItem)this.itemsById.get(item.id);
            if(target == null) {
               FlipboardManager.serviceLog.warn("Null item for %s", new Object[]{item.id});
               continue;
            }

            // Merging happens only when both the old and the new list exist; otherwise the new
            // entry is set as it arrived.
            if(target != null && target.commentary != null && target.commentary.commentary != null && item != null && item.commentary != null) {
               List<Commentary> oldCommentary = target.commentary.commentary;
               List<Commentary> newCommentary = item.commentary;
               ArrayList<Commentary> merged = new ArrayList<>();
               // New entries come first, and the old twitter entries that are kept follow them.
               merged.addAll(newCommentary);

               // keep earlier twitter entries that the new result no longer contains
               for(Commentary existing : oldCommentary) {
                  if("twitter".equals(existing.service)) {
                     boolean found = false;
                     for(Commentary fresh : newCommentary) {
                        // Twitter entries match only on equal non-empty text, so an old entry with
                        // empty text never matches and is always kept.
                        if(!JavaUtil.isEmpty(existing.text) && !JavaUtil.isEmpty(fresh.text) && existing.text.equals(fresh.text)) {
                           found = true;
                           break;
                        }
                     }

                     if(!found) {
                        merged.add(existing);
                        // Example: 3 new entries plus 1 kept old tweet give a list of 4, and the
                        // count is raised by 1.
                        ++item.commentCount;
                     }
                  }
               }

               item.commentary = merged;
            }

            // The target receives the reply's entry, with its merged list where a merge happened.
            target.setCommentary(item);
         }
      }

      if(this.observer != null) {
         // Called once after all items are handled, and also when result or its items is null.
         this.observer.notifySuccess(result);
      }
   }
}
