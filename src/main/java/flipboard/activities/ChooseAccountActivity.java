/*
 * Lets the user pick one logged-in account to compose with and, for services that support it, one
 * or more share targets, and returns the choice to the caller as the activity result. onCreate
 * builds a single list of header, account and not-logged-in service rows, and seeds the selection
 * from the intent extras or the account's saved targets. Row handlers in Adapter and onItemClick
 * change two shared fields, selectedAccount and selectedShareTargets. Every row's getView reads
 * them, and finish() packs them into the result intent. ChooseAccountViewFlipper stacks a second,
 * asynchronously loaded page of share targets on top of the account list, and onBackPressed pops
 * it.
 */
package flipboard.activities;


import flipboard.app.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.ShareHelper;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseAccountActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // Key compared against Account.getKey2() below; the same extra name carries the chosen key
        // back out in finish().
        String selectedAccountKey = getIntent().getStringExtra("flipboard.extra.selectedAccount");
        FLObject shareMeta = ShareHelper.getShareTargets(getIntent());

        List<AccountItem> accountList = new ArrayList<>();
        AccountItem selectedItem = null;
        // Only services that have an account on the current user and allow composing get an
        // account row; the first one whose key matches the extra becomes the preselection.
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.user.getAccount(service.id);
            if (account != null && service.canCompose) {
                AccountItem item = new AccountItem(account, flipboardManager.getConfigService(account.getService()));
                accountList.add(item);
                if (selectedItem == null && account.getKey2().equals(selectedAccountKey)) {
                    selectedItem = item;
                }
            }
        }

        // The header is appended after the accounts and the list is then reversed, so the header
        // ends up first and the accounts follow in reverse order of getLoggedInServices().
        if (accountList.size() > 0) {
            accountList.add(AccountItem.createHeader(getResources().getString(R.string.add_social_account)));
        }

        Collections.reverse(accountList);

        boolean headerAdded = false;
        // Composable services the user is not logged into follow, under a single header that is
        // added only once and only if at least one such service exists.
        for (ConfigService service : flipboardManager.serviceMap.values()) {
            if (service.canCompose && !flipboardManager.getLoggedInServices().contains(service)) {
                if (!headerAdded) {
                    accountList.add(AccountItem.createHeader(getResources().getString(R.string.other_services)));
                    headerAdded = true;
                }
                accountList.add(new AccountItem(service));
            }
        }

        // Reached only when no service can compose; finish() then reports RESULT_CANCELED because
        // selectedAccount is still null.
        if (accountList.isEmpty()) {
            activitiesLog.warn("No services logged in");
            finish();
            return;
        }

        // Index 0 is a header whenever one was added, so the first real row at index 1 is used.
        // With no logged-in accounts that row is a non-account service, whose null account leaves
        // selectedAccount null.
        if (selectedItem == null) {
            selectedItem = accountList.get(accountList.size() > 1 && accountList.get(0).account == null ? 1 : 0);
        }

        // Must run before targets are restored, because selectAccount resets selectedShareTargets
        // to null when the account changes.
        selectAccount(selectedItem.account);

        if (shareMeta == null && selectedAccount != null) {
            // Targets passed in the intent take priority; otherwise the selected account's saved
            // targets are reused.
            shareMeta = selectedAccount.meta.selectedShareTargets;
        }

        // Restore the previously selected share targets
        if (shareMeta != null) {
            for (Map.Entry<String, Object> entry : shareMeta.entrySet()) {
                // Each entry goes through the toggle logic of addShareTarget. For a service
                // without multiple-target support, every add clears the previous one, so of saved
                // targets {a, b} only the last one iterated survives.
                addShareTarget(entry.getKey(), entry.getValue().toString(), selectedItem.service);
            }
        }

        // Create the view flipper and navigate
        viewFlipper = new ChooseAccountViewFlipper(this);

        View view = View.inflate(this, R.layout.choose_account, null);
        FLToolbar actionBar = (FLToolbar) view.findViewById(R.id.choose_account_action_bar);
        actionBar.setTitle(R.string.choose_account_title);

        Adapter adapter = new Adapter(this, accountList);
        ListView listView = (ListView) view.findViewById(R.id.choose_account_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The first push only adds the page, because pushView animates only when more than one
        // child exists.
        viewFlipper.pushView(view, adapter);
        setContentView(viewFlipper);
    }

    /**
     * Current choice. It is read by every row's getView and by finish(), and changed only through
     * selectAccount.
     */
    Account selectedAccount;
    /**
     * Map from share-target remote id to display name. It is null until the first target is added
     * and is reset to null whenever the account changes.
     */
    FLObject selectedShareTargets;
    /**
     * Holds the account list page and, while open, the share-target page stacked above it.
     */
    ChooseAccountViewFlipper viewFlipper;

    @Override
    public void finish() {
        // Without a chosen account the caller gets RESULT_CANCELED and no extras; otherwise it
        // gets the account key plus the current targets.
        if (selectedAccount == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("flipboard.extra.selectedAccount", selectedAccount.getKey2());
            ShareHelper.putShareTargets(result, selectedShareTargets);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        // Ignore clicks while scrolling.
        if (FlipboardManager.instance.isTouchScrolling()) {
            return;
        }

        // Only non-account service rows carry a tag (getView sets it there and clears it for every
        // other row), so this branch means "log in to this service".
        Object tag = view.getTag();
        if (tag != null && tag instanceof AccountItem && ((AccountItem) tag).type == AccountItem.Type.nonaccountservice) {
            SocialHelper.showServiceLogin(ChooseAccountActivity.this, ((AccountItem) tag).service, new SocialHelper.ServiceLoginObserver() {
                @Override
                public void onServiceLogin(boolean success, ConfigService service) {
                    if (success) {
                        // Select the new account
                        Account account = flipboardManager.user.getAccount(service.id);
                        if (account != null) {
                            selectAccount(account);
                            selectedShareTargets = selectedAccount.meta.selectedShareTargets;

                            finish();
                        }

                    }
                }
            });
        } else {
            // Any other row toggles its check box, which runs the OnCheckedChangeListener
            // installed in getView; header rows never get here because isEnabled returns false for
            // them.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.section_chooser_sectionitem);
            if (checkBox != null) {
                checkBox.toggle();
            }
        }
    }

    /**
     * Serves both pages. The account page gets the list built in onCreate, and each share-target
     * page starts empty and is filled by populateAdapter.
     */
    class Adapter extends ArrayAdapter<AccountItem> {
        Adapter(Context context, List<AccountItem> accounts) {
            super(context, 0, 0, accounts);
        }

        @Override
        public int getViewTypeCount() {
            // Headers use view type 0 and all other rows use 1, so a recycled convertView always
            // comes from the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < getCount() && getCount() != 0 && !getItem(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Guards against positions past the end; the caller then receives whatever convertView
            // it passed, possibly null.
            if (position >= getCount() || getCount() == 0) {
                return convertView;
            }

            final Context context = getContext();
            final AccountItem item = getItem(position);

            View view;
            if (convertView == null) {
                if (item.isHeader()) {
                    view = View.inflate(context, R.layout.account_header, null);
                } else {
                    view = View.inflate(context, R.layout.section_chooser_item, null);
                }
            } else {
                view = convertView;
            }

            if (item.isHeader()) {
                FLTextIntf text = (FLTextIntf) view.findViewById(R.id.account_header_title);
                text.setText(JavaUtil.nullToEmpty(item.title));
            } else {
                FLImageView image = (FLImageView) view.findViewById(R.id.section_chooser_image);
                ViewGroup.LayoutParams layout = image.getLayoutParams();
                layout.width = context.getResources().getDimensionPixelSize(R.dimen.section_chooser_profile_image_size);
                layout.height = context.getResources().getDimensionPixelSize(R.dimen.section_chooser_profile_image_size);

                FLTextIntf text = (FLTextIntf) view.findViewById(R.id.section_chooser_primary_text);
                FLTextIntf text2 = (FLTextIntf) view.findViewById(R.id.section_chooser_secondary_text);
                FLTextIntf description = (FLTextIntf) view.findViewById(R.id.section_chooser_description);
                FLTextIntf targets = (FLTextIntf) view.findViewById(R.id.section_chooser_selected_targets);
                FLImageView extraImage = (FLImageView) view.findViewById(R.id.section_chooser_extra_image);
                CompoundButton checkbox = (CompoundButton) view.findViewById(R.id.section_chooser_sectionitem);

                // The old listener is detached first, because a recycled view still holds the
                // listener of its previous row and the setChecked calls below would otherwise fire
                // it.
                checkbox.setOnCheckedChangeListener(null);
                // Share-target row: the control is a check box when the service allows several
                // targets and a radio button otherwise, and it is checked when its remote id is in
                // selectedShareTargets.
                if (item.item != null) {
                    image.setImage(item.item.imageURL);
                    text.setText(item.item.getName());
                    text2.setText(item.item.getTitleSuffix());
                    description.setText(item.item.getDescription());
                    if (item.item.isVerified() && item.item.getService() != null) {
                        extraImage.setImage(item.service.getVerifiedImageURLOrDefault());
                        extraImage.setVisibility(View.VISIBLE);
                    } else {
                        extraImage.setVisibility(View.GONE);
                    }

                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(selectedShareTargets != null && selectedShareTargets.containsKey(JavaUtil.toStringOrNull(item.item.remoteid)));
                    checkbox.setButtonDrawable(item.service.supportsMultipleSelectedShareTargets ? R.drawable.check_box_background_selector : R.drawable.radio_button_background_selector);
                    checkbox.setFocusable(true);
                    targets.setText(null);
                    view.setTag(null);
                } else if (item.account != null) {
                    image.setImage(item.account.userService.getProfileImage());
                    text.setText(item.account.userService.screenname != null ? item.account.userService.screenname : item.account.getName());
                    text2.setText(null);
                    description.setText(item.service.getName());
                    extraImage.setVisibility(View.GONE);
                    if (selectedAccount == item.account && selectedShareTargets != null && selectedShareTargets.size() > 0) {
                        // One target shows its name; several show a count with the plural label,
                        // e.g. 3 selected targets render as "3 " followed by
                        // pluralShareTargetDisplayName().
                        if (selectedShareTargets.size() == 1) {
                            Iterator<Map.Entry<String, Object>> iter = selectedShareTargets.entrySet().iterator();
                            if (iter.hasNext()) {
                                targets.setText(iter.next().getValue().toString());
                            }
                        } else {
                            targets.setText(Format.format("%d %s", selectedShareTargets.size(), item.service.pluralShareTargetDisplayName()));
                        }
                    } else {
                        targets.setText(null);
                    }

                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(selectedAccount == item.account);
                    checkbox.setButtonDrawable(R.drawable.radio_button_background_selector);
                    checkbox.setFocusable(!item.service.supportsShareTargets);
                    view.setTag(null);
                } else if (item.type == AccountItem.Type.nonaccountservice) {
                    image.setImage(item.service.getIcon());
                    text.setText(item.service.getName());
                    description.setText(null);
                    targets.setText(null);

                    checkbox.setVisibility(View.GONE);
                    view.setTag(item);
                }

                // Each optional text line is hidden when empty, so rows without a description,
                // summary or suffix collapse.
                if (!JavaUtil.isEmpty(description.getText())) {
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }

                if (!JavaUtil.isEmpty(targets.getText())) {
                    targets.setVisibility(View.VISIBLE);
                } else {
                    targets.setVisibility(View.GONE);
                }

                if (!JavaUtil.isEmpty(text2.getText())) {
                    text2.setVisibility(View.VISIBLE);
                } else {
                    text2.setVisibility(View.GONE);
                }
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A null item means an account row. Non-account service rows also match,
                        // but their control is hidden.
                        if (item.item == null) {
                            // While the share-target page is shown, account changes are undone by
                            // flipping the control back.
                            if (!viewFlipper.isAtFirstView()) {
                                buttonView.setChecked(!isChecked);
                            } else {
                                // Re-checking calls this listener again with isChecked true, which
                                // finds the account already selected.
                                if (!isChecked) {
                                    // Disallow unchecking an account
                                    buttonView.setChecked(true);
                                } else if (selectAccount(item.account) && selectedAccount != null) {
                                    FLObject shareMeta = selectedAccount.meta.selectedShareTargets;
                                    if (shareMeta != null) {
                                        // Restore the share targets previously selected for this account.
                                        ConfigService configService = flipboardManager.getConfigService(String.valueOf(selectedAccount.getService()));
                                        for (Map.Entry<String, Object> entry : shareMeta.entrySet()) {
                                            addShareTarget(entry.getKey(), entry.getValue().toString(), configService);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                                // Services with share targets open a second page backed by a new,
                                // initially empty adapter. It shows a loading empty view until the
                                // request below returns.
                                if (item.service.supportsShareTargets) {
                                    final ConfigService service = item.service;
                                    View view = View.inflate(context, R.layout.choose_account, null);
                                    FLToolbar annotatedToolbar = (FLToolbar) view.findViewById(R.id.choose_account_action_bar);
                                    annotatedToolbar.setTitle(JavaUtil.capitalize(JavaUtil.nullToEmpty(service.pluralShareTargetDisplayName())));
                                    final Adapter adapter = new Adapter(context, new ArrayList<AccountItem>());
                                    ListView listView = (ListView) view.findViewById(R.id.choose_account_list_view);
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(ChooseAccountActivity.this);

                                    View emptyView = view.findViewById(R.id.empty_view_outer);
                                    final View progressBar = emptyView.findViewById(R.id.empty_view_progress);
                                    final FLTextIntf text = (FLTextIntf) emptyView.findViewById(R.id.empty_view_text);
                                    progressBar.setVisibility(View.VISIBLE);
                                    text.setText(getResources().getString(R.string.loading));
                                    listView.setEmptyView(emptyView);

                                    // The callback may arrive off the UI thread, so both outcomes
                                    // post their work to the main thread before touching the
                                    // adapter or views.
                                    flipboardManager.requestShareList(flipboardManager.user, service, new Flap$SectionListObserver() {
                                        @Override
                                        public void notifySuccess(final SectionListResult result) {
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result.results != null) {
                                                        // Keeps only selected ids that still exist in the
                                                        // result. For example, with {a, b} selected and only
                                                        // a returned, missingIds ends as {b} and b is
                                                        // dropped.
                                                        if (selectedShareTargets != null && selectedShareTargets.size() > 0) {
                                                            // Remove unknown share targets
                                                            Set<String> missingIds = new HashSet<>(selectedShareTargets.keySet());
                                                            removeSectionItemIds(result.results, missingIds);
                                                            for (String s : missingIds) {
                                                                selectedShareTargets.remove(s);
                                                            }
                                                        }

                                                        // If targets have already been specified, we only want to select what matches and not anything else,
                                                        // Otherwise we'll auto-select the first item.
                                                        populateAdapter(result.results, adapter, service, !(selectedShareTargets != null && selectedShareTargets.size() > 0));

                                                        // If nothing is selected after loading, whether
                                                        // because nothing was selected before or because
                                                        // every id was pruned, the first non-header row is
                                                        // selected.
                                                        if (selectedShareTargets == null || selectedShareTargets.size() <= 0) {
                                                            for (int i = 0; i < adapter.getCount(); i++) {
                                                                AccountItem selectedItem = adapter.getItem(i);
                                                                if (selectedItem.item != null) {
                                                                    selectItem(selectedItem.item, service);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The empty view is visible only while the adapter
                                                    // has no rows, so swapping its text affects only an
                                                    // empty result or a failed request.
                                                    progressBar.setVisibility(View.GONE);
                                                    text.setText(getResources().getString(R.string.list_currently_empty));
                                                }
                                            });
                                        }

                                        @Override
                                        public void notifyFailure(String message) {
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBar.setVisibility(View.GONE);
                                                    text.setText(getResources().getString(R.string.list_currently_empty));
                                                }
                                            });
                                        }
                                    });

                                    // The account adapter, not the new one, is recorded with this
                                    // page, so onBackPressed refreshes the account rows and their
                                    // target summary when the page is popped.
                                    viewFlipper.pushView(view, Adapter.this);
                                }
                            }
                        } else if (item.item.remoteid != null) {
                            String remoteid = JavaUtil.toStringOrNull(item.item.remoteid);
                            // Acts only when the control disagrees with the stored selection. This
                            // makes the setChecked calls made here and in getView no-ops when they
                            // re-enter the listener.
                            if (isChecked != (selectedShareTargets != null && selectedShareTargets.containsKey(remoteid))) {
                                selectItem(item.item, item.service);
                                boolean isSelected = selectedShareTargets != null && selectedShareTargets.containsKey(remoteid);
                                // The toggle can refuse, so the control is synced back to the real
                                // state. Unchecking the only selected target leaves it selected,
                                // and setChecked(true) then re-enters as a no-op.
                                if (isSelected != buttonView.isChecked()) {
                                    buttonView.setChecked(isSelected);
                                }
                                // Redraws every row so the other controls reflect the new state,
                                // for instance when a single-target service unchecks the previous
                                // radio button.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * One list row. Type says which fields are set: account and service for accounts, item and
     * service for share targets, service alone for non-logged-in services, title for headers.
     */
    static class AccountItem {
        enum Type {
            account,
            item,
            header,
            nonaccountservice
        }

        String title;
        Type type;
        SectionListItem item;
        ConfigService service;
        Account account;

        private AccountItem(Type type) {
            this.type = type;
        }

        AccountItem(Account account, ConfigService service) {
            this(Type.account);
            this.account = account;
            this.service = service;
        }

        AccountItem(SectionListItem item, ConfigService service) {
            this(Type.item);
            this.item = item;
            this.service = service;
        }

        AccountItem(ConfigService service) {
            this(Type.nonaccountservice);
            this.service = service;
        }

        static AccountItem createHeader(String title) {
            AccountItem item = new AccountItem(Type.header);
            item.title = title;
            return item;
        }

        final boolean isHeader() {
            return type == Type.header;
        }
    }

    /**
     * Removes from ids every remote id found in items. An item with a remote id is treated as a
     * leaf; otherwise its children are searched recursively.
     */
    private void removeSectionItemIds(List<SectionListItem> items, Set<String> ids) {
        for (SectionListItem item : items) {
            if (item.remoteid != null) {
                ids.remove(JavaUtil.toStringOrNull(item.remoteid));
            } else if (item.items != null) {
                removeSectionItemIds(item.items, ids);
            }
        }
    }

    /**
     * Flattens a folder tree into the adapter. A folder with children becomes a header followed by
     * its contents, an item with a remote id becomes a row, and anything else is skipped.
     */
    final void populateAdapter(List<SectionListItem> items, Adapter adapter, ConfigService service, boolean selectDefaults) {
        for (SectionListItem item : items) {
            if (item.type.equals("folder") && item.items != null) {
                adapter.add(AccountItem.createHeader(item.title));
                populateAdapter(item.items, adapter, service, selectDefaults);
            } else if (item.remoteid != null) {
                // Items marked default are selected only when selectDefaults is set, which the
                // caller does only when no targets were already chosen.
                if (selectDefaults && item._default) {
                    selectItem(item, service);
                }
                adapter.add(new AccountItem(item, service));
            }
        }
    }

    /**
     * Returns true only when the account actually changes, and then also drops the targets of the
     * previous account.
     */
    private boolean selectAccount(Account account) {
        boolean selected = false;
        if (account != selectedAccount) {
            selectedAccount = account;
            selectedShareTargets = null;
            selected = true;
        }
        return selected;
    }

    private boolean selectItem(SectionListItem item, ConfigService service) {
        return addShareTarget(JavaUtil.toStringOrNull(item.remoteid), item.getName(), service);
    }

    /**
     * Returns whether the selection changed. A null id changes nothing and leaves a null map null.
     */
    private boolean addShareTarget(String remoteId, String name, ConfigService service) {
        boolean added = false;
        if (remoteId != null) {
            if (selectedShareTargets == null) {
                selectedShareTargets = new FLObject();
            }

            // Adds the target if it is not selected yet; otherwise removes it unless it is the only one.
            if (!selectedShareTargets.containsKey(remoteId)) {
                // A single-target service keeps at most one entry, so selecting a new one replaces
                // the old one.
                if (!service.supportsMultipleSelectedShareTargets) {
                    selectedShareTargets.clear();
                }
                selectedShareTargets.put(remoteId, name);
                added = true;
            } else if (selectedShareTargets.size() > 1) {
                selectedShareTargets.remove(remoteId);
                added = true;
            }
        }
        return added;
    }

    /**
     * Stack of pages, each paired with the adapter to refresh when it is popped.
     */
    class ChooseAccountViewFlipper extends ViewFlipper {
        ChooseAccountViewFlipper(Context context) {
            super(context);
        }

        /**
         * Adapters in push order, kept in step with the child views so the last entry belongs to
         * the topmost page.
         */
        List<Adapter> adapters = new ArrayList<>();

        /**
         * True on the account list page, which is always child 0.
         */
        public final boolean isAtFirstView() {
            return indexOfChild(getCurrentView()) == 0;
        }

        public final void pushView(View view, Adapter adapter) {
            adapters.add(adapter);
            addView(view);
            if (getChildCount() > 1) {
                setInAnimation(ChooseAccountActivity.this, R.anim.slide_in_from_right);
                setOutAnimation(ChooseAccountActivity.this, R.anim.slide_out_to_left);
                showNext();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A stacked page is popped; otherwise the default back handling runs, which finishes and
        // returns the current selection.
        if (viewFlipper.getChildCount() > 0 && !viewFlipper.isAtFirstView()) {
            FlipboardManager.checkUIThread("ChooseAccountActivity:animateBack");

            // The popped page's recorded adapter, the account list, is notified so its rows show
            // the new selection.
            Adapter current = viewFlipper.adapters.remove(viewFlipper.adapters.size() - 1);
            current.notifyDataSetChanged();

            viewFlipper.setInAnimation(ChooseAccountActivity.this, R.anim.slide_in_from_left);
            viewFlipper.setOutAnimation(ChooseAccountActivity.this, R.anim.slide_out_to_right);
            // The index is taken before showPrevious; removing from it to the end discards the
            // page that was on screen and anything stacked above it.
            int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());
            viewFlipper.showPrevious();
            viewFlipper.removeViews(index, viewFlipper.getChildCount() - index);
        } else {
            super.onBackPressed();
        }
    }
}
