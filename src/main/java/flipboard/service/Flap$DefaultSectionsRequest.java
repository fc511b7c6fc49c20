/*
 * Fetches the static first-launch section listing and hands the parsed map to a typed observer.
 * fetch stores the observer and enqueues the request on Flap's shared network executor. perform
 * later runs on that executor thread: it builds the static URL, sends the request and reports
 * success or failure. The observer field is written on the caller's thread and read on the
 * executor thread, and perform clears it after each run, so a new fetch must set it again.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.DefaultSectionInfo;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class Flap$DefaultSectionsRequest extends Flap$FlapRequest {
    /**
     * The enclosing Flap instance, used here only to build the static URL.
     */
    final Flap outerFlap;
    Flap$TypedResultObserver<Map<String, ArrayList<DefaultSectionInfo>>> observer;

    public Flap$DefaultSectionsRequest(Flap flap) {
        super(flap, FlipboardManager.instance.user);
        this.outerFlap = flap;
    }

    /**
     * The observer is stored before enqueue because perform reads it on the executor thread.
     * Returning this lets the caller keep a handle on the request.
     */
    public final Flap$DefaultSectionsRequest fetch(Flap$TypedResultObserver observer) {
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = Flap.buildStaticUrl(this.outerFlap, "firstLaunchFeedDirect.json", this.user, new Object[0]);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // Only HTTP 200 is parsed. Any other status closes the body to release the connection,
            // then logs and reports the status message.
            if (response.code() == 200) {
                // The descriptor object gives the reader the generic target type, a map from
                // string keys to lists of section info, which a plain Class literal cannot
                // express.
                Map map = (Map) JsonSerializationWrapper.readDescribedStream(NetworkManager.sharedInstance.openResponseStream(response), new Flap$DefaultSectionsRequest$ResponseType(this));
                if (map != null) {
                    this.observer.notifySuccess(map);
                } else {
                    this.observer.notifyFailure("Unexpected null response from flap");
                }
            } else {
                response.body().close();
                Flap.log.warn("Unexpected response from flap: " + response.message(), new Object[0]);
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager$BaseException e) {
            // Network-layer exceptions pass their message through unchanged. Other I/O errors are
            // logged first and reported with an "unexpected exception" prefix.
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Runs after every outcome, including an early exception, so the request never keeps
            // the observer after perform.
            this.observer = null;
        }
    }
}
