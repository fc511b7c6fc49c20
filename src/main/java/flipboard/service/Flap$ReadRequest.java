/*
 * Marks feed items read or unread on the server. markRead and markUnread set the action word,
 * section, item collection and observer, then enqueue. perform turns the action into the path and
 * posts the item ids as a form body. It reports the parsed JSON outcome and then clears the
 * observer. Only markRead sets the service parameter.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.util.Collection;

public class Flap$ReadRequest extends Flap$FlapRequest {
    String action;
    Collection<FeedItem> items;
    Flap$TypedResultObserver<FLObject> observer;
    String sectionId;
    String service;
    final Flap flap;

    public Flap$ReadRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // The path is /v1/social/read or /v1/social/unread, depending on which entry point ran.
        String url = this.flap.buildUrl("/v1/social/" + this.action, this.user, "sectionid", this.sectionId, "service", this.service);
        // One oid pair per item; ids a and b give the body oid=a&oid=b.
        StringBuilder sb = new StringBuilder();
        if (this.items != null) {
            for (FeedItem item : this.items) {
                // The separator goes before each pair but the first, so the body has no leading or
                // trailing ampersand.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append("oid=");
                sb.append(HttpUtil.urlEncode(item.id));
            }
        }
        // A null or empty collection yields an empty body, which is still posted.
        String body = sb.toString();
        try {
            // The ids travel in the POST body, not in the URL.
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), body.getBytes())).build());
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
        } catch (IOException e) {
            // I/O errors report only their message and are not logged.
            this.observer.notifyFailure(e.getMessage());
        } finally {
            // Runs on every path, so each markRead or markUnread call gets one callback at most.
            this.observer = null;
        }
    }

    /**
     * The collection is not copied or walked here; perform iterates it later, on send.
     */
    public final void markRead(String sectionId, String service, Collection<FeedItem> items, Flap$TypedResultObserver<FLObject> observer) {
        this.action = "read";
        this.sectionId = sectionId;
        this.service = service;
        this.items = items;
        this.observer = observer;
        super.enqueue();
    }

    public final void markUnread(String sectionId, Collection<FeedItem> items, Flap$TypedResultObserver<FLObject> observer) {
        this.action = "unread";
        this.sectionId = sectionId;
        this.items = items;
        this.observer = observer;
        super.enqueue();
    }
}
