/*
 * Observer that makes the download manager purge its cache if it is over its limit, once the
 * memory level passes 75; a level of exactly 75 does nothing.
 */
package flipboard.io;

import flipboard.util.Observer;

class DownloadManagerMemoryObserver implements Observer {

	final DownloadManagerIndexLoader indexLoader;

	DownloadManagerMemoryObserver(DownloadManagerIndexLoader indexLoader) {
		this.indexLoader = indexLoader;
	}

	@Override
	public void notify(Object sender, Object level, Object extra) {
		int memoryLevel = ((Integer)level).intValue();
		if(memoryLevel > 75) {
			this.indexLoader.manager.purgeIfOverLimit();
		}

	}
}
