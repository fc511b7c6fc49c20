/*
 * Observer that follows connectivity changes: a true connected flag resumes the download manager
 * and passes the extra flag along, and false pauses it.
 */
package flipboard.io;

import flipboard.util.Observer;

class DownloadManagerConnectionObserver implements Observer {

	final DownloadManager manager;

	DownloadManagerConnectionObserver(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void notify(Object sender, Object connected, Object extra) {
		// connected must be a non-null Boolean, and extra must also be non-null whenever connected
		// is true.
		Boolean isConnected = (Boolean)connected;
		Boolean resumeFlag = (Boolean)extra;
		if(isConnected.booleanValue()) {
			this.manager.resume(resumeFlag.booleanValue());
		} else {
			this.manager.pause();
		}

	}
}
