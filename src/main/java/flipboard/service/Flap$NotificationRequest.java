/*
 * Registers or unregisters a push registration id with the server. register and unregister differ
 * only in the action word that perform splices into the path. Status 200, a non-null JSON object
 * and a true success flag mean success; anything else reports a failure message. The observer is
 * cleared after each run.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$NotificationRequest extends Flap$FlapRequest {
    String action;
    String registrationId;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    public Flap$NotificationRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // An action of register gives /v1/social/registerNotification, and unregister gives
        // /v1/social/unregisterNotification.
        String url = this.flap.buildUrl("/v1/social/" + this.action + "Notification", this.user, "registrationId", this.registrationId);
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 body is closed unread, and the server's status message is reported.
            if (response.code() != 200) {
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject responseObj = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
            if (responseObj == null) {
                this.observer.notifyFailure("Unexpected null response from flap");
            } else if (responseObj.getBoolean("success")) {
                this.observer.notifySuccess(responseObj);
            } else {
                this.observer.notifyFailure(responseObj.getString("errormessage"));
            }
        } catch (IOException e) {
            this.observer.notifyFailure(e.getMessage());
        } finally {
            // Runs on every path, so each register or unregister call gets one callback at most.
            this.observer = null;
        }
    }

    /**
     * Stores the action, id and observer before enqueue, because perform reads all three.
     */
    public final void register(String registrationId, Flap$TypedResultObserver<FLObject> observer) {
        this.action = "register";
        this.registrationId = registrationId;
        this.observer = observer;
        super.enqueue();
    }

    public final void unregister(String registrationId, Flap$TypedResultObserver<FLObject> observer) {
        this.action = "unregister";
        this.registrationId = registrationId;
        this.observer = observer;
        super.enqueue();
    }
}
