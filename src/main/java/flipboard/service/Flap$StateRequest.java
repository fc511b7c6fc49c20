/*
 * Reads or writes one named piece of user state through the getState and putState endpoints,
 * leaving the parsing of the reply to subclasses. get and put store the type, revision, observer
 * and, for put, the data, then enqueue; perform treats a non-null data field as a write. A write
 * sends the data URL-encoded, prefixed with data= and compressed, under a deflate content
 * encoding. The reply goes to parseResult, and the typed result or a failure goes to the observer,
 * which is then cleared.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.BitmapManager;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.model.FlapObjectResult;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

abstract class Flap$StateRequest<T extends FlapObjectResult> extends Flap$FlapRequest {
   protected Flap$TypedResultObserver<T> observer;
   protected String type;
   /**
    * Non-null selects putState in perform; only put assigns it.
    */
   protected String data;
   protected int revision;
   final Flap flap;

   Flap$StateRequest(Flap flap, User user) {
      super(flap, user);
      this.flap = flap;
   }

   /**
    * Returns this request at once; the result arrives later through the observer.
    */
   public final Flap$StateRequest<T> get(String type, int revision, Flap$TypedResultObserver<T> observer) {
      this.type = type;
      this.revision = revision;
      this.observer = observer;
      super.enqueue();
      return this;
   }

   public final Flap$StateRequest<T> put(String type, String data, int revision, Flap$TypedResultObserver<T> observer) {
      this.type = type;
      this.observer = observer;
      this.data = data;
      this.revision = revision;
      super.enqueue();
      return this;
   }

   @Override
   protected final void perform() {
      // Example: put("t", data, 3, obs) calls /v1/social/putState, while get("t", 3, obs) calls
      // /v1/social/getState.
      boolean _puttin = this.data != null;
      String method = _puttin?"put":"get";
      // The revision >= 0 flag gates the revision pair the same way a flag gates createAction in
      // the shortenSection call, so a revision of -1 sends only type.
      String buildUrl = this.flap.buildUrl("/v1/social/" + method + "State", this.user, new Object[]{"type", this.type, this.revision >= 0, "revision", Integer.valueOf(this.revision)});
      Object[] logArgs = new Object[]{method, this.type, buildUrl};

      try {
         Request.Builder builder = NetworkManager.sharedInstance.newRequestBuilder().url(buildUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
         if(_puttin) {
            // The body built below is compressed, so the request says how to inflate it.
            builder.header("Content-Encoding", "deflate");
            String encodedData;
            try {
               encodedData = HttpUtil.urlEncode(this.data);
            } catch (OutOfMemoryError oom) {
               // free bitmap memory and retry once
               FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "out_of_memory_during_putState", 1);
               BitmapManager.instance.emergencyPurge(0);
               // A second OutOfMemoryError is not caught here and leaves perform, though the outer
               // finally still clears the observer.
               encodedData = HttpUtil.urlEncode(this.data);
            }

            // Forms a single form field named data, matching the form-urlencoded media type, then
            // compresses the bytes; getBytes uses the platform default charset.
            byte[] compressedData = HttpUtil.compressBytes(("data=" + encodedData).getBytes());
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), compressedData);
            builder.post(body);
         }

         Request request = builder.build();
         Response response = Flap.performRequest(request);
         // The stream is opened before the status check and closed in the finally below on every
         // path, failures included.
         InputStream in = NetworkManager.sharedInstance.openResponseStream(response);

         try {
            if(response.code() != 200) {
               this.observer.notifyFailure("Unexpected response from flap: " + response.message());
               return;
            }

            // Subclasses turn the body into T; a null return is reported as a failure rather than
            // passed on.
            T result = this.parseResult(in);
            if(result == null) {
               this.observer.notifyFailure("null result from flap");
               return;
            }

            this.observer.notifySuccess(result);
         } finally {
            in.close();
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

   /**
    * Receives the open response stream, which perform closes afterwards; return null when the body
    * cannot be parsed.
    */
   protected abstract T parseResult(InputStream in);
}
