/*
 * Asks the server to reserve a URL for the user and reports the parsed result to an observer.
 * reserveUrl stores the observer and enqueues. perform sends only the user's URL parameters and
 * treats status 200 with a true success flag as success. The observer is cleared afterwards.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$ReserveUrlRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    Flap$ReserveUrlRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/social/reserveURL", this.user);
        try {
            // An empty body with no media type is attached, so the call is a POST that carries no
            // form data.
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(null, new byte[0])).build());
            // A non-200 body is closed unread, and the status message is reported.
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
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Runs on every path, so each reserveUrl call gets at most one callback.
            this.observer = null;
        }
    }

    public final Flap$ReserveUrlRequest reserveUrl(Flap$TypedResultObserver<FLObject> observer) {
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
