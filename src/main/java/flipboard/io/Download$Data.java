/*
 * Describes downloaded content with a key, length, content type and pixel size, and leaves
 * subclasses to say where the bytes come from through openStream. readBytes reads exactly
 * contentLength bytes from a fresh stream.
 */
package flipboard.io;

import flipboard.util.Format;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class Download$Data {
		protected final String key;
		protected final long contentLength;
		protected final String contentType;
		protected final int width, height;

		protected Download$Data(String key, long contentLength, String contentType, int width, int height) {
			this.key = key;
			this.contentLength = contentLength;
			// An empty content type is stored as null.
			this.contentType = contentType.length() == 0 ? null : contentType;
			this.width = width;
			this.height = height;
		}

		public final long getContentLength() {
			return this.contentLength;
		}

		public final String getContentType() {
			return contentType;
		}

		public File getFile() {
			return null;
		}

		/**
		 * Sizes the buffer from contentLength and keeps reading until it is full. A stream that
		 * ends early returns null, and the stream is closed on every path.
		 */
		public final byte[] readBytes() throws IOException {
			InputStream in = openStream();
			try {
				int len = (int) contentLength;
				byte[] data = new byte[len];
				int offset = 0;

				while (offset < len) {
					int amt = in.read(data, offset, len - offset);
					if (amt < 0) {
						return null;
					}

					offset += amt;
				}

				return data;

			} finally {
				in.close();
			}
		}

		public final int getWidth() {
			return width;
		}

		public final int getHeight() {
			return height;
		}

		/** must close */
		public abstract InputStream openStream() throws FileNotFoundException;

		@Override
		public String toString() {
			// %,d prints the length with thousands separators.
			return Format.format("data[%s,clen=%,d,ctype=%s,%dx%d]", key, contentLength, contentType, width, height);
		}
	}
