/*
 * Download thread that, while manager.closed is false, takes the first Download from the manager's
 * shared queue and fetches it into the cache. When nothing eligible is queued, it first claims one
 * cache trim if it has downloaded since the last trim. Otherwise it waits on the queue and counts
 * itself in manager.pending while it waits.
 */
package flipboard.io;

import flipboard.util.Log;

class DownloadManagerWorker extends Thread {

	final DownloadManager manager;
	final boolean wifiOnly;
	final boolean stopWhenOffline;

	DownloadManagerWorker(DownloadManager manager, String name, boolean wifiOnly, boolean stopWhenOffline) {
		super(name);
		this.manager = manager;
		this.wifiOnly = wifiOnly;
		this.stopWhenOffline = stopWhenOffline;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(10);
		boolean scanRequested = false;
		boolean downloadedSinceScan = true;

		try {
			while(!this.manager.closed) {
				int minPriority;
				// A wifiOnly worker on Wi-Fi accepts any priority; every other case takes only
				// priority 25 or more, so a priority 10 download waits for a wifiOnly worker on
				// Wi-Fi.
				if(this.wifiOnly && NetworkManager.sharedInstance.isOnWifi()) {
					minPriority = 0;
				} else {
					minPriority = 25;
				}

				// the queue ran dry after downloading: trim the cache once
				if(scanRequested) {
					if(this.manager.totalBytes > this.manager.cacheLimit) {
						this.manager.purgeIfOverLimit();
					}

					// Clearing scanning lets this worker or another one claim the next trim.
					this.manager.scanning = false;
					scanRequested = false;
					downloadedSinceScan = false;
				}

				Download download;
				synchronized(this.manager.queue) {
					boolean empty = this.manager.queue.isEmpty();
					if(empty || this.manager.queue.first().priority < minPriority || this.stopWhenOffline && !NetworkManager.sharedInstance.isOnWifi()) {
						// scanning is set under the queue lock, so only one worker at a time
						// claims the trim; continue releases the lock before the trim runs at the
						// top of the loop.
						if(downloadedSinceScan && !this.manager.scanning) {
							this.manager.scanning = true;
							scanRequested = true;
							continue;
						}

						++this.manager.pending;
						// It waits at most one second and rechecks, and only if nothing is
						// eligible then does it wait without a timeout.
						this.manager.queue.wait(1000L);
						if(this.manager.queue.isEmpty() || this.manager.queue.first().priority < minPriority || this.stopWhenOffline && !NetworkManager.sharedInstance.isOnWifi()) {
							Log waitLog = DownloadManager.log;
							Object[] waitArgs = new Object[]{Thread.currentThread().getName()};
							// This untimed wait lasts until something calls notify on the queue.
							this.manager.queue.wait();
						}

						--this.manager.pending;
						continue;
					}

					download = this.manager.queue.first();
					// The download is removed under the lock, so two workers never take the same
					// one.
					this.manager.queue.remove(download);
				}

				synchronized(download) {
					// Downloads whose status is Ready or later in the enum's declared order are
					// skipped, so this depends on how Download$Status orders its constants.
					if(download.status.ordinal() >= Download$Status.Ready.ordinal()) {
						continue;
					}
				}

				DownloadManager.downloadToCache(this.manager, download);
				downloadedSinceScan = true;
			}
		} catch (InterruptedException e) {
			Log.mainLog.warn(e);
		}
	}
}
