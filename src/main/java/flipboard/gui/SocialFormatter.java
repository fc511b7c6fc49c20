/*
 * Builds the text of social cards: section title lists capped with a "more" line, phrases naming
 * people plus a count of others, activity count summaries, and service-specific verbs and labels.
 * The instance methods use a context and the more text loaded in the constructor; the rest are
 * static. Activity counts from an item and its cross-posts go into an ordered map keyed by a
 * "singular/plural" label pair and are summed per key. Each entry is then rendered with the
 * singular or plural half by count. The verb and label getters branch on the service's
 * likeActionType or shareActionType and fall back to generic strings for null or unrecognized
 * types.
 */
package flipboard.gui;


import flipboard.app.R;
import android.content.Context;

import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.JavaUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialFormatter {
    protected Context context;
    private String moreText;

    public SocialFormatter(Context context) {
        this.context = context;
        moreText = context.getResources().getString(R.string.social_card_commentary_more);
    }
    
    /**
     * Appends each distinct title once: the first goes in bare, the second to fourth each on a new
     * line, and the fifth distinct title appends a new line and the more text instead and returns
     * true. Blank, null or already seen titles change nothing and return false; each later new
     * title appends the more text again. E.g. titles A, B, A give "A\nB".
     */
    public final boolean appendSectionTitle(FeedItem item, StringBuilder sb, Set<String> seen) {
        String title = getSectionTitle(item);

        boolean exceededLimit = false;
        if (!JavaUtil.isBlank(title) && seen.add(title)) {
            int count = seen.size();
            if (count > 4) {
                sb.append('\n').append(moreText);
                exceededLimit = true;
            } else {
                if (count > 1) {
                    sb.append('\n');
                }
                sb.append(title);
            }
        }
        
        return exceededLimit;
    }
    
    /**
     * Title of the first section link with newlines turned into spaces so it stays on one line;
     * null for a null item, no links, a null first link or a null title.
     */
    public static String getSectionTitle(FeedItem item) {
        String title = null;
        if (item != null) {
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                if (item.sectionLinks.get(0) != null) {
                    title = item.sectionLinks.get(0).title;
                    if (title != null) {
                        title = title.replace('\n', ' ');
                    }
                }
            }
        }
        return title;
    }

    /**
     * Phrases a list of names plus count, the total number of people; extraCount is how many are
     * unnamed. E.g. names [A, B, C] with count 5 give 2 and the plural others format. With no
     * extras, one name uses the single-subject format and several names set the last one apart. No
     * names, or a count below the name count, give an empty string.
     */
    public final String formatOthers(List<String> names, int count) {
        String text = "";

        int nameCount = names.size();
        int extraCount = count - nameCount;

        if (nameCount == 0) {
            return text;
        }

        if (nameCount == 1 && extraCount == 0) {
            text = Format.format(context.getString(R.string.social_card_others_subject_1), names.get(0));
        } else if (extraCount == 0) {
            // Removes the last name from the caller's list, so names must be modifiable and is one
            // shorter afterwards.
            String lastName = names.remove(names.size() - 1);
            String namesText = joinStrings(names, context.getString(R.string.social_card_others_list_separator)
                    + context.getString(R.string.social_card_others_separator));
            text = Format.format(context.getString(R.string.social_card_others_subject_list_n), namesText, lastName);
        } else if (extraCount == 1) {
            String namesList = joinStrings(names, context.getString(R.string.social_card_others_list_separator)
                    + context.getString(R.string.social_card_others_separator));
            text = Format.format(context.getString(R.string.social_card_others_subject_list_others_1), namesList, 1);
        } else if (extraCount > 0) {
            String namesList = joinStrings(names, context.getString(R.string.social_card_others_list_separator)
                    + context.getString(R.string.social_card_others_separator));
            text = Format.format(context.getString(R.string.social_card_others_subject_list_others_n), namesList, extraCount);
        }

        return text;
    }

    /**
     * Puts the separator only between items; an empty list gives an empty string.
     */
    private static String joinStrings(List<String> names, String separator) {
        String text = "";
        if (names.size() == 0) {
            return text;
        }
        StringBuilder others = new StringBuilder(names.get(0));
        for (int i = 1; i < names.size(); i++) {
            others.append(separator);
            others.append(names.get(i));
        }
        return others.toString();
    }

    /**
     * Sums count into the entry for labels; a null label or a count of zero or less is skipped, so
     * hidden or unlabelled activity never shows.
     */
    private static void addCount(HashMap<String, Integer> counts, String labels, int count) {
        if (labels == null || count <= 0) {
            return;
        }

        Integer total = counts.get(labels);
        counts.put(labels, total != null ? (count + total) : count);
    }

    /**
     * Adds one commentary result's like, comment, share and generic counts under label keys chosen
     * from the service config; that config is read without a null check, so serviceId must
     * resolve.
     */
    private static void countActivity(Context context, HashMap<String, Integer> counts, String serviceId, CommentaryResult.Item activity) {
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);

        if (activity.likeCount > 0) {
            String labels;
            // Services that hide likes get a null label, which addCount drops.
            if (service.hideLikesInSocialCard) {
                labels = null;
            } else if (service.likeActionType != null) {
                if (service.likeActionType.equals("favorite")) {
                    labels = Format.format("%s/%s", context.getResources().getString(R.string.favorite_count_singular),
                            context.getResources().getString(R.string.favorite_count_plural));
                } else if (service.likeActionType.equals("plusOne")) {
                    // Plus-ones use the same string for both halves, so singular and plural read
                    // alike.
                    labels = Format.format("%s/%s", context.getResources().getString(R.string.plus_one_count),
                            context.getResources().getString(R.string.plus_one_count));
                } else {
                    labels = Format.format("%s/%s", context.getResources().getString(R.string.like_count_singular), context.getResources().getString(R.string.like_count_plural));
                }
            } else {
                labels = Format.format("%s/%s", context.getResources().getString(R.string.like_count_singular), context.getResources().getString(R.string.like_count_plural));
            }

            addCount(counts, labels, activity.likeCount);
        }
        if (activity.commentCount > 0) {
            addCount(counts, Format.format("%s/%s", context.getResources().getString(R.string.comment_noun),
                    context.getResources().getString(R.string.comments_noun)), activity.commentCount);
        }
        if (activity.shareCount > 0) {
            String singular = service.singularShareItemString();
            String plural = service.pluralShareItemString();
            // Share and generic labels are built here with %d in each half; a missing singular or
            // plural string skips the count.
            addCount(counts, singular == null || plural == null ? null : "%d " + singular + "/%d " + plural, activity.shareCount);
        }
        if (activity.genericCount > 0) {
            String singular = service.singularGenericItemString();
            String plural = service.pluralGenericItemString();
            addCount(counts, singular == null || plural == null ? null : "%d " + singular + "/%d " + plural, activity.genericCount);
        }
    }

    /**
     * The item's own commentary is counted first, then each cross-post's. Equal label keys from
     * different services merge, e.g. 3 and 4 likes under the default like labels become one entry
     * of 7. Returns an empty string when nothing was counted.
     */
    public static String formatActivityCounts(Context context, FeedItem item) {
        // LinkedHashMap keeps first-seen order, so the summary lists kinds in the order they were
        // counted.
        HashMap<String, Integer> counts = new LinkedHashMap<>();

        if (item.commentary != null) {
            countActivity(context, counts, item.service, item.commentary);
        }

        if (item.crossPosts != null) {
            for (FeedItem crossPost : item.crossPosts) {
                if (crossPost.commentary != null) {
                    countActivity(context, counts, crossPost.service, crossPost.commentary);
                }
            }
        }

        if (counts.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (result.length() > 0) {
                result.append(context.getString(R.string.dot));
            }

            // Keys are "singular/plural" format pairs
            String labels = e.getKey();
            int count = e.getValue();
            int i = labels.indexOf('/');
            if (i >= 0) {
                // A count of exactly 1 picks the singular half, any other the plural; the count is
                // then formatted into it.
                String label = count == 1 ? labels.substring(0, i) : labels.substring(i + 1);
                result.append(Format.format(label, count));
            } else {
                FlipboardManager.serviceLog.warn("invalid activity counts key format: %s", labels);
            }
        }

        return result.toString();
    }

    /**
     * plusOne services get the plus-oned label; any other or null type gets the plain liked label.
     */
    public static String getLikedLabel(Context context, ConfigService service) {
        String liked;
        if (service.likeActionType != null && service.likeActionType.equals("plusOne")) {
            liked = context.getResources().getString(R.string.plusoned);
        } else {
            liked = context.getResources().getString(R.string.liked);
        }
        return liked;
    }

    public static String getLikeVerb(Context context, ConfigService service) {
        if (service.likeActionType != null) {
            if (service.likeActionType.equals("favorite")) {
                return context.getString(R.string.like_verb_favorite);
            } else if (service.likeActionType.equals("star")) {
                return context.getString(R.string.like_verb_star);
            } else if (service.likeActionType.equals("plusOne")) {
                return context.getString(R.string.like_verb_plusone);
            }
        }
        return context.getString(R.string.like_verb_like);
    }

    /**
     * active picks the direct form of the action string for the like type, otherwise the indirect
     * form.
     */
    public static String getLikeActionLabel(Context context, ConfigService service, boolean active) {
        if (service.likeActionType != null) {
            if (service.likeActionType.equals("favorite")) {
                return context.getString(active ? R.string.favorite_verb : R.string.favorite_verb_indirect);
            } else if (service.likeActionType.equals("star")) {
                return context.getString(active ? R.string.like_action_star : R.string.like_action_star_indirect);
            } else if (service.likeActionType.equals("plusOne")) {
                return context.getString(active ? R.string.plus_one_action : R.string.plus_one_action_indirect);
            }
        }
        return context.getString(active ? R.string.like_action : R.string.like_action_indirect);
    }


    /**
     * Unknown or null share types fall back to the generic shared verb.
     */
    public static String getShareVerb(Context context, ConfigService service) {
        if (service.shareActionType != null) {
            if (service.shareActionType.equals("retweet")) {
                return context.getString(R.string.retweeted);
            } else if (service.shareActionType.equals("reblog")) {
                return context.getString(R.string.reblogged);
            } else if (service.shareActionType.equals("repost")) {
                return context.getString(R.string.reposted);
            }
        }
        return context.getString(R.string.shared_verb);
    }

    public static String getViaServiceLabel(Context context, ConfigService service) {
        String result = Format.format(context.getString(R.string.via_service_format), service.getName());
        return result;
    }

    /**
     * Picks a format by like type, defaulting to the like-on-service one, then fills in the
     * service name.
     */
    public static String getSocialActionLabel(Context context, ConfigService service) {
        String action = null;
        if (service.likeActionType != null) {
            if (service.likeActionType.equals("favorite")) {
                action = context.getString(R.string.favorite_on_service);
            } else if (service.likeActionType.equals("star")) {
                action = context.getString(R.string.star_action);
            } else if (service.likeActionType.equals("plusOne")) {
                action = context.getString(R.string.plus_one_verb);
            }
        }
        if (action == null) {
            action = context.getString(R.string.like_on_service);
        }

        String result = Format.format(action, service.getName());
        return result;
    }
}
