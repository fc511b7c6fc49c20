/*
 * Provides a handle whose bitmap comes from an Android drawable resource and which uses the
 * resource id as its key.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class BitmapManager$ResourceHandle extends BitmapManager$Handle {

	final BitmapManager owner;
	final int resourceId;

	BitmapManager$ResourceHandle(BitmapManager manager, int resId) {
		super(manager);
		this.owner = manager;
		this.resourceId = resId;
	}

	@Override
	final Object getKey() {
		return resourceId;
	}

	@Override
	final Bitmap createBitmap() {
		// The cast requires the resource to be a BitmapDrawable.
		BitmapDrawable drawable = (BitmapDrawable) owner.context.getResources().getDrawable(resourceId);
		return drawable == null ? null : drawable.getBitmap();
	}

	@Override
	final void purge() {
		// Dropping the reference means the next loadBitmap fetches the drawable again.
		bitmap = null;
	}
}
