/*
 * Timer whose schedule calls catch IllegalStateException and log a warning, up to the tenth
 * failure, which is rethrown. errorCount is never reset, so the limit counts failures over the
 * timer's whole life. cancel still cancels, and also logs an error.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class FlipboardManagerSharedTimer extends Timer {
   int errorCount;
   final FlipboardManager manager;
   final int maxErrors = 10;

   FlipboardManagerSharedTimer(FlipboardManager manager, String name) {
      // true makes the timer thread a daemon, so it does not keep the process alive.
      super(name, true);
      this.manager = manager;
   }

   @Override
   public void cancel() {
      super.cancel();
      FlipboardManager.serviceLog.error("It is an error to cancel this shared timer, dudes: %T", Integer.valueOf(0));
   }

   @Override
   public void schedule(TimerTask task, long delay) {
      try {
         // Timer.schedule throws IllegalStateException once the timer is cancelled or when the
         // task was already scheduled or cancelled.
         super.schedule(task, delay);
      } catch (IllegalStateException e) {
         this.logScheduleException(e);
      }
   }

   @Override
   public void schedule(TimerTask task, long delay, long period) {
      try {
         super.schedule(task, delay, period);
      } catch (IllegalStateException e) {
         this.logScheduleException(e);
      }
   }

   // Tolerates a few failures of the shared timer before giving up
   private void logScheduleException(IllegalStateException e) {
      ++this.errorCount;
      // For example, failures 1 through 9 each log "ignoring timer exception n", and the tenth
      // throws the exception to the caller.
      if(this.errorCount >= 10) {
         throw e;
      } else {
         Log.mainLog.warn("ignoring timer exception %d: %s", Integer.valueOf(this.errorCount), e);
      }
   }
}
