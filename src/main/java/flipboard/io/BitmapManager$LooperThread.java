/*
 * A background thread that runs a Looper. It stores that Looper's Handler in manager.handler, then
 * notifies threads waiting on the manager's monitor.
 */
package flipboard.io;

import android.os.Handler;
import android.os.Looper;

class BitmapManager$LooperThread extends Thread {
    final BitmapManager manager;

    BitmapManager$LooperThread(BitmapManager manager, String name)
    {
        super(name);
        this.manager = manager;
    }

    @Override
    public void run()
    {
        // Priority 10 is the platform's background thread priority, below that of the UI thread.
        android.os.Process.setThreadPriority(10);
        Looper.prepare();
        manager.handler = new Handler();
        // handler is set before notify, so a thread woken from waiting on the manager finds it in
        // place.
        synchronized (manager) {
            manager.notify();
        }
        Looper.loop();
    }
}
