/*
 * Shares one feed item through the social share endpoint and reports the server's reply to a typed
 * observer. The item's social id and service go in the URL, and a 200 reply is parsed as a generic
 * object whose success flag decides the outcome. On success a usage event is submitted and, when
 * the item's flintAd carries a share metric value, that metric is sent, both before the observer
 * is told. The observer is cleared when perform ends.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;

import flipboard.usage.UsageV2MigrationHelper;

import java.io.IOException;
import java.io.InputStream;

public class Flap$ShareRequest extends Flap$FlapRequest {
   /**
    * Used only for the usage event submitted on success.
    */
   final Section section;
   final FeedItem item;
   Flap$TypedResultObserver<FLObject> observer;
   final Flap flap;

   public Flap$ShareRequest(Flap flap, User user, Section section, FeedItem item) {
      super(flap, user);
      this.flap = flap;
      this.item = item;
      this.section = section;
   }

   /**
    * The section and item are fixed at construction; this only sets the observer, enqueues and
    * returns this request.
    */
   public final Flap$ShareRequest send(Flap$TypedResultObserver<FLObject> observer) {
      this.observer = observer;
      super.enqueue();
      return this;
   }

   @Override
   protected final void perform() {
      String buildUrl = this.flap.buildUrl("/v1/social/share", this.user, new Object[]{"oid", this.item.getSocialId(), "service", this.item.service});
      Object[] logArgs = new Object[]{buildUrl};

      try {
         Request request = NetworkManager.sharedInstance.newRequestBuilder().url(buildUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
         Response response = Flap.performRequest(request);
         if(response.code() != 200) {
            response.body().close();
            this.observer.notifyFailure("Unexpected response from flap: " + response.message());
         } else {
            InputStream responseStream = NetworkManager.sharedInstance.openResponseStream(response);
            FLObject result = JsonSerializationWrapper.readValueFromStream(responseStream, FLObject.class);
            if(result != null) {
               // A 200 reply can still report failure; the server's errormessage is then handed to
               // the observer.
               if(result.getBoolean("success")) {
                  // Items of type "section" are logged in the section category, all others in the
                  // item category.
                  UsageV2MigrationHelper.getSocialActionEvent("section".equals(this.item.type)?UsageEvent.EventCategory.section:UsageEvent.EventCategory.item, UsageEvent.EventAction.share, this.section, this.item, null).submit();
                  // Each link in the chain may be null, so the metric is sent only when every step
                  // down to the share value exists.
                  if(this.item.flintAd != null && this.item.flintAd.metric_values != null && this.item.flintAd.metric_values.share != null) {
                     FLAdManager.sendMetric(this.item.flintAd.metric_values.share);
                  }

                  this.observer.notifySuccess(result);
               } else {
                  this.observer.notifyFailure(result.getString("errormessage"));
               }
            } else {
               // A body that parses to null is reported as its own failure.
               this.observer.notifyFailure("Unexpected null response from flap");
            }
         }
      } catch (NetworkManager$BaseException e) {
         // Keeps this exception's message; any other IOException is logged and reported with its
         // string form.
         this.observer.notifyFailure(e.getMessage());
      } catch (IOException e) {
         Flap.log.error(e);
         this.observer.notifyFailure("unexpected exception: " + e);
      } finally {
         this.observer = null;
      }

   }
}
