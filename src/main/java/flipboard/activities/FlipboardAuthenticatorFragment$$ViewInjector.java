/*
 * Binds the authenticator layout's scan button to a click handler that launches a QR code scan
 * from the fragment's hosting activity. Binding fails if the button is missing, because the view
 * is looked up as required.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.integration.android.IntentIntegrator;
import flipboard.app.R;

public class FlipboardAuthenticatorFragment$$ViewInjector implements butterknife.ButterKnife.Injector<FlipboardAuthenticatorFragment>
{
  /**
   * The description string names the bound method, so a failed lookup can report which binding
   * needed the view. The debouncing listener drops repeat taps that arrive right after one
   * another.
   */
  public void inject(ButterKnife.Finder paramFinder, final FlipboardAuthenticatorFragment target, Object paramObject)
  {
    ((View) paramFinder.findRequiredView(paramObject, R.id.scan_qr_code_button, "method 'onClickScanQrCode'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View paramAnonymousView)
      {
        // Starts the barcode scanner, or offers to install one if none is available
        Fragment localFragment = target;
        IntentIntegrator localIntentIntegrator = new IntentIntegrator(localFragment.getActivity());
        localIntentIntegrator.initiateScan();
      }
    });
  }

  /**
   * There is nothing to undo, since inject stores no view references on the target.
   */
  public void reset(FlipboardAuthenticatorFragment paramFlipboardAuthenticatorFragment)
  {
  }
}
