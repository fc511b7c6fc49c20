/*
 * Shows a dialog that invites the user to share a magazine. It loads the magazine named in its
 * arguments and shows its image, title and an item count. The user picks composable social
 * accounts from an icon bar, then posts. The accounts list is the shared state: it is filled with
 * the preselected accounts when the view is built, changed by the icon bar's observer as icons are
 * toggled, and read by the done button to collect share targets. A successful post finishes the
 * hosting activity, a failed one shows a toast, and destroying the dialog also finishes the
 * activity.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.IconBar;
import flipboard.gui.IconBar$OnChangeObserver;
import flipboard.gui.IconBar$ToggleImageButton;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$HomeButtonStyle;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharePromoteFragment extends FLDialogFragment {
    @SuppressWarnings("hiding")
    public static final Log log = ShareActivity.activitiesLog;

    /**
     * Item count substituted into the share message. It is 0 when the key is absent, because
     * Bundle.getInt defaults to 0.
     */
    private int numItems;
    /**
     * Link substituted into the posted message and also passed to composePost as the reference
     * link. It is null if not supplied.
     */
    String referenceLink;
    /**
     * Stays null when the target argument is missing or empty, or when there is no user.
     * onViewCreated needs it set, because it reads its image, title and service.
     */
    Magazine magazine;
    /**
     * Accounts whose services are currently selected in the icon bar. It is cleared and refilled
     * each time the view is created, so it starts from the bar's initial selection and then
     * follows the user's toggles.
     */
    List<Account> accounts = new ArrayList<>(10);

    /**
     * The framework needs a no-argument constructor to recreate the fragment, and it restores the
     * arguments bundle afterwards.
     */
    public SharePromoteFragment() {
    }

    /**
     * The bundle is stored as the fragment's arguments, so extractArgs can read it in onCreate and
     * it survives recreation.
     */
    public SharePromoteFragment(Bundle args) {
        super();
        setArguments(args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, or it has no effect.
        setStyle(STYLE_NORMAL, R.style.SocialModalTheme);

        extractArgs();
    }

    /**
     * Reads the magazine target, item count and reference link from the arguments. getArguments
     * must be non-null, so the fragment has to be created with a bundle.
     */
    private void extractArgs() {
        Bundle args = getArguments();
        String magazineTarget = args.getString("flipboard.extra.magazine.target");
        if (magazineTarget != null && magazineTarget.length() > 0) {
            User user = FlipboardManager.instance.user;
            if (user != null) {
                magazine = user.findMagazineAndLoad(magazineTarget);
            }
        }

        numItems = args.getInt("flipboard.extra.magazine.num.items");
        referenceLink = args.getString("flipboard.extra.reference.link");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the font selector dialog shell, keeping its title and action bar, and injects the
        // share promote layout in place of its body.
        View root = inflater.inflate(R.layout.magazine_font_selector_dialog, container);

        // inject the share promote contents into the dialog body
        ViewStub body = (ViewStub) root.findViewById(R.id.font_selector_dialog_body);
        // The layout must be set before inflate, which replaces the stub in the view hierarchy.
        body.setLayoutResource(R.layout.share_promote);
        body.inflate();
        return root;
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        View body = root.findViewById(R.id.body);
        Resources res = getResources();

        boolean tvMode = FlipboardApplication.instance.tvMode;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) body.getLayoutParams();
        // In TV mode the dialog takes its width from a separate dimension. Height wraps the
        // content, and the body is centred in its FrameLayout parent.
        lp.width = tvMode ? res.getDimensionPixelSize(R.dimen.dialog_width_tv) : res.getDimensionPixelSize(R.dimen.dialog_width);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;


        FLActionBar actionBar = (FLActionBar) root.findViewById(R.id.font_selector_dialog_action_bar);
        actionBar.addHomeButtonStyled(FLActionBar$HomeButtonStyle.REGULAR);
        actionBar.setHost((FlipboardActivity) getActivity(), SharePromoteFragment.this);

        FLLabelTextView text = (FLLabelTextView) root.findViewById(R.id.font_selector_dialog_title);
        text.setText(res.getText(R.string.share_dialog_title_magazine));

        final FLImageView image = (FLImageView) root.findViewById(R.id.share_promote_image);
        image.setImage(magazine.image);

        FLStaticTextView title = (FLStaticTextView) root.findViewById(R.id.share_promote_title);
        title.setText(magazine.title);

        FLTextView message = (FLTextView) root.findViewById(R.id.share_dialog_item_message);
        message.setText(Format.format(res.getString(R.string.share_this), numItems));

        final FLButton doneButton = (FLButton) root.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every key of each account's selected share targets is added as a service id. For
                // an account with two selected targets, both keys are added, while its service
                // name goes into the set only once.
                List<String> shareServiceIds = new ArrayList<>();
                Set<String> shareServicesByName = new HashSet<>();
                for (Account account : accounts) {
                    if (account.meta.selectedShareTargets != null) {
                        for (Map.Entry<String, ?> entry : account.meta.selectedShareTargets.entrySet()) {
                            shareServiceIds.add(entry.getKey());
                            shareServicesByName.add(account.getService());
                        }
                    }
                }
                // The stock share form with the magazine title and reference link substituted in.
                String message = Format.format(getResources().getString(R.string.share_title_stock_form), magazine.title, referenceLink);
                // Both callbacks pass their UI work to runOnMainThread before finishing the
                // activity or showing a toast.
                ShareHelper.composePost(new ServiceReloginObserver() {
                    @Override
                    public void notifySuccess(final FLObject obj) {
                        final FLObject result = (FLObject) obj;

                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finishActivity();
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(final String explanation) {
                        // The failure is dropped when the fragment is no longer attached, because
                        // getActivity then returns null and there is nowhere to show a toast.
                        final FlipboardActivity activity = getActivity();
                        if (activity != null) {
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    String toastMessage;
                                    // The toast text is chosen by whether the network is usable at
                                    // the moment of failure.
                                    if (!NetworkManager.sharedInstance.isUsable()) {
                                        toastMessage = activity.getString(R.string.no_network_posted_later);
                                    } else {
                                        toastMessage = activity.getString(R.string.social_posting_failed_please);
                                    }
                                    new FLToast(activity).show(R.drawable.toast_icon_fail, toastMessage);
                                }
                            });
                        }
                    }

                    @Override
                    protected FlipboardActivity getActivity() {
                        // Supplies the fragment's current host activity to the observer. It is
                        // null once the fragment has detached.
                        return (FlipboardActivity) SharePromoteFragment.this.getActivity();
                    }
                }, shareServiceIds, message, null, magazine.service, referenceLink, null);
            }
        });

        final IconBar servicesBar = (IconBar) root.findViewById(R.id.share_dialog_service_icon_bar);
        // Cleared because onViewCreated can run again for a new view, and the loop below adds the
        // preselected accounts again.
        accounts.clear();
        // Add services to share bar
        final FlipboardManager fm = FlipboardManager.instance;
        List<Account> composableAccounts = new ArrayList<>(fm.getComposableAccounts());
        // When there are no composable accounts, the bar is hidden and the done button keeps its
        // initial state.
        if (composableAccounts.size() <= 0) {
            servicesBar.setVisibility(View.GONE);
        } else {
            servicesBar.setVisibility(View.VISIBLE);
            List<String> defaultSelectedServices = fm.user.getShareServices();

            for (final Account account : composableAccounts) {
                final String serviceName = account.getService();
                final ConfigService service = fm.getConfigService(serviceName);
                // An account starts selected only when its config service id is in the user's
                // saved share services. A null saved list selects none.
                boolean isSelected = defaultSelectedServices != null && defaultSelectedServices.contains(service.id);
                if (isSelected) {
                    accounts.add(account);
                }
                IconBar$ToggleImageButton shareButton = new IconBar$ToggleImageButton(servicesBar, servicesBar.getContext(),
                        service.id, isSelected, service.icon64URL, service.icon64GrayURL);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(servicesBar.iconSize, servicesBar.iconSize);
                // The first icon gets no margin. Each later icon is offset by iconSpacing on the
                // left for a horizontal bar, or on top for a vertical one.
                if (servicesBar.getChildCount() > 0) {
                    // Space the icons apart along the bar's orientation
                    if (servicesBar.getOrientation() == LinearLayout.HORIZONTAL) {
                        iconParams.setMargins(servicesBar.iconSpacing, 0, 0, 0);
                    } else {
                        iconParams.setMargins(0, servicesBar.iconSpacing, 0, 0);
                    }
                }
                shareButton.setLayoutParams(iconParams);
                if (isSelected) {
                    // The counter is raised by hand because the button was created already
                    // selected. The done button is re-checked after each icon, so after the loop
                    // it is enabled only if at least one service was preselected.
                    servicesBar.numSelectedIcons++;
                }
                servicesBar.addView(shareButton, iconParams);
                doneButton.setEnabled(servicesBar.getNumSelectedIcons() > 0);

                // Icons are fetched in the background only for accounts missing either download.
                // Each URL is fetched only if it is non-null.
                if (account.imageDownload == null || account.metaDownload == null) {
                    // Download the service icons in the background
                    fm.runInBackground("SharePromoteFragment:initServicesBar", new Runnable() {
                        @Override
                        public void run() {
                            if (service.icon64URL != null) {
                                account.imageDownload = fm.downloadManager.download(service.icon64URL, false, false);
                            }
                            if (service.icon64GrayURL != null) {
                                account.metaDownload = fm.downloadManager.download(service.icon64GrayURL, false, false);
                            }
                        }
                    });
                }

                ShareHelper.shareToService(service, account);
            }

            // Keeps accounts in step with the toggles: selecting adds the account and a count
            // change removes it. Both then rewrite the user's selected share services, using only
            // accounts that have at least one selected share target.
            IconBar$OnChangeObserver barObserver = new IconBar$OnChangeObserver() {
                @Override
                public final void onIconSelected(String serviceName) {
                    accounts.add(FlipboardManager.instance.user.getAccount(serviceName));

                    List<String> targets = new ArrayList<>(accounts.size());
                    for (Account account : accounts) {
                        FLObject selected = account.meta.selectedShareTargets;
                        if (selected != null && selected.size() > 0) {
                            targets.add(account.getService());
                        }
                    }

                    User user = FlipboardManager.instance.user;
                    if (user.userState != null) {
                        user.userState.setSelectedShareServices(targets);
                    }

                    // Any selection means at least one service is chosen, so posting is allowed.
                    doneButton.setEnabled(true);
                }

                @Override
                public final void onSelectionCountChanged(String serviceName, int numSelected) {
                    accounts.remove(FlipboardManager.instance.user.getAccount(serviceName));
                    List<String> targets = new ArrayList<>(accounts.size());
                    for (Account account : accounts) {
                        FLObject selected = account.meta.selectedShareTargets;
                        if (selected != null && selected.size() > 0) {
                            targets.add(account.getService());
                        }
                    }

                    User user = FlipboardManager.instance.user;
                    if (user.userState != null) {
                        user.userState.setSelectedShareServices(targets);
                    }

                    // Done is disabled only when the count reaches zero. A positive count leaves
                    // the button as it was.
                    if (numSelected <= 0) {
                        doneButton.setEnabled(false);
                    }
                }
            };
            servicesBar.setObserver(barObserver);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Destroying the dialog also finishes the host activity, so the host's empty screen is not
        // left behind.
        finishActivity();
    }

    final void finishActivity() {
        // A null check is needed because this runs from a main-thread callback and from onDestroy,
        // when the fragment may already be detached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
