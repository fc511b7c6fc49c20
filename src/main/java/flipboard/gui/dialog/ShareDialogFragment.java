/*
 * Builds a share chooser dialog from the fragment arguments. It resolves the section and item
 * named there, lists the apps that accept a plain-text ACTION_SEND except those labelled as the
 * email attachment entry, and sorts them. Tapping a row builds an ACTION_SEND intent aimed
 * straight at that app. Its subject and body depend on the reference extras and on whether the
 * target looks like a mail app; mail targets get a cover image or an HTML excerpt. The share is
 * logged when an item is known, then the app is started and the dialog dismissed.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.Format;
import flipboard.util.JavaUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShareDialogFragment extends FLDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        ShareDialog shareDialog = new ShareDialog(getActivity());
        final ShareDialog dialog = shareDialog;
        // Arguments must be set before the fragment is shown; a null bundle fails at the first
        // getString.
        Bundle arguments = getArguments();
        dialog.extras = arguments;
        String sectionID = arguments.getString("extra_section_id");
        // The section is looked up only when an id is given, and the item only when that section
        // was found, so both may stay null.
        if (sectionID != null) {
            dialog.section = FlipboardManager.instance.user.getSectionByRemoteId(sectionID);
        }
        String itemID = arguments.getString("extra_current_item");
        if (itemID != null && dialog.section != null) {
            dialog.item = dialog.section.findItem(itemID);
        }

        Intent queryMailIntent = new Intent(Intent.ACTION_SEND);
        queryMailIntent.setType("text/plain");
        queryMailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        PackageManager pm = dialog.activity.getPackageManager();

        // This same list object backs the adapter and the click handler, so a row position always
        // indexes the entry it shows.
        final List<ResolveInfo> list = pm.queryIntentActivities(queryMailIntent, 0);
        for (Iterator<ResolveInfo> itr = list.iterator(); itr.hasNext(); ) {
            ResolveInfo info = itr.next();
            String emailLabel = dialog.activity.getString(R.string.post_attachment_email_label);
            // Entries whose label equals the post_attachment_email_label string are dropped;
            // removing through the iterator avoids a ConcurrentModificationException.
            if (info.loadLabel(pm).equals(emailLabel)) {
                itr.remove();
            }
        }

        final PackageManager finalPm = pm;
        Collections.sort(list, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo resolveInfo, ResolveInfo resolveInfo2) {
                // Ascending order. Unless both entries are defaults, a lower preferredOrder sorts
                // first (0 against 2 gives -2). Ties fall to priority, lower first, and then to
                // the label compared as strings.
                int priority = resolveInfo.isDefault && resolveInfo2.isDefault ? 0 : resolveInfo.preferredOrder - resolveInfo2.preferredOrder;
                if (priority == 0) {
                    priority = resolveInfo.priority - resolveInfo2.priority;
                }
                if (priority == 0) {
                    priority = String.valueOf(resolveInfo.loadLabel(finalPm)).compareTo(String.valueOf(resolveInfo2.loadLabel(finalPm)));
                }
                return priority;
            }
        });

        dialog.listView.setAdapter(new BaseAdapter() {

            @Override
            public Object getItem(int i) {
                return getResolveInfo(i);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public long getItemId(int i) {
                // The id is the row position.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated and its holder attached only when no recycled view is
                // offered.
                if (view == null) {
                    view = View.inflate(dialog.activity, R.layout.share_dlg_list_item, null);
                    ShareDialog.Holder holder = new ShareDialog.Holder();
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.label = (FLLabelTextView) view.findViewById(R.id.fl_label_share_dlg);
                    view.setTag(holder);
                }
                ShareDialog.Holder holder = (ShareDialog.Holder) view.getTag();
                // Icon and label are reloaded from the PackageManager on every bind.
                holder.icon.setImageDrawable(getResolveInfo(i).loadIcon(dialog.activity.getPackageManager()));
                holder.label.setText(getResolveInfo(i).loadLabel(dialog.activity.getPackageManager()));
                return view;
            }

            private ResolveInfo getResolveInfo(int i) {
                return list.get(i);
            }
        });
        dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                String message = null;
                String title = null;
                boolean hasSectionReferenceTypeExtra = false;
                // Without a reference type no subject is built, and title stays null.
                if (dialog.extras.containsKey("flipboard.extra.reference.type")) {
                    String referenceType = dialog.extras.getString("flipboard.extra.reference.type");
                    boolean sectionReferenceType = referenceType.equalsIgnoreCase("section");
                    hasSectionReferenceTypeExtra = sectionReferenceType;
                    if (referenceType.equalsIgnoreCase("status")) {
                        String formatString = dialog.activity.getString(R.string.share_status_text_by_format);
                        String author = dialog.extras.getString("flipboard.extra.reference.author");
                        // The service name is capitalized for display; the "twitter" test ignores
                        // case, so capitalization does not change which intro is used.
                        String service = JavaUtil.capitalize(dialog.extras.getString("flipboard.extra.reference.service"));
                        if ("twitter".equalsIgnoreCase(service)) {
                            String twitterIntro = dialog.activity.getString(R.string.share_tweet_text);
                            message = Format.format(formatString, twitterIntro, author, service);
                        } else {
                            String serviceIntro = dialog.activity.getString(R.string.share_status_text_via);
                            message = Format.format(formatString, serviceIntro, author, service);
                        }
                    } else {
                        title = dialog.extras.getString("flipboard.extra.reference.title");
                        // Title defaults to "" so the formats below never print null.
                        if (title == null) {
                            title = "";
                        }
                        // Post, video, image, album and audio give "<type label>: <title>", e.g. a
                        // video titled Ocean gives the like_type_video label, then ": Ocean". A
                        // section uses the like_type_magazine format instead, and any other type
                        // leaves message null, so no EXTRA_SUBJECT is added.
                        if ("post".equalsIgnoreCase(referenceType)) {
                            String label = dialog.activity.getString(R.string.like_type_post);
                            message = Format.format("%s: %s", label, title);
                        } else if ("video".equalsIgnoreCase(referenceType)) {
                            String label = dialog.activity.getString(R.string.like_type_video);
                            message = Format.format("%s: %s", label, title);
                        } else if ("image".equalsIgnoreCase(referenceType)) {
                            String label = dialog.activity.getString(R.string.like_type_image);
                            message = Format.format("%s: %s", label, title);
                        } else if ("album".equalsIgnoreCase(referenceType)) {
                            String label = dialog.activity.getString(R.string.like_type_album);
                            message = Format.format("%s: %s", label, title);
                        } else if ("audio".equalsIgnoreCase(referenceType)) {
                            String label = dialog.activity.getString(R.string.like_type_audio);
                            message = Format.format("%s: %s", label, title);
                        } else if (sectionReferenceType) {
                            String formatString = dialog.activity.getString(R.string.like_type_magazine);
                            message = Format.format(formatString, title);
                        }
                    }
                }
                if (message != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, message);
                }
                String item = ((ResolveInfo) list.get(i)).activityInfo.name;
                String subject = "";
                boolean sendByMail = false;
                // A target counts as mail when its activity class name contains "mail" in any
                // case, e.g. ComposeMailActivity; Locale.US keeps the lowercasing stable in every
                // locale.
                if (item != null && item.toLowerCase(Locale.US).contains("mail")) {
                    sendByMail = true;
                    FlippingBitmap cover = dialog.activity.getFlipBitmap();
                    boolean attached = false;
                    // The cover goes back to ViewScreenshotCreator whenever one was obtained, even
                    // when no cache directory exists and nothing was attached.
                    if (cover != null) {
                        File tempDirectory = dialog.activity.getExternalCacheDir();
                        if (tempDirectory != null) {
                            // The same cover.jpg in the external cache is overwritten by each
                            // share.
                            File imageFile = new File(tempDirectory + "/cover.jpg");
                            if (cover.bitmap.getWidth() > 600) {
                                // Wider covers are scaled to 600 px wide keeping the aspect ratio:
                                // 1200x900 becomes 600 x (900*600/1200) = 600x450. Multiplying
                                // before dividing limits integer truncation. Only the scaled copy
                                // is recycled, since the original still belongs to the cover.
                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(cover.bitmap, 600, cover.bitmap.getHeight() * 600 / cover.bitmap.getWidth(), true);
                                ViewScreenshotCreator.saveJpeg(resizedBitmap, imageFile);
                                resizedBitmap.recycle();
                            } else {
                                ViewScreenshotCreator.saveJpeg(cover.bitmap, imageFile);
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                            attached = true;
                        }
                        ViewScreenshotCreator.instance.returnBitmap(cover);
                    }
                    // The excerpt is used only when no image was attached.
                    if (!attached && dialog.extras.containsKey("flipboard.extra.reference.excerpt")) {
                        subject = dialog.extras.getString("flipboard.extra.reference.excerpt");
                        if (subject != null) {
                            intent.setType("text/html");
                            // strip soft hyphens
                            subject = subject.replaceAll("\u00ad", "");
                            // Excerpts longer than 300 characters are cut to 297 plus "...",
                            // exactly 300; a 450-character excerpt becomes 300.
                            if (subject.length() > 300) {
                                subject = Format.format("%s...", subject.substring(0, 297));
                            }
                        }
                    }
                } else {
                    // Non-mail targets take the title extra as their body, which may be null.
                    subject = dialog.extras.getString("flipboard.extra.reference.title");
                    intent.setType("text/plain");
                }
                // The link is added only when the body is empty or holds no URL yet. An empty body
                // becomes the link itself: an HTML anchor (or the like_type_magazine_includes text
                // for sections) for mail, and the bare link otherwise. A URL-free body gets the
                // link appended after a blank line, written as <br/><br/> for mail and \n\n for
                // others.
                if (dialog.extras.containsKey("flipboard.extra.reference.link")) {
                    String link = dialog.extras.getString("flipboard.extra.reference.link");
                    if (TextUtils.isEmpty(subject)) {
                        if (sendByMail) {
                            if (hasSectionReferenceTypeExtra) {
                                String field = dialog.activity.getString(R.string.like_type_magazine_includes);
                                subject = Format.format(field, title, link, link);
                            } else {
                                subject = Format.format("<a href=%s>%s</a>", link, link);
                            }
                        } else {
                            subject = link;
                        }
                    } else if (JavaUtil.extractUrls(subject, 0).isEmpty()) {
                        if (sendByMail) {
                            if (hasSectionReferenceTypeExtra) {
                                String field = dialog.activity.getString(R.string.like_type_magazine_includes);
                                field = Format.format(field, title, link, link);
                                subject = Format.format("%s<br/><br/>%s", field, subject);
                            } else {
                                subject = Format.format("%s<br/><br/><a href=%s>%s</a>", subject, link, link);
                            }
                        } else {
                            subject = Format.format("%s\n\n%s", subject, link);
                        }
                    }
                }
                // Mail bodies gain the share_mail_full_text footer with getNowUrl and are
                // converted with Html.fromHtml, so the <br/> and anchor markup render as rich
                // text.
                if (sendByMail) {
                    String field = dialog.activity.getString(R.string.share_mail_full_text);
                    field = Format.format(field, (Object) FlipboardManager.getNowUrl());
                    field = Format.format("%s<br/><br/>%s", subject, field);
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(field));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, subject);
                }
                // An explicit component sends the intent straight to the chosen app, with no
                // system chooser.
                intent.setClassName(((ResolveInfo) list.get(i)).activityInfo.packageName,
                        ((ResolveInfo) list.get(i)).activityInfo.name);
                // Logged only when an item was resolved. A "section" item type is filed under the
                // section category and anything else under item, with the target package name
                // attached.
                if (dialog.item != null) {
                    UsageEvent usageEvent = UsageV2MigrationHelper
                            .getSocialActionEvent("section".equals(dialog.item.type) ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item,
                                    UsageEvent.EventAction.share, dialog.section, dialog.item,
                                    ((ResolveInfo) list.get(i)).activityInfo.packageName);
                    usageEvent.submit();
                }
                dialog.activity.startActivity(intent);
                // This closes the Dialog itself rather than calling the fragment's dismiss, so the
                // resumed-activity check in FLDialogFragment does not apply.
                dialog.dialog.dismiss();
            }

        });

        // The FLAlertDialog built by ShareDialog is what the fragment manages and shows.
        return dialog.dialog;
    }

}
