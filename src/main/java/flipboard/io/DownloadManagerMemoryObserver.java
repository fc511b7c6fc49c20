package flipboard.io;

import flipboard.util.Observer;

class DownloadManagerMemoryObserver implements Observer {

	final DownloadManagerIndexLoader closure;

	DownloadManagerMemoryObserver(DownloadManagerIndexLoader closure) {
		this.closure = closure;
	}

	@Override
	public void notify(Object sender, Object level, Object extra) {
		int memoryLevel = ((Integer)level).intValue();
		if(memoryLevel > 75) {
			this.closure.manager.purgeIfOverLimit();
		}

	}
}
