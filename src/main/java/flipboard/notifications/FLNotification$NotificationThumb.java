/*
 * Lets notification code wait, with a timeout, for a thumbnail download and then get a bitmap
 * handle for it. waitForDownload starts the download and blocks on this object's monitor while
 * pendingCount is positive. Status callbacks arrive through the three-argument notify; once
 * loading is over they decrement the count and wake the waiter. getBitmapHandle is then called and
 * looks up the download again, returning a handle only if it is ready.
 */
package flipboard.notifications;

import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.Download$Data;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;

public class FLNotification$NotificationThumb extends Download$Observer {
        final String url;
        /**
         * Starts at 1 when a url is given and 0 otherwise, so a null url makes waitForDownload
         * return at once.
         */
        int pendingCount;

        public FLNotification$NotificationThumb(String url) {
            if (url != null) {
                this.url = url;
                pendingCount++;
            } else {
                this.url = null;
            }
        }

        public final BitmapManager$Handle getBitmapHandle() {
            if (url != null) {
                // When the download is not ready, the reference just taken is released and null is
                // returned.
                Download dl = DownloadManager.instance.download(url, false, false);
                if (dl.isReady()) {
                    return BitmapManager.instance.getDownloadHandle(dl, false);
                }
                dl.release();
            }
            return null;
        }

        private synchronized void onDownloadStatus(Download download, Download$Status newStatus) {
            // Any status ordered after Loading counts as done.
            if (newStatus.ordinal() > Download$Status.Loading.ordinal()) {
                // done
                pendingCount--;
                // Object.notify wakes the thread blocked in waitForDownload; the three-argument
                // notify below is the observer callback and only forwards here.
                notify();
            }
        }

        /**
         * returns true if downloaded successfully, false on timeout.
         */
        public final synchronized boolean waitForDownload(long timeoutMillis) {
            // The count is never reset, so once a download has finished, later calls return true
            // immediately.
            if (pendingCount == 0) {
                return true;
            }
            setPriority(50);
            Download download = null;
            if (url != null) {
                download = DownloadManager.instance.download(url, true, false);
                download.addObserver(this);
            }
            try {
                long deadline = System.currentTimeMillis() + timeoutMillis;
                // Re-checks every second so the deadline and network state are seen even without a
                // callback, and an unusable network ends the wait early. wait releases the monitor
                // so onDownloadStatus can run.
                while (pendingCount > 0 && System.currentTimeMillis() < deadline && NetworkManager.sharedInstance.isUsable()) {
                    wait(1000L);
                }
                // The result reflects readiness, not the count, so both a timeout and a download
                // that finished without becoming ready return false.
                return download == null || download.isReady();
            } catch (InterruptedException x) {
                FLNotification.log.warn(x);
                return false;
            } finally {
                // Runs on every path, including timeout and interruption.
                if (download != null) {
                    download.removeObserver(this);
                    download.release();
                }
            }
        }

        @Override
        public void notify(Download instance, Download$Status status, Download$Data data) {
            onDownloadStatus(instance, status);
        }
    }
