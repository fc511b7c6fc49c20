/*
 * Posts comment text on an item and reports to an observer that can also request a relogin. The
 * constructor resolves the primary item, whose social id is the reply's oid. reply stores the text
 * and observer, then enqueues. On success with type SOCIAL_CARD_COMMENT, a usage event is
 * submitted, and an ad comment metric is sent when present, all before notifySuccess. A failure
 * response whose action is relogin asks the observer to relogin to the named service instead of
 * failing.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;

import flipboard.usage.UsageV2MigrationHelper;

import java.io.IOException;

class Flap$ReplyRequest extends Flap$FlapRequest {
    CommentaryResult.CommentType commentType;
    private final FeedItem item;
    final FeedItem primaryItem;
    final Section section;
    String text;
    ServiceReloginObserver reloginObserver;
    final Flap flap;

    Flap$ReplyRequest(Flap flap, CommentaryResult.CommentType commentType, User user, Section section, FeedItem item) {
        super(flap, user);
        this.flap = flap;
        this.item = item;
        // Resolved once here; perform uses this stored value for the oid, the usage event and its
        // service.
        this.primaryItem = item.getPrimaryItem();
        this.section = section;
        this.commentType = commentType;
    }

    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/social/reply", this.user, "oid", this.primaryItem.getSocialId(), "text", this.text);
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 body is closed unread, and the status message is reported.
            if (response.code() != 200) {
                response.body().close();
                this.reloginObserver.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject responseObj = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
            if (responseObj == null) {
                this.reloginObserver.notifyFailure("Unexpected null response from flap");
            } else if (responseObj.getBoolean("success")) {
                // Only SOCIAL_CARD_COMMENT does extra work; any other type goes straight to
                // notifySuccess.
                switch (this.commentType) {
                    case SOCIAL_CARD_COMMENT:
                        // The category is section when the item's type equals "section", otherwise
                        // item. The event is built from the section and the primary item with its
                        // service.
                        UsageV2MigrationHelper.getSocialActionEvent("section".equals(this.item.type) ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.comment, this.section, this.primaryItem, this.primaryItem.service).submit();
                        // The metric is sent only when the ad, its metric_values and the comment
                        // value are all non-null. The break leaves the switch either way, since
                        // this is its only case.
                        if (!(this.item.flintAd == null || this.item.flintAd.metric_values == null || this.item.flintAd.metric_values.comment == null)) {
                            FLAdManager.sendMetric(this.item.flintAd.metric_values.comment);
                            break;
                        }
                }
                this.reloginObserver.notifySuccess(responseObj);
            } else {
                // Both fields can be null. A null errormessage gives the generic failure, whatever
                // the action.
                String action = responseObj.getString("action");
                String error = responseObj.getString("errormessage");
                if (error != null) {
                    // Relogin is chosen only when the action is exactly relogin and an error
                    // message exists.
                    if (action == null || !action.equals("relogin")) {
                        this.reloginObserver.notifyFailure(error);
                    } else {
                        // The service field names the service to relogin to, and the error text is
                        // passed along with it.
                        this.reloginObserver.reloginToService(responseObj.getString("service"), error);
                    }
                } else {
                    this.reloginObserver.notifyFailure("Unexpected response from flap");
                }
            }
        } catch (NetworkManager$BaseException e) {
            // Network-layer exceptions forward their message, while other I/O errors are logged
            // and prefixed.
            this.reloginObserver.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.reloginObserver.notifyFailure("unexpected exception: " + e);
        } finally {
            // Runs on every path, so each reply call gets at most one outcome.
            this.reloginObserver = null;
        }
    }

    public final Flap$ReplyRequest reply(String text, ServiceReloginObserver observer) {
        this.text = text;
        this.reloginObserver = observer;
        super.enqueue();
        return this;
    }
}
