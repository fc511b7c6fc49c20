/*
 * Uploads raw image bytes as the user's avatar and reports the outcome to a typed observer. upload
 * stores the bytes, MIME type and observer and enqueues the request; perform posts the bytes with
 * that MIME type to the image-upload endpoint with type Avatar and reads one JSON object back.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$UploadAvatarRequest extends Flap$FlapRequest {
    private byte[] imageData;
    private String mimeType;
    Flap$TypedResultObserver<FLObject> observer;
    final Flap flap;

    public Flap$UploadAvatarRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Returns this. The request is enqueued immediately, so the observer must be ready before this
     * call.
     */
    public final Flap$UploadAvatarRequest upload(byte[] imageData, String mimeType, Flap$TypedResultObserver<FLObject> observer) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    /**
     * Each outcome below calls the observer once. Failure covers a non-200 status, a null result,
     * a false success flag (with the server's errormessage) or an exception; success requires the
     * success flag. The observer reference is dropped in finally.
     */
    @Override
    protected final void perform() {
        String url = this.flap.buildUrl("/v1/flipboard/uploadImage", this.user, new Object[]{"type", "Avatar"});
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse(this.mimeType), this.imageData)).build());
            if (response.code() != 200) {
                response.body().close();
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FLObject.class);
            if (result != null) {
                if (result.getBoolean("success")) {
                    this.observer.notifySuccess(result);
                } else {
                    this.observer.notifyFailure(result.getString("errormessage"));
                }
            } else {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
