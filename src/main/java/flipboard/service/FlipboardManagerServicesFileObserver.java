/*
 * Parses the downloaded services.json into the manager. Every listed service and every read-later
 * service goes into serviceMap under its id. The parsed object is stored in configServices and the
 * read-later list in loggedInServices. Parse failures throw IOException, and errors and failures
 * reported for the watched file are only logged.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// services.json: the services that accounts can be linked to, by id, and the read-later services (loggedInServices).
class FlipboardManagerServicesFileObserver implements RemoteWatchedFile.Observer {
    final FlipboardManager manager;

    FlipboardManagerServicesFileObserver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException {
        ConfigServices services = JsonSerializationWrapper.readValueFromBytes(bytes, ConfigServices.class);
        // A null result or a missing services list counts as unreadable, and the manager's fields
        // are left as they were.
        if (services == null || services.services == null) {
            throw new IOException("cannot parse " + remoteSource);
        }
        if (FlipboardManager.isChinaBuild) {
            // China builds swap in the filtered list before any id reaches the map.
            services.services = FlipboardManager.filterChinaServices(services.services);
        }
        for (ConfigService service : services.services) {
            // The map is not cleared first, so ids from an earlier load stay. A read-later service
            // whose id matches a regular one overwrites it below.
            manager.serviceMap.put(service.id, service);
        }
        // A missing readLaterServices becomes an empty list, so loggedInServices is never null
        // after a successful parse.
        List<ConfigService> readLater = services.readLaterServices != null ? services.readLaterServices : new ArrayList<ConfigService>();
        for (ConfigService service : readLater) {
            service.isReadLaterService = true;
            manager.serviceMap.put(service.id, service);
        }
        manager.loggedInServices = readLater;
        manager.configServices = services;
    }

    @Override
    public void onError(String type) {
        FlipboardManager.serviceLog.warn("services.json: %s", type);
    }

    @Override
    public void onFailure(String message) {
        FlipboardManager.serviceLog.warn("services.json: %s", message);
    }
}
