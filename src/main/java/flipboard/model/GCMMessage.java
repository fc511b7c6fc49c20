/*
 * Builds a push notification message from the extras of an Android Intent and picks the title to
 * show. Numeric extras that fail to parse are logged and left at 0. The group extra is parsed from
 * JSON, and an empty group is used when it is absent. getTitle relies on isOfKnownType to choose
 * between a localized shared or followed title naming the actor and the raw alert text.
 */
package flipboard.model;

import android.content.Context;
import android.content.Intent;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Log;

import java.util.Arrays;

public class GCMMessage {

    private GCMMessage() {

    }

    public String uid;
    public String message;
    public String actionURL;
    public String ignoreUid;
    public String smallImage;
    public String largeImage;
    public GCMMessage$Group group;
    public long dateSent;
    public String usageEventType;
    public String flabCellId;
    public String flabExperimentId;
    public long expireAt;

    public GCMMessage(final Intent intent) {
        uid = intent.getStringExtra("uid");
        message = intent.getStringExtra("alert");
        actionURL = intent.getStringExtra("actionURL");
        ignoreUid = intent.getStringExtra("ignoreUid");
        smallImage = intent.getStringExtra("smallImage");
        largeImage = intent.getStringExtra("largeImage");
        try {
            // Long.parseLong(null) also throws NumberFormatException, so a missing dateSent extra
            // is caught here too and dateSent stays 0.
            dateSent = Long.parseLong(intent.getStringExtra("dateSent"));
        } catch (NumberFormatException ex) {
            Log.mainLog.warn(ex);
        }
        usageEventType = intent.getStringExtra("usage_event_type");
        flabCellId = intent.getStringExtra("flab_cell_id");
        flabExperimentId = intent.getStringExtra("flab_experiment_id");

        try {
            // Handled the same way as dateSent: a missing or malformed expireAt leaves 0 after a
            // logged warning.
            expireAt = Long.parseLong(intent.getStringExtra("expireAt"));
        } catch (NumberFormatException ex) {
            Log.mainLog.warn(ex);
        }

        String groupJSON = intent.getStringExtra("group");
        if (groupJSON != null) {
            group = JsonSerializationWrapper.parseValue(groupJSON, GCMMessage$Group.class);
        } else {
            // An empty group has a null type, so isOfKnownType returns false and the alert text
            // becomes the title.
            group = new GCMMessage$Group();
        }
    }

    public String getTitle(Context context) {
        String title = null;

        // Both known types need group.actor to be present, because its name fills the localized
        // string.
        if (isOfKnownType()) {
            switch (group.type) {
                case GCMMessage$Group.GROUP_TYPE_SHARED:
                    title = context.getString(R.string.gcm_message_title_stories_shared, group.actor.name);
                    break;
                case GCMMessage$Group.GROUP_TYPE_FOLLOWED:
                    title = context.getString(R.string.gcm_message_title_new_follower, group.actor.name);
                    break;
            }
        } else {
            title = message;
        }
        return title;
    }

    /**
     * contains compares with equals, so a null type returns false rather than throwing.
     */
    public boolean isOfKnownType() {
        return Arrays.asList(GCMMessage$Group.GROUP_TYPE_SHARED, GCMMessage$Group.GROUP_TYPE_FOLLOWED).contains(group.type);
    }
}
