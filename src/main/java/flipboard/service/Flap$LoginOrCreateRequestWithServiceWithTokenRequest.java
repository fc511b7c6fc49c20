/*
 * Signs in or creates an account with a third-party service access token and returns the resulting
 * UserInfo to a typed observer. login records the service, token, API server URL and endpoint
 * path, then enqueues the request; perform runs on the network executor. Before success is
 * reported, the reply's experiments are saved and, when present, the first state's tocSectionPages
 * list is applied, so the observer receives the user info already updated.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;
import flipboard.model.UserState$State;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;

public class Flap$LoginOrCreateRequestWithServiceWithTokenRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    private String service;
    private String accessToken;
    Flap$TypedResultObserver<UserInfo> observer;
    private String apiServerUrl;
    private String endpoint;

    public Flap$LoginOrCreateRequestWithServiceWithTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    /**
     * The endpoint path is chosen by the caller, so this one class serves any endpoint that takes
     * these three parameters.
     */
    public Flap$LoginOrCreateRequestWithServiceWithTokenRequest login(String service, String accessToken, String apiServerUrl, String endpoint, Flap$TypedResultObserver<UserInfo> observer) {
        Log log = Flap.log;
        Object[] args = new Object[2];
        args[0] = service;
        args[1] = accessToken;
        this.service = service;
        this.accessToken = accessToken;
        this.observer = observer;
        this.apiServerUrl = apiServerUrl;
        this.endpoint = endpoint;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = this.outerFlap.buildUrl(this.endpoint, this.user, "service", this.service, "access_token", this.accessToken, "api_server_url", this.apiServerUrl);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() == 200) {
                UserInfo userInfo = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), UserInfo.class);
                if (userInfo != null) {
                    // Experiments are saved for every non-null reply, before any of the state
                    // checks.
                    Experiments.saveServerExperiments(userInfo.experiments);
                    UserState$State state;
                    // A null or empty states list gives no state; otherwise only the first entry
                    // is used.
                    if (userInfo.states == null || userInfo.states.size() <= 0) {
                        state = null;
                    } else {
                        state = userInfo.states.get(0);
                    }
                    // Any missing link among state, data and _more skips the section pages
                    // entirely.
                    if (!(state == null || state.data == null || state.data._more == null)) {
                        // The value is cast unchecked to a List; a missing key yields null and is
                        // skipped.
                        List list = (List) state.data._more.get("tocSectionPages");
                        if (list != null) {
                            userInfo.applySectionPages(list);
                        }
                    }
                    this.observer.notifySuccess(userInfo);
                    return;
                }
                this.observer.notifyFailure("Unexpected null response from flap");
                return;
            }
            response.body().close();
            // Unlike the other requests here, the failure text is only the numeric status code,
            // for example "401".
            this.observer.notifyFailure(Integer.toString(response.code()));
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
