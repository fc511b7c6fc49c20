/*
 * Crash-report listener for the watchdog. It appends to the base description whether the tracked
 * runnable had started and the source string given to the watchdog. It reads the started flag when
 * the description is built.
 */
package flipboard.service;

class FlipboardManagerRunnableWatchdogCrashListener extends FlCrashListener {
   final FlipboardManagerRunnableWatchdog watchdog;

   FlipboardManagerRunnableWatchdogCrashListener(FlipboardManagerRunnableWatchdog watchdog) {
      super();
      this.watchdog = watchdog;
   }

   @Override
   public final String getDescription() {
      StringBuilder builder = new StringBuilder(super.getDescription());
      builder.append("\nRunnable has started: ").append(this.watchdog.runnable.started).append("\n");
      builder.append("Runnable came from: ").append(this.watchdog.source).append("\n");
      return builder.toString();
   }
}
