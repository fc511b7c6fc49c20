/*
 * Carries commentary results as Item records, each pairing activity counters with a commentary
 * list of likes, shares and comments. Item's setLiked, setShared, addComment and removeComment
 * change the list and its counter together. isLiked and isShared find the account's own entry
 * through Account.matchesService. These methods expect a non-null commentary list, which make()
 * provides. withActivity merges two items' entries, hasChanged compares counters and metrics, and
 * the INDEX constants pick entries from metrics through getStringForMetric.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommentaryResult extends FlapObjectResult {
    public static final int INDEX_NUMBER_OF_FLIPS = 0;
    public static final int INDEX_NUMBER_OF_READERS = 1;

    public List<Item> items;

    /**
     * Only the first item's profile metrics are used; null when items is null or empty.
     */
    public List<Metric> getProfileMetrics() {
        return items != null && !items.isEmpty() ? items.get(0).profileMetrics : null;
    }

    public enum CommentType {
        SOCIAL_CARD_COMMENT, MAGAZINE_CONVERSATION_THREAD, MAGAZINE_CONVERSATION_THREAD_COMMENT;
    }

    public static class Item extends JsonSerializable {

        public int allItemsCommentCount;
        public int allItemsShareCount;
        public int allItemsLikeCount;
        public int allItemsFlipCount;
        public int allItemsViewCount;
        public String id;
        public int commentCount;
        public int likeCount;
        public int shareCount;
        public int genericCount;
        public List<Commentary> commentary;
        public List<FeedItem> inReplyToChain;
        public int sharedwithCount;
        public String likesPageKey;
        public String commentsPageKey;
        public List<String> metrics;
        public List<Metric> profileMetrics;
        public int itemCount;
        public int authorFollowerCount;
        public int contributorCount;
        public int subscribersCountl;
        public int subscribersCount;
        public long ttl;

        /**
         * Both lists start empty because the activity methods iterate and insert into commentary
         * without null checks.
         */
        @SuppressWarnings("UnusedDeclaration")
        public static Item make() {
            Item item = new Item();
            item.commentary = new ArrayList<Commentary>();
            item.inReplyToChain = new ArrayList<FeedItem>();
            return item;
        }

        /**
         * Merges into the argument, not into this: entries of this item whose toString() text is
         * not already in activity are appended after activity's own, and activity is returned. No
         * counters change. Example: activity holds A, B and this holds B, C, so activity ends as
         * A, B, C.
         */
        public Item withActivity(Item activity) {
            Set<String> uniques = new HashSet<String>(activity.commentary.size());
            for (Commentary c : activity.commentary) {
                uniques.add(c.toString());
            }
            for (Commentary c : commentary) {
                if (uniques.add(c.toString())) {
                    activity.commentary.add(c);
                }
            }

            return activity;
        }

        /**
         * Does nothing when the like state already equals flag. Unliking removes only the first
         * like that matches the account and lowers likeCount. Liking puts a new like at the front
         * and raises likeCount. from must be non-null when liking, because isLiked then returns
         * false and fromAccount reads it.
         */
        public void setLiked(boolean flag, Account from) {
            if (flag != isLiked(from)) {
                if (!flag) {
                    Iterator<Commentary> it = commentary.iterator();
                    while (it.hasNext()) {
                        // The loop variable shadows the commentary field; removal goes through the
                        // field list's iterator, which avoids ConcurrentModificationException.
                        Commentary commentary = it.next();
                        if ("like".equals(commentary.type)) {
                            if (from.matchesService(commentary.service, commentary.userid)) {
                                it.remove();
                                --likeCount;
                                break;
                            }
                        }
                    }
                } else {
                    Commentary comment = new Commentary().fromAccount("like", null, from);
                    commentary.add(0, comment);
                    ++likeCount;
                }
            }
        }

        /**
         * Same flow as setLiked, with "share" entries and shareCount.
         */
        public void setShared(boolean flag, Account from) {
            if (flag != isShared(from)) {
                if (!flag) {
                    Iterator<Commentary> it = commentary.iterator();
                    while (it.hasNext()) {
                        Commentary commentary = it.next();
                        if ("share".equals(commentary.type)) {
                            if (from.matchesService(commentary.service, commentary.userid)) {
                                it.remove();
                                --shareCount;
                                break;
                            }
                        }
                    }
                } else {
                    Commentary comment = new Commentary().fromAccount(String.valueOf("share"), null, from);
                    commentary.add(0, comment);
                    ++shareCount;
                }
            }
        }

        /**
         * The new comment goes first, is marked not deletable and is returned; passing that object
         * to removeComment undoes it.
         */
        public Commentary addComment(String message, Account account) {
            Commentary comment = new Commentary().fromAccount("comment", message, account);
            comment.canDelete = false;
            commentary.add(0, comment);
            ++commentCount;

            return comment;
        }

        public void removeComment(Commentary comment) {
            // commentCount drops only when the list held the comment, so a second removal does not
            // lower it again.
            if (commentary.remove(comment)) {
                --commentCount;
            }
        }

        /**
         * A null account is never liked; otherwise the result is true at the first "like" entry
         * whose service and userid the account matches.
         */
        public boolean isLiked(Account from) {
            if (from != null) {
                Iterator<Commentary> it = commentary.iterator();
                while (it.hasNext()) {
                    Commentary commentary = it.next();
                    if ("like".equals(commentary.type)) {
                        if (from.matchesService(commentary.service, commentary.userid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public boolean isShared(Account from) {
            if (from != null) {
                Iterator<Commentary> it = commentary.iterator();
                while (it.hasNext()) {
                    Commentary commentary = it.next();
                    if ("share".equals(commentary.type)) {
                        if (from.matchesService(commentary.service, commentary.userid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * The list is checked as well as the counters, so one entry with every count at zero still
         * counts as activity.
         */
        public boolean anyActivity() {
            return commentCount + this.likeCount + shareCount + genericCount > 0 || commentary.size() > 0;
        }

        /**
         * Ignores commentary entries and the allItems and view counters. Metrics are compared with
         * List.equals, and two nulls count as equal. Example: equal counts but metrics ["3"]
         * against null reports a change.
         */
        public boolean hasChanged(Item item) {
            boolean changed =
                    commentCount != item.commentCount ||
                            likeCount != item.likeCount ||
                            shareCount != item.shareCount ||
                            genericCount != item.genericCount ||
                            (metrics == null ? item.metrics != null : !metrics.equals(item.metrics));

            return changed;
        }

        /**
         * Null when metrics is missing or too short; a negative index makes List.get throw.
         */
        public String getStringForMetric(int index) {
            String s = null;
            if (metrics != null && metrics.size() > index) {
                s = metrics.get(index);
            }
            return s;
        }
    }
}
