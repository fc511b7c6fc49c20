/*
 * GCM intent service that turns push messages into system notifications and passes newly issued
 * GCM ids to the push manager. onMessage first lets a helper consume the message, logs the message
 * as received, and then drops it if it has no title or, unless ignoreUid is true, is addressed to
 * another user. Known-type messages, and untyped messages without an action URL, are appended to a
 * per-type list kept on disk and shown as one collated notification. Untyped messages with an
 * action URL each get their own notification. Every shown notification gets a delete intent to
 * ClearNotificationReciever, which calls clearNotification to remove the stored list for that id
 * and cancel the notification.
 */
package flipboard.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.FlipboardSerializer;
import flipboard.json.TypeDescriptor;
import flipboard.model.GCMMessage;
import flipboard.notifications.BigPictureStyleNotification;
import flipboard.notifications.BigTextStyleNotification;
import flipboard.notifications.ExpireNotification;
import flipboard.notifications.FLNotification;
import flipboard.notifications.InboxStyleNotification;
import flipboard.persist.DiskPersister;
import flipboard.persist.Persister;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent.CommonEventData;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FlipboardGCMIntentService extends GCMBaseIntentService {
    @SuppressWarnings("hiding")
    public static Log log = Log.getLogger("gcm");

    public FlipboardGCMIntentService() {
        // The sender id is read from settings, so FlipboardManager.instance must already exist
        // when the system creates this service.
        super(FlipboardManager.instance.getSettings().GoogleNotificationSenderID);
    }

    /**
     * Created lazily by getPersister; it is static, so every instance and clearNotification share
     * it.
     */
    public static Persister persister;

    /**
     * Disk key for a stored message list; for example, type 5 gives notification_5.
     * clearNotification builds the same kind of key from a notification id.
     */
    private static String notificationKey(int notificationId) {
        return "notification_" + notificationId;
    }

    private static Persister getPersister() {
        if (persister == null) {
            // Kept in the app's cache directory, so the system may delete the stored lists when
            // storage runs low.
            persister = new DiskPersister(FlipboardApplication.instance.getCacheDir(), new FlipboardSerializer());
        }
        return persister;
    }

    @Override
    protected final void onRegistered(Context context, String regId) {
        // Empty ids are ignored. The backend registration runs only when the installed push
        // manager is the GCM one, but the helper broadcast goes out for any non-empty id.
        if (regId != null && regId.length() > 0) {
            GCMPushServiceManager manager = GCMPushServiceManager.getInstance();
            if (manager != null) {
                manager.registerNotification(regId, FlipboardManager.instance.user);
            }

            HelpshiftHelper.broadcastGcmRegistered(FlipboardGCMIntentService.this);
        }
    }

    @Override
    protected final void onUnregistered(Context context, String regId) {
        // Nothing to do when unregistered.
    }

    @Override
    protected final void onMessage(final Context context, final Intent intent) {
        // A message the helper handles is not logged, shown or stored here.
        if (HelpshiftHelper.handleGcmMessage(this, intent)) {
            return;
        }

        GCMMessage m = new GCMMessage(intent);

        {
            // Every message that reaches this point is logged as received, before the enabled and
            // uid checks.
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
            event.set(CommonEventData.method, "received");
            event.set(CommonEventData.url, m.actionURL);
            event.set(UsageEvent.CommonEventData.type, m.usageEventType);
            event.submit();
        }

        // With notifications disabled, the message is dropped silently, with no dropped event.
        if (PushServiceManager.isNotificationsEnabled()) {
            User user = FlipboardManager.instance.user;
            boolean invalidUid;

            // An ignoreUid of true in any letter case accepts the message for any user. Otherwise
            // uid must equal the current user's uid, so a null uid is rejected.
            if (m.ignoreUid != null && m.ignoreUid.equalsIgnoreCase("true")) {
                invalidUid = false;
            } else {
                // only show messages addressed to the current user
                invalidUid = !(m.uid != null && m.uid.equals(user.uid));
            }

            boolean badMessage = (TextUtils.isEmpty(m.getTitle(this)) || invalidUid);
            if (!badMessage) {
                if (m.flabExperimentId != null && m.flabCellId != null) {
                    Experiments.recordClientExperiment(m.flabExperimentId, m.flabCellId);
                }

                FLNotification notification = null;
                Bundle eventBundle = new Bundle();
                // The bundle is handed to the notification with usage data: the receive time, the
                // url and type when present, and later the item count.
                eventBundle.putLong("timeReceived", System.currentTimeMillis());
                if (m.actionURL != null) {
                    eventBundle.putString(CommonEventData.url.toString(), m.actionURL);
                }
                if (!TextUtils.isEmpty(m.usageEventType)) {
                    eventBundle.putString(CommonEventData.type.toString(), m.usageEventType);
                }
                // The type picks both the storage key and the text template: 1 for followedYou, 2
                // for sharedWithYou, 0 for any other known group type, and 5 for all other
                // messages.
                int type = 0;
                if (m.isOfKnownType()) {
                    // Determine type
                    switch (m.group.type) {
                        case "followedYou":
                            type = 1;
                            break;
                        case "sharedWithYou":
                            type = 2;
                            break;
                    }
                } else {
                    type = 5;
                }

                // Get the list of notifications of the given type and append this notification
                Type listType = new TypeDescriptor<ArrayList<GCMMessage>>(){}.getType();
                // A missing list loads as null and starts empty; otherwise it holds the earlier
                // messages of this type stored since the last clear.
                List<GCMMessage> messages = getPersister().load(notificationKey(type), listType);
                if (messages == null) {
                    messages = new ArrayList<GCMMessage>();
                }

                // If the notification is of a known type, display as a collapsed/compact notification.
                // Otherwise, display the message on its own or collated with earlier ones.
                if (m.isOfKnownType()) {
                    // With one message, the actor image becomes the icon. With more, the group
                    // type replaces the event type and a display_group event is logged.
                    messages.add(m);
                    String icon = null;
                    if (messages.size() == 1) {
                        icon = m.group.actor.image;
                    } else {
                        eventBundle.putString(CommonEventData.type.toString(), m.group.type);
                        logDisplayGroup(messages.size(), m.group.type);
                    }
                    // For example, a third followedYou message gives number_items 3 and the
                    // notification_followed_many text.
                    eventBundle.putInt(CommonEventData.number_items.toString(), messages.size());
                    String messageText = buildMessageText(type, messages);
                    String[] bigMessageText = buildTitles(messages);
                    notification = new InboxStyleNotification(type, m.actionURL, icon, messageText, bigMessageText, eventBundle);
                } else if (!TextUtils.isEmpty(m.actionURL)) {
                    if (m.largeImage != null) {
                        // Each URL message takes a fresh id from the static counter and is not
                        // added to the stored list.
                        notification = new BigPictureStyleNotification(FLNotification.defaultFlags++, m.getTitle(this), m.actionURL, m.largeImage, m.dateSent, eventBundle);
                    } else {
                        notification = new BigTextStyleNotification(FLNotification.defaultFlags++, m.getTitle(this), m.actionURL, m.largeImage, m.dateSent, eventBundle);
                    }

                    // A zero or negative expireAt leaves the notification unwrapped.
                    if (m.expireAt > 0){
                        notification = new ExpireNotification(notification, m.expireAt);
                    }
                } else {
                    // Untyped messages without a URL build up in the type 5 list; the first is
                    // shown on its own, and later ones are collated.
                    messages.add(m);
                    eventBundle.putInt(CommonEventData.number_items.toString(), messages.size());
                    if (messages.size() == 1) {
                        // Display a single regular notification
                        if (m.largeImage != null) {
                            notification = new BigPictureStyleNotification(type, buildMessageText(type, messages), m.actionURL, m.largeImage, m.dateSent, eventBundle);
                        } else {
                            // Only use the actor image when the message has an actor
                            String iconUrl = null;
                            if (m.group != null && m.group.actor != null) {
                                iconUrl = m.group.actor.image;
                            }
                            notification = new BigTextStyleNotification(type, buildMessageText(type, messages), m.actionURL, iconUrl, m.dateSent, eventBundle);
                        }
                    } else {
                        // Display a collated inbox notification
                        String[] bigMessageText = buildTitles(messages);
                        notification = new InboxStyleNotification(type, m.actionURL, buildMessageText(type, messages),
                                bigMessageText, eventBundle);
                        eventBundle.putString(CommonEventData.type.toString(), m.group.type);
                        logDisplayGroup(messages.size(), m.group.type);
                    }
                }

                // The delete intent carries the notification id. Using the id as the request code
                // together with FLAG_CANCEL_CURRENT keeps one live PendingIntent per id, holding
                // the latest extras.
                Intent clearIntent = new Intent(this, ClearNotificationReciever.class);
                clearIntent.putExtra("extra_clear_id", notification.notificationId);
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, notification.notificationId, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification.deleteIntent = deletePendingIntent;

                notification.show(context);

                // persister was already set by the getPersister call above. The list is stored so
                // the next message of this type extends it; the URL path stores the loaded list
                // back unchanged.
                persister.store(notificationKey(type), messages);
            } else {
                // An empty title takes priority as the reason, even when the uid is also wrong.
                final String reason = TextUtils.isEmpty(m.getTitle(this)) ? "no message" : "bad uid";
                final String actionUrl = m.actionURL;

                {
                    UsageEvent event = new UsageEvent(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
                    event.set(CommonEventData.method, "dropped");
                    event.set(CommonEventData.url, actionUrl);
                    // The type is read here from the raw intent extra, not from the parsed
                    // message.
                    String usageEventType = intent.getStringExtra("usage_event_type");
                    event.set(UsageEvent.CommonEventData.type, usageEventType);
                    event.set(UsageEvent.CommonEventData.item_type, reason);
                    event.submit();
                }

                Log.mainLog.warn("unable to display notification: (uid=%s): %s [%s]", m.uid, m, m.actionURL);
            }
        }
    }

    /**
     * Picks the text by type and count. One message uses its own title, two name both actors, and
     * more name the first actor plus the number of others; for example, three type-1 messages give
     * notification_followed_many with actor 0 and 2. Type 5 with several messages shows only the
     * count, and type 0 returns null.
     */
    private String buildMessageText(final int type, List<GCMMessage> messages) {
        String s = null;
        switch (type) {
            case 1:
                switch (messages.size()) {
                    case 1:
                        s = messages.get(0).getTitle(FlipboardGCMIntentService.this);
                        break;
                    case 2:
                        s = getString(R.string.notification_followed_two, messages.get(0).group.actor.name, messages.get(1).group.actor.name);
                        break;
                    default:
                        s = getString(R.string.notification_followed_many, messages.get(0).group.actor.name, messages.size() - 1);
                }
                break;

            case 2:
                switch (messages.size()) {
                    case 1:
                        s = messages.get(0).getTitle(FlipboardGCMIntentService.this);
                        break;
                    case 2:
                        s = getString(R.string.notification_shared_two, messages.get(0).group.actor.name, messages.get(1).group.actor.name);
                        break;
                    default:
                        s = getString(R.string.notification_shared_many, messages.get(0).group.actor.name, messages.size() - 1);
                }
                break;

            case 5:
                switch (messages.size()) {
                    case 1:
                        s = messages.get(0).getTitle(FlipboardGCMIntentService.this);
                        break;
                    default:
                        s = getString(R.string.notification_count, messages.size());
                }
                break;
        }

        return s;
    }

    /**
     * One title per message, in list order, for the inbox lines.
     */
    private String[] buildTitles(List<GCMMessage> messages) {
        String[] bigMessageText = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            bigMessageText[i] = messages.get(i).getTitle(FlipboardGCMIntentService.this);
        }
        return bigMessageText;
    }

    @Override
    public final void onError(Context context, String errorMessage) {
        log.warn("Received error: " + errorMessage);
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorMessage) {
        log.warn("Received recoverable error: " + errorMessage);
        // The base class decides whether the operation is retried.
        return super.onRecoverableError(context, errorMessage);
    }

    /**
     * Called from the delete receiver. It removes the list stored under the key for this id, so a
     * later message of that type starts a new list, and it cancels the notification.
     */
    public static void clearNotification(Context context, int notificationId) {
        getPersister().remove(notificationKey(notificationId));
        FLNotification.cancel2(context, notificationId);
    }

    /**
     * Records that a collated notification of numItems messages of the given group type was shown.
     */
    private static void logDisplayGroup(int numItems, String type) {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
        event.set(CommonEventData.method, "display_group");
        event.set(CommonEventData.number_items, numItems);
        event.set(UsageEvent.CommonEventData.type, type);
        event.submit();
    }
}
