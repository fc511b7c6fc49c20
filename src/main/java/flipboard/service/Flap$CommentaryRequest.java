/*
 * Fetches commentary for a set of items. submit records the oids, the endpoint path, a page key
 * and the observer, then queues the request. perform builds the URL from the path and calls it. A
 * 200 response is parsed into a CommentaryResult for the observer; other statuses and errors
 * become failures.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Flap$CommentaryRequest extends Flap$FlapRequest {
	private String pageKey;
	/**
	 * submit always overwrites this default, even with null, so it only holds until submit runs.
	 */
	private String path = "/v1/social/commentary";
	List<String> oids;
	Flap$CommentaryObserver observer;
	final Flap flap;

	Flap$CommentaryRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	/**
	 * The caller's path replaces the default endpoint, which lets this request serve more than one
	 * commentary path.
	 */
	public final Flap$CommentaryRequest submit(List<String> oids, String path, String pageKey, Flap$CommentaryObserver observer) {
		this.oids = oids;
		this.observer = observer;
		this.path = path;
		this.pageKey = pageKey;
		super.enqueue();
		return this;
	}

	@Override
	protected final void perform() {
		// The whole oid list is passed as the value of one "oid" parameter, alongside the optional
		// pageKey.
		String url = flap.buildUrl(this.path, this.user, "oid", this.oids, "pageKey", this.pageKey);
		Log log = Flap.log;
		Object[] logArgs = new Object[1];
		logArgs[0] = url;

		try {
			Request request = NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
			Response response = Flap.performRequest(request);
			// A non-200 response closes the unread body and reports the HTTP message.
			if(response.code() != 200) {
				response.body().close();
				this.observer.notifyFailure("Unexpected response from flap: " + response.message());
				return;
			}

			InputStream stream = NetworkManager.sharedInstance.openResponseStream(response);
			CommentaryResult result = JsonSerializationWrapper.readValueFromStream(stream, CommentaryResult.class);
			this.observer.notifySuccess(result);
		} catch (NetworkManager$BaseException e) {
			this.observer.notifyFailure(e.getMessage());
		} catch (IOException e) {
			Flap.log.error(e);
			this.observer.notifyFailure("Unexpected exception: " + e);
		} finally {
			// The observer is dropped on every exit, including the early return, so it hears from
			// this request once at most.
			this.observer = null;
		}
	}
}
