/*
 * Lists the user's connected accounts and the services they can still sign in to, and keeps that
 * list current. On view creation it observes the services.json remote file and the user. New file
 * content is parsed, filtered and turned into list items, and account add or remove messages
 * trigger a rebuild; both results are handed to the main thread. onDestroyView unregisters both
 * observers. A tapped row starts login for an unconnected service, or otherwise opens account
 * settings or the service's lists, depending on the arguments.
 */
package flipboard.gui.personal;

import flipboard.service.User$Message;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ServiceSettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialNetworksFragment extends FlipboardFragment implements AdapterView.OnItemClickListener, RemoteWatchedFile.Observer, Observer {
    ContentDrawerListItemAdapter adapter;
    /**
     * Holds the last filtered service list parsed from services.json.
     */
    List<ConfigService> services;
    private RemoteWatchedFile watchedFile;

    @Override
    public void notify(Object observed, Object rawMessage, Object payload) {
        // Only account additions and removals matter. The rebuild is posted to the main thread,
        // where Android views must be updated.
        User$Message message = (User$Message) rawMessage;
        if (message == User$Message.ACCOUNT_ADDED || message == User$Message.ACCOUNT_REMOVED) {
            FlipboardManager.instance.runOnMainThread(new SocialNetworksFragment$RebuildItems(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        ListView listview = (ListView) (View.inflate(activity, R.layout.social_networks_fragment, null));
        // Removing the divider and zeroing its height makes rows sit flush.
        listview.setDivider(null);
        listview.setDividerHeight(0);
        adapter = new ContentDrawerListItemAdapter(activity);
        listview.setAdapter(adapter);
        // Registering here means content can arrive later through onContent. The returned handle
        // is kept so onDestroyView can unregister.
        watchedFile = FlipboardManager.instance.getWatchedFile("services.json", this);
        FlipboardManager.instance.user.addObserver(this);
        listview.setOnItemClickListener(this);
        return listview;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        watchedFile.removeObserver(this);
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public final void onContent(String fileName, byte[] body, boolean noCache) throws IOException {
        // A null parse result becomes an IOException, so bad data surfaces as an error instead of
        // as an empty list.
        ConfigServices configServices = JsonSerializationWrapper.readValueFromBytes(body, ConfigServices.class);
        if (configServices == null) {
            throw new IOException("Bad data in services.json");
        }
        services = FlipboardManager.filterChinaServices(configServices.services);
        // Items are built here and handed to the adapter only on the main thread.
        final List<ContentDrawerListItem> items = buildListItems(services);
        FlipboardManager.instance.runOnMainThread(new SocialNetworksFragment$SetItems(this, items));
    }

    @Override
    public final void onError(String error) {
        Log log = Log.mainLog;
    }

    @Override
    public final void onFailure(String url) {
        Log log = Log.mainLog;
    }

    /**
     * The result has an optional "my accounts" header followed by connected accounts, then an
     * "available services" header followed by services still offering sign-in. Example: A
     * connected, B unconnected with showSignIn, C with showSignIn false gives: header, copy of A,
     * header, B.
     */
    static List<ContentDrawerListItem> buildListItems(List<ConfigService> services) {
        boolean showHeader = false;
        // Starts with every sign-in-capable service except "flipboard"; connected ones are removed
        // in the loop below.
        List<ConfigService> availableServices = new ArrayList<ConfigService>(services.size());
        for (ConfigService service : services) {
            if (service.showSignIn && !service.id.equals("flipboard")) {
                availableServices.add(service);
            }
        }
        List<ContentDrawerListItem> listItems = new ArrayList<ContentDrawerListItem>(services.size());
        User user = FlipboardManager.instance.user;
        for (ConfigService service : services) {
            Account account = user.getAccount(service.id);
            Log log = ContentDrawerHandler.log;
            Object[] logArgs = new Object[2];
            logArgs[0] = service.id;
            logArgs[1] = account != null;
            // An unconnected service with the "googlereader" id is dropped from the available
            // list. Any other unconnected service keeps its place from the first loop.
            if (account != null || !service.id.equals("googlereader")) {
                // A connected service other than "flipboard" is shown as a copy, so the shared
                // config object keeps its own icon and description. The copy carries the account's
                // profile image, clipped round, and its screen name.
                if (account != null && !service.id.equals("flipboard")) {
                    ConfigService item = service.copy();
                    item.icon = String.valueOf(account.userService.getProfileImage());
                    item.clipRound = true;
                    item.description = String.valueOf(account.userService.screenname);
                    // The header is added once, just before the first connected account.
                    if (!showHeader) {
                        listItems.add(new ContentDrawerListItemHeader(String.valueOf(FlipboardApplication.instance.getString(R.string.social_networks_my_accounts)), null));
                        showHeader = true;
                    }
                    listItems.add(item);
                    availableServices.remove(service);
                }
            } else {
                availableServices.remove(service);
            }
        }
        // The available-services header appears only when at least one service remains.
        if (availableServices.size() > 0) {
            String string = FlipboardApplication.instance.getString(R.string.available_services_title);
            listItems.add(new ContentDrawerListItemHeader(string, null));
            listItems.addAll(availableServices);
        }
        return listItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfigService configService = (ConfigService) adapter.getListItem(position);
        Bundle args = getArguments();
        Account account = FlipboardManager.instance.user.getAccount(configService.id);
        // Without an account the user goes to login, but only while the network is usable;
        // otherwise an error toast is shown and nothing opens.
        if (account == null) {
            if (!NetworkManager.sharedInstance.isUsable()) {
                FLToast.showError((FlipboardActivity) getActivity(), getString(R.string.connect_fail));
                return;
            }
            Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
            intent.putExtra("service", configService.id);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
            startActivity(intent);
        } else if (args == null || args.getBoolean("key_social_networks_is_settings", true)) {
            Intent intent = new Intent(getActivity(), ServiceSettingsActivity.class);
            intent.putExtra("account_name", configService.getName());
            intent.putExtra("account_image", account.userService.getProfileImage());
            intent.putExtra("account_username", account.userService.screenname);
            intent.putExtra("account_id", configService.id);
            startActivity(intent);
        } else {
            String pageKey = "getMyLists?service=" + configService.id;
            ActivityUtil.openServiceList(getActivity(), configService, pageKey, null);
        }
    }

}
