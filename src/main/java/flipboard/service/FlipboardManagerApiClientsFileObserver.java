/*
 * Reads the watched clients file, stores the client id for clientName on the manager, and then
 * detaches from the watched file. Success hands the parsed file to the observer. A missing entry,
 * a fetch error or a failure ends in notifyFailure. Unparsable content throws an IOException to
 * the watched file instead.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

// apiClients.json: the client id of this app, then the caller is told.
class FlipboardManagerApiClientsFileObserver implements RemoteWatchedFile.Observer {
    final FlipboardManager manager;
    final String clientName;
    final Flap$TypedResultObserver<FLObject> observer;

    FlipboardManagerApiClientsFileObserver(FlipboardManager manager, String clientName, Flap$TypedResultObserver<FLObject> observer) {
        this.manager = manager;
        this.clientName = clientName;
        this.observer = observer;
    }

    @Override
    public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException {
        FLObject clients = JsonSerializationWrapper.readValueFromBytes(bytes, FLObject.class);
        if (clients == null) {
            // The exception is thrown before the observer is removed, so it stays attached and
            // sees the file's next content.
            throw new IOException("cannot parse " + remoteSource);
        }
        manager.apiClientId = clients.getString(clientName);
        manager.getWatchedFile(remoteSource, null).removeObserver(this);
        if (manager.apiClientId == null) {
            onFailure("no api client " + clientName);
        } else if (observer != null) {
            observer.notifySuccess(clients);
        }
    }

    @Override
    public void onError(String type) {
        onFailure(type);
    }

    @Override
    public void onFailure(String message) {
        // A fixed file name is used because onError and onFailure receive no remote source.
        manager.getWatchedFile("apiClients.json", null).removeObserver(this);
        if (observer != null) {
            observer.notifyFailure(message);
        }
    }
}
