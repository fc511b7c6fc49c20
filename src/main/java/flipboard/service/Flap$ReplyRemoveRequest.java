/*
 * Calls the replyRemove endpoint for a fixed item and target, using the item's social id as oid.
 * Item and target are set at construction, and start only supplies the observer and enqueues.
 * Status 200, a non-null JSON object and a true success flag mean success; everything else becomes
 * a failure message. The observer is cleared after each run.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.io.IOException;

class Flap$ReplyRemoveRequest extends Flap$FlapRequest {
    final FeedItem item;
    final String target;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    /**
     * Item and target are final, so each instance serves one item and target.
     */
    Flap$ReplyRemoveRequest(Flap flap, User user, FeedItem item, String target) {
        super(flap, user);
        this.flap = flap;
        this.item = item;
        this.target = target;
    }

    @Override
    protected final void perform() {
        // The social id is read at perform time, not at construction.
        String url = this.flap.buildUrl("/v1/social/replyRemove", this.user, "oid", this.item.getSocialId(), "target", this.target);
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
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
            // Runs on every path, so start must be called again before another run can report.
            this.observer = null;
        }
    }

    public final Flap$ReplyRemoveRequest start(Flap$TypedResultObserver<FLObject> observer) {
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
