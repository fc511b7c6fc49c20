/*
 * Sends a remove-service call for the stored serviceName on the user's behalf and reports the
 * outcome to an optional observer. perform builds the URL, sends the request, and treats a status
 * other than 200, a null parse result or a false success flag as failure. Exceptions also become
 * failures, and the observer is dropped after the run.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$LogoutRequest extends Flap$FlapRequest {
    String serviceName;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    Flap$LogoutRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/flipboard/removeService", this.user, "service", this.serviceName);
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // With no observer the request is still sent, but the response is never parsed.
            if (this.observer == null) {
                return;
            }
            // A non-200 body is closed here because nothing reads it.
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
        } catch (NetworkManager$BaseException e) {
            if (this.observer != null) {
                this.observer.notifyFailure(e.getMessage());
            }
        } catch (IOException e) {
            Flap.log.error(e);
            if (this.observer != null) {
                this.observer.notifyFailure("unexpected exception: " + e);
            }
        } finally {
            // Runs on every path, early returns included, so each set observer hears at most once.
            this.observer = null;
        }
    }
}
