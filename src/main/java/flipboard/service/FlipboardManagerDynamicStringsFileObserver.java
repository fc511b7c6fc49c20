/*
 * Keeps the manager's dynamicStrings in step with the watched file, replacing the whole object
 * with each parsed copy. Errors and failures only log, leaving the last parsed strings in place.
 * Unparsable content is thrown as an IOException before any assignment, which also keeps the old
 * strings.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

// dynamicStrings.json: texts that the server may change, by key.
class FlipboardManagerDynamicStringsFileObserver implements RemoteWatchedFile.Observer {
    final FlipboardManager manager;

    FlipboardManagerDynamicStringsFileObserver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException {
        FLObject strings = JsonSerializationWrapper.readValueFromBytes(bytes, FLObject.class);
        if (strings == null) {
            throw new IOException("cannot parse " + remoteSource);
        }
        manager.dynamicStrings = strings;
    }

    @Override
    public void onError(String type) {
        FlipboardManager.serviceLog.warn("dynamicStrings.json: %s", type);
    }

    @Override
    public void onFailure(String message) {
        FlipboardManager.serviceLog.warn("dynamicStrings.json: %s", message);
    }
}
