package flipboard.util;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;

import flipboard.model.FeedSectionLink;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Links in the app's texts.
 */
public class FLTextUtil {

    /**
     * Links the titles of the section links (a tap opens the section) and the web addresses in a
     * text; null when there is nothing to link.
     */
    public static SpannableString linkifyText(Context context, String text, List<FeedSectionLink> links, Bundle returnExtras) {
        SpannableString linked = null;
        if (text == null) {
            return null;
        }
        if (links != null) {
            for (FeedSectionLink link : links) {
                int start = link.title == null || link.remoteid == null ? -1 : text.indexOf(link.title);
                if (start >= 0) {
                    if (linked == null) {
                        linked = new SpannableString(text);
                    }
                    linked.setSpan(new SocialHelper$SectionLinkSpan(link, returnExtras, context), start, start + link.title.length(), 0);
                }
            }
        }
        Matcher matcher = AndroidUtil.urlPattern.matcher(text);
        while (matcher.find()) {
            if (linked == null) {
                linked = new SpannableString(text);
            }
            linked.setSpan(new FlURLSpan(matcher.group()), matcher.start(), matcher.end(), 0);
        }
        return linked;
    }
}
