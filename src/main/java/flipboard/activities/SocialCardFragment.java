/*
 * Shows a card for one feed item that can also act as a dialog. When its view is created it logs a
 * view event, then binds the item's commentary list, an optional summary of the item, its
 * attribution, a comment box and an action bar with share, mute and flip entries. Callers must set
 * section and the items before the view is built, and setItem fills all three item fields.
 * configService is chosen in onCreateView and is later read by the mute dialog, the prefill and
 * the send paths. Sending adds the comment locally at once and posts it through the flap service.
 * The local copy is then replaced by the server's copy or rolled back, depending on the result.
 */
package flipboard.activities;


import flipboard.app.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import flipboard.gui.CommentaryList;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.SocialCardMainItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.SocialCardHelper;
import flipboard.util.SocialHelper;

public class SocialCardFragment extends FLDialogFragment implements View.OnClickListener {
    /**
     * Service whose account, icon, name and share-text setting drive the card. It is assigned in
     * onCreateView, so showMuteDialog, prefillShareText and send need that method to have run
     * first.
     */
    ConfigService configService;
    /**
     * Item whose commentary is listed and replied to; setItem derives it from the given item
     * through getPrimaryItem.
     */
    public FeedItem primaryItem;
    /**
     * Item that is summarised, attributed, shared and whose author can be muted.
     */
    public FeedItem secondaryItem;
    /**
     * Passed to the share items and to inline flips; setItem sets it to the same item as
     * secondaryItem.
     */
    public FeedItem sourceItem;
    public Section section;
    public UsageEvent.SocialCardNavFrom navFrom;

    CommentaryList commentaryList;
    /**
     * When true, onCreateView makes the summary view of secondaryItem visible; it defaults to
     * false.
     */
    boolean showMainItem;

    /**
     * Set in onCreateView for services with a length cap; it turns on the counter inside the text
     * watcher.
     */
    boolean hasCharacterLimit;
    /**
     * These three views are looked up only when the comment box is shown, which needs an account
     * and an item that allows replies; otherwise they stay null.
     */
    FLTextIntf charCounter;
    EditText commentField;
    Button sendButton;

    /**
     * The action bar gets a button back to previousSection only when this flag is set and
     * previousSection is non-null, passing sectionArgs and sectionKey along.
     */
    boolean hasPreviousSection;
    Section previousSection;
    Bundle sectionArgs;
    String sectionKey;

    Log log = Log.getLogger("social_card");
    FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Modal mode adds a modal background, lets shouldAllowDismiss close the card, and makes the
     * flip entry dismiss the card after starting the flip.
     */
    public boolean isModal = false;
    boolean showActionBar = true;

    /**
     * Builds the card. It returns null with a warning, before any usage event is logged, when
     * section, secondaryItem or primaryItem is missing.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        final View rootView = View.inflate(activity, R.layout.social_card_view, null);
        if (section == null) {
            log.warn("section is null");
            return null;
        }
        if (secondaryItem == null) {
            log.warn("secondary item is null: %s", section);
            return null;
        }
        if (primaryItem == null) {
            log.warn("primary item is null: %s", section);
            return null;
        }

        // Paywall status and access level are added to the view event only when the primary item
        // comes from a subscription service.
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.social_card_view, UsageEvent.EventCategory.item);
        if (Account.isSubscriptionService(primaryItem.contentService)) {
            User user = FlipboardManager.instance.user;
            event.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(primaryItem.contentService));
            event.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(primaryItem.contentService));
        }

        event.set(UsageEvent.CommonEventData.item_id, primaryItem.getIdString())
            .set(UsageEvent.CommonEventData.item_type, primaryItem.type)
            .set(UsageEvent.CommonEventData.item_partner_id, primaryItem.getPartnerID())
            .set(UsageEvent.CommonEventData.url, primaryItem.sourceURL)
            .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
            .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit();

        // Items with social context, or reader items, use the primary item's own service. Anything
        // else falls back to the "flipboard" service, so a plain article with no social context
        // gets that config.
        if (secondaryItem.hasSocialContext() || secondaryItem.isGoogleReaderItem()) {
            configService = FlipboardManager.instance.getConfigService(primaryItem.service);
        } else {
            configService = FlipboardManager.instance.getConfigService("flipboard");
        }

        commentaryList = (CommentaryList) rootView.findViewById(R.id.flip_commentary_list);
        commentaryList.setActivity(activity);
        // bind receives configService, which is why configService is chosen before this point.
        commentaryList.bind(section, configService, primaryItem);

        // The image, title and author line of the summary are each shown only when secondaryItem
        // supplies a value; otherwise that view is set to GONE.
        if (showMainItem) {
            SocialCardMainItem mainItem = (SocialCardMainItem) rootView.findViewById(R.id.social_card_main_item);
            mainItem.setVisibility(View.VISIBLE);
            if (section != null && secondaryItem != null) {
                mainItem.section = section;
                mainItem.item = secondaryItem;
                if (secondaryItem.getImageUrl() != null) {
                    mainItem.imageView.setImage(secondaryItem.getImageUrl());
                    mainItem.imageView.setVisibility(View.VISIBLE);
                } else {
                    mainItem.imageView.setVisibility(View.GONE);
                }
                if (secondaryItem.getTitle() != null) {
                    mainItem.titleView.setText(secondaryItem.getTitle());
                    mainItem.titleView.setVisibility(View.VISIBLE);
                } else {
                    mainItem.titleView.setVisibility(View.GONE);
                }
                String detailText = ItemDisplayUtil.getAuthorAndSource(secondaryItem);
                if (detailText != null) {
                    mainItem.authorView.setText(detailText);
                    mainItem.authorView.setVisibility(View.VISIBLE);
                } else {
                    mainItem.authorView.setVisibility(View.GONE);
                }
            }
        }

        AttributionServiceInfo serviceInfo = (AttributionServiceInfo) rootView.findViewById(R.id.item_attribution_service_info);
        serviceInfo.isPopulated = true;
        serviceInfo.bind(section, secondaryItem);
        // The comment box needs a signed-in account for configService and an item that accepts
        // replies. Without both, the whole container is hidden and the comment views are never
        // looked up.
        Account account = flipboardManager.user.getAccount(configService.id);
        if (account == null || !primaryItem.canReply) {
            rootView.findViewById(R.id.social_card_add_comment_container).setVisibility(View.GONE);
        } else {
            commentField = (EditText) rootView.findViewById(R.id.social_card_comment_field);
            FLImageView userImage = (FLImageView) rootView.findViewById(R.id.social_card_user_image);
            // The account is attached as the image's tag, and commentaryList receives the image's
            // clicks.
            userImage.setTag(account);
            userImage.setOnClickListener(commentaryList);
            if (account.userService.getProfileImage() != null) {
                userImage.setImage(account.userService.getProfileImage());
            } else {
                // Users without a profile image get the small placeholder bitmap instead.
                userImage.setBitmap(R.drawable.profile_photo_placeholder_small);
            }
            FLImageView serviceIcon = (FLImageView) rootView.findViewById(R.id.social_card_comment_service_icon);
            // Flipboard items show no service icon; every other item shows configService's icon.
            if (secondaryItem.isFlipboardItem()) {
                serviceIcon.setVisibility(View.GONE);
            } else {
                serviceIcon.setImage(configService.icon16URL);
            }
            // Only the twitter and weibo ids get the length cap, compared ignoring case.
            hasCharacterLimit = "twitter".equalsIgnoreCase(configService.id) || "weibo".equalsIgnoreCase(configService.id);
            // The text watcher is attached further down, so this prefill does not update the
            // counter or the send button; those first change on the user's first edit.
            prefillShareText();
            charCounter = (FLTextIntf) rootView.findViewById(R.id.social_card_character_counter);
            sendButton = (Button) rootView.findViewById(R.id.social_card_send_button);
            sendButton.setOnClickListener(this);
            // Either a click on the field or the field gaining focus reveals the send button.
            commentField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == commentField) {
                        AndroidUtil.setVisibilityIfChanged(sendButton, View.VISIBLE);
                    }
                }
            });
            commentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AndroidUtil.setVisibilityIfChanged(sendButton, View.VISIBLE);
                    }
                }
            });
            commentField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    boolean shouldEnableSendButton = true;
                    if (hasCharacterLimit) {
                        AndroidUtil.setTextIntfVisibility(charCounter, View.VISIBLE);
                        // characters left of the 140 allowed
                        int characterCount = 140 - commentField.getText().length();
                        charCounter.setText(String.valueOf(characterCount));
                        shouldEnableSendButton = characterCount >= 0;
                        int color = getResources().getColor(characterCount >= 0 ?
                                R.color.flipboard_green : R.color.close_x_red);
                        charCounter.setTextColor(color);
                    }
                    // An empty field disables send whether or not a cap applies; the button is
                    // still made visible.
                    shouldEnableSendButton &= commentField.getText().length() > 0;
                    sendButton.setEnabled(shouldEnableSendButton);
                    sendButton.setVisibility(View.VISIBLE);
                }
            });
        }

        FLActionBar actionBar = (FLActionBar) rootView.findViewById(R.id.action_bar);
        // With showActionBar false the bar is simply hidden and no menu is built.
        if (!showActionBar) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.addDefaultHomeButton();
            actionBar.updateBackground();
            actionBar.setHost(activity, this);
            if (hasPreviousSection && previousSection != null) {
                actionBar.addSectionButton(previousSection, sectionArgs, sectionKey);
            }
            // The menu is filled only when section and secondaryItem are present, but it is set on
            // the bar either way.
            FLActionBarMenu actionBarMenu = new FLActionBarMenu(inflater.getContext());
            if (section != null && secondaryItem != null) {
                actionBarMenu.addShareItems((FlipboardActivity) getActivity(),
                        section,
                        secondaryItem,
                        FLActionBar$FLActionBarButtonStyle.NORMAL,
                        false,
                        sourceItem);
                // "Mute user" passes no section, so only the plain author mute is offered. Cover
                // stories sections also get a second entry that passes the section.
                actionBarMenu.addTitledItem(getString(R.string.mute_user)).clickListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showMuteDialog(null);
                        return true;
                    }
                };
                if (section.isCoverStories()) {
                    actionBarMenu.addTitledItem(Format.format(getString(R.string.mute_something), getString(R.string.person_1))).clickListener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            showMuteDialog(section);
                            return true;
                        }
                    };
                }

                // If addShareItems added a menu item with id 6, its click starts an inline flip of
                // sourceItem. Modal cards anchor the flip on the activity's content view and then
                // dismiss; non-modal cards pass no anchor view and stay open.
                FLActionBarMenuItem item = actionBarMenu.findItemById(6);
                if (item != null) {
                    item.clickListener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                            if (isModal) {
                                SocialHelper.startInlineFlip(activity, activity.findViewById(android.R.id.content), section, sourceItem, UsageEvent.FlipItemNavFrom.social_card);
                                dismiss();
                            } else {
                                SocialHelper.startInlineFlip(activity, null, section, sourceItem, UsageEvent.FlipItemNavFrom.social_card);
                            }
                            return true;
                        }
                    };
                }
            }
            actionBar.setMenu(actionBarMenu);
        }

        if (isModal) {
            // Modal cards draw their own container background, since they are shown over other
            // content.
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.modal_container_bg));
        }

        return rootView;
    }

    @Override
    public final boolean shouldAllowDismiss() {
        if (isModal) {
            dismiss();
        }

        return isModal;
    }

    /**
     * Asks for confirmation before muting the author of the secondary item.
     * @param section the section to mute the author in, if it supports that; otherwise the author is muted without one
     */
    final void showMuteDialog(final Section section) {
        // Does nothing while the fragment is not attached, so no dialog is shown from a detached
        // card.
        if (!attached) return;

        // The section-wide wording and mute apply only when the given section is cover stories. A
        // null section, as passed by the plain mute entry, uses the shorter message and mutes with
        // no section.
        final boolean sectionSelected = section != null && section.isCoverStories();

        FLAlertDialogFragment fragment = new FLAlertDialogFragment();

        fragment.setTitleResId(R.string.mute);
        // The item's subtitle identifies the author in the confirmation text.
        String identifier = ItemDisplayUtil.getSubtitle(secondaryItem);
        if (sectionSelected) {
            fragment.message = Format.format(getResources().getString(R.string
                            .are_you_sure_mute_all_sections),
                    identifier, configService.getName(), section.getDisplayTitle());
        } else {
            fragment.message = Format.format(getResources().getString(R.string
                            .are_you_sure_mute_this_section),
                    identifier, configService.getName());
        }
        fragment.setNeutralTextResId(R.string.cancel);
        fragment.setPositiveTextResId(R.string.yes);
        // Only the positive button acts; the neutral Cancel button leaves everything as it was.
        fragment.listener = new FLDialogAdapter() {
            @Override
            public final void onPositive(DialogFragment dialog) {
                User user = FlipboardManager.instance.user;
                // sectionSelected is captured when the dialog is built, so a confirm applies the
                // choice shown in the message.
                if (sectionSelected) {
                    user.muteAuthor(secondaryItem, section);
                } else {
                    user.muteAuthor(secondaryItem, null);
                }
            }
        };

        fragment.show(getFragmentManager(), "mute");
    }

    /**
     * Resets the field to the service's default share text, or to empty text when that setting is
     * off, and puts the cursor at the end. commentField must already exist, so this only works
     * when the comment box is shown.
     */
    final void prefillShareText() {
        String shareText = "";
        if (configService.defaultShareTextEnabled) {
            shareText = SocialCardHelper.buildShareText(primaryItem);
        }
        commentField.setText(shareText);
        commentField.setSelection(shareText.length());
    }

    /**
     * Does the posting work on the main thread, while the keyboard hiding below runs right away on
     * the calling thread.
     */
    public void send(View sender) {
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is sent once the fragment's view is gone.
                if (getView() != null) {
                    // The comment is added locally first so it shows at once. When
                    // addCommentOnUIThread returns null, nothing is sent and the field keeps its
                    // text.
                    final Commentary comment = primaryItem.addCommentOnUIThread(String.valueOf(commentField.getText()));
                    if (comment != null) {
                        // The text is read from the field again. The field is reset only after
                        // this call starts, so both reads see the same text.
                        flipboardManager.getFlap().replyToItem(CommentaryResult.CommentType.SOCIAL_CARD_COMMENT, flipboardManager.user, section, secondaryItem, String
                                .valueOf(commentField
                                        .getText()), new ServiceReloginObserver() {
                            @Override
                            public void notifySuccess(FLObject returnValue) {
                                // the server's copy of the comment (with its id) takes the local copy's place, so the two match
                                final Commentary posted = JsonSerializationWrapper.parseValue(JsonSerializationWrapper.toJson(returnValue.get("result")), Commentary.class);
                                // The swap and rebind run 2000 ms later on the main thread. If the
                                // local comment is no longer in the list, for example after a
                                // relogin removed it, the server copy is not inserted, but the
                                // list is still rebound.
                                FlipboardManager.instance.postDelayedOnMainThread(2000L, new Runnable() {
                                    @Override
                                    public void run() {
                                        int commentIndex = primaryItem.commentary.commentary.indexOf(comment);
                                        if (commentIndex >= 0 && posted != null) {
                                            primaryItem.commentary.commentary.set(commentIndex, posted);
                                        }
                                        commentaryList.bind(section, configService, primaryItem);
                                    }
                                });
                            }

                            @Override
                            public void notifyFailure(String message) {
                                // Failure shows an alert only while the fragment is attached and
                                // has an activity, and the local comment stays in the list. Both
                                // branches use the same title; the message depends on whether the
                                // network is usable.
                                flipboardManager.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FlipboardActivity activity = getActivity();
                                        if (attached && activity != null) {
                                            String title;
                                            String message;
                                            if (NetworkManager.sharedInstance.isUsable()) {
                                                message = activity.getString(R.string.failed_to_post_error_message);
                                                title = activity.getString(R.string.error);
                                            } else {
                                                message = activity.getString(R.string.failed_to_post_due_to_lack_of_connection_error_message);
                                                title = activity.getString(R.string.error);
                                            }
                                            DialogHandler.showAlertDialog(activity, title, message, false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void reloginToService(final String serviceName, String userNote) {
                                // After the base relogin handling, the local comment is removed
                                // and its text is put back in the field with the cursor at the
                                // end, so it can be sent again.
                                super.reloginToService(serviceName, userNote);

                                flipboardManager.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        primaryItem.removeCommentOnUIThread(comment);
                                        commentField.setText(comment.text);
                                        commentField.setSelection(commentField.getText().length());
                                    }
                                });
                            }

                            @Override
                            protected FlipboardActivity getActivity() {
                                return (FlipboardActivity) SocialCardFragment.this.getActivity();
                            }
                        });
                        // The field is reset as soon as the request starts, not when it succeeds;
                        // only the relogin path puts the text back.
                        prefillShareText();
                    }
                }
            }
        });
        if (getActivity() != null) {
            InputMethodManager mgr = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            // The keyboard is hidden only when some view in the activity has focus, because its
            // window token is needed.
            if (getActivity().getCurrentFocus() != null) {
                mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A null item leaves all three fields untouched. Otherwise secondaryItem and sourceItem are
     * both the given item, and primaryItem is derived from it.
     */
    public final void setItem(FeedItem item) {
        if (item != null) {
            secondaryItem = item;
            primaryItem = item.getPrimaryItem();
            sourceItem = item;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.social_card_send_button) {
            send(v);
        }
    }
}
