/*
 * Receives the reply to a token conversion for a service. On success it reads userid, udid and
 * tuuid from the returned object, logs the user id, and hands them, with the service name and
 * categories, to the receiver's syncUser. On failure it logs the error to both the main log and
 * the API log.
 */
package flipboard.sstream;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.User;
import flipboard.util.Log;


import java.util.List;

class SstreamBroadcastReceiver$ConvertTokenObserver implements Flap$TypedResultObserver {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;
    final List categories;

    SstreamBroadcastReceiver$ConvertTokenObserver(SstreamBroadcastReceiver receiver, User user, String serviceName, List categories) {
        this.receiver = receiver;
        this.user = user;
        this.serviceName = serviceName;
        this.categories = categories;
    }

    @Override
    public void notifySuccess(Object response) {
        // The response must be an FLObject; any other type makes this cast throw
        // ClassCastException.
        FLObject tokenInfo = (FLObject) response;
        String userid = tokenInfo.getString("userid");
        String udid = tokenInfo.getString("udid");
        String tuuid = tokenInfo.getString("tuuid");
        Log.logApi(Log.Level.DEBUG, "ConvertToken success. Userid is %s", userid);
        receiver.syncUser(this.user, userid, udid, tuuid, this.serviceName, this.categories);
    }

    @Override
    public void notifyFailure(String errorMessage) {
        Log.mainLog.error("ConvertToken failure %s", errorMessage);
        Log.logApi(Log.Level.ERROR, "ConvertToken failure %s", errorMessage);
    }
}
