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
        FirstRunActivity firstRunActivity = this.activity;
        FirstRunActivity firstRunActivity2 = this.activity;
        UsageEvent.SectionNavFrom usageEvent$SectionNavFrom = UsageEvent.SectionNavFrom.startup;
        usageEvent$SectionNavFrom.toString();
        firstRunActivity.startActivity(LaunchActivity.createLaunchIntent(firstRunActivity2));
        // Finishing after starting the next activity keeps the first-run screen off the back
        // stack.
        this.activity.finish();
    }
}
