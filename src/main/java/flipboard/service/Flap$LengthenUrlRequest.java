/*
 * Asks the server to expand a shortened URL and reports the server's reply object to a typed
 * observer. lengthen records the short URL and observer and enqueues the request; perform runs on
 * the network executor. Unlike the other requests here, it sends a POST with an empty body instead
 * of OkHttp's default GET, and the short URL travels in the query string.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;

class Flap$LengthenUrlRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    /**
     * Starts as null and is set only by lengthen.
     */
    private String shortUrl = null;
    Flap$TypedResultObserver<FLObject> observer;

    protected Flap$LengthenUrlRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    public final Flap$LengthenUrlRequest lengthen(String shortUrl, Flap$TypedResultObserver<FLObject> observer) {
        this.shortUrl = shortUrl;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = this.outerFlap.buildUrl("/v1/social/lengthenURL", this.user, "url", this.shortUrl);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        try {
            // OkHttp needs a body for POST, so a zero-length body with a null media type is
            // supplied.
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(null, new byte[0])).build());
            if (response.code() == 200) {
                FLObject result = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
                if (result != null) {
                    // A successful reply needs both a non-null parse and a true success field;
                    // otherwise errormessage is forwarded.
                    if (result.getBoolean("success")) {
                        this.observer.notifySuccess(result);
                    } else {
                        this.observer.notifyFailure(result.getString("errormessage"));
                    }
                } else {
                    this.observer.notifyFailure("Unexpected null response from flap");
                }
            } else {
                // Non-200 replies close the body and report the HTTP status message.
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
            }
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
