/*
 * Callback that receives the item whose commentary changed.
 */
package flipboard.model;

public interface HasCommentaryItem$CommentaryChangedObserver {
    public void onCommentaryChanged(HasCommentaryItem item);
}
