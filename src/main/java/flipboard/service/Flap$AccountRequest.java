/*
 * Base for account calls that return a UserInfo; subclasses supply only the URL. perform sends the
 * request, parses the response and routes the outcome to an AccountRequestObserver. A 200 with
 * success set saves the server experiments and returns the user. A 200 without success reports the
 * server's error code, and status 418 means maintenance. Any other status, a null parse result, or
 * a network or I/O error becomes a failure. The observer must be set before perform runs, and
 * perform clears it afterwards.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;

import java.io.IOException;

public abstract class Flap$AccountRequest extends Flap$FlapRequest {
    public Flap$AccountRequestObserver observer;
    final Flap owner;

    Flap$AccountRequest(Flap flap, User user) {
        super(flap, user);
        owner = flap;
    }

    @Override
    protected final void perform() {
        // Callers such as Flap.createAccount set observer before enqueue; when assertions are
        // enabled, a missing observer fails here.
        assert this.observer != null;
        String uri = this.buildUrl();

        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(uri).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            switch (response.code()) {
                case 200:
                    UserInfo info = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), UserInfo.class);
                    if (info == null) {
                        this.observer.notifyFailure("Unexpected null response from flap");
                    } else if (info.success) {
                        Experiments.saveServerExperiments(info.experiments);
                        // The reply may wrap the user in a userInfo field or be the user itself,
                        // so the nested value is preferred when present.
                        this.observer.notifySuccess(info.userInfo != null ? info.userInfo : info);
                    } else {
                        this.observer.onError(info.errorcode, info.errormessage != null ? info.errormessage : "");
                    }
                    break;
                case 418:
                    response.body().close();
                    this.observer.onMaintenance();
                    return;
                default:
                    response.body().close();
                    this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
            }
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
            return;
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
            return;
        } finally {
            // Clearing in finally drops the observer on every exit path, so one perform notifies
            // it at most once.
            this.observer = null;
        }
    }

    protected abstract String buildUrl();
}
