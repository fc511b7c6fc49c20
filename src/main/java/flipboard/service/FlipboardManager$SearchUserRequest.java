/*
 * Runs one user search against the issue tracker's REST API as a manager background task and
 * passes the result to callback. A non-200 reply, an empty list or an exception leaves the name
 * null. In each of these cases the callback is called exactly once, from the background task.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Callback;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

import java.util.List;
import java.util.Map;

// Looks up the issue tracker's user name for an email address; hands the callback the name, or null when there is none.
public class FlipboardManager$SearchUserRequest {
    static final String API_URL = "https://jira.newsreader.example/rest/api/2/";
    /** The tracker's address: the "issuetracker_baseurl" setting where one is set (as "server_baseurl" for the content server), else the default. */
    static String apiUrl(FlipboardManager manager) {
        String base = manager.preferences.getString("issuetracker_baseurl", null);
        return base == null ? API_URL : base + "/rest/api/2/";
    }
    final FlipboardManager manager;
    /**
     * Set query and callback before calling submit, because the background task reads them only
     * when it runs.
     */
    public String query;
    public Callback<String> callback;

    public FlipboardManager$SearchUserRequest(FlipboardManager manager) {
        this.manager = manager;
    }

    public final void submit() {
        manager.runInBackground("report issue: search user", new Runnable() {
            @Override
            public void run() {
                // The name stays null on every failure path, so the callback cannot tell a failed
                // search from an address with no match.
                String name = null;
                try {
                    // The query is url-encoded because it is joined directly into the query
                    // string, where a '+' or '&' in an email would otherwise change its meaning.
                    Request request = NetworkManager.sharedInstance.newRequestBuilder().url(apiUrl(manager) + "user/search?username=" + HttpUtil.urlEncode(query)).build();
                    Response response = NetworkManager.sharedInstance.executeRequest(request, true);
                    if (response.code() == 200) {
                        List users = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), List.class);
                        if (users != null && !users.isEmpty()) {
                            // Only the first match is used; each entry is read as a JSON object,
                            // and its "name" is the tracker user name.
                            name = (String) ((Map) users.get(0)).get("name");
                        }
                    } else {
                        // The body is closed without being read so that the connection is
                        // released.
                        response.body().close();
                    }
                } catch (Exception e) {
                    Log.mainLog.warn("user search failed: %s", e);
                }
                callback.call(name);
            }
        });
    }
}
