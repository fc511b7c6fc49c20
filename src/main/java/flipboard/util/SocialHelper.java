/*
 * Turns a user's social actions on feed items into dialogs, intents and server requests. The
 * actions are liking, sharing by email or compose, opening sections and source links, muting,
 * flagging, saving for later, and changing magazine covers. Entry points that need a login, a
 * network or an account check that first. When it is missing, they show an FLAlertDialogFragment
 * whose listener object carries the same activity, item and section forward. buildReferenceBundle
 * is the common source of item reference fields for the share dialog, the compose screens and the
 * email path. Liking always runs toggleLike, then maybeShowImplicitShare, then performLikeUnlike,
 * and may stop at a dialog along the way.
 */
package flipboard.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.JsonExplorerActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLToast;
import flipboard.gui.InlineFlipUIController;
import flipboard.gui.SocialFormatter;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.ShareDialogFragment;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.usage.UsageEvent.EventAction;
import flipboard.usage.UsageEvent.EventCategory;
import flipboard.usage.UsageEvent.FlipItemNavFrom;
import flipboard.usage.UsageEvent.SocialCardNavFrom;
import flipboard.usage.UsageV2MigrationHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;
import flipboard.service.Flap$SaveRequest;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.Section$Message;

/**
 * Holds only static methods; the only static state is the logger and the manager reference below.
 */
public class SocialHelper {

    /** Told whether the user logged in to a service, and to which. */
    public interface ServiceLoginObserver {
        void onServiceLogin(boolean isSuccess, ConfigService service);
    }

    public static final Log log = Log.getLogger("SocialHelper");
    /**
     * Set once at class initialization from FlipboardManager.instance; some methods read
     * FlipboardManager.instance directly instead of this field.
     */
    public static final FlipboardManager manager = FlipboardManager.instance;

    /**
     * Perform a "like" or "unlike" action.
     * @param item the item
     * @param context the context
     * @param section section the item comes from
     */
    public static void toggleLike(final FeedItem item, final FlipboardActivity context, final Section section) {
        // The target state is the inverse of the current flag, so calling this on a liked item
        // asks for an unlike.
        final boolean isLike = !item.isLiked();
        // The item's social service decides which account must exist and which service name
        // appears in dialogs below.
        final ConfigService configService = manager.getConfigService(item.socialServiceName());
        // setLiked(!isLike) writes back the value isLiked() had on entry, so offline the item
        // keeps its state and only an error toast appears.
        if (!NetworkManager.sharedInstance.isUsable()) {
            item.setLiked(!isLike);
            FLToast.showError(context, context.getResources().getString(R.string.toast_network_unavailable));
        }

        else if (isLike || item.canUnlike(configService)) {
            // Account lookup is by the service id, so a user logged in elsewhere but not to this
            // service is treated as logged out.
            Account account = manager.user.getAccount(configService.id);
            if (account == null) {
                // Unliking without an account needs no server call and no prompt; the flag is
                // simply cleared locally.
                if (!isLike) {
                    item.setLiked(false);
                }
                else {
                    // not logged in: prompt to login
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitleResId(R.string.login_title);
                    dialog.title = SocialFormatter.getSocialActionLabel(context, configService);
                    dialog.setNegativeTextResId(R.string.cancel);
                    dialog.setPositiveTextResId(R.string.ok);
                    // The listener receives the same item, service, activity and section, so
                    // whatever it does after the dialog acts on this exact like.
                    dialog.listener = new SocialHelperLoginToLike(item, configService, context, section);
                    dialog.show(context.getSupportFragmentManager(), "login");
                }
            }
            else {
                // logged in: like/unlike, possibly offering an implicit share first
                maybeShowImplicitShare(configService, item, isLike, context, section);
            }

        }
        else {
            // Reached only for an unlike the service refuses: the error names the service, and the
            // flag is forced back to true because the unlike did not happen.
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleResId(R.string.unlike_error_title);
            dialog.title = Format.format(context.getString(R.string.unlike_error_message), configService.getName());
            dialog.setPositiveTextResId(R.string.ok);
            dialog.show(context.getSupportFragmentManager(), "error_like");
            item.setLiked(true);
        }
    }

    /**
     * Offers a Facebook share only when all five checks pass, in this order: no stored
     * "implicit_share_facebook" key (presence is tested, not value), a "flipboard" item, a
     * Flipboard account, a linked Facebook account, and a public magazine section. Because &&
     * short-circuits, section.meta is read only after the first four pass. Otherwise the like or
     * unlike goes straight through. The choice listener gets the same prefs object that holds the
     * key checked here.
     */
    static void maybeShowImplicitShare(final ConfigService configService, final FeedItem item, final boolean isLike, final FlipboardActivity context, final Section section) {
        final User user = FlipboardManager.instance.user;
        final Account account = user.getAccount("facebook");
        final SharedPreferences prefs = Settings.getPrefsFor(Facebook.class);

        if (!prefs.contains("implicit_share_facebook") && "flipboard".equals(item.service) && !user.hasNoFlipboardAccount()
                && account != null && section.meta.magazineVisibility == Section$MagazineVisibility.publicMagazine) {
            // Show an option to share this to Facebook
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleResId(R.string.implicit_share_dialog_title);
            dialog.setTitle(R.string.implicit_share_dialog_message);
            dialog.setPositiveTextResId(R.string.implicit_share_dialog_positive);
            dialog.setNegativeTextResId(R.string.implicit_share_dialog_negative);
            // The listener receives isLike and the original config service, so after the share
            // choice the like or unlike can still target the item's own service rather than
            // Facebook.
            dialog.listener = new SocialHelperImplicitShareChoice(prefs, configService, item, isLike, context, section);
            dialog.show(context.getSupportFragmentManager(), "implicit_share_facebook");
        } else {
            performLikeUnlike(configService, item, isLike, context, section);
        }
    }

    /**
     * Sends the like or unlike through the item itself, after an optional confirmation toast for
     * likes.
     */
    static void performLikeUnlike(final ConfigService configService, final FeedItem item, final boolean isLike, final FlipboardActivity context, final Section section) {

        // The toast shows only for likes, and only when the service defines a past-tense title;
        // unlikes never show it.
        String snackbarMessage = configService.pastTenseLikeAlertTitle();
        if (isLike && snackbarMessage != null) {
            // Posted to the main thread so the toast can be created even when this method is
            // reached from a dialog callback on another thread.
            FlipboardManager.instance.runOnMainThread(new SocialHelperLikedToast(context, snackbarMessage));
        }
        // The observer keeps isLike, context and service, so it can interpret the result without
        // re-reading the item's flag, which may have changed by then.
        SocialHelper$LikeResultObserver flapCallback = new SocialHelper$LikeResultObserver(isLike, context, configService);

        item.likeUnlike(context, isLike, section, new WeakReference<>(flapCallback));

    }

    /**
     * Shows the options fragment without filling extraTargets, unlike showItemShareOptions, which
     * builds that list first.
     */
    public static void showShareOptions(FeedItem item, Section section, FlipboardActivity context) {
        if (context.resumed || item != null) {
            ItemShareOptionsFragment fragment = new ItemShareOptionsFragment();
            fragment.section = section;
            fragment.feedItem = item;
            fragment.showIfActive(context, "item_share_options");
        }
    }

    /**
     * Uses the item's author display name and title as the two values shared by the email subject
     * and body.
     */
    public static void shareItem(FlipboardActivity context, FeedItem feedItem, String showInSubjString, String url) {
        shareEmailWithCover(context, feedItem.getAuthorDisplayName(), feedItem.title, showInSubjString, url);
    }

    /**
     * Builds an HTML email and, when the activity still holds a flip screenshot, attaches it as a
     * JPEG. Screenshots wider than 600 px are scaled to 600 px with the aspect ratio kept. For
     * example, 1200x900 becomes 600 x (900*600/1200) = 450. Multiplying before dividing keeps
     * precision; integer division truncates, so 1000x333 gives 199. The file name is fixed, so
     * each share overwrites the previous cover.jpg.
     */
    public static void shareEmailWithCover(FlipboardActivity context, String authorDisplayName, String itemTitle, String showInSubjString, String url) {
        String subject = Format.format(context.getString(R.string.email_subject_format), authorDisplayName, itemTitle);
        Uri coverUri = null;
        FlippingBitmap flipBitmap = context.getFlipBitmap();
        if (flipBitmap != null) {
            File directory = context.getExternalCacheDir();
            // Without an external cache directory there is no attachment, but the email is still
            // sent.
            if (directory != null) {
                File file = new File(directory.toString() + "/cover.jpg");
                if (flipBitmap.bitmap.getWidth() > 600) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(flipBitmap.bitmap, 600, flipBitmap.bitmap.getHeight() * 600 / flipBitmap.bitmap.getWidth(), true);
                    ViewScreenshotCreator.saveJpeg(scaledBitmap, file);
                    // Only the temporary scaled copy is recycled; the original belongs to the
                    // screenshot pool and is handed back below.
                    scaledBitmap.recycle();
                } else {
                    ViewScreenshotCreator.saveJpeg(flipBitmap.bitmap, file);
                }
                coverUri = Uri.fromFile(file);
            }
            // Outside the directory check, so a bitmap taken from the pool is always returned,
            // even when nothing was saved.
            ViewScreenshotCreator.instance.returnBitmap(flipBitmap);
        }

        // The app link here uses a fixed short URL, while shareViaEmail builds it from
        // FlipboardManager.getNowUrl().
        String flipboardUrl = Format.format(context.getString(R.string.share_flipboard_link), "http://short-link.example/now");

        // showInSubjString and url are each passed twice, filling argument positions three to six
        // of the body format string.
        String emailBody = Format.format(context.getString(R.string.email_body_format), authorDisplayName, itemTitle, showInSubjString, showInSubjString, url, url);
        // HTML <BR/> tags are used because the body is later passed through Html.fromHtml, which
        // would fold plain newlines into spaces.
        emailBody = Format.format("%s<BR/><BR/><BR/>%s", emailBody, flipboardUrl);
        sendEmailIntent(context, subject, emailBody, coverUri);


    }

    /**
     * Null subject, attachment or body are left out of the intent rather than added as empty
     * extras. The message/rfc822 type steers the chooser toward email apps.
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the mail activity from this task when the user
     * relaunches the app from the home screen. The body is converted from HTML to styled text
     * before sending.
     */
    public static void sendEmailIntent(FlipboardActivity context, String subject, String emailBody, Uri coverUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("message/rfc822");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (coverUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, coverUri);
        }
        if (emailBody != null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        }
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.choose_email_client)));
    }

    /**
     * Does nothing unless the activity is resumed. A null item is recorded as a handled exception
     * through the crash reporter instead of being thrown.
     */
    public static void showShareDialog(FlipboardActivity context, FeedItem feedItem, Section section) {
        // use ShareDialogFragment to share a message with other apps
        if (context != null && context.resumed) {
            if (feedItem != null) {
                ShareDialogFragment dialog = new ShareDialogFragment();
                dialog.setArguments(buildReferenceBundle(feedItem, section));
                dialog.show(context.getSupportFragmentManager(), "share");
            } else {
                ExceptionHandler.saveException(new IllegalArgumentException("Caught: item is null when trying to share using intent"), new FlCrashListener());
            }
        }
    }

    /**
     * Copies only five reference fields (id, author, link, service, title) into the intent. Keys
     * missing from the bundle come back from getString as null and are sent as null extras. The
     * section id goes under its own key only when a section is given.
     */
    public static void composePost(FeedItem feedItem, FlipboardActivity context, Section section) {
        Bundle referenceBundle = buildReferenceBundle(feedItem, section);
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", referenceBundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", referenceBundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", referenceBundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", referenceBundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", referenceBundle.getString("flipboard.extra.reference.title"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        context.startActivity(intent);
    }

    /**
     * Builds an email share from the reference bundle. When an image URL can be found, the chooser
     * is started later by a download observer; otherwise it starts at once. The usage event and
     * the ad metric are sent here either way, before the user picks an app.
     */
    public static void shareViaEmail(FlipboardActivity context, FeedItem feedItem, Section section) {
        Bundle referenceBundle = buildReferenceBundle(feedItem, section);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("message/rfc822");
        String subject = null;
        // The subject is "<type label>: title" for post, video, image, album and audio. Type
        // matching ignores case, and a missing title counts as "". Sections use their own subject
        // format. Any other type gives no subject at all.
        if (referenceBundle.containsKey("flipboard.extra.reference.type")) {
            String type = referenceBundle.getString("flipboard.extra.reference.type");
            String title = referenceBundle.getString("flipboard.extra.reference.title");
            if (title == null) {
                title = "";
            }

            if (type.equalsIgnoreCase("post")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_type_post), title);
            } else if (type.equalsIgnoreCase("video")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_type_video), title);
            } else if (type.equalsIgnoreCase("image")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_type_image), title);
            } else if (type.equalsIgnoreCase("album")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_type_album), title);
            } else if (type.equalsIgnoreCase("audio")) {
                subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_type_audio), title);
            } else if (type.equalsIgnoreCase("section")) {
                subject = Format.format(FlipboardApplication.instance.getResources().getString(R.string.email_subject_format_section), title);
            }
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // get the body for the email
        String title = referenceBundle.getString("flipboard.extra.reference.title");

        // try to get the link for the article
        if (referenceBundle.containsKey("flipboard.extra.reference.link")) {
            String link = referenceBundle.getString("flipboard.extra.reference.link");
            if (title == null || title.length() == 0) {
                title = Format.format("<a href=%s>%s</a>", link, link);
            } else {
                Set<String> urls = JavaUtil.extractUrls(title, 0);
                if (urls.isEmpty()) {
                    title = Format.format("%s<BR/><BR/><a href=%s>%s</a>", title, link, link);
                }
            }
        }

        // The app link is always appended last, after two line breaks, whatever the body holds so
        // far.
        String flipboardLinkFormat = FlipboardApplication.instance.getResources().getString(R.string.share_flipboard_link);
        String flipboardUri = Format.format(flipboardLinkFormat, FlipboardManager.getNowUrl());
        title = Format.format("%s<BR/><BR/>%s", title, flipboardUri);

        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title));
        String imageUrl = null;
        // Non-section items use their own largest image URL, falling back to the primary item's.
        // Sections use the cover image's smallest URL, trimmed of surrounding whitespace, and need
        // a non-null section.
        if (referenceBundle.containsKey("flipboard.extra.reference.type")) {
            if (!referenceBundle.getString("flipboard.extra.reference.type").equals("section")) {
                imageUrl = feedItem.getLargestUrl();
                if (imageUrl == null) {
                    imageUrl = feedItem.getPrimaryItem().getLargestUrl();
                }

            } else {
                FeedItem coverItem = section.coverItem;
                if (coverItem != null && coverItem.getCoverImage() != null) {
                    imageUrl = section.coverItem.getCoverImage().getSmallestUrl().trim();
                }
            }
        }

        if (imageUrl != null) {
            // The prepared intent is handed to the observer with the activity, so attaching the
            // image and starting the chooser happen after the download completes.
            DownloadManager.instance.download(imageUrl, true, false).addObserver(new SocialHelper$AttachCoverAndShare(context, intent));
        } else {
            context.startActivity(Intent.createChooser(intent, FlipboardApplication.instance.getResources().getString(R.string.choose_social_activity)));
        }

        // The event category follows the item's type, so a section shared by email is counted as a
        // section share, not an item share.
        EventCategory category = "section".equals(feedItem.type) ? EventCategory.section : EventCategory.item;

        UsageV2MigrationHelper.getSocialActionEvent(category, EventAction.share, section, feedItem, "email").submit();

        // The ad share metric is sent only when the item carries an ad with metric values and a
        // share metric.
        if (feedItem.flintAd != null && feedItem.flintAd.metric_values != null) {
            if (feedItem.flintAd.metric_values.share != null)
                FLAdManager.sendMetric(feedItem.flintAd.metric_values.share);
        }
    }

    /**
     * Builds a bundle containing parameters for the compose dialog.
     * @param feedItem the item
     * @param section the section to which the item belongs
     * @return the bundle
     */
    public static Bundle buildReferenceBundle(FeedItem feedItem, Section section) {
        // The primary item supplies status text, author username and the fallback link. The outer
        // feedItem supplies id, type, partner id and the main link. feedItem.type must be
        // non-null, and a "section" item needs a non-null section. Callers read these keys back,
        // so renaming one breaks composePost, composeWithAccount, shareViaEmail and the share
        // dialog.
        FeedItem item = feedItem.getPrimaryItem();

        Bundle args = new Bundle();
        // The reference id is left out when the "enable_flip_no_attrib" preference is true; the
        // preference defaults to false, so the id is normally included.
        if (!FlipboardManager.instance.preferences.getBoolean("enable_flip_no_attrib", false)) {
            args.putString("flipboard.extra.reference", feedItem.id);
        }
        args.putString("flipboard.extra.reference.type", feedItem.type);
        args.putString("flipboard.extra.reference.item.partner.id", feedItem.getPartnerID());
        if (section != null) {
            args.putString("extra_section_id", section.tocSection.remoteid);
        }
        args.putString("extra_current_item", feedItem.getIdString());

        // Status items share their stripped text as the title and the author's username; excerpt
        // is never set for them.
        if (feedItem.type.equals("status")) {
            if (item.text != null) {
                String strippedText = item.getStrippedText();
                args.putString("flipboard.extra.reference.title", strippedText);
            }

            if (item.authorUsername != null) {
                String authorUsername = item.authorUsername;
                args.putString("flipboard.extra.reference.author", authorUsername);
            }
        } else if (feedItem.type.equals("section")) {
            if (section.getDisplayTitle() != null) {
                args.putString("flipboard.extra.reference.title", section.getDisplayTitle());
            }
            FeedItem coverItem = section.coverItem;
            if (coverItem != null && coverItem.getAuthorDisplayName() != null) {
                // take the author line and reader count from the section's cover item
                String byline = Format.format(FlipboardApplication.instance.getResources().getString(R.string.magazine_contributor_name_label), coverItem.authorDisplayName);

                String excerptText = "";
                if (byline != null) {
                    args.putString("flipboard.extra.reference.author", byline);
                }

                if (coverItem.commentary != null && coverItem.commentary.profileMetrics != null) {
                    List<Metric> metrics = coverItem.commentary.profileMetrics;
                    // The loop does not stop at a match, so the last "readers" metric wins.
                    // Example: byline "By X", value "1.2K", displayName "readers" gives "By
                    // X\r\n\r\n1.2K readers". With no readers metric, excerpt stays "".
                    for (int i = 0, l = metrics.size(); i < l; i++) {
                        Metric metric = metrics.get(i);
                        String displayName = metric.displayName;
                        String value = metric.value;
                        if (metric.type != null && metric.type.equals("readers")) {
                            excerptText = byline + "\r\n\r\n" + value + " " + displayName;
                        }
                    }
                }
                args.putString("flipboard.extra.reference.excerpt", excerptText);
            }

        } else {
            // All other types use the outer item's title and stripped excerpt, each only when
            // non-null.
            if (feedItem.title != null) {
                args.putString("flipboard.extra.reference.title", feedItem.title);
            }
            if (feedItem.getStrippedExcerptText() != null) {
                args.putString("flipboard.extra.reference.excerpt", feedItem.getStrippedExcerptText());
            }
        }

        // The outer item's source URL takes precedence; the primary item's is used only when the
        // outer one is null. With neither, there is no link key, and shareViaEmail skips the
        // anchor.
        if (feedItem.sourceURL != null) {
            args.putString("flipboard.extra.reference.link", feedItem.sourceURL);
        } else if (item.sourceURL != null) {
            args.putString("flipboard.extra.reference.link", item.sourceURL);
        }

        if (feedItem.service != null) {
            args.putString("flipboard.extra.reference.service", feedItem.service);
        }

        return args;
    }

    /**
     * The section id travels as "sid" and the nav source as the enum's name string. Request code
     * 101 lets the calling activity recognise the result when the card closes.
     */
    public static void openSocialCard(FeedItem secondaryItem, Section section, FlipboardActivity context, SocialCardNavFrom navFrom) {
        Intent intent = new Intent(context, SocialCardActivity.class);

        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", secondaryItem.getIdString());
        intent.putExtra("extraNavFrom", navFrom.name());

        context.startActivityForResult(intent, 101);
    }

    /**
     * Opens a section for the item. If the primary item has a detail section link, that link
     * defines the section. Otherwise a section is built from the item and its primary item. Either
     * way, the section is registered as pending on the user before its intent is built.
     */
    public static void openSection(FeedItem feedItem, FlipboardActivity context, Bundle extras) {
        FeedItem primaryItem = feedItem.getPrimaryItem();
        Intent intent;
        if (primaryItem.getDetailSectionLink() == null) {
            // no detail section link: create a section from the item itself
            if (primaryItem.type.equals("status")) {
                // give the contained items the primary item as referrer
                for (FeedItem item : feedItem.items) {
                    if (item.referredByItems == null) {
                        item.referredByItems = Collections.singletonList(primaryItem);
                    }
                }
            }

            Section section = new Section(feedItem, primaryItem);
            FlipboardManager.instance.user.addPendingSection(section);
            intent = section.getIntent(context, extras);
        } else {
            Section section = new Section(primaryItem.getDetailSectionLink());
            FlipboardManager.instance.user.addPendingSection(section);
            intent = section.getIntent(context, extras);
        }

        context.startActivity(intent);
    }

    /**
     * Same as setLinkedTextWithListener with no click listener.
     */
    public static void setLinkedText(TextView view, String string, List<FeedSectionLink> links, Bundle returnExtras) {
        setLinkedTextWithListener(view, string, links, null, returnExtras);
    }

    @Deprecated
    public static void setLinkedTextWithListener(TextView view, String string, List<FeedSectionLink> links, View.OnClickListener onClickListener, Bundle returnExtras) {
        // When linkifying yields nothing, the plain string is shown and the movement method is
        // left unchanged. LinkMovementMethod is what lets clickable spans react to taps.
        SpannableString linkedString = FLTextUtil.linkifyText(view.getContext(), string, links, returnExtras);
        if (linkedString != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(linkedString);
        } else {
            view.setText(string);
        }

        // A null listener leaves any listener already on the view in place rather than clearing
        // it.
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Links section titles inside the text by hand, with a span per link. Links with a null title
     * or remote id are skipped. lastIndexOf links only the last occurrence: in "Tech news from
     * Tech", the title "Tech" is linked at index 15. The SpannableString is created only when some
     * title is found, so unmatched text is set as a plain string. string must be non-null.
     */
    public static void setSectionLinkText(TextView view, final String string, final List<FeedSectionLink> links, final Bundle returnExtras) {
        SpannableString linkedString = null;
        final Context context = view.getContext();

        // Linkify username and sectionlink text.
        if (links != null && links.size() > 0) {
            for (final FeedSectionLink link : links) {
                if (link.title == null || link.remoteid == null) continue;
                int start = string.lastIndexOf(link.title);
                if (start >= 0) {
                    if (linkedString == null) {
                        linkedString = new SpannableString(string);
                    }
                    linkedString.setSpan(new SocialHelper$SectionLinkSpan(link, returnExtras, context), start, link.title.length() + start, 0);
                }
            }
        }

        if (linkedString != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(linkedString);
        } else {
            view.setText(string);
        }
    }

    /**
     * The section is added as pending only when the user has no section with the same remote id,
     * so an already known section is not registered twice. A plain Context is enough because only
     * startActivity is needed.
     */
    public static void openSectionFromContext(Section section, Context context, Bundle returnExtras) {
        if (manager.user.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            manager.user.addPendingSection(section);
        }
        Intent intent = section.getIntent(context, returnExtras);
        context.startActivity(intent);
    }

    /**
     * Returns false without a dialog when magazines are disabled. It also returns false, after
     * showing a login prompt, when the user has no Flipboard account. It returns true otherwise,
     * including when the user is null. The prompt's listener gets the activity so it can route the
     * user to log in.
     */
    public static boolean checkLoggedIn(final FlipboardActivity context) {
        boolean loggedIn = false;
        if (!FlipboardManager.isMagazineDisabled()) {
            User user = FlipboardManager.instance.user;
            if (user != null && user.hasNoFlipboardAccount()) {
                // not logged in: prompt to login
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitleResId(R.string.create_new_magazine);
                dialog.setTitle(R.string.create_new_magazine_not_logged_in);
                dialog.setNegativeTextResId(R.string.cancel);
                dialog.setPositiveTextResId(R.string.create_new_magazine);
                dialog.listener = new SocialHelper$GoHomeToLogIn(context);
                dialog.show(context.getSupportFragmentManager(), "login");
            } else {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    /**
     * Returns null whenever checkLoggedIn fails, so callers must check for null before using the
     * controller.
     */
    public static InlineFlipUIController startInlineFlip(final FlipboardActivity context, View initialScreenshot, Section section, FeedItem feedItem, FlipItemNavFrom navFrom) {
        InlineFlipUIController inlineFlipUIController = null;
        if (checkLoggedIn(context)) {
            inlineFlipUIController = new InlineFlipUIController(context, initialScreenshot, section, feedItem, navFrom);
            inlineFlipUIController.show();
        }
        return inlineFlipUIController;
    }

    /**
     * Starts an inline flip with no initial screenshot view and ignores the returned controller.
     */
    public static void flipItemInline(FlipboardActivity context, FeedItem feedItem, Section section, FlipItemNavFrom navFrom) {
        startInlineFlip(context, null, section, feedItem, navFrom);
    }

    /**
     * The item is flagged unread and the section marked updated locally before the request goes
     * out. The server call is markItemsRead with a one-item list, scoped to the section's remote
     * id. The observer receives the item so it can react to the result.
     */
    public static void markUnreadAndSave(FeedItem feedItem, Section section) {
        final User user = manager.user;

        List<FeedItem> unreadItems = new ArrayList<FeedItem>();
        feedItem.isRead = false;
        section.markUpdated(true);
        unreadItems.add(feedItem);
        manager.getFlap().markItemsRead(user, section.tocSection.remoteid, unreadItems, new SocialHelper$MarkUnreadObserver(feedItem));
    }

    /**
     * The section id is added only when a section is given; the item id is always sent, so
     * feedItem must be non-null.
     */
    public static void showJsonExplorer(FlipboardActivity flipboardActivity, FeedItem feedItem, Section section) {
        Intent intent = new Intent(flipboardActivity, JsonExplorerActivity.class);
        if (section != null) {
            intent.putExtra("sectionId", section.tocSection.remoteid);
        }
        intent.putExtra("feedItemId", feedItem.id);
        flipboardActivity.startActivity(intent);
    }

    /**
     * Forwards to the activity's bug report flow for this item and section.
     */
    public static void openItemInActivity(FlipboardActivity flipboardActivity, FeedItem feedItem, Section section) {
        flipboardActivity.reportBugForItem(section, feedItem);
    }

    /**
     * Flagging happens only if the user confirms; the listener holds the item and section to flag.
     */
    public static void showFlagDialog(final FlipboardActivity context, final Section section, final FeedItem feedItem) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleResId(R.string.flagintro2);
        dialog.setTitle(R.string.flaggingalert);
        dialog.setNegativeTextResId(R.string.cancel);
        dialog.setPositiveTextResId(R.string.flag_button);
        dialog.listener = new SocialHelper$FlagInappropriateConfirm(feedItem, section);
        dialog.show(context.getSupportFragmentManager(), "flag");
    }

    /**
     * Requires a non-null sourceURL but prefers the item's first entry in urls. Items from a
     * service where the user's account holds cookies open in the in-app detail activity and
     * return. Otherwise an external browser opens. Browser.EXTRA_APPLICATION_ID asks the browser
     * to reuse one window for all links from this app.
     */
    public static void openSourceLink(FlipboardActivity context, FeedItem feedItem) {
        if (feedItem != null && feedItem.sourceURL != null) {
            final String url;
            if (feedItem.urls != null && !feedItem.urls.isEmpty())
                url = feedItem.urls.get(0);
            else
                url = feedItem.sourceURL;

            if (feedItem.contentService != null) {
                Account account = manager.user.getAccount(feedItem.contentService);
                if (account != null && account.userService.cookies != null) {
                    AndroidUtil.openDetailActivity(context, url, feedItem.sectionID);
                    return;
                }
            }
            Uri uri = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            launchBrowser.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");

            context.startActivity(launchBrowser);
        }
    }

    /**
     * Delegates to ImageSave with the same activity, item and section.
     */
    public static void saveImage(FlipboardActivity context, FeedItem feedItem, Section section) {
        ImageSave.saveImage(context, feedItem, section);
    }

    /**
     * Clears the activity's current feedItem before anything else. With any logged-in service the
     * item is saved at once. With none, a login prompt is shown whose listener keeps the activity
     * and item.
     */
    public static void readLater(final FlipboardActivity context, final FeedItem item) {
        context.feedItem = null;

        if (manager.user.getFirstAccountService() != null) {
            saveItem(item, context);
        }
        else {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleResId(R.string.login_title);
            dialog.setTitle(R.string.login_message_generic);
            dialog.setNegativeTextResId(R.string.cancel);
            dialog.setPositiveTextResId(R.string.login_button_ok);
            dialog.listener = new SocialHelperReadLaterLogin(context, item);
            dialog.show(context.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Sets a section cover for given section.
     * @param activity main activity that caused the operation
     * @param item item to set as cover
     * @param section section to make cover for
     */
    public static void setSectionCover(final FlipboardActivity activity, final FeedItem item, final Section section) {
        // Sends the promote request, then updates the local cover without waiting for the result.
        // The existing cover item is modified in place, so section.coverItem must be non-null. It
        // is then saved and followed by a NEW_TOC_ITEM notice and an END_UPDATE payload, the same
        // pair of messages observers receive after a refresh. The END_UPDATE payload has "changes"
        // and "refresh" set to true, plus "EOF" and "strategy".
        ShareHelper.promoteItemToCover(section, item, new SocialHelperPromoteToCoverObserver());
        FeedItem sectionCover = section.coverItem;
        sectionCover.mainItem = item;
        sectionCover.coverImage = item.coverImage;
        section.setCoverItem(sectionCover);

        section.markUpdated(true);
        section.scheduleSave();

        section.saveChanges();

        // clear the timeline
        section.notifyObservers(Section$Message.NEW_TOC_ITEM, null);

        //finalize the refresh
        FLObject payloadDictionary = new FLObject();
        payloadDictionary.put("changes", true);
        payloadDictionary.put("refresh", true);
        payloadDictionary.put("EOF", section.isEndOfFeed());
        payloadDictionary.put("strategy", section.sectionItem.strategy);
        section.notifyObservers(Section$Message.END_UPDATE, payloadDictionary);

        if (activity instanceof FeedActivity) {
            // Only a FeedActivity gets told that the item changed, and this runs on the main
            // thread because it touches the UI.
            manager.runOnMainThread(new SocialHelperNotifyFeedItemChanged(activity, item));
        }
    }

    /**
     * Asks ShareHelper to remove the item from the section's magazine; the observer receives the
     * item and activity.
     */
    public static void shareWithHelper(FlipboardActivity activity, FeedItem item, Section section) {
        ShareHelper.removeItemFromMagazine(section, item, new SocialHelperRemoveFromMagazineObserver(item, activity));
    }

    /**
     * Like composePost, but it also passes the chosen account's service and the reference type. It
     * starts the compose screen for a result with request code 2. A null account leaves the
     * selection to the compose screen.
     */
    public static void composeWithAccount(Account account, FlipboardActivity context, FeedItem item, Section section) {
        Bundle referenceBundle = buildReferenceBundle(item, section);
        Intent intent = new Intent(context, ComposeActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        intent.putExtra("flipboard.extra.reference", referenceBundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", referenceBundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", referenceBundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", referenceBundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", referenceBundle.getString("flipboard.extra.reference.title"));
        intent.putExtra("flipboard.extra.reference.type", referenceBundle.getString("flipboard.extra.reference.type"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        context.startActivityForResult(intent, 2);
    }

    /**
     * After a login prompt for the service, the observer continues with the same activity, item
     * and section.
     */
    public static void loginAndShare(ConfigService service, final FlipboardActivity context, final FeedItem item, final Section section) {
        showServiceLogin(context, service, new SocialHelperComposeAfterLogin(context, item, section));
    }

    /**
     * The network check comes first, so offline users get the toast even if the activity is not
     * resumed. The service is taken from the primary item, not the outer one. A missing account
     * leads to a login prompt; otherwise share choices follow.
     */
    public static void shareWithService(final FlipboardActivity context, final Section section, final FeedItem item) {
        if (!NetworkManager.sharedInstance.isUsable()) {
            FLToast.showError(context, context.getResources().getString(R.string.toast_network_unavailable));
            return;
        }
        if (context != null && context.resumed) {
            FeedItem primaryItem = item.getPrimaryItem();
            ConfigService configService = manager.getConfigService(primaryItem.service);
            Account account = manager.user.getAccount(configService.id);
            if (account == null) {
                // not logged in: prompt to login
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitleResId(R.string.login_title);
                dialog.title = SocialFormatter.getViaServiceLabel(context, configService);
                dialog.setNegativeTextResId(R.string.cancel);
                dialog.setPositiveTextResId(R.string.ok);
                dialog.listener = new SocialHelperLoginToShare(context, configService, section, primaryItem);
                dialog.show(context.getSupportFragmentManager(), "login");
            }
            else {
                showShareChoices(context, section, primaryItem);
            }
        }
    }

    /**
     * Collects up to two choices in parallel lists, where index i of the titles matches index i of
     * the actions. The primary title shares to the service with a result observer; the secondary
     * opens compose. With one choice it runs directly with a null dialog and index 0. With two,
     * the user picks from a list. With none, nothing happens.
     */
    public static void showShareChoices(final FlipboardActivity context, final Section section, final FeedItem item) {
        final ConfigService configService = manager.getConfigService(item.service);

        List<String> buttonTitles = new ArrayList<String>();
        List<DialogInterface.OnClickListener> actions = new ArrayList<DialogInterface.OnClickListener>();

        SocialHelperShareResultObserver postShareObserver = new SocialHelperShareResultObserver(item, configService, context);

        String primaryServiceTitle = configService.primaryShareButtonTitle();
        if (primaryServiceTitle != null) {
            buttonTitles.add(primaryServiceTitle);
            actions.add(new SocialHelperShareToServiceClick(section, item, postShareObserver));
        }

        String secondaryServiceTitle = configService.secondaryShareButtonTitle();
        if (secondaryServiceTitle != null) {
            buttonTitles.add(secondaryServiceTitle);
            actions.add(new SocialHelperComposePostClick(item, context, section));
        }

        if (actions.size() == 1) {
            // run single action
            actions.get(0).onClick(null, 0);
        }
        else if (buttonTitles.size() > 1) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.items = buttonTitles.toArray(new CharSequence[buttonTitles.size()]);
            dialog.listener = new SocialHelperShareChoiceSelector(actions);
            dialog.show(context.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Looks at the primary item's type, so a wrapper around a status item also counts as a status
     * item.
     */
    public static boolean isStatusItem(FeedItem item) {
        return item.getPrimaryItem().type.equals("status");
    }

    /**
     * The message names the service, and the listener passes the login outcome on to the observer.
     * showIfActive is used instead of show, so the prompt depends on the activity's state.
     */
    public static void showServiceLogin(final FlipboardActivity context, final ConfigService service, final ServiceLoginObserver observer) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleResId(R.string.login_title);
        dialog.title = Format.format(context.getString(R.string.login_message_service), service.getName());
        dialog.setNegativeTextResId(R.string.cancel);
        dialog.setPositiveTextResId(R.string.ok);
        dialog.listener = new SocialHelperServiceLoginPrompt(context, service, observer);
        dialog.showIfActive(context, "login");
    }

    /**
     * Leaves early for items that cannot be shared, ids or types that are missing, cover and
     * synthetic profile items, and an inactive activity. The remaining options are string keys,
     * added in the order the list is built.
     */
    public static void showItemShareOptions(FlipboardActivity context, Section section, FeedItem item) {
        if (context == null || !context.resumed || item == null ||
                item.id == null || item.type == null || item.type.equals("sectionCover") ||
                item.type.equals("synthetic-client-profile-page") ||
                !item.canShareLink) {
            // no options for items that cannot be shared
            return;
        }

        // something was long pressed - provide haptic feedback
        View feedView = context.findViewById(android.R.id.content);
        // Haptic feedback is given on the content view because the long-pressed view is not passed
        // in.
        feedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        List<String> itemOptions = new ArrayList<String>();

        // canShareLink is always true here because of the guard above, so only the magazine
        // setting decides this option.
        if (item.canShareLink && !FlipboardManager.isMagazineDisabled()) {
            itemOptions.add("option_add_to_magazine");
        }
        // Remove and promote are offered only on a magazine the user owns. section must be
        // non-null, since isOwnedBy is called before tocSection is checked.
        if (section.isOwnedBy(manager.user) && section.tocSection != null && section.tocSection.magazineTarget != null) {
            itemOptions.add("option_remove_from_magazine");
            itemOptions.add("option_promote_to_cover");
        }
        if (item.canSaveImage()) {
            itemOptions.add("option_save_image_to_disk");
        }
        if (User.isLaunchActivityInactive()) {
            itemOptions.add("option_read_later");
        }
        itemOptions.add("option_view_on_web");
        if (item.getPrimaryItem().getAuthorSectionLink() != null || !JavaUtil.isBlank(item.sourceDomain)) {
            itemOptions.add("option_less_like_this");
        }
        itemOptions.add("option_flag_inappropriate");
        // The bug report option needs both tracked tasks and an internal build; the debug option
        // needs only tracked tasks.
        if (manager.useTrackedTasks && manager.isInternalBuild) {
            itemOptions.add("option_report_bug");
        }
        if (manager.useTrackedTasks) {
            itemOptions.add("option_debug");
        }
        // Mark unread needs the item to allow both reading and unreading, and to be read now.
        if (item.canRead && item.canUnread && item.isRead) {
            itemOptions.add("option_mark_unread");
        }

        ItemShareOptionsFragment fragment = new ItemShareOptionsFragment();

        fragment.extraTargets = itemOptions;
        fragment.section = section;
        fragment.feedItem = item;
        fragment.showIfActive(context, "item_share_options");
    }

    /**
     * Saves given feeditem to the first account for current user.
     * @param item item to save
     * @param context context to use to show UI notifications
     */
    public static void saveItem(final FeedItem item, final FlipboardActivity context) {
        // Saves to the user's first account service. Without such a service, or without a source
        // URL, it returns silently and shows nothing. The observer gets the item, service and
        // activity so it can report the result.
        String service = FlipboardManager.instance.user.getFirstAccountService();

        if (service != null && item.sourceURL != null) {
            final ConfigService configService = manager.getConfigService(String.valueOf(service));
            final String serviceName = configService.getName();
            Flap flap = manager.getFlap();
            User user = FlipboardManager.instance.user;
            SocialHelperReadLaterSaveObserver saveCallback = new SocialHelperReadLaterSaveObserver(item, configService, context, serviceName, service);
            new Flap$SaveRequest(flap, user).save(service, item, saveCallback);
        }
    }

    /**
     * Builds a menu as parallel title and listener lists, so index i of the titles runs listener
     * i. The Java assert on username is checked only when assertions are enabled. A null item is
     * replaced by one built from the section link. Only the "show in subscriptions" action
     * receives the popover.
     */
    public static void showSectionLinkMenu(final FlipboardActivity context, final Section currentSection, final FeedSectionLink sectionLink, FeedItem item, FLPopoverWindow popover) {
        assert sectionLink.username != null;


        if (item == null) {
            item = new FeedItem(sectionLink);
        }

        List<String> sectionLinkMenuTitles = new ArrayList<String>();
        final List<DialogInterface.OnClickListener> sectionLinkMenuActionListeners = new ArrayList<DialogInterface.OnClickListener>();

        // "Show in Your Subscriptions" option
        if (sectionLink.canShowSection(currentSection.tocSection.remoteid)) {
            sectionLinkMenuTitles.add(context.getResources().getString(R.string.show_in_your_subscriptions));
            sectionLinkMenuActionListeners.add(new SocialHelperShowSectionClick(popover, currentSection, sectionLink, context));
        }

        // The contributors entry and the leave entry both get the listener from
        // createMenuClickListener, so each opens the same mute dialog for the item.
        if (currentSection.isMagazine()) {
            // "Contributors" options
            sectionLinkMenuTitles.add(Format.format(context.getResources().getString(R.string.add_contributors), currentSection.getDisplayTitle()));
            sectionLinkMenuActionListeners.add(createMenuClickListener(context, currentSection, item));
        }

        // "Leave magazine" option
        sectionLinkMenuTitles.add(Format.format(context.getResources().getString(currentSection.isMagazine() ? R.string.leave_curated_magazine : R.string.leave_magazine)));
        sectionLinkMenuActionListeners.add(createMenuClickListener(context, currentSection, item));

        // & binds tighter than &&, so this reads (service is "flipboard", case ignored, & userid
        // != null) && userid differs from the current user's uid. A null userid therefore stops
        // evaluation before equals is called.
        boolean enableReportFollow = (item.service != null && item.service.equalsIgnoreCase("flipboard")) &
                item.userid != null && !item.userid.equals(FlipboardManager.instance.user.uid);
        if (enableReportFollow) {
            // "Report author" option
            sectionLinkMenuTitles.add(Format.format(context.getResources().getString(R.string.reportuser)));
            sectionLinkMenuActionListeners.add(new SocialHelper$ReportAuthorClick(context, item, currentSection));
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.items = sectionLinkMenuTitles.toArray(new CharSequence[sectionLinkMenuTitles.size()]);
        dialog.listener = new SocialHelperSectionLinkMenuSelector(sectionLinkMenuActionListeners);
        dialog.show(context.getSupportFragmentManager(), "choose");
    }

    /**
     * Always returns a listener that opens the mute dialog for this activity, section and item.
     */
    private static DialogInterface.OnClickListener createMenuClickListener(FlipboardActivity context, Section curSection, FeedItem item) {
        return new SocialHelperShowMuteDialogClick(context, curSection, item);
    }

    /**
     * Offers muting the author when the primary item has an author section link, and muting the
     * source when sourceDomain is not blank. With exactly one option it runs at once with no
     * dialog. Otherwise the user picks from the labels, whose order matches the actions list.
     */
    public static void showMuteOptions(final FlipboardActivity context, final Section section, final FeedItem item) {
        final List<String> labels = new ArrayList<String>(2);
        final ArrayList<Runnable> actions = new ArrayList<Runnable>(2);

        if (item.getPrimaryItem().getAuthorSectionLink() != null) {
            labels.add(context.getString(R.string.menu_mute_author));
            actions.add(new SocialHelperMuteAuthorOption(context, section, item));
        }
        if (!JavaUtil.isBlank(item.sourceDomain)) {
            labels.add(context.getString(R.string.menu_mute_source));
            actions.add(new SocialHelperMuteSourceOption(context, item));
        }

        // skip dialog if single option is available
        if (actions.size() == 1) {
            actions.get(0).run();
            return;
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.items = labels.toArray(new String[labels.size()]);
        dialog.listener = new SocialHelperMuteOptionSelector(actions);
        dialog.showIfActive(context, "mute_options");
    }

    /**
     * The message names the magazine too when the section is a magazine, and the listener gets the
     * same flag. The author name comes from the item's display subtitle, and the service name from
     * the item's own service.
     */
    public static void showMuteDialog(final FlipboardActivity context, final Section section, final FeedItem item) {
        boolean primaryItemIsFollowedSocialSection = false;
        if (section != null && section.isMagazine()) {
            primaryItemIsFollowedSocialSection = true;
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleResId(R.string.mute_author_dialog_title);

        String authorName = ItemDisplayUtil.getSubtitle(item);
        ConfigService configService = manager.getConfigService(item.service);
        if (primaryItemIsFollowedSocialSection) {
            dialog.title = Format.format(context.getResources().getString(R.string.mute_author_from_source_on_magazine), authorName, configService.getName(), section.getDisplayTitle());
        }
        else {
            dialog.title = Format.format(context.getResources().getString(R.string.mute_author_dialog_message), authorName, configService.getName());
        }

        dialog.setNegativeTextResId(R.string.cancel);
        dialog.setPositiveTextResId(R.string.mute_dialog_mute_button);

        dialog.listener = new SocialHelperMuteAuthorConfirm(primaryItemIsFollowedSocialSection, item, section);
        dialog.showIfActive(context, "mute");
    }

    /**
     * The message quotes the item's source domain; muting happens only through the confirm
     * listener.
     */
    public static void showMuteSourceDialog(final FlipboardActivity context, final FeedItem item) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleResId(R.string.menu_mute_source);

        dialog.title = Format.format(context.getResources().getString(R.string.mute_source_dialog_message), item.sourceDomain);
        dialog.setNegativeTextResId(R.string.cancel);
        dialog.setPositiveTextResId(R.string.mute_dialog_mute_button);
        dialog.listener = new SocialHelperMuteSourceConfirm(item);
        dialog.showIfActive(context, "mute_source");
    }

    /**
     * Shows the social card.
     */
    public static void showSocialCard(View itemView, Section section, FeedItem item, FeedItem sourceItem, SocialCardNavFrom navFrom) {
        if (manager.isTouchScrolling()) {
            // bail on touch
            return;
        }
        FlipboardActivity context = (FlipboardActivity)itemView.getContext();
        if (context.resumed) {

            boolean skipSocialCard = false;
            ConfigService configService = null;
            if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                configService = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                FeedItem primaryItem = item.getPrimaryItem();
                configService = FlipboardManager.instance.getConfigService(primaryItem.service);
            }

            String itemService = configService.id;
            if (itemService.equals("googlereader")) {
                // no social card for google reader
                skipSocialCard = true;
            }

            if (!skipSocialCard) {
                SocialCardFragment fragment = new SocialCardFragment();
                fragment.secondaryItem = item;
                fragment.primaryItem = item;
                fragment.sourceItem = sourceItem;
                fragment.section = section;
                fragment.isModal = true;
                fragment.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.Theme_Flipboard_Modal_Light);
                fragment.navFrom = navFrom;
                fragment.show(context.getSupportFragmentManager(), "social_card");
            }
        }
    }
}
