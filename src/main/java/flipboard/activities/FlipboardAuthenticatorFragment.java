package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorOnErrorReturn;
import rx.schedulers.Schedulers;

public class FlipboardAuthenticatorFragment extends FlipboardFragment
{
    private Uri tokenUri;

    private static void handleAuthorizationUri(final Context context, final Uri uri)
    {
        if (("flipboard".equals(uri.getScheme())) && ("authorize".equals(uri.getHost())))
        {
            // This is checked before any request, so being offline shows a dialog instead of
            // attempting the call.
            if (!NetworkManager.sharedInstance.isUsable())
            {
                new FLAlertDialog$Builder(context).setTitle(R.string.authorize_failed_title).setContent(R.string.authorize_offline_message).setPositiveButton(R.string.ok, null).showDialog();
                return;
            }
            String str = uri.getQueryParameter("token");
            // The request runs on the io scheduler and is observed on the main thread, where the
            // dialogs are built. Any error becomes a fresh FlapObjectResult, so a failure reaches
            // the subscriber as a result judged by its success flag rather than ending the stream
            // with an error.
            FlapClient.getNetwork().authorizeToken(str).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).lift(new OperatorOnErrorReturn(new Func1()
            {
                @Override
                public final Object call(Object paramAnonymousObject)
                {
                    return new FlapObjectResult();
                }
            })).subscribe(new Action1()
            {
                @Override
                public final void call(Object paramAnonymousObject)
                {
                    FlapObjectResult localFlapObjectResult = (FlapObjectResult)paramAnonymousObject;
                    if (localFlapObjectResult.success)
                    {
                        new FLAlertDialog$Builder(context).setTitle(R.string.authorize_succeeded).setPositiveButton(R.string.ok, null).showDialog();
                        return;
                    }
                    new FLAlertDialog$Builder(context).setTitle(R.string.authorize_failed_title).setContent(R.string.authorize_failed_message).setPositiveButton(R.string.ok, null).showDialog();
                }
            });
            return;
        }
        new FLAlertDialog$Builder(context).setTitle(R.string.authorize_invalid_code_title).setContent(R.string.authorize_invalid_code_message).setPositiveButton(R.string.ok, null).showDialog();
    }

    public static boolean isAuthorizationCodeCaptureEnabled()
    {
        // True if either the tracked-tasks flag or the settings flag is set.
        return (FlipboardManager.instance.useTrackedTasks) || (FlipboardManager.instance.getSettings().EnableAuthorizationCodeCapture);
    }

    public static FlipboardAuthenticatorFragment newInstance(Uri paramUri)
    {
        FlipboardAuthenticatorFragment localFlipboardAuthenticatorFragment = new FlipboardAuthenticatorFragment();
        Bundle localBundle = new Bundle();
        // Read back under the same key in onCreate. A null URI just means nothing is handled when
        // the view is created.
        localBundle.putParcelable("extra_token_uri", paramUri);
        localFlipboardAuthenticatorFragment.setArguments(localBundle);
        return localFlipboardAuthenticatorFragment;
    }

    @Override
    public final void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        this.tokenUri = ((Uri)this.getArguments().get("extra_token_uri"));
    }

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        View localView = paramLayoutInflater.inflate(R.layout.authenticator, paramViewGroup, false);
        ButterKnife.inject(this, localView);
        // Clearing both the field and the arguments makes the token be handled only once, even
        // when the fragment is recreated from its retained arguments.
        if (this.tokenUri != null)
        {
            handleAuthorizationUri(this.getActivity(), this.tokenUri);
            this.tokenUri = null;
            this.getArguments().clear();
        }
        return localView;
    }

    @Override
    public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // parseActivityResult yields null for request codes that are not the scanner's, and blank
        // contents mean nothing was scanned, so both cases are ignored.
        IntentResult localIntentResult = IntentIntegrator.parseActivityResult(paramInt1, paramInt2, paramIntent);
        if ((localIntentResult != null) && (!JavaUtil.isBlank(localIntentResult.getContents())))
            handleAuthorizationUri(this.getActivity(), Uri.parse(localIntentResult.getContents()));
    }
}
