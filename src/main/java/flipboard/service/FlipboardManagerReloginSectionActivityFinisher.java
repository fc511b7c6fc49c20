/*
 * Callback given to FlipboardActivity.forEachActivity after a successful relogin. It casts each
 * activity it receives to SectionTabletActivity and finishes it.
 */
package flipboard.service;

import flipboard.activities.SectionTabletActivity;
import flipboard.util.Callback;

class FlipboardManagerReloginSectionActivityFinisher implements Callback {
   final FlipboardManagerReloginResultListener listener;

   FlipboardManagerReloginSectionActivityFinisher(FlipboardManagerReloginResultListener listener) {
      this.listener = listener;
   }

   @Override
   public final void call(Object activity) {
      ((SectionTabletActivity)activity).finish();
   }
}
