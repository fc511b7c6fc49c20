/*
 * Runs a wrapped task and then releases the given wake lock; the finally block releases it even
 * when the task throws an exception.
 */
package flipboard.activities;

import android.os.PowerManager;

final class FirstRunActivity$6 implements Runnable {
    final Runnable runnable;
    final PowerManager.WakeLock wakeLock;

    FirstRunActivity$6(Runnable runnable, PowerManager.WakeLock wakeLock) {
        this.runnable = runnable;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.wakeLock.release();
        }
    }
}
