/*
 * Provides a handle for a cropped and scaled copy of another handle, built on demand by
 * source.cropAndScale. The handle is its own key in manager.handles, so equals and hashCode over
 * source, rect and scale let scale() find an existing copy. It holds one reference on its source,
 * which finishRelease returns once this handle is released and no longer holds a bitmap.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Rect;

import flipboard.util.AndroidUtil;

class BitmapManager$ScaledHandle extends BitmapManager$Handle {
	final BitmapManager$Handle source;

	final float scaleFactor;
	final Rect rect;

	BitmapManager$ScaledHandle(BitmapManager manager, BitmapManager$Handle source, Rect rect, float scaleFactor) {
		super(manager);

		this.source = source;
		this.rect = rect;
		this.scaleFactor = scaleFactor;

		// These are set in advance so that loadBitmap keeps them. A 200x100 rect at 0.75 gives
		// 150x75, and fractions are truncated.
		this.width = (int) (rect.width() * scaleFactor);
		this.height = (int) (rect.height() * scaleFactor);
	}

	@Override
	final Object getKey() {
		return this;
	}

	@Override
	final String describeKey() {
		return source.describeKey();
	}

	@Override
	public final BitmapManager$Handle scale(Rect srcRect, float scaleFactor) {
		BitmapManager.log.warn("scaling bitmap that cant be scaled: %s", this);
		return null;
	}

	@Override
	final Bitmap createBitmap() {
		return source.cropAndScale(rect, scaleFactor);
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;

		if (o instanceof BitmapManager$ScaledHandle) {
			BitmapManager$ScaledHandle that = (BitmapManager$ScaledHandle) o;

			eq = this.source.equals(that.source) &&
					this.scaleFactor == that.scaleFactor &&
					this.rect.equals(that.rect);
		}

		return eq;
	}

	@Override
	public int hashCode() {
		// Equal handles share the same source, rect and float bits, so XOR-ing their three hashes
		// gives equal results.
		return source.hashCode() ^
				AndroidUtil.hashRect(rect) ^
				Float.floatToIntBits(scaleFactor);
	}

	@Override
	final void appendDetails(StringBuilder sb) {
		super.appendDetails(sb);

		sb.append(',');
		sb.append(rect.left);
		sb.append(',');
		sb.append(rect.top);
		sb.append(',');
		sb.append(rect.width());
		sb.append('x');
		sb.append(rect.height());

		// A scale of 1 is not printed.
		if (scaleFactor != 1) {
			sb.append(',');
			sb.append(scaleFactor);
		}

		if (source != null) {
			sb.append(',');
			sb.append(source.toString());

		} else {
			sb.append(",null");
		}
	}

	@Override
	final synchronized void purge() {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	@Override
	final void finishRelease() {
		super.finishRelease();
		source.release();
	}
}
