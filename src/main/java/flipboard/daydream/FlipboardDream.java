/*
 * Daydream screen saver that shows a cover page of feed items and refreshes the user's cover
 * section in the background. onAttachedToWindow builds the interactive cover view, and its open
 * button launches the app at the current item and ends the dream. onDreamingStarted schedules a
 * TimerTask on the shared timer. Each run fetches an update when the update setting allows it,
 * then schedules the next run with a doubled interval, capped by a settings maximum. updateTask
 * and fetchInterval are shared between the dream callbacks and the timer thread, so they are
 * guarded by the service's monitor, and onDreamingStopped cancels and clears the pending task.
 */
package flipboard.daydream;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.service.dreams.DreamService;
import android.view.View;

import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.FlipboardDreamSettings$UpdateType;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.toc.CoverPage;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.AppStateHelper;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.TimerTask;

@TargetApi(17)
public class FlipboardDream extends DreamService {
    public static Log log = Log.getLogger("daydream");

    /**
     * Delay in milliseconds for the next scheduled run. It starts at the configured fetch interval
     * and doubles after each run, up to the configured maximum.
     */
    long fetchInterval;

    /**
     * The only task whose run may schedule another; replacing it or setting it to null makes any
     * older task end its chain.
     */
    TimerTask updateTask;

    @TargetApi(17)
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Interactive, so taps reach the open button instead of waking the dream.
        this.setInteractive(true);
        final CoverPage coverPage = (CoverPage) View.inflate(FlipboardDream.this, R.layout.dream_cover_page, null);
        coverPage.prepare();
        coverPage.activate(true, 0);
        this.setContentView(coverPage);
        this.findViewById(R.id.side).setVisibility(View.GONE);
        this.findViewById(R.id.cover_open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlipboardDream.this, LaunchActivity.class);
                // A service has no activity task of its own, so NEW_TASK is needed to start an
                // activity from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FeedItem item = coverPage.getCurrent();
                // The item and section ids are added only when an item with an id is showing;
                // otherwise the app just launches.
                if (item != null && item.id != null) {
                    intent.putExtra("item", item.id);
                    intent.putExtra("sid", coverPage.getSection().tocSection.remoteid);
                }
                FlipboardDream.this.startActivity(intent);
                // End the dream so the launched activity is not hidden behind it.
                FlipboardDream.this.finish();
            }
        });
    }

    @TargetApi(17)
    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        NetworkManager.sharedInstance.refreshNetworkStatus();
        synchronized (this) {
            updateTask = createUpdateTask();
            // The setting is in seconds; for example, 300 becomes 300000 ms.
            fetchInterval = FlipboardManager.instance.getSettings().DaydreamFeedFetchInterval * 1000L;
            FlipboardManager.instance.sharedTimer.schedule(updateTask, fetchInterval);
        }
    }

    final TimerTask createUpdateTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Update the cover section when the update setting allows it.
                FlipboardDreamSettings$UpdateType updateType = FlipboardDreamSettings.getUpdateType();
                if (updateType == FlipboardDreamSettings$UpdateType.ALWAYS ||
                       (updateType == FlipboardDreamSettings$UpdateType.WIFI_ONLY && NetworkManager.sharedInstance.isOnWifi())) {
                   FlipboardManager.instance.user.coverSection.fetchUpdate(true, (Callback) null, (Bundle) null);
                }

                // Schedule the next update using exponential back-off.
                synchronized (FlipboardDream.this) {
                    // A stopped dream sets updateTask to null and a restart replaces it, so a task
                    // that is no longer current stops here instead of scheduling another.
                    if (updateTask != this) {
                        return;
                    }
                    updateTask = createUpdateTask();
                    FlipboardManager.instance.sharedTimer.schedule(updateTask, fetchInterval);
                    // The next task was already scheduled with the old interval, so the doubled
                    // value applies to the run after it; for example, with a 60 s start and a 600
                    // s maximum, the delays run 60, 60, 120, 240, 480, 600 s.
                    fetchInterval = Math.min(FlipboardManager.instance.getSettings().DaydreamFeedFetchIntervalMax * 1000L, fetchInterval * 2);
                }
            }
        };
    }

    @TargetApi(17)
    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        // Network status is paused only when no app activity is active, and stays as it is
        // otherwise.
        if (!AppStateHelper.getInstance().hasActiveActivities()) {
            NetworkManager.sharedInstance.refreshNetworkStatusPaused();
        }

        // Clean up
        synchronized (this) {
            // cancel stops a pending run, and setting the field to null makes a run already in
            // progress skip rescheduling through the check in run.
            if (updateTask != null) {
                updateTask.cancel();
                updateTask = null;
            }
        }
    }
}
