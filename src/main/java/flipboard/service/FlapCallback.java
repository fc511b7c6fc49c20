/*
 * Adapts a Retrofit callback to two no-argument hooks: a result with its success flag set calls
 * onSuccess, while an unsuccessful result or a transport failure calls onError.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class FlapCallback<T> implements Callback {
    @Override
    public void success(Object o, Response response) {
        // The response object must be a FlapObjectResult, or the cast fails.
        FlapObjectResult result = (FlapObjectResult)o;
        if (result.success) {
            onSuccess();
        }
        else {
            onError();
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        new StringBuilder("Network error: ").append(error);
        onError();
    }

    public abstract void onSuccess();
    public abstract void onError();
}
