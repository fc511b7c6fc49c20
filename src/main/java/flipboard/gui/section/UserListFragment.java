/*
 * Builds a plain list view, requests the follow list named by the fragment arguments, and fills
 * the list when the response arrives. Row titles and remote ids are kept in two parallel lists
 * that are filled together on the main thread, so a row's position indexes its remote id. Clicking
 * a row opens that remote id's section with a userList source. getListTitle gives the list's
 * heading, with the total shown when it is positive.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.activities.FlipboardFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap$FollowListRequest;
import flipboard.service.Flap$FollowListType;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the people that a user follows, that follow the user, or that are suggested to follow;
 * each row opens that person's profile.
 */
public class UserListFragment extends FlipboardFragment {
    /**
     * One remote id per shown row, in row order; an entry may be null for a user without one.
     */
    private final List<String> remoteIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Any type other than FOLLOWERS or FOLLOWING gives Suggested. For example, FOLLOWERS with 12
     * gives "Followers (12)", while a count of 0 or less gives just "Followers".
     */
    public static String getListTitle(Flap$FollowListType listType, int totalCount) {
        String title;
        switch (listType) {
            case FOLLOWERS:
                title = "Followers";
                break;
            case FOLLOWING:
                title = "Following";
                break;
            default:
                title = "Suggested";
                break;
        }
        return totalCount > 0 ? title + " (" + totalCount + ")" : title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ListView list = new ListView(getActivity());
        // Each new view starts with no ids and a fresh empty adapter, so both lists stay aligned
        // from position zero.
        remoteIds.clear();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String remoteId = remoteIds.get(position);
                // Clicking a row whose user had no remote id does nothing.
                if (remoteId != null) {
                    Bundle source = new Bundle();
                    source.putString("source", "userList");
                    startActivity(Section.getIntent(getActivity(), remoteId, source));
                }
            }
        });
        FlipboardManager manager = FlipboardManager.instance;
        // The arguments must hold a listType that names a Flap$FollowListType constant, or valueOf
        // throws; uid and serviceId are passed as given.
        Flap$FollowListRequest.load(new Flap$FollowListRequest(manager.getFlap(), manager.user), args.getString("uid"), null,
                Flap$FollowListType.valueOf(args.getString("listType")), false, args.getString("serviceId"), new Flap$TypedResultObserver<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        final List<Map> users = result.getList("items");
                        // Rows are added on the main thread, which is also where the click handler
                        // reads the remote id list.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response without items adds nothing.
                                if (users != null && adapter != null) {
                                    for (Map user : users) {
                                        remoteIds.add((String) user.get("remoteid"));
                                        adapter.add((String) user.get("title"));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String message) {
                    }
                });
        return list;
    }
}
