/*
 * Dialog that offers ways to share a feed item: its list begins with a grid of share targets,
 * followed by any extra action rows. The grid puts the last used target, stored under the
 * preference "pref_service_id", first. It then adds the remaining fixed targets, the signed-in
 * accounts and the not-signed-in services that can compose, and it ends with other_apps. Tapping a
 * target saves it as the last used one, except for other_apps, starts the share and dismisses the
 * dialog. feedItem, section and extraTargets are read from public fields, so callers must set them
 * before the view is created.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLGridView;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.WeChatServiceManager;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment for showing several sharing options in a list
 */
public class ItemShareOptionsFragment extends FLDialogFragment implements AdapterView.OnItemClickListener {

    private WeChatServiceManager weChatService;

    final FlipboardManager flipboardManager = FlipboardManager.instance;
    public FeedItem feedItem;
    public Section section;
    /**
     * Action keys shown after the grid; when this is null, the list holds only the grid.
     */
    public List<String> extraTargets;
    /**
     * Passed on when the add-to-magazine action flips the item.
     */
    UsageEvent.FlipItemNavFrom navFrom = UsageEvent.FlipItemNavFrom.detail;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_List);
        weChatService = WeChatServiceManager.getInstance(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.share_options, container, false);

        ListView listView = (ListView) contentView.findViewById(R.id.share_options_list);
        // In TV mode the list gets a fixed width from resources; otherwise it wraps its content.
        // Both cases are centred.
        if (FlipboardApplication.instance.tvMode) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.share_options_width_tv), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            listView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            listView.setLayoutParams(params);
        }

        // Share targets list
        View shareTargetsView = inflater.inflate(R.layout.share_targets, container, false);
        // The grid's clicks come back to this fragment's onItemClick.
        final FLGridView gridView = (FLGridView) shareTargetsView.findViewById(R.id.share_targets_grid);
        gridView.setOnItemClickListener(this);

        // Fill account grid through user's services
        ArrayList<ItemShareOptionsFragment$AccountItem> accountItems = new ArrayList<ItemShareOptionsFragment$AccountItem>();
        // The last used target: either a fixed key such as "email" or a service name from
        // getName(); null when nothing has been picked yet.
        String serviceId = FlipboardManager.instance.preferences.getString("pref_service_id", null);
        if (serviceId != null) {
            if (serviceId.equals("wechat_chat")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_chat);
                accountItems.add(item);
            } else if (serviceId.equals("wechat_stream")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_stream);
                accountItems.add(item);
            } else if (serviceId.equals("email")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email);
                accountItems.add(item);
            } else {
                // The remembered name can match a signed-in account or a composable service that
                // is not logged in; any match is added before every other entry.
                for (ConfigService service : flipboardManager.getLoggedInServices()) {
                    Account account = flipboardManager.user.getAccount(service.id);
                    if (account == null) {
                        continue;
                    }
                    // canCompose is checked on the logged-in service, while the item uses the
                    // config service looked up from the account.
                    if (service.canCompose) {
                        ConfigService configService = flipboardManager.getConfigService(account.getService());
                        String accountService = configService.getName();
                        if (serviceId.equals(accountService)) {
                            ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(account, configService);
                            accountItems.add(item);
                        }
                    }
                }

                for (ConfigService service : flipboardManager.configServices.services) {
                    if (service.canCompose && !flipboardManager.getLoggedInServices().contains(service)) {
                        String configService = service.getName();
                        if (serviceId.equals(configService)) {
                            ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(service);
                            accountItems.add(item);
                        }
                    }
                }
            }
        }

        // Add other items
        if (!FlipboardManager.isChinaBuild) {
            // In builds other than China builds, email comes right after the remembered target,
            // unless email is that target.
            if ((serviceId == null) || !serviceId.equals("email")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email);
                accountItems.add(item);
            }
        }

        if (FlipboardManager.isChinaBuild) {
            // China builds add the two wechat targets here instead, each skipped if it was the
            // remembered one, and add email later, after the services.
            if ((serviceId == null) || !serviceId.equals("wechat_chat")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_chat);
                accountItems.add(item);
            }
            if ((serviceId == null) || !serviceId.equals("wechat_stream")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_stream);
                accountItems.add(item);
            }
        }

        // Adds every remaining signed-in account that can compose, skipping the one already listed
        // first by name. Example: with "pref_service_id" holding X and accounts X and Y signed in,
        // X was added first above and only Y is added here.
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.user.getAccount(service.id);
            if (account == null) {
                continue;
            }
            if (service.canCompose) {
               ConfigService configService = flipboardManager.getConfigService(account.getService());
               String accountService = configService.getName();
               if ((serviceId == null) || !serviceId.equals(accountService)) {
                   ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(account, configService);
                   accountItems.add(item);
               }
            }
        }

        for (ConfigService service : flipboardManager.configServices.services) {
            // Services that can compose but are not logged in, again skipping the remembered name;
            // each becomes a service_not_signed_in item.
            if (service.canCompose && !flipboardManager.getLoggedInServices().contains(service)) {
                String configService = service.getName();
                if ((serviceId == null) || !serviceId.equals(configService)) {
                    ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(service);
                    accountItems.add(item);
                }
            }
        }

        if (FlipboardManager.isChinaBuild) {
            if ((serviceId == null) || !serviceId.equals("email")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email);
                accountItems.add(item);
            }
        }

        // other_apps is always last; it is never stored as the last used target, so it never moves
        // to the front.
        accountItems.add(new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.other_apps));

        ItemShareOptionsFragment$AccountAdapter accountAdapter = new ItemShareOptionsFragment$AccountAdapter(this, getActivity(), accountItems);
        gridView.setAdapter(accountAdapter);

        // Share options list
        final ItemShareOptionsFragment$ActionItemListAdapter actionItemListAdapter = new ItemShareOptionsFragment$ActionItemListAdapter(this, shareTargetsView);
        listView.setAdapter(actionItemListAdapter);
        listView.setOnItemClickListener(actionItemListAdapter);
        // share_targets must come first so the grid is row 0; the extra actions follow in their
        // given order.
        actionItemListAdapter.actions.add("share_targets");
        if (this.extraTargets != null) {
            actionItemListAdapter.actions.addAll(this.extraTargets);
        }

        return contentView;
    }

    /**
     * Chooses by the reference type SocialHelper puts in the bundle: for "section" it looks up the
     * section's cover image, otherwise the item's 72 by 72 URL, falling back to the primary item.
     * Nothing happens when the key is missing.
     */
    private void prepareItemImage(FeedItem item) {
        Bundle extras = SocialHelper.buildReferenceBundle(item, section);
        if (extras.containsKey("flipboard.extra.reference.type")) {
            if (extras.getString("flipboard.extra.reference.type").equals("section")) {
                if (section.coverItem != null  && section.coverItem.getCoverImage() != null) {
                    section.coverItem.getCoverImage().getSmallestUrl().trim();
                }
            } else {
                if (item.getBestUrl(72, 72) == null) {
                    item.getPrimaryItem().getBestUrl(72, 72);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive while a scroll is in progress are ignored.
        if (!FlipboardManager.instance.isTouchScrolling()) {
            SharedPreferences prefs = FlipboardManager.instance.preferences;
            Object tag = view.getTag();
            // The tag is the AccountItem set by AccountAdapter.getView; views without one are
            // ignored, and the dialog stays open.
            if (tag instanceof ItemShareOptionsFragment$AccountItem) {
                ItemShareOptionsFragment$AccountItem item = (ItemShareOptionsFragment$AccountItem) tag;
                if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_chat) {
                    // Saved with apply(), so the write completes in the background; the next
                    // dialog lists this target first.
                    prefs.edit().putString("pref_service_id", "wechat_chat").apply();
                    prepareItemImage(feedItem);
                } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_stream) {
                    prefs.edit().putString("pref_service_id", "wechat_stream").apply();
                    prepareItemImage(feedItem);
                } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.email) {
                    prefs.edit().putString("pref_service_id", "email").apply();
                    SocialHelper.shareViaEmail((FlipboardActivity) getActivity(), feedItem, section);
                } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.other_apps) {
                    // other_apps is not saved, so the previous last used target keeps its place.
                    SocialHelper.showShareDialog((FlipboardActivity) getActivity(), feedItem, section);
                } else if (item.account != null) {
                    // The stored name is the one onCreateView compares against, so this account
                    // goes first next time.
                    prefs.edit().putString("pref_service_id", item.service.getName()).apply();
                    SocialHelper.composeWithAccount(((ItemShareOptionsFragment$AccountItem) tag).account, (FlipboardActivity) getActivity(), feedItem, section);
                } else if (((ItemShareOptionsFragment$AccountItem) tag).type == ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in) {
                    prefs.edit().putString("pref_service_id", item.service.getName()).apply();
                    SocialHelper.loginAndShare(((ItemShareOptionsFragment$AccountItem) tag).service, (FlipboardActivity) getActivity(), feedItem,
                            section);
                }
                // Reached for every account item once its action has been started.
                dismissAllowingStateLoss();
            }
        }
    }
}
