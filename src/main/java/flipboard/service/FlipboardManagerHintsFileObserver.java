/*
 * Loads the hints config from its watched file, groups its hints by id into lists, and installs
 * both on the hint manager. Errors only log, so the hint manager keeps what it had before.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigHints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// hints.json: the hints, by the id that shows them.
class FlipboardManagerHintsFileObserver implements RemoteWatchedFile.Observer {
    final FlipboardManager manager;

    FlipboardManagerHintsFileObserver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException {
        ConfigHints config = JsonSerializationWrapper.readValueFromBytes(bytes, ConfigHints.class);
        if (config == null) {
            throw new IOException("cannot parse " + remoteSource);
        }
        // The index is built in full before it is installed, so the hint manager's field never
        // holds a partial index.
        Map<String, List<ConfigHints.Hint>> hintsByTrigger = new HashMap<>();
        // A config without hints installs an empty map, not null.
        if (config.hints != null) {
            for (ConfigHints.Hint hint : config.hints) {
                // Hints that share an id keep their file order in one list; for example, ids a, b,
                // a give a with the first and third hints and b with the second.
                List<ConfigHints.Hint> hints = hintsByTrigger.get(hint.id);
                if (hints == null) {
                    hintsByTrigger.put(hint.id, hints = new ArrayList<>());
                }
                hints.add(hint);
            }
        }
        manager.hintManager.config = config;
        manager.hintManager.hintsByTrigger = hintsByTrigger;
    }

    @Override
    public void onError(String type) {
        FlipboardManager.serviceLog.warn("hints.json: %s", type);
    }

    @Override
    public void onFailure(String message) {
        FlipboardManager.serviceLog.warn("hints.json: %s", message);
    }
}
