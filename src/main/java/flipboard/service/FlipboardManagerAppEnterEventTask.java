package flipboard.service;

import flipboard.usage.UsageEvent;

// The app came to the front: an "enter" event tells from where, once per return from the background.
class FlipboardManagerAppEnterEventTask implements Runnable {
    final FlipboardManager manager;
    final String navFrom;

    FlipboardManagerAppEnterEventTask(FlipboardManager manager, String navFrom) {
        this.manager = manager;
        this.navFrom = navFrom;
    }

    @Override
    public void run() {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app);
        event.set(UsageEvent.CommonEventData.nav_from, manager.appEnterNavFrom != null ? manager.appEnterNavFrom : navFrom);
        event.submit();
        FlipboardManager.markResumedFromBackground(manager);
        FlipboardManager.clearAppEnterNavFrom(manager);
    }
}
