/*
 * Declares the Facebook implicit-share flag and the string resource for its key, then overwrites
 * the flag's default with any saved value through the shared settings loader.
 */
package flipboard.settings;

import flipboard.app.R;

import java.util.HashMap;
import java.util.Map;

public class Facebook extends Settings {
    public static final Map<String, Integer> STRINGS = new HashMap(1);
    public static boolean implicit_share_facebook = false;

    static {
        STRINGS.put("facebook_implicit_share_facebook", Integer.valueOf(R.string.facebook_implicit_share_facebook));
        init(Facebook.class);
    }
}
