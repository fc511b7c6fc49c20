package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegratorClosure;

import java.util.Collection;

public class FlipboardAuthenticatorFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final FlipboardAuthenticatorFragment target, Object paramObject)
  {
    paramFinder.a(paramObject, 2131493272, "method 'onClickScanQrCode'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View paramAnonymousView)
      {
        // Starts the barcode scanner, or offers to install one if none is available
        Fragment localFragment = target;
        IntentIntegrator localIntentIntegrator = new IntentIntegrator(localFragment.mActivity);
        Collection<String> localCollection = IntentIntegrator.e;
        Intent localIntent1 = new Intent("com.google.zxing.client.android.SCAN");
        localIntent1.addCategory("android.intent.category.DEFAULT");
        if (localCollection != null)
        {
          StringBuilder localStringBuilder = new StringBuilder();
          for (String str2 : localCollection)
          {
            if (localStringBuilder.length() > 0)
              localStringBuilder.append(',');
            localStringBuilder.append(str2);
          }
          localIntent1.putExtra("SCAN_FORMATS", localStringBuilder.toString());
        }
        String str1 = localIntentIntegrator.a(localIntent1);
        if (str1 == null)
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(localIntentIntegrator.h);
          localBuilder.setTitle(localIntentIntegrator.j);
          localBuilder.setMessage(localIntentIntegrator.k);
          localBuilder.setPositiveButton(localIntentIntegrator.l, new IntentIntegratorClosure(localIntentIntegrator));
          localBuilder.setNegativeButton(localIntentIntegrator.m, null);
          localBuilder.setCancelable(true);
          localBuilder.show();
        }
        else
        {
          localIntent1.setPackage(str1);
          localIntent1.addFlags(67108864);
          localIntent1.addFlags(524288);
          localIntentIntegrator.b(localIntent1);
          if (localIntentIntegrator.i == null)
            localIntentIntegrator.h.startActivityForResult(localIntent1, 49374);
          else
            localIntentIntegrator.i.startActivityForResult(localIntent1, 49374);
        }
      }
    });
  }

  public static void reset(FlipboardAuthenticatorFragment paramFlipboardAuthenticatorFragment)
  {
  }
}
