/*
 * Saves a feed item to a service. save stores the service, item and observer and enqueues. perform
 * sends the item's source URL, title and id with the service name, then reports the parsed JSON
 * result. The observer is cleared after each run.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.io.IOException;

public class Flap$SaveRequest extends Flap$FlapRequest {
    FeedItem item;
    Flap$TypedResultObserver<FLObject> observer;
    String service;
    final Flap flap;

    public Flap$SaveRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // Item fields are read at perform time, so their values at send time are what the server
        // gets.
        String url = this.flap.buildUrl("/v1/social/save", this.user, "url", this.item.sourceURL, "service", this.service, "title", this.item.title, "oid", this.item.id);
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 body is closed unread. The same message is logged as a warning and
            // reported to the observer.
            if (response.code() != 200) {
                response.body().close();
                Flap.log.warn("Unexpected response from flap: " + response.message(), new Object[0]);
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
            // Runs on every path, so each save call gets at most one callback.
            this.observer = null;
        }
    }

    public final Flap$SaveRequest save(String service, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        this.service = service;
        this.item = item;
        this.observer = observer;
        super.enqueue();
        return this;
    }
}
