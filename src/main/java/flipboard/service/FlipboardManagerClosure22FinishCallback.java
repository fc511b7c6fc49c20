package flipboard.service;

import flipboard.activities.SectionTabletActivity;
import flipboard.util.Callback;

class FlipboardManagerClosure22FinishCallback implements Callback {
   final FlipboardManagerClosure22ResultListener listener;

   FlipboardManagerClosure22FinishCallback(FlipboardManagerClosure22ResultListener listener) {
      this.listener = listener;
   }

   @Override
   public final void call(Object activity) {
      ((SectionTabletActivity)activity).finish();
   }
}
