/*
 * Likes or unlikes one feed item for a user and reports the outcome to an observer that can also
 * trigger a service relogin. submit records the direction, optional extra query parameters and the
 * observer, then enqueues the request; perform runs on the network executor. On a successful reply
 * it first submits a usage event and, for likes on an ad that has a like metric, sends that
 * metric, then notifies success. A failed reply either asks the observer to relogin or reports the
 * error.
 */
package flipboard.service;

import android.os.Bundle;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;

import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

import java.io.IOException;

public class Flap$LikeUnlikeRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    boolean like;
    ServiceReloginObserver observer;
    final Section section;
    final FeedItem item;
    /**
     * Optional extra query parameters; null means only oid is sent.
     */
    private Bundle extraParams;

    public Flap$LikeUnlikeRequest(Flap flap, User user, Section section, FeedItem item) {
        super(flap, user);
        this.outerFlap = flap;
        this.section = section;
        this.item = item;
    }

    public final Flap$LikeUnlikeRequest submit(boolean like, Bundle extraParams, ServiceReloginObserver observer) {
        this.like = like;
        this.observer = observer;
        this.extraParams = extraParams;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        FLObject result;
        String action;
        if (this.like) {
            action = "like";
        } else {
            action = "unlike";
        }
        // The action word becomes the last path segment, so liking calls /v1/social/like with the
        // item's activity id as oid.
        String url = this.outerFlap.buildUrl("/v1/social/" + action, this.user, "oid", this.item.getItemActivityId());
        if (this.extraParams != null) {
            for (String key : this.extraParams.keySet()) {
                // Each extra key and its string value are URL-encoded and appended as a separate
                // pair after buildUrl's own query, so two extras add two pairs in the Bundle's key
                // order, which is not fixed.
                url = url + "&" + HttpUtil.urlEncode(key) + "=" + HttpUtil.urlEncode(this.extraParams.getString(key));
            }
        }
        Log log = Flap.log;
        Object[] args = new Object[2];
        args[0] = action;
        args[1] = url;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() != 200) {
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            result = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
            if (result != null) {
                if (result.getBoolean("success")) {
                    // The usage event is submitted only after the server confirms success, with
                    // the action matching the like flag.
                    UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.item, this.like ? UsageEvent.EventAction.like : UsageEvent.EventAction.unlike, this.section, this.item, this.item.service).submit();
                    // Every link in the chain is null-checked, and an unlike never sends the
                    // metric.
                    if (this.like && this.item.flintAd != null && this.item.flintAd.metric_values != null && this.item.flintAd.metric_values.like != null) {
                        FLAdManager.sendMetric(this.item.flintAd.metric_values.like);
                    }
                    this.observer.notifySuccess(result);
                    return;
                }
                String resultAction = result.getString("action");
                String errorMessage = result.getString("errormessage");
                // Without an errormessage, a failed reply falls through to a generic failure
                // whatever its action is. With one, the action "relogin" passes the named service
                // and the message to reloginToService, and any other action reports the message as
                // a failure.
                if (errorMessage != null) {
                    if (resultAction == null || !resultAction.equals("relogin")) {
                        this.observer.notifyFailure(result.getString("errormessage"));
                        return;
                    } else {
                        this.observer.reloginToService(result.getString("service"), errorMessage);
                        return;
                    }
                }
                this.observer.notifyFailure("Unexpected response from flap");
                return;
            }
            // Reached only when the body parsed to null.
            this.observer.notifyFailure("Unexpected null response from flap");
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Runs on every path, including the early returns above, so the observer is always
            // released.
            this.observer = null;
        }
    }
}
