/*
 * Uploads an image file under a reserved name with its pixel size and reports the outcome to a
 * typed observer. upload stores the arguments and enqueues the request; perform posts the file
 * with the given MIME type to the image-URL endpoint and reads one JSON object back.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.File;
import java.io.IOException;

public class Flap$UploadImageRequest extends Flap$FlapRequest {
    private int height;
    private File imageFile;
    private String mimeType;
    Flap$TypedResultObserver<FLObject> observer;
    private String reservedName;
    private int width;
    final Flap flap;

    public Flap$UploadImageRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Returns this. The request is enqueued immediately, so every argument, including the
     * observer, must be final at this call.
     */
    public final Flap$UploadImageRequest upload(String reservedName, File imageFile, String mimeType, int width, int height, Flap$TypedResultObserver<FLObject> observer) {
        this.reservedName = reservedName;
        this.imageFile = imageFile;
        this.mimeType = mimeType;
        this.observer = observer;
        this.width = width;
        this.height = height;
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
        // Width, height and reserved name travel as query parameters, while the file itself is the
        // request body.
        String url = this.flap.buildUrl("/v1/social/imageURL", this.user, new Object[]{"width", Integer.valueOf(this.width), "height", Integer.valueOf(this.height), "reserved", this.reservedName});
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse(this.mimeType), this.imageFile)).build());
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
