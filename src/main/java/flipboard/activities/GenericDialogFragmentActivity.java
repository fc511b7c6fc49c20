/*
 * Hosts a fragment chosen by the "fragment_type" intent extra; type 0 runs the magazine creation
 * flow. When CreateMagazineFragment reports a new magazine, the activity sets an OK result with
 * the magazine's remote id and asks whether to share it. Sharing shows a progress dialog and asks
 * FlipboardManager.shortenSection for a link. It then opens an email share with that link and logs
 * a usage event. The dialog paths close the screen through onBackPressed, by which time the OK
 * result is already set, so the caller gets the new id whether or not sharing worked.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;



import flipboard.util.SocialHelper;

public class GenericDialogFragmentActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate. The default is -1 when the extra is absent; that matches no
        // case and leaves the layout with no fragment.
        int fragmentType = getIntent().getIntExtra("fragment_type", -1);
        super.onCreate(savedInstanceState);

        // Default result, so leaving before a magazine is created reports RESULT_CANCELED to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.edit_magazine);

        Fragment fragment = null;

        switch (fragmentType) {
            case 0:
                // Type 0 turns off the base activity's interceptTouches for this screen.
                interceptTouches = false;

                fragment = new CreateMagazineFragment();
                ((CreateMagazineFragment) fragment).actionListener = new CreateMagazineFragment$CreateMagazineFragmentActionListener() {
                    @Override
                    public final void onMagazineCreated(final Magazine magazineObject) {
                        Intent returnIntent = new Intent();
                        // The result is set as soon as the magazine exists, before the share
                        // prompt. It stands whether the user shares, declines, cancels loading or
                        // hits a share error.
                        returnIntent.putExtra("extra_created_magazine_id", magazineObject.remoteid);
                        setResult(Activity.RESULT_OK, returnIntent);

                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(GenericDialogFragmentActivity.this);
                        // magazine_created_share is a format string that receives the magazine
                        // title.
                        dlgBuilder.setMessage(String.format(getString(R.string.magazine_created_share), magazineObject.title));
                        dlgBuilder.setPositiveButton(R.string.share_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The prompt closes first, then a loading dialog covers the link
                                // request.
                                dialog.dismiss();

                                final FLProgressDialogFragment progressFragment = new FLProgressDialogFragment();
                                progressFragment.setTitle(R.string.loading);
                                progressFragment.listener = new FLDialogAdapter() {
                                    @Override
                                    public final void onCancel(DialogFragment dlg) {
                                        dlg.dismiss();
                                        onBackPressed();
                                    }
                                };
                                progressFragment.show(getSupportFragmentManager(), "loading");

                                // Requests a shortened link for the magazine section from its id,
                                // title and image. Both observer callbacks post their UI work
                                // through runOnMainThread before touching dialogs or starting
                                // activities.
                                FlipboardManager.instance.shortenSection(magazineObject.remoteid, magazineObject.title, magazineObject.imageURL, "", "", true,
                                        new Flap$TypedResultObserver() {
                                            @Override
                                            public void notifySuccess(Object object) {
                                                final FLObject result = (FLObject) object;
                                                // The "result" string of the response, passed
                                                // through appendChinaLocale, is the link that is
                                                // shared and logged as the cover URL.
                                                final String coverUrl = FlipboardManager.appendChinaLocale(result.getString("result"));
                                                final FLObject meta = result.getObject("meta");
                                                flipboardManager.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressFragment.dismiss();

                                                        // A missing "meta" object leaves the description
                                                        // null rather than failing.
                                                        String description = meta != null ? meta.getString("permalink") : null;
                                                        // The sender name comes from the user's "flipboard"
                                                        // account. After the share, an invite_contributor
                                                        // event is logged with the magazine id and the
                                                        // shared URL, and the screen closes.
                                                        SocialHelper.shareEmailWithCover(GenericDialogFragmentActivity.this, flipboardManager.user.getAccount("flipboard").getName(),
                                                                magazineObject.title, coverUrl, description);
                                                        (new UsageEvent(UsageEvent.EventAction.invite_contributor, UsageEvent.EventCategory.general))
                                                                .set(UsageEvent.CommonEventData.magazine_id, magazineObject.remoteid)
                                                                .set(UsageEvent.CommonEventData.url, coverUrl)
                                                                .submit();
                                                        onBackPressed();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void notifyFailure(String errorType) {
                                                flipboardManager.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressFragment.dismiss();
                                                        // The error dialog is built only while the activity
                                                        // is resumed. Otherwise the progress dialog is just
                                                        // dismissed and the screen stays open.
                                                        if (resumed) {
                                                            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(GenericDialogFragmentActivity.this);
                                                            errorBuilder.setMessage(R.string.error_try_later);
                                                            // Both OK and cancel on the error dialog close the
                                                            // screen.
                                                            errorBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface errorDialog, int which) {
                                                                    errorDialog.dismiss();
                                                                    onBackPressed();
                                                                }
                                                            });
                                                            errorBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                @Override
                                                                public void onCancel(DialogInterface errorDialog) {
                                                                    onBackPressed();
                                                                }
                                                            });
                                                            errorBuilder.create().show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                        });
                        dlgBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the share closes the screen with the OK result already
                                // set.
                                onBackPressed();
                            }
                        });
                        AlertDialog dlg = dlgBuilder.create();
                        dlg.show();
                    }
                };
                break;
        }

        // Unhandled types leave fragment null, so nothing is added.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Sets the enter, exit, pop-enter and pop-exit animations, in that argument order,
            // before adding the fragment into generic_fragment_content.
            transaction.setCustomAnimations(R.anim.dialog_fragment_enter, R.anim.dialog_fragment_exit, R.anim.dialog_fragment_pop_enter, R.anim.dialog_fragment_pop_exit);
            transaction.add(R.id.generic_fragment_content, fragment);
            transaction.commit();
        }
    }
}
