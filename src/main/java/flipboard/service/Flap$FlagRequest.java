/*
 * Reports a flagged item or comment to the flagItem endpoint and passes the server's verdict to a
 * typed observer. flag records the section, item, comment, item URL and flag type, then enqueues
 * the request. perform runs on the network executor, sends the request and emits one success or
 * failure. Only IOException is caught, and the observer is cleared in finally on every path.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;

class Flap$FlagRequest extends Flap$FlapRequest {
    String sectionId;
    String itemId;
    String commentId;
    String itemUrl;
    String type;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap outerFlap;

    Flap$FlagRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    public final void flag(String sectionId, String itemId, String commentId, String itemUrl, String type, Flap$TypedResultObserver<FLObject> observer) {
        this.sectionId = sectionId;
        this.itemId = itemId;
        this.commentId = commentId;
        this.itemUrl = itemUrl;
        this.type = type;
        this.observer = observer;
        super.enqueue();
    }

    @Override
    protected final void perform() {
        FLObject result;
        // All five inputs are passed to buildUrl as plain name-value pairs in one run.
        String url = this.outerFlap.buildUrl("/v1/social/flagItem", this.user, "oid", this.itemId, "section", this.sectionId, "url", this.itemUrl, "type", this.type, "commentid", this.commentId);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 status closes the body and reports the status message, then returns early;
            // finally still clears the observer.
            if (response.code() != 200) {
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            result = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
            if (result != null) {
                // A parsed body still counts as a failure unless its success field is true; in
                // that case the server's errormessage text is forwarded.
                if (result.getBoolean("success")) {
                    this.observer.notifySuccess(result);
                } else {
                    this.observer.notifyFailure(result.getString("errormessage"));
                }
            } else {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        } catch (IOException e) {
            // I/O errors are reported with their bare message and are not logged.
            this.observer.notifyFailure(e.getMessage());
        } finally {
            this.observer = null;
        }
    }
}
