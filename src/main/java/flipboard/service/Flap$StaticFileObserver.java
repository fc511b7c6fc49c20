/*
 * Callbacks naming a static file when it is ready or fails, plus a boolean status-change notice.
 */
package flipboard.service;

public interface Flap$StaticFileObserver {
   void onFileError(String file);

   void onFileReady(String file);

   void onStatusChanged(boolean status);
}
