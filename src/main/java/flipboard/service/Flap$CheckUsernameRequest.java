/*
 * Checks a username with the server. submit records the name and the observer, then queues the
 * request. perform calls "/v1/flipboard/checkUsername" and reads the body as a generic FLObject. A
 * true "success" field is reported as success; anything else becomes a failure with the server's
 * error message.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Flap$CheckUsernameRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;
    private String username;

    public Flap$CheckUsernameRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$CheckUsernameRequest submit(String username, Flap$TypedResultObserver<FLObject> observer) {
        this.username = username;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.buildUrl("/v1/flipboard/checkUsername", this.user, "username", this.username);
        Log log = Flap.log;
        Object[] logArgs = new Object[]{url};

        try {
            Request request = NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = Flap.performRequest(request);
            // A non-200 response has its body closed before the failure is reported, since the
            // body is never read.
            if(response.code() != 200) {
                response.body().close();
                observer.notifyFailure("Unexpected response from flap: " + response.message());
            } else {
                InputStream stream = NetworkManager.sharedInstance.openResponseStream(response);
                FLObject result = JsonSerializationWrapper.readValueFromStream(stream, FLObject.class);
                // A body that parses to null gets its own failure message rather than an
                // exception.
                if(result != null) {
                    // A 200 response can still carry success false. In that case the server's
                    // "errormessage" string becomes the failure text.
                    if(result.getBoolean("success")) {
                        observer.notifySuccess(result);
                    } else {
                        observer.notifyFailure(result.getString("errormessage"));
                    }
                } else {
                    observer.notifyFailure("Unexpected null response from flap");
                }
            }
        } catch (NetworkManager$BaseException e) {
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Clears the observer after any outcome, so each perform notifies it once and then
            // drops it.
            observer = null;
        }

    }
}
