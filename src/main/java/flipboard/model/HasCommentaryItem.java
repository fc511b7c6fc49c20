/*
 * Base for JSON-mapped items that carry commentary and an activity expiry, neither of which is
 * serialized, and that let listeners watch for commentary changes. Observers are held by weak
 * reference, so registering does not keep them alive. Cleared references are pruned during removal
 * and notification. Subclasses decide how commentary and activity are set and call
 * notifyCommentaryChanged afterwards.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract public class HasCommentaryItem extends JsonSerializable {

    transient public CommentaryResult.Item commentary;

    transient public long activityExpires;

    abstract public void setActivity(CommentaryResult.Item activity, long activityExpires);

    abstract public void setCommentary(CommentaryResult.Item newCommentary);

    protected void ensureCommentary() {
        // Java asserts run only when enabled, so this line states the main-thread rule rather than
        // guaranteeing it.
        assert FlipboardManager.instance.isOnMainThread();
        if (this.commentary == null) {
            this.commentary = CommentaryResult.Item.make();
        }
    }

    protected transient volatile List<WeakReference<HasCommentaryItem$CommentaryChangedObserver>> commentaryChangedObservers;

    /**
     * Double-checked lazy creation: the volatile field publishes the new list to other threads,
     * and the synchronized list guards concurrent adds. Adding the same observer twice holds it
     * twice.
     */
    public void addObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        if (commentaryChangedObservers == null) {
            synchronized (this) {
                if (commentaryChangedObservers == null) {
                    commentaryChangedObservers = Collections.synchronizedList(new ArrayList<WeakReference<HasCommentaryItem$CommentaryChangedObserver>>(5));
                }
            }
        }
        commentaryChangedObservers.add(new WeakReference<>(observer));
    }

    /**
     * Removes each entry pointing at this observer, compared by identity, and drops cleared
     * references along the way. It does nothing if no observer was ever added.
     */
    public void removeObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        if (commentaryChangedObservers != null) {
            Iterator<WeakReference<HasCommentaryItem$CommentaryChangedObserver>> iterator = commentaryChangedObservers.iterator();
            while (iterator.hasNext()) {
                final HasCommentaryItem$CommentaryChangedObserver o = iterator.next().get();
                if ((o == null) || (o == observer)) {
                    iterator.remove();
                }
            }
        }
    }

    protected void notifyCommentaryChanged() {
        if (commentaryChangedObservers != null) {
            // Iterates over a snapshot so that observers can add or remove themselves during the
            // callback without disturbing the loop. Cleared references are removed from the live
            // list.
            ArrayList<WeakReference<HasCommentaryItem$CommentaryChangedObserver>> observers = new ArrayList<>(commentaryChangedObservers);
            for (WeakReference<HasCommentaryItem$CommentaryChangedObserver> observerRef : observers) {
                final HasCommentaryItem$CommentaryChangedObserver observer = observerRef.get();
                if (observer != null) {
                    observer.onCommentaryChanged(this);
                } else {
                    commentaryChangedObservers.remove(observerRef);
                }
            }
        }
    }
}
