/*
 * Gives reference-counted, lazy access to a Bitmap that is created on first use and then kept in
 * the manager's recency queue. loadBitmap lets one thread run createBitmap while other threads
 * wait on the handle's monitor. A cache hit moves the handle to the newest end of the queue. scale
 * interns scaled handles in manager.handles. release drops a reference: the last release of a
 * recyclable, loaded handle unlinks it and subtracts its pixels, and a handle with no bitmap is
 * removed from the map. Where both locks are taken, the manager lock is taken before the handle
 * lock.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import flipboard.util.Format;
import flipboard.util.Log;

public abstract class BitmapManager$Handle {
	final BitmapManager manager;

	/**
	 * Queue links for this handle; loadBitmap moves the handle through manager.unlink and
	 * manager.linkNewest.
	 */
	BitmapManager$Handle prev, next;

	/** protected by this */
	boolean loading;

	/** protected by this */
	Bitmap bitmap;

	/**
	 * Zero means not yet known; the first load fills them from the bitmap unless a subclass preset
	 * them.
	 */
	int width, height;
	/**
	 * Only changed under the manager lock, by scale and release.
	 */
	int refCount;

	/**
	 * Only when this is set does the last release unlink the handle and give its pixels back to
	 * the manager count.
	 */
	boolean recyclable;

	public BitmapManager$Handle(BitmapManager manager) {
		this.manager = manager;
	}

	public Bitmap loadBitmap() {
		while (true) {
			Bitmap bitmap;

			synchronized (this) {
				bitmap = this.bitmap;
				if (bitmap == null) {
					// Another thread is creating the bitmap, so wait for the notifyAll in its
					// finally block and check again; an interrupt makes this call return null.
					if (loading) {
						try {
							wait();
						} catch (InterruptedException e) {
							return null;
						}
						continue;
					}

					// Claim the load, then create the bitmap outside the handle lock so that
					// waiting threads are not blocked on this monitor.
					loading = true;
				}
			}

			if (bitmap != null) {
				synchronized (manager) {
					synchronized (this) {
						// The bitmap may have been purged between the two lock sections, so the
						// handle is relinked only if it still holds the same bitmap.
						if (this.bitmap == bitmap) {

							// move to the newest end of the queue
							manager.unlink(this);
							manager.linkNewest(this);
						}
					}
				}

				return bitmap;
			}

			try {
				bitmap = createBitmap();
				if (bitmap == null) {
					Log.mainLog.warn("failed to create bitmap for: %s", this);
					// The blank bitmap is stored like any other result, so callers get a non-null
					// value and later calls do not retry the load.
					bitmap = BitmapManager.blankBitmap;
				}

				synchronized (manager) {
					synchronized (this) {
						this.bitmap = bitmap;
						// Dimensions that were set in advance, such as a scaled handle's target
						// size, are kept.
						if (width == 0 || height == 0) {
							width = bitmap.getWidth();
							height = bitmap.getHeight();
						}

						manager.linkNewest(this);
					}
				}
				BitmapManager.addPixels(manager, this);

			} finally {
				// The finally block runs even if createBitmap throws; waiting threads then wake,
				// see no bitmap and loading cleared, and one of them tries again.
				synchronized (this) {
					loading = false;
					notifyAll();
				}
			}


			return bitmap;

		}
	}

	public final int getWidth() {
		// Both being zero means nothing is known yet, so the bitmap is loaded only to learn its
		// size.
		if (width == 0 && height == 0) {
			loadBitmap();	// then width will get set
		}
		return width;
	}

	public final int getHeight() {
		if (width == 0 && height == 0) {
			loadBitmap();	// then height will get set
		}
		return height;
	}

	public final boolean isLoaded() {
		return bitmap != null;
	}

	abstract Object getKey();
	abstract Bitmap createBitmap();
	void purge() { }

	public boolean hasAlpha() {
		Bitmap bitmap = loadBitmap();
		return bitmap.hasAlpha();
	}

	/**
	 * Takes over the caller's reference to this source. If an equal scaled handle already exists,
	 * that reference is dropped and the existing handle gets one more count. Otherwise the new
	 * handle keeps the reference and returns it through finishRelease.
	 */
	public BitmapManager$Handle scale(Rect srcRect, float scaleFactor) {
		synchronized (manager) {
			BitmapManager$ScaledHandle key = new BitmapManager$ScaledHandle(manager, this, srcRect, scaleFactor);
			BitmapManager$ScaledHandle scaledHandle = (BitmapManager$ScaledHandle) manager.handles.get(key);
			if (scaledHandle != null) {
				release();	// the cached scaled handle already holds a reference to this source
				scaledHandle.refCount++;
			}else {
				manager.handles.put(key, key);
				key.refCount++;
				scaledHandle = key;
			}

			return scaledHandle;
		}
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	public void release() {
		BitmapManager$Handle releaseMe = null;
		synchronized (manager) {
			// A count that is already zero is logged, along with manager stats when logging is on,
			// and nothing is changed.
			if (refCount <= 0) {
				Log.mainLog.warn(new RuntimeException("refcount error: " + this));
				if (BitmapManager.log.enabled) {
					DownloadManager.instance.logStats();
					BitmapManager.instance.dumpHandles();
				}

			} else if (--refCount == 0) {
				if (recyclable && bitmap != null) {
					purge();

					manager.unlink(this);
					// A 100x50 handle gives 5000 pixels back to the manager count.
					manager.pixelCount -= width * height;
				}

				// A handle that still holds a bitmap stays in the map. finishRelease runs after
				// the manager lock is released.
				if (bitmap == null) {
					manager.handles.remove(getKey());
					releaseMe = this;
				}
			}
		}

		if (releaseMe != null) {
			releaseMe.finishRelease();
		}
	}

	void finishRelease() {
		purge();
	}

	/**
	 * Creates a fresh full bitmap, crops srcRect out of it and scales the result. For example, a
	 * 200x100 srcRect at 0.5 gives 100x50. After an OutOfMemoryError it frees about srcRect's area
	 * and tries exactly once more, and a second failure is logged and rethrown. A crop outside the
	 * bitmap's bounds gives the blank bitmap.
	 */
	Bitmap cropAndScale(Rect srcRect, float scaleFactor) {
		Bitmap bitmap = createBitmap();

		Matrix matrix = new Matrix();
		matrix.setScale(scaleFactor, scaleFactor);

		try {
			try {

				bitmap = Bitmap.createBitmap(bitmap, srcRect.left, srcRect.top, srcRect.width(), srcRect.height(), matrix, true);

			} catch (OutOfMemoryError e) {
				manager.emergencyPurge(srcRect.width() * srcRect.height());
				try {
					bitmap = Bitmap.createBitmap(bitmap, srcRect.left, srcRect.top, srcRect.width(), srcRect.height(), matrix, true);

				} catch (OutOfMemoryError e2) {
					BitmapManager.logOutOfMemory(srcRect.width() * srcRect.height());
					throw e2;
				}
			}
		} catch (IllegalArgumentException e2) {
			Log.mainLog.warn("scale: %s, scale=%f, crop=%d,%d,%dx%d", bitmap, scaleFactor, srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

			Log.mainLog.warn(e2);
			bitmap = BitmapManager.blankBitmap;
		}
		return bitmap;
	}

	String describeKey() {
		return getKey().toString();
	}

	public final void draw(Canvas canvas, Rect src, RectF dst, Paint paint) {
		canvas.drawBitmap(loadBitmap(), src, dst, paint);
	}

	public final Bitmap createScaledCopy(int width, int height, boolean filter) {
		Bitmap bitmap = loadBitmap();
		// loadBitmap returns null only when it is interrupted while waiting.
		return bitmap != null ?
				Bitmap.createScaledBitmap(bitmap, width, height, filter) :
				bitmap;
	}

	public final Bitmap copyBitmap() {
		Bitmap bitmap = loadBitmap();
		return bitmap != null ? Bitmap.createBitmap(bitmap) : bitmap;
	}

	void appendDetails(StringBuilder sb) {
		// The size is left out while it is still unknown.
		if (width > 0 || height > 0) {
			sb.append(',');
			sb.append(width);
			sb.append('x');
			sb.append(height);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String name = getClass().getName();

		// Keeps only the part of the class name after the last '$', for example "ScaledHandle".
		sb.append(name.substring(name.lastIndexOf('$') + 1));
		sb.append("[");
		sb.append(Format.format("0x%08x,", hashCode()));
		sb.append(refCount).append(",");

		if (bitmap == null) {
			sb.append("purged,");

		} else if (bitmap.isRecycled()) {
			sb.append("RECYCLED,");
		}

		sb.append(describeKey());
		appendDetails(sb);

		sb.append(']');

		return sb.toString();
	}
}
