/*
 * Looks up where an item was also flipped. submit records the oid and the observer and queues the
 * request. perform builds the URL, runs it, and parses a 200 response into an AlsoFlippedResult
 * for the observer. Any other status or a network error is reported as a failure.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AlsoFlippedResult;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Flap$AlsoFlippedRequest extends Flap$FlapRequest {
	String oid;
	Flap$AlsoFlippedObserver observer;
	final Flap flap;

	public Flap$AlsoFlippedRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$AlsoFlippedRequest submit(String oid, Flap$AlsoFlippedObserver observer) {
		this.oid = oid;
		this.observer = observer;
		super.enqueue();
		return this;
	}

	@Override
	protected final void perform() {
		// The oid is the lookup's only query parameter.
		String url = flap.buildUrl("/v1/curator/alsoFlippedIn", user, "oid", this.oid);
		Log log = Flap.log;
		Object[] logArgs = new Object[1];
		logArgs[0] = url;

		try {
			Request request = NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
			Response response = Flap.performRequest(request);
			// Only 200 is parsed. Any other status closes the body first, so the connection is
			// released, and then reports the status message.
			if(response.code() != 200) {
				response.body().close();
				this.observer.notifyFailure("Unexpected response from flap: " + response.message());
				return;
			}

			InputStream stream = NetworkManager.sharedInstance.openResponseStream(response);
			AlsoFlippedResult result = JsonSerializationWrapper.readValueFromStream(
					stream, AlsoFlippedResult.class);
			this.observer.notifySuccess(result);
		} catch (NetworkManager$BaseException e) {
			// This catch comes before the IOException one, so network-layer failures pass on their
			// own message instead of the generic text.
			this.observer.notifyFailure(e.getMessage());
		} catch (IOException e) {
			Flap.log.error(e);
			this.observer.notifyFailure("Unexpected exception: " + e);
		} finally {
			// This runs on every exit path, including the early return, so the observer is not
			// kept once perform has finished and a second perform would find it null.
			this.observer = null;
		}
	}
}
