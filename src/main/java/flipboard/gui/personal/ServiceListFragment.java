/*
 * Shows the sub-sections and folders of one configured service, and lets the user open them or
 * sign out. newInstance packs the service id, page key and title into arguments. onCreateView
 * reads them, binds the views, sets the title and button label, then requests subsections with an
 * observer that fills this view. A tapped feed opens a section activity, and a tapped folder opens
 * a nested list of the same kind. Sign-out shows a confirmation dialog whose text and listener
 * depend on the service.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Format;

public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {

    /**
     * A single shared bundle that marks navigation as coming from the table of contents; the same
     * instance goes into every section intent.
     */
    private static final Bundle tocSourceExtras;
    static {
        tocSourceExtras = new Bundle();
        tocSourceExtras.putString("source", "toc");
    }

    /**
     * title may be null; onCreateView then falls back to the service's own name.
     */
    public static ServiceListFragment newInstance(String serviceId, String pageKey, String title) {
        Bundle args = new Bundle();
        args.putString("service_id", serviceId);
        args.putString("pageKey", pageKey);
        args.putString("title", title);
        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    FLActionBar actionBar;
    EditableListView serviceList;
    Button signOutButton;

    /**
     * Set from the arguments in onCreateView and read again by onSignOutClicked, so sign-out
     * relies on the view having been created.
     */
    String serviceId;
    /**
     * True only for one specific service id while the global settings flag is set. It switches
     * both the button label and the dialog shown on sign-out.
     */
    private boolean googleReaderDisabled;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ContentDrawerView view = (ContentDrawerView) View.inflate(getActivity(), R.layout.service_list_fragment, null);
        // Injection must come before any use of the bound fields below; until then they are null.
        ButterKnife.inject(this, view);
        signOutButton.setVisibility(View.VISIBLE);

        actionBar.addHomeButton(true, false);

        Bundle args = getArguments();
        serviceId = args.getString("service_id");
        // The same service object supplies the title fallback and is passed to the subsection
        // request.
        final ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        serviceList.setOnItemClickListener(this);
        String param = args.getString("title");
        if (param == null) {
            param = service.getName();
        }
        FLTextIntf textView = (FLTextIntf) actionBar.findViewById(R.id.service_list_title);
        textView.setText(param);
        // serviceId is dereferenced here, so the arguments must contain service_id.
        googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.instance.getSettings().GoogleReaderDisabled;

        if (googleReaderDisabled) {
            signOutButton.setText(getActivity().getString(R.string.disconnect_google));
        } else {
            signOutButton.setText(getActivity().getString(R.string.sign_out));
        }

        // param is reused: from here on it holds the page key, which is null when none was passed.
        param = args.getString("pageKey");
        final User user = FlipboardManager.instance.user;
        // The observer is handed the fragment, the root view and the service so it can place the
        // results into this view.
        FlipboardManager.instance.getFlap().requestSubsections(user, service, param, new ServiceListFragment$SubsectionsObserver(this, view, service));
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Items are cast to SectionListItem for their type and ids. The ContentDrawerListItem form
        // is what Section.fromListItem takes.
        ContentDrawerListItem item = (ContentDrawerListItem) serviceList.getItemAtPosition(position);
        SectionListItem listItem = (SectionListItem) item;
        Section section;
        // For a feed, a section the user already has with the same remote id is reused. Only when
        // none exists is a new one built and added as pending.
        if (listItem.type.equals("feed")) {
            section = FlipboardManager.instance.user.getSectionByRemoteId(listItem.remoteid.toString());
            if (section == null) {
                section = Section.fromListItem(item);
                FlipboardManager.instance.user.addPendingSection(section);
            }

            Intent intent = new Intent(getActivity(), SectionTabletActivity.class);
            intent.putExtra("extra_content_discovery_from_source", tocSourceExtras);
            intent.putExtra("sid", section.tocSection.remoteid);
            startActivity(intent);
        } else if (listItem.type.equals("folder")) {
            // Folders without a page key are ignored. Otherwise the folder's own service and page
            // key open another service list, titled with the folder title.
            if (listItem.pageKey != null) {
                ConfigService service = FlipboardManager.instance.getConfigService(listItem.service);
                ActivityUtil.openServiceList(getActivity(), service, listItem.pageKey, listItem.getTitle());
            }
        }
    }

    public void onSignOutClicked() {
        // Taps that arrive during a touch scroll are ignored, so a scroll gesture is not taken as
        // a sign-out request.
        if (!FlipboardManager.instance.isTouchScrolling()) {
            String serviceName = FlipboardManager.instance.getConfigService(serviceId).getName();

            FlipboardActivity activity = (FlipboardActivity) getActivity();
            FLAlertDialogFragment alert = new FLAlertDialogFragment();
            alert.setNegativeTextResId(R.string.cancel);
            // There are three dialog variants. The disabled-reader case offers a disconnect. The
            // "flipboard" id gets a logout title and a listener that also receives the activity.
            // Every other service gets a message naming the service.
            if (googleReaderDisabled) {
                alert.title = activity.getString(R.string.google_reader_disconnect_title);
                alert.message = activity.getString(R.string.google_reader_disconnect_message);
                alert.setPositiveTextResId(R.string.disconnect_google);
                alert.listener = new ServiceListFragment$DisconnectGoogleReaderConfirm(this);
            } else {
                alert.title = Format.format(activity.getString(R.string.sign_out_title_confirmation), serviceName);
                alert.setPositiveTextResId(R.string.sign_out);
                if (serviceId != null && serviceId.equals("flipboard")) {
                    alert.setTitle(R.string.logout_flipboard_title);
                    alert.listener = new ServiceListFragment$FlipboardSignOutConfirm(this, activity);
                } else {
                    alert.message = Format.format(activity.getString(R.string.sign_out_message), serviceName);
                    alert.listener = new ServiceListFragment$ServiceSignOutConfirm(this);
                }
            }
            // The tag "sign_out" identifies this dialog in the activity's fragment manager.
            alert.show(activity.getSupportFragmentManager(), "sign_out");
        }
    }
}
