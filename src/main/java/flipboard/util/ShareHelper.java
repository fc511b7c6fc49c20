/*
 * Holds static helpers for sharing items into magazines and services. The observer from
 * createShareObserver runs after a flip succeeds. It reads the server's per-magazine response and
 * daily counters kept in the FlipboardManager preferences, then picks a follow-up: an also-flipped
 * screen, a first-flip toast, a promote-magazine screen, or a plain "added" toast. shareItem
 * either uploads the first attached photo or composes a post. The other helpers wrap Flap requests
 * for removing, promoting, deleting and moving, choose share targets, and pack targets into
 * intents as flat key/value string lists.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.abtest.testcase.ABTestCases;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.activities.SharePromoteActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.model.AlsoFlippedResult;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.usage.UsageEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import flipboard.service.Flap$AlsoFlippedObserver;
import flipboard.service.Flap$AlsoFlippedRequest;
import flipboard.service.Flap$DeleteMagazineRequest;
import flipboard.service.Flap$PromoteToCoverRequest;
import flipboard.service.Flap$RemoveFromMagazineRequest;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Flap$UploadImageRequest;
import flipboard.service.User$Message;

/**
 * Helper functions for the various share tasks.
 */
public class ShareHelper {
    /**
     * Shared logger for the warnings raised by shareItem and shareToService.
     */
    public static final Log log = Log.getLogger("share");

    /**
     * Submits a flip response dialog usage event with the given type and display style.
     */
    private static void submitFlipResponseEvent(UsageEvent.EventDataType type,
                                                UsageEvent.EventDataDisplayStyle displayStyle,
                                                String itemId) {
        // Each call builds and submits its own event at once; every call shown here passes null
        // for itemId.
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.flip_response_dialog, UsageEvent.EventCategory.alert);
        event.set(UsageEvent.CommonEventData.type, type);
        event.set(UsageEvent.CommonEventData.display_style, displayStyle);
        event.set(UsageEvent.CommonEventData.item_id, itemId);
        event.submit();
    }

    /**
     * Returns a new ServiceReloginObserver to be used with calls to handle sharing the item.
     */
    public static ServiceReloginObserver createShareObserver(final FlipboardActivity activity,
                                                             final UsageEvent event,
                                                             final Magazine magazine,
                                                             final String sectionRemoteId) {
        // Success runs the follow-up flow below, and failure only shows a toast. getActivity hands
        // back the activity captured here.
        return new ServiceReloginObserver() {

            @Override
            public void notifySuccess(final FLObject result) {
                // The caller's event is optional and is submitted only on success, so a failed
                // share records nothing from it.
                if (event != null) {
                    event.submit();
                }

                // With a null magazine, success submits only the event and shows no toast or
                // screen at all.
                if (magazine != null) {
                    final String magazineTarget = magazine.magazineTarget;
                    final SharedPreferences pref = FlipboardManager.instance.preferences;
                    final int maxNumberOfAlsoFlipped = FlipboardManager.instance.getSettings().FirstFlipsPerDayLimit;
                    int alsoFlippedSeen = pref.getInt("also.flip.seen.count", 0);
                    long alsoFlippedTimestamp = pref.getLong("first.also.flip.timestamp", 0);
                    // A missing timestamp defaults to 0, so the first run always looks older than
                    // a day and starts a fresh window.
                    long alsoFlippedDuration = System.currentTimeMillis() - alsoFlippedTimestamp;
                    // 1000*60*60*24 is 86,400,000 ms, one day. Example: a timestamp stored 25
                    // hours ago exceeds this, so the count is treated as 0. The stored timestamp
                    // is not touched here; it is rewritten later because the seen count is then 0.
                    if (alsoFlippedDuration > 1000 * 60 * 60 * 24) {
                        alsoFlippedDuration = 0;
                        alsoFlippedSeen = 0;
                    }
                    // targetResponses is keyed by magazineTarget. A missing map or entry falls
                    // back to an empty FLObject, so the reads below run against an object instead
                    // of null.
                    FLObject responses = result.getObject("targetResponses");
                    FLObject targetResponse = responses != null && responses.getObject(magazineTarget) != null ? responses.getObject(magazineTarget) : new FLObject();
                    final boolean firstFlip = targetResponse.getBoolean("firstFlip");
                    // The entry's "id" is the source URL for the also-flipped request. A null
                    // value blocks the also-flipped path and is required for the first-flip path.
                    final String alsoFlippedSourceUrl = targetResponse.getString("id");
                    final boolean canPromote = targetResponse.getBoolean("canPromote");
                    final ConfigSetting settings = FlipboardManager.instance.getSettings();
                    // test group 1 never gets the dialog, only group 2 is shown it
                    final int alsoFlippedGroup = ABTestCases.assignTestGroup(35, settings.AlsoFlippedUserSampleSize);

                    //Option to see also flipped before the first flip dialog
                    final boolean isCriteriaMet = !firstFlip && alsoFlippedSourceUrl != null && alsoFlippedGroup != 1 && magazine.isMagazineVisible();
                    // The screen needs group exactly 2, so groups other than 1 and 2 still meet
                    // isCriteriaMet and land in the hide branch. Example: limit 3 with 3 already
                    // seen gives showAlsoFlipped false, and a hide event is logged.
                    final boolean showAlsoFlipped = isCriteriaMet
                            && alsoFlippedSeen < maxNumberOfAlsoFlipped
                            && alsoFlippedDuration < 1000 * 60 * 60 * 24
                            && !canPromote
                            && alsoFlippedGroup == 2;

                    if (showAlsoFlipped) {
                        // The count is copied into a final local so the anonymous observer can
                        // read it.
                        final int alsoFlippedSeenSoFar = alsoFlippedSeen;
                        Flap$AlsoFlippedObserver alsoFlippedObserver = new Flap$AlsoFlippedObserver() {
                            @Override
                            public void notifySuccess(AlsoFlippedResult alsoFlippedResult) {
                                // A null or empty result shows nothing and logs no event, and the
                                // fallback toast below is already skipped.
                                if (alsoFlippedResult != null && alsoFlippedResult.results != null && !alsoFlippedResult.results.isEmpty()) {
                                    Bundle extras = new Bundle();
                                    final String[] resultsArr = new String[alsoFlippedResult.results.size()];
                                    for (int i = 0; i < resultsArr.length; i++) {
                                        resultsArr[i] = alsoFlippedResult.results.get(i).toString();
                                    }

                                    // The timestamp is written only when a new one-day window
                                    // starts, so the window runs from the first screen of the day.
                                    if (alsoFlippedSeenSoFar == 0) {
                                        FlipboardManager.instance.preferences.edit().putLong("first.also.flip.timestamp", System.currentTimeMillis()).apply();
                                    }

                                    // The count is stored only once results arrive, so a failed or
                                    // empty request does not use up the daily quota.
                                    FlipboardManager.instance.preferences.edit()
                                            .putInt("also.flip.seen.count", alsoFlippedSeenSoFar + 1).apply();
                                    FlipboardManager.instance.preferences.edit()
                                            .apply();
                                    // SharePromoteActivity reads these extras. The flag selects
                                    // the also-flipped view, and the string array carries each
                                    // result's toString().
                                    extras.putStringArray("flipboard.extra.feeditem.result", resultsArr);
                                    extras.putBoolean("flipboard.extra.show.also.flipped", true);
                                    extras.putString("flipboard.extra.from.section.remote.id", sectionRemoteId);
                                    extras.putString("flipboard.extra.from.item.remote.id", null);
                                    FlipboardManager.instance.startActivityOfClass(SharePromoteActivity.class, extras);

                                    submitFlipResponseEvent(UsageEvent.EventDataType.also_flipped, UsageEvent.EventDataDisplayStyle.display, null);
                                }
                            }

                            @Override
                            public void notifyFailure(String errorMessage) {
                                // A failed request is logged as a hide, matching the not-shown
                                // branch below.
                                submitFlipResponseEvent(UsageEvent.EventDataType.also_flipped, UsageEvent.EventDataDisplayStyle.hide, null);
                            }
                        };
                        // The request is asynchronous and this method does not wait. The fallback
                        // toast decision below uses the showAlsoFlipped flag, not the request
                        // outcome.
                        new Flap$AlsoFlippedRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                                .submit(alsoFlippedSourceUrl, alsoFlippedObserver);
                    } else if (isCriteriaMet) {
                        submitFlipResponseEvent(UsageEvent.EventDataType.also_flipped, UsageEvent.EventDataDisplayStyle.hide, null);
                    }

                    // First-flip counters use their own preference keys but share the same daily
                    // limit and one-day window rule as above.
                    int firstFlipSeenCount = pref.getInt("first.flip.seen", 0);
                    long timestamp = pref.getLong("first.flip.timestamp", 0);
                    long timeSinceFirstFlip = System.currentTimeMillis() - timestamp;
                    if (timeSinceFirstFlip > 1000 * 60 * 60 * 24) {
                        timeSinceFirstFlip = 0;
                        firstFlipSeenCount = 0;
                    }

                    final int firstFlipGroup = ABTestCases.assignTestGroup(36, settings.AlsoFlippedUserSampleSize);
                    // This needs firstFlip true and no source id, while the also-flipped path
                    // needs the opposite, so at most one of the two can be chosen per response.
                    boolean showFirstFlip = firstFlip && alsoFlippedSourceUrl == null && firstFlipGroup != 1;
                    final boolean showFirstFlipDialog = showFirstFlip &&
                            firstFlipSeenCount < FlipboardManager.instance.getSettings().FirstFlipsPerDayLimit &&
                            timeSinceFirstFlip < 1000 * 60 * 60 * 24 &&
                            !canPromote &&
                            firstFlipGroup == 2;

                    // The seen count is saved on the calling thread before the toast is queued, so
                    // quick repeated flips count against the limit at once.
                    if (showFirstFlipDialog) {
                        if (firstFlipSeenCount == 0) {
                            pref.edit().putLong("first.flip.timestamp", System.currentTimeMillis()).apply();
                        }

                        pref.edit().putInt("first.flip.seen", firstFlipSeenCount + 1).apply();

                        // The toast is built inside runOnMainThread using the application context,
                        // not the activity.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = FlipboardApplication.instance;
                                String message = context.getResources().getString(R.string.first_flip_dialog_copy);
                                new FLToast(context, message, (byte) 0).show();

                                submitFlipResponseEvent(UsageEvent.EventDataType.first_flip, UsageEvent.EventDataDisplayStyle.display, null);
                            }
                        });
                    } else if (showFirstFlip) {
                        submitFlipResponseEvent(UsageEvent.EventDataType.first_flip, UsageEvent.EventDataDisplayStyle.hide, null);
                    }

                    // Both dialogs above require !canPromote, so this flag is never true together
                    // with showAlsoFlipped or showFirstFlipDialog. It also needs at least one
                    // composable account.
                    final boolean showSharePromoteDialog = canPromote && !FlipboardManager.instance.getComposableAccounts().isEmpty() &&
                            magazine.isMagazineVisible();

                    if (showSharePromoteDialog) {
                        // numberOfItems is read now so the asynchronous callback below can pass it
                        // on.
                        final int numberOfItems = targetResponse.getInt("numberOfItems");

                        // The magazine is shortened into a reference link. The screen opens only
                        // if the response has a non-empty "result"; on failure nothing is shown.
                        FlipboardManager.instance.shortenSection(magazine.remoteid, magazine.title, magazine.imageURL, "", "",
                                false, new Flap$TypedResultObserver<FLObject>() {
                                    @Override
                                    public void notifySuccess(FLObject response) {
                                        final String result = response.getString("result");
                                        if (result != null && result.length() > 0) {
                                            Bundle extras = new Bundle();
                                            extras.putString("flipboard.extra.magazine.target", magazineTarget);
                                            extras.putInt("flipboard.extra.magazine.num.items", numberOfItems);
                                            extras.putString("flipboard.extra.reference.link", result);
                                            extras.putBoolean("flipboard.extra.show.share.magazine", true);
                                            FlipboardManager.instance.startActivityOfClass(SharePromoteActivity.class, extras);
                                        }
                                    }

                                    @Override
                                    public void notifyFailure(String errorMessage) {
                                    }
                                });
                    }

                    // The plain confirmation toast appears only when none of the three follow-ups
                    // was chosen. A chosen also-flipped screen that later gets no results leaves
                    // the user with neither.
                    if (!showSharePromoteDialog && !showAlsoFlipped && !showFirstFlipDialog) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = FlipboardApplication.instance;
                                // Format.format inserts the magazine title into the localized
                                // "added" string.
                                String toastMessage = Format.format(context.getResources().getString(R.string.item_added_message), magazine.title);
                                new FLToast(context).show(R.drawable.icon_profile, toastMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                // With no app context, the failure is silent.
                final Context context = FlipboardManager.instance.appContext;
                if (context != null) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message depends on whether the network is usable at the moment
                            // the runnable runs.
                            String toastMessage = !NetworkManager.sharedInstance.isUsable() ? context.getString(R.string.item_not_added_network_message) : context.getString(R.string.item_not_added_message);
                            new FLToast(context).show(R.drawable.icon_profile_alert, toastMessage);
                        }
                    });
                }
            }

            @Override
            protected FlipboardActivity getActivity() {
                return activity;
            }
        };
    }

    /**
     * The compression limit depends on build and connection. Example: a non-China build on Wi-Fi
     * allows 256*8192 = 2,097,152, and off Wi-Fi 589,824. A China build allows 589,824 on Wi-Fi
     * and 262,144 otherwise. An IOException is logged and null is returned.
     */
    public static String loadShareImage(Activity activity, String imageFile) {
        int maxSizeAllowed;
        if (FlipboardManager.isChinaBuild) {
            maxSizeAllowed = NetworkManager.sharedInstance.isOnWifi() ? 256 * 2304 : 256 * 1024;
        } else {
            maxSizeAllowed = NetworkManager.sharedInstance.isOnWifi() ? 256 * 8192 : 256 * 2304;
        }
        String outPhotoPath = null;
        try {
            outPhotoPath = AndroidUtil.compressImage(activity, imageFile, maxSizeAllowed);
        } catch (IOException e) {
            Log.mainLog.warn(e);
        }
        return outPhotoPath;
    }

    /**
     * Branches on photoPathByList. A non-empty map sends only a photo upload, whose result goes to
     * fetchSectionIdObserver, and text and link are not sent on that path. Otherwise the post is
     * composed and shareItemObserver gets the result.
     */
    public static void shareItem(final Flap$TypedResultObserver<FLObject> fetchSectionIdObserver,
                                 ServiceReloginObserver shareItemObserver,
                                 Map<String, String> photoPathByList,
                                 final List<String> sectionIds,
                                 final String text,
                                 final String link,
                                 final String imageHref,
                                 final String sourceUrl,
                                 final Section fromSection,
                                 final FlipboardActivity activity) {
        if (photoPathByList != null && photoPathByList.size() > 0) {
            String sectionId = null;
            String path = null;
            // Only the first entry in the map's iteration order is used; the loop breaks right
            // after reading it.
            for (Map.Entry<String, String> entry : photoPathByList.entrySet()) {
                sectionId = entry.getKey();
                path = entry.getValue();
                break;
            }
            assert sectionId != null && path != null;

            // With no usable network, an error toast is shown and neither observer is called.
            if (!NetworkManager.sharedInstance.isUsable()) {
                FLToast.showError(activity, activity.getString(R.string.no_network));
            } else {
                File photoFile = new File(path);
                if (photoFile.exists()) {
                    String photoPath = photoFile.getAbsolutePath();
                    BitmapFactory.Options dimensions = new BitmapFactory.Options();
                    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight,
                    // without allocating pixels, so the size can be sent with the upload.
                    dimensions.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(photoPath, dimensions);
                    } catch (java.lang.OutOfMemoryError e) {
                        Log.mainLog.error(e);
                        return;
                    }
                    int photoWidth = dimensions.outWidth;
                    int photoHeight = dimensions.outHeight;
                    String photoFormat = HttpUtil.getMimeType(photoFile);
                    // When no MIME type can be derived from the file, JPEG is assumed.
                    if (photoFormat == null) {
                        photoFormat = "image/jpeg";
                    }
                    Flap$UploadImageRequest request = new Flap$UploadImageRequest(FlipboardManager.instance.getFlap(), FlipboardManager.instance.user);
                    request.upload(sectionId, photoFile, photoFormat, photoWidth, photoHeight, fetchSectionIdObserver);

                } else {
                    // A missing file only logs a warning; neither observer is called.
                    log.warn("Could not get bitmap for path %s - image cancelled", photoFile.getAbsolutePath());
                }
            }
        } else {
            composePost(shareItemObserver, sectionIds, text, link, imageHref, sourceUrl, fromSection);
        }
    }

    /**
     * Passes straight through to FlipboardManager.compose, which takes link before text, so the
     * argument order differs from this method's.
     */
    public static void composePost(ServiceReloginObserver shareItemObserver, List<String> sectionIds, String text, String link, String imageHref, String sourceUrl, Section fromSection) {
        FlipboardManager.instance.compose(link, text, imageHref, sectionIds, sourceUrl, fromSection, shareItemObserver);
    }

    /**
     * Removes an item from a magazine.
     *
     * @param fromSection Must be a magazine you own.
     * @param item        The item to remove.
     */
    public static void removeItemFromMagazine(Section fromSection, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        FlipboardManager sm = FlipboardManager.instance;
        String magazineTarget = fromSection.tocSection.magazineTarget;
        // Removal needs the current user to own the section and a non-null magazine target.
        // Otherwise only an error is logged and the observer gets no callback.
        if (fromSection.isOwnedBy(sm.user) && magazineTarget != null) {
            new Flap$RemoveFromMagazineRequest(sm, sm.user).removeFromMagazine(magazineTarget, item, observer);
        } else {
            Log.mainLog.error("can't remove item %s from magazine %s", item.getTitle(), magazineTarget);
        }
    }

    public static void promoteItemToCover(Section fromSection, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        assert item != null;
        FlipboardManager sm = FlipboardManager.instance;
        String magazineTarget = fromSection.tocSection.magazineTarget;
        // A null item throws on internal builds. On other builds it returns without notifying the
        // observer.
        if (item != null) {
            new Flap$PromoteToCoverRequest(sm, sm.user)
                    .promoteToCover(magazineTarget, item, observer);
        } else if (FlipboardManager.instance.isInternalBuild) {
            throw new IllegalArgumentException("Item is null");
        }
    }

    /**
     * Shows alert dialog to confirm deletion, then deletes the given magazine.
     *
     * @param section  Must be a magazine you own.
     */
    public static void confirmDeleteMagazine(final FlipboardActivity activity, Section section) {
        final String magazineTarget = section.tocSection.magazineTarget;
        // Sections without a magazine target do nothing.
        if (magazineTarget != null) {
            Magazine magazine = FlipboardManager.instance.user.findMagazine(magazineTarget);
            // If the magazine is not in the user's cached list, a reload is started and no dialog
            // appears on this call.
            if (magazine == null) {
                FlipboardManager.instance.user.loadMagazines();
            } else {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.heading = activity.getString(R.string.delete_magazine_question);
                dialog.title = Format.format(activity.getString(R.string.delete_magazine_question_subtitle), magazine.title);
                dialog.setPositiveTextResId(R.string.yes);
                dialog.setNegativeTextResId(R.string.no);
                dialog.listener = new FLDialogAdapter() {
                    @Override
                    public void onPositive(final DialogFragment fragment) {
                        // Deletion is started and not awaited. The activity is finished only if it
                        // is resumed, so a backgrounded activity is left alone.
                        super.onPositive(fragment);
                        deleteMagazine(magazineTarget);
                        if (activity.resumed) {
                            activity.finish();
                        }
                    }
                };
                dialog.show(activity.getSupportFragmentManager(), "delete_magzine_dialog");
            }
        }
    }

    /**
     * Deletes the given magazine.
     *
     * @param magazineTarget Must be a magazine you own.
     */
    public static void deleteMagazine(final String magazineTarget) {
        // On success the magazine is dropped from the user's list and sections when found locally.
        // MAGAZINES_CHANGED is sent either way so observers refresh. Failures are ignored.
        final FlipboardManager manager = FlipboardManager.instance;
        new Flap$DeleteMagazineRequest(manager, manager.user).delete(magazineTarget, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                User user = manager.user;
                Magazine magazine = user.findMagazine(magazineTarget);
                if (magazine != null) {
                    user.magazines.remove(magazine);
                    user.removeSectionByRemoteId(magazine.remoteid);
                }
                user.notifyObservers(User$Message.MAGAZINES_CHANGED, null);
            }

            @Override
            public void notifyFailure(String errorMessage) {
            }
        });
    }

    /**
     * Sends moveMagazine for the current user with empty callbacks, so callers learn nothing about
     * success or failure.
     */
    public static void saveShareTarget(String serviceName, String targetName) {
        FlipboardManager fm = FlipboardManager.instance;
        fm.moveMagazine(fm.user, serviceName, targetName, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
            }

            @Override
            public void notifyFailure(String errorMessage) {
            }
        });
    }

    public static void shareToService(final ConfigService service, final Account account) {
        // Single-target services get a one-entry map from the service id to the account's user id,
        // set at once and without a request.
        if (!service.supportsShareTargets) {
            // the service doesn't support multiple share targets so the first and only one is always the userid
            FLObject shareTargets = new FLObject();
            shareTargets.put(service.id, account.userService.userid);
            account.setSelectedShareTargets(shareTargets);
        } else {
            FlipboardManager fm = FlipboardManager.instance;
            // The share list is fetched asynchronously, and the selection is set on the account
            // when it returns. On failure only a warning is logged and the account's selection is
            // left as it was.
            fm.requestShareList(fm.user, service, new Flap$SectionListObserver() {
                @Override
                public void notifySuccess(SectionListResult shareList) {
                    FLObject response = new FLObject();
                    if (shareList.results != null && shareList.results.size() > 0) {
                        for (SectionListItem sectionListItem : shareList.results) {
                            // Items marked _default are collected. Services without multi-select
                            // stop after the first one. Example: defaults B and D give {B} without
                            // multi-select and {B, D} with it.
                            if (sectionListItem._default) {
                                response.put(JavaUtil.toStringOrNull(sectionListItem.remoteid), sectionListItem.getName());
                                if (!service.supportsMultipleSelectedShareTargets) {
                                    break;
                                }
                            }
                        }
                        // if none was marked _default, use the first one
                        if (response.size() == 0) {
                            SectionListItem sectionListItem = shareList.results.get(0);
                            response.put(JavaUtil.toStringOrNull(sectionListItem.remoteid), sectionListItem.getName());
                        }
                    }
                    // An empty or null result list still replaces the account's selection with an
                    // empty object, after a warning.
                    if (response.isEmpty()) {
                        log.warn("unable to fetch share targets for %s: %s", service.getName(), shareList);
                    }
                    account.setSelectedShareTargets(response);
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.warn("failed to fetch share targets for %s: %s", service.getName(), errorMessage);
                }
            });
        }
    }

    /**
     * Flattens targets into alternating key and value strings. Example: {a: x, b: y} becomes [a,
     * x, b, y]. Null or empty targets add no extra.
     */
    public static void putShareTargets(Intent intent, FLObject targets) {
        if (targets != null && targets.size() > 0) {
            ArrayList<String> targetsList = new ArrayList<String>(targets.size() * 2);
            for (Map.Entry<String, Object> entry : targets.entrySet()) {
                targetsList.add(entry.getKey());
                targetsList.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", targetsList);
        }
    }

    /**
     * Rebuilds the map from consecutive pairs, the reverse of putShareTargets. Returns null when
     * the extra is missing or empty.
     */
    public static FLObject getShareTargets(Intent intent) {
        FLObject shareTargets = null;
        ArrayList<String> targetsList = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (targetsList != null && targetsList.size() > 0) {
            shareTargets = new FLObject();
            // The bound size()-1 drops an unpaired trailing element. Example: [a, x, b] gives {a:
            // x}.
            for (int i = 0; i < targetsList.size() - 1; i += 2) {
                String name = targetsList.get(i);
                String selectedValue = targetsList.get(i + 1);
                // Pairs with a null value are skipped, so the result can be empty but not null
                // once the list is non-empty.
                if (selectedValue != null) {
                    shareTargets.put(name, selectedValue);
                }
            }
        }
        return shareTargets;
    }


}
