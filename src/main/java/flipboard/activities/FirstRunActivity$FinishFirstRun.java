/*
 * Rx completion callback that ends the first-run flow: it clears the first-launch flag, starts the
 * intent from LaunchActivity.createLaunchIntent, and finishes the first-run activity.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;

import rx.functions.Action0;

class FirstRunActivity$FinishFirstRun implements Action0 {
    final FirstRunActivity activity;

    FirstRunActivity$FinishFirstRun(FirstRunActivity firstRunActivity) {
        this.activity = firstRunActivity;
    }

    @Override
    public final void call() {
        FlipboardManager.instance.clearFirstLaunch();
        UsageEvent.SectionNavFrom navFrom = UsageEvent.SectionNavFrom.startup;
        navFrom.toString();
        this.activity.startActivity(LaunchActivity.createLaunchIntent(this.activity));
        // Finishing after starting the next activity keeps the first-run screen off the back
        // stack.
        this.activity.finish();
    }
}
