/*
 * Fetches social activity for a list of object ids. execute stores the ids and the observer, then
 * enqueues the request. perform builds the activity URL and parses a 200 response into a
 * CommentaryResult for the observer. A non-200 status, a null parse result, or a network or I/O
 * error each becomes a failure message.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;

import java.io.IOException;
import java.util.List;

class Flap$ActivityRequest extends Flap$FlapRequest {
    List<String> oids;
    Flap$CommentaryObserver observer;
    final Flap owner;

    Flap$ActivityRequest(Flap flap, User user) {
        super(flap, user);
        owner = flap;
    }

    public final Flap$ActivityRequest execute(List<String> oids, Flap$CommentaryObserver observer) {
        this.oids = oids;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // appendParams expands the list into one pair per id, e.g. [a, b] gives &oid=a&oid=b.
        String uri = this.owner.buildUrl("/v1/social/activity", this.user, "oid", this.oids);

        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(uri).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // The body is closed here because no response stream is opened on this path.
            if (response.code() != 200) {
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }

            CommentaryResult result = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), CommentaryResult.class);
            if (result != null) {
                this.observer.notifySuccess(result);
            } else {
                this.observer.notifyFailure("CommentaryResult is null");
            }
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("Unexpected exception: " + e);
        } finally {
            // The observer is cleared on every exit, so one perform notifies it at most once.
            this.observer = null;
        }

    }
}
