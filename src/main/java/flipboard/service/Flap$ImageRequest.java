/*
 * Fetches cover images for a list of section ids and delivers them as a map to a typed observer.
 * fetch stores the sections and observer and enqueues the request. perform runs on the network
 * executor, calls the sectionCover endpoint and unwraps a FlapObjectResult envelope whose result
 * field holds the map. The observer is cleared in finally after each run.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Flap$ImageRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    private List<String> sections;
    Flap$TypedResultObserver<Map<String, Image>> observer;

    public Flap$ImageRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    public final Flap$ImageRequest fetch(List<String> sections, Flap$TypedResultObserver<Map<String, Image>> observer) {
        this.sections = sections;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The whole list is passed to buildUrl under the single name "sections".
        String url = this.outerFlap.buildUrl("/v1/users/sectionCover", this.user, "sections", this.sections);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() == 200) {
                // The descriptor object tells the reader to build a FlapObjectResult envelope with
                // a map of images as its payload.
                FlapObjectResult result = (FlapObjectResult) JsonSerializationWrapper.readDescribedStream(NetworkManager.sharedInstance.openResponseStream(response), new Flap$ImageRequest$ResponseType(this));
                if (result != null) {
                    // Failure has two layers: a null envelope, or an envelope with success false,
                    // whose errormessage is forwarded.
                    if (result.success) {
                        // The payload is cast unchecked to a Map, relying on the descriptor used
                        // when parsing.
                        this.observer.notifySuccess((Map) result.result);
                    } else {
                        this.observer.notifyFailure(result.errormessage);
                    }
                } else {
                    this.observer.notifyFailure("Unexpected null response from flap ImageRequest");
                }
            } else {
                // The body is closed before reporting so the connection is released even though
                // nothing is read.
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            // Generic I/O errors are logged and reported with the exception's string form.
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
