package flipboard.service;

import flipboard.model.MagazineListResult;
import flipboard.util.Log;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MagazinesFetchCallback implements Callback {
    final User user;

    MagazinesFetchCallback(User user) {
        this.user = user;
    }

    @Override
    public void success(Object o, Response response) {
        MagazineListResult result = (MagazineListResult) o;
        user.magazines = result.magazines;
        if (user.magazines == null) {
            user.magazines = Collections.emptyList();
        }
        user.saveMagazines(user.magazines, false);
        if (user.magazineLoadState.decrementAndGet() == 0) {
            user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (user.magazineLoadState.decrementAndGet() == 0) {
            user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
        }
        Log log = User.log;
        (new Object[1])[0] = error;
    }
}
