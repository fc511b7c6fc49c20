/*
 * Low-priority thread that deletes every entry ending in .tmp directly inside each given
 * directory, clearing directories depth first, and counts what it removed.
 */
package flipboard.io;

import flipboard.util.Log;

import java.io.File;

class DownloadManagerTempFileCleaner extends Thread {

	/**
	 * Incremented once for each successful delete, whether of a file or a directory.
	 */
	int deletedCount;
	final DownloadManager manager;
	final File[] dirs;

	DownloadManagerTempFileCleaner(DownloadManager manager, String name, File[] dirs) {
		super(name);
		this.manager = manager;
		this.dirs = dirs;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		// 10 is Process.THREAD_PRIORITY_BACKGROUND, so cleanup yields to foreground work.
		android.os.Process.setThreadPriority(10);

		for (File dir : this.dirs) {
			if(dir != null) {
				// list() returns null for a directory that is missing or unreadable, and such a
				// directory is skipped.
				String[] names = dir.list();
				if(names != null) {
					for (String name : names) {
						if(name.endsWith(".tmp")) {
							this.deleteRecursive(dir, name);
						}
					}
				}
			}
		}

		long elapsed = System.currentTimeMillis() - start;
		Log log = DownloadManager.log;
		Object[] logArgs = new Object[]{Integer.valueOf(this.deletedCount), Long.valueOf(elapsed)};
	}

	private void deleteRecursive(File parent, String name) {
		File file = new File(parent, name);
		// Children go first because File.delete fails on a non-empty directory; a child that
		// cannot be deleted leaves its parent in place as well.
		if(file.isDirectory()) {
			String[] children = file.list();
			if (children != null) {
				for (String child : children) {
					this.deleteRecursive(file, child);
				}
			}
		}

		if(file.delete()) {
			++this.deletedCount;
		}

	}
}
