package flipboard.service;

import android.content.Context;

import java.util.List;

// Fetches the given sections now, in one update request (the menu's sync and the settings' fetch for offline reading).
public class SyncJob {
    final List<Section> sections;

    public SyncJob(Context context, List<Section> sections) {
        this.sections = sections;
    }

    public void perform() {
        FlipboardManager manager = FlipboardManager.instance;
        Flap$UpdateRequest request = manager.getFlap().createUpdateRequest(manager.user, true);
        for (Section section : sections) {
            request.addSection(section, null, null);
        }
        request.enqueue();
    }
}
