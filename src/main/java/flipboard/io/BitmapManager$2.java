package flipboard.io;

import android.os.Handler;
import android.os.Looper;

class BitmapManager$2 extends Thread {
    final BitmapManager manager;

    BitmapManager$2(BitmapManager manager, String name)
    {
        super(name);
        this.manager = manager;
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(10);
        Looper.prepare();
        manager.handler = new Handler();
        synchronized (manager) {
            manager.notify();
        }
        Looper.loop();
    }
}
