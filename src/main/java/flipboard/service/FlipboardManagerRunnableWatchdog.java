/*
 * Timer task that checks a TrackedRunnable when it fires. If the runnable's finished flag is still
 * false, it builds an IllegalStateException. That exception is saved through HockeyApp's
 * ExceptionHandler, with a crash listener that adds the runnable's details.
 */
package flipboard.service;

import java.util.TimerTask;

import net.hockeyapp.android.ExceptionHandler;

class FlipboardManagerRunnableWatchdog extends TimerTask {
   final FlipboardManager manager;
   final TrackedRunnable runnable;
   final String source;

   FlipboardManagerRunnableWatchdog(FlipboardManager manager, TrackedRunnable runnable, String source) {
      super();
      this.manager = manager;
      this.runnable = runnable;
      this.source = source;
   }

   @Override
   public void run() {
      if(!this.runnable.finished) {
         IllegalStateException exception = new IllegalStateException("Runnable has not finished after 10000 milliseconds");
         // The recorded trace is that of the timer thread, not of the runnable that has not
         // finished.
         exception.fillInStackTrace();
         ExceptionHandler.saveException(exception, new FlipboardManagerRunnableWatchdogCrashListener(this));
      }

   }
}
