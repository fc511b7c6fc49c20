package flipboard.io;

import flipboard.util.Observer;

class DownloadManagerClosure$MemoryObserver implements Observer {

	final DownloadManagerClosure closure;

	DownloadManagerClosure$MemoryObserver(DownloadManagerClosure closure) {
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
