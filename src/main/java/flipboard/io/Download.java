/*
 * Represents a download queued in DownloadManager whose priority is the highest priority of its
 * observers, worked out again on every observer change. updatePriority puts the download back in
 * manager.queue or pauses it. Downloads at priority 25 or below are paused when not on wifi, and a
 * priority of 100 or more reschedules stopped downloads. setStatus notifies observers only when
 * the status or the data object changes.
 */
package flipboard.io;

import flipboard.util.Log;
import flipboard.util.Observable;

/**
 * a download is a reference counted entity that provides access to a resource. its priority is
 * the highest priority of its observers.
 */
public class Download extends Observable<Download,Download$Status,Download$Data> implements Comparable<Object> {

	/** this field is protected by the manager lock */
	int refCount;
	int priority;
	/**
	 * Used to break ties between downloads of equal priority.
	 */
	final long timestamp;

	Download$Status status;
	public Download$Data data;
	public final String url;
	public float progress;

	final DownloadManager manager;

	@Override
	public int compareTo(Object o) {
		Download that = (Download) o;
		int c;
		if (this.priority != that.priority) {
			c = this.priority < that.priority ? 1 : -1;

		} else if (this.timestamp != that.timestamp) {
			c = this.timestamp < that.timestamp ? -1 : 1;

		} else {
			c = this.url.compareTo(that.url);
		}

		return c;
	}

	Download(DownloadManager manager, String url) {
		assert url != null;

		this.manager = manager;
		this.url = url;
		this.priority = 0;
		this.timestamp = System.currentTimeMillis();
		this.status = Download$Status.Pending;
	}

	public final boolean isReady() {
		return status == Download$Status.Ready;
	}

	final void updatePriority() {
		int priority = 0;
		synchronized (this) {
			if (observers != null) {
				for (Object o: observers) {
					Download$Observer observer = (Download$Observer) o;
					priority = priority < observer.priority ? observer.priority : priority;
				}
			}
		}

		DownloadManager manager = this.manager;
		synchronized (manager.queue) {
			// The download is removed before its priority changes and added back afterwards, so
			// its position in the ordered queue matches the new priority.
			if (manager.queue.remove(this)) {
				// update priority and add back into ordered queue

				this.priority = priority;

				// Low-priority work, at 25 or below, is paused rather than queued when not on
				// wifi.
				if (priority <= 25 && !NetworkManager.sharedInstance.isOnWifi()) {
					setStatus(Download$Status.Paused, null);

				} else {
					manager.queue.add(this);
					manager.queue.notifyAll();
				}

			} else {
				this.priority = priority;

				// A paused download that is not in the queue resumes once the manager is not
				// paused and the priority or the network allows it.
				if (!manager.paused && status == Download$Status.Paused) {
					if (priority > 25 || NetworkManager.sharedInstance.isOnWifi()) {
						manager.queue.add(this);
						manager.queue.notifyAll();
						setStatus(Download$Status.Scheduled, null);
					}
				}
			}
		}

		// if a high priority appears & network status is good, reschedule a stopped download
		if (priority >= 100 && NetworkManager.sharedInstance.isUsable()) {
			synchronized (manager.downloads) {
				switch (status) {
				case Failed:
				case Timeout:
				case Paused:
					setStatus(Download$Status.Scheduled, null);
					synchronized (manager.queue) {
						manager.queue.add(this);
						manager.queue.notifyAll();
					}
					break;
				}
			}
		}
	}

	/** A failed attempt is tried again only on a usable network and, at a low priority, only on wifi. */
	final boolean canRetry() {
		NetworkManager network = NetworkManager.sharedInstance;
		return network.isUsable() && (priority > 25 || network.isOnWifi());
	}

	final void setStatus(Download$Status status, Download$Data data) {
		boolean updated = false;

		synchronized (this) {
			// The data is compared by reference, so a new data object notifies observers even when
			// the status is the same.
			if (this.status != status || this.data != data) {
				this.status = status;
				this.data = data;
				updated = true;
			}
		}

		if (updated) {
			notifyObservers(status, data);
		}
	}

	/**
	 * The new observer gets the current status and data at once, not just later changes.
	 */
	public final synchronized void addObserver(Download$Observer observer) {
		super.addObserver(observer);
		observer.download = this;
		updatePriority();
		observer.notify(this, status, data);
	}

	public final synchronized void removeObserver(final Download$Observer observer) {
		super.removeObserver(observer);
		observer.download = null;
		updatePriority();
	}

	/**
	 * The last release removes the download from manager.downloads and from the queue. An extra
	 * release is logged and ignored.
	 */
	public final void release() {
		DownloadManager manager = this.manager;
		synchronized (manager.downloads) {
			if (refCount <= 0) {
				Log.mainLog.warn(new RuntimeException("refcount error: " + this));
				if (DownloadManager.log.enabled) {
					DownloadManager.instance.logStats();
					BitmapManager.instance.dumpHandles();
				}

				return;
			}

			if (--refCount == 0) {
				manager.downloads.remove(url);
				if (hasObservers()) {
					DownloadManager.log.warn("%d observers on close: %s", observers.length, url);
				}
				synchronized(manager.queue) {
					manager.queue.remove(this);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "download[" + url + "," + status + "]";
	}
}
