package flipboard.gui.flipping;

import android.graphics.Bitmap;

 /**
  * Pairs a {@link Bitmap} with a flag telling whether this instance
  * "owns" that Bitmap.
  */
 public class FlippingBitmap {
     public final Bitmap bitmap;
     public final boolean owned;
 
     public FlippingBitmap(Bitmap bitmap, boolean owned)
     {
         this.bitmap = bitmap;
         this.owned = owned;
     }
 }
