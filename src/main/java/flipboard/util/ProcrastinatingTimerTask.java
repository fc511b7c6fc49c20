package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/** Runs onDelayedRun() once 1000 milliseconds have passed without another call to postpone(). */
public abstract class ProcrastinatingTimerTask {

    private static Timer timer = FlipboardManager.instance.sharedTimer;

    public abstract void onDelayedRun();

    final AtomicReference<TimerTask> pendingTask = new AtomicReference<>();

    /** Delays execution of this timer until 1000 milliseconds have elapsed after the last invocation of postpone() */
    public synchronized final void postpone() {
        TimerTask task = new TimerTask() {
            final ProcrastinatingTimerTask owner = ProcrastinatingTimerTask.this;
            @Override
            public void run() {
                if (owner.pendingTask.compareAndSet(this, null)) {
                    owner.onDelayedRun();
                }
            }
        };

        TimerTask previous = pendingTask.get();
        if (pendingTask.compareAndSet(previous, task)) {
            if (previous != null) {
                if (!previous.cancel()) {
                    Log.mainLog.warn("Timer task ran even though we canceled...argh");
                }
            }

            timer.schedule(task, 1000);
        }
    }
}
