/*
 * Represents download data stored in a file. getFile exposes the file, and each openStream call
 * opens a new FileInputStream, which the caller must close.
 */
package flipboard.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class DownloadManager$FileData extends Download$Data {
		final File file;
		final DownloadManager manager;

		DownloadManager$FileData(DownloadManager manager, String key, long contentLength, String contentType, int w, int h, File file) {
			super(key, contentLength, contentType, w, h);
			this.manager = manager;
			this.file = file;
		}

		@Override
		public final File getFile() {
			return file;
		}

		@Override
		public final InputStream openStream() throws FileNotFoundException {
			return new FileInputStream(file);
		}

	}
