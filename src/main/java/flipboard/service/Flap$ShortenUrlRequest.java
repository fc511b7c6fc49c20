/*
 * Asks the shortenURL endpoint to shorten one URL and reports the reply to a typed observer.
 * shorten stores the URL and observer and enqueues; perform sends the URL as a query parameter in
 * an empty-bodied POST, parses the reply and uses its success flag to choose between notifySuccess
 * and notifyFailure. The observer is cleared when perform ends, so each shorten call must supply
 * its own.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;
import java.io.InputStream;

public class Flap$ShortenUrlRequest extends Flap$FlapRequest {
   /**
    * Set only by shorten, which must run before perform reads it.
    */
   private String url = null;
   Flap$TypedResultObserver<FLObject> observer;
   final Flap flap;

   public Flap$ShortenUrlRequest(Flap flap, User user) {
      super(flap, user);
      this.flap = flap;
   }

   public final Flap$ShortenUrlRequest shorten(String url, Flap$TypedResultObserver<FLObject> observer) {
      Object[] logArgs = new Object[]{url};
      this.url = url;
      this.observer = observer;
      super.enqueue();
      return this;
   }

   @Override
   protected final void perform() {
      String buildUrl = this.flap.buildUrl("/v1/social/shortenURL", this.user, new Object[]{"url", this.url});
      Object[] logArgs = new Object[]{buildUrl};

      try {
         // The POST body is empty; the URL to shorten travels in the query string.
         Request request = NetworkManager.sharedInstance.newRequestBuilder().url(buildUrl).post(RequestBody.create(null, new byte[0])).build();
         Response response = Flap.performRequest(request);
         // A non-200 body is closed unread and reported with the status message.
         if(response.code() != 200) {
            response.body().close();
            this.observer.notifyFailure("Unexpected response from flap: " + response.message());
         } else {
            InputStream responseStream = NetworkManager.sharedInstance.openResponseStream(response);
            FLObject result = JsonSerializationWrapper.readValueFromStream(responseStream, FLObject.class);
            if(result != null) {
               // A 200 reply can still report failure through success false; the server's
               // errormessage is then passed on.
               if(result.getBoolean("success")) {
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
         // Keeps this exception's message; any other IOException is also logged before being
         // reported.
         this.observer.notifyFailure(e.getMessage());
      } catch (IOException e) {
         Flap.log.error(e);
         this.observer.notifyFailure("unexpected exception: " + e);
      } finally {
         this.observer = null;
      }

   }
}
