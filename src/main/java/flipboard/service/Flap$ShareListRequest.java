/*
 * Fetches the user's share lists for one service from getMyShareLists and reports the parsed
 * SectionListResult to a section-list observer. fetch stores the service and observer and
 * enqueues; perform builds the URL, runs the request and reports one success or failure, then
 * drops the observer.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;

import java.io.IOException;
import java.io.InputStream;

public class Flap$ShareListRequest extends Flap$FlapRequest {
   ConfigService service;
   Flap$SectionListObserver observer;
   String pageKey;
   final Flap flap;

   Flap$ShareListRequest(Flap flap, User user) {
      super(flap, user);
      this.flap = flap;
   }

   public final Flap$ShareListRequest fetch(ConfigService service, Flap$SectionListObserver observer) {
      this.service = service;
      // fetch always resets the page key, so this entry point sends no earlier page key.
      this.pageKey = null;
      this.observer = observer;
      super.enqueue();
      return this;
   }

   @Override
   protected final void perform() {
      // service must be set by fetch before perform runs; its id selects whose share lists come
      // back.
      String buildUrl = this.flap.buildUrl("/v1/social/getMyShareLists", this.user, new Object[]{"service", this.service.id, "pageKey", this.pageKey});
      Object[] logArgs = new Object[]{buildUrl};

      try {
         Request request = NetworkManager.sharedInstance.newRequestBuilder().url(buildUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
         Response response = Flap.performRequest(request);
         // A non-200 body is closed unread and reported with the status message.
         if(response.code() != 200) {
            response.body().close();
            this.observer.notifyFailure("Unexpected response from flap: " + response.message());
         } else {
            InputStream responseStream = NetworkManager.sharedInstance.openResponseStream(response);
            SectionListResult result = JsonSerializationWrapper.readValueFromStream(responseStream, SectionListResult.class);
            // A body that parses to null is reported as a failure.
            if(result == null) {
               this.observer.notifyFailure("Unexpected null response from flap");
            } else {
               this.observer.notifySuccess(result);
            }
         }
      } catch (NetworkManager$BaseException e) {
         // Keeps this exception's message; any other IOException is logged and reported as
         // "Unexpected exception" with its string form.
         this.observer.notifyFailure(e.getMessage());
      } catch (IOException e) {
         Flap.log.error(e);
         this.observer.notifyFailure("Unexpected exception: " + e);
      } finally {
         this.observer = null;
      }

   }
}
