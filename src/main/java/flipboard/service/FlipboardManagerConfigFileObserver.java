/*
 * Keeps the server config in step with its watched file. Each parsed copy replaces the manager's
 * setting, clears settingsLoadFailed, marks settings loaded and applies push defaults for the
 * current user. An error or failure only sets settingsLoadFailed and logs, so the last good
 * setting stays in use.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;

import java.io.IOException;

// config.json: the server's settings.
class FlipboardManagerConfigFileObserver implements RemoteWatchedFile.Observer {
    final FlipboardManager manager;

    FlipboardManagerConfigFileObserver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException {
        ConfigSetting setting = JsonSerializationWrapper.readValueFromBytes(bytes, ConfigSetting.class);
        if (setting == null) {
            // The exception is thrown before any assignment, so configSetting and
            // settingsLoadFailed keep their previous values.
            throw new IOException("cannot parse " + remoteSource);
        }
        manager.configSetting = setting;
        manager.settingsLoadFailed = false;
        FlipboardManager.markSettingsLoaded(manager);
        manager.ensurePushDefaults(manager.user);
    }

    @Override
    public void onError(String type) {
        manager.settingsLoadFailed = true;
        FlipboardManager.serviceLog.warn("config.json: %s", type);
    }

    @Override
    public void onFailure(String message) {
        manager.settingsLoadFailed = true;
        FlipboardManager.serviceLog.warn("config.json: %s", message);
    }
}
