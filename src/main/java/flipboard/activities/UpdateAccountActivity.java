/*
 * Edits the signed-in Flipboard account's name, reusing the account creation layout with the
 * email, password, legal and sign-in parts hidden. onCreate fills in the name from the account on
 * a fresh start, and both the bottom Done button and the toolbar button call save. save checks the
 * name, shows a progress dialog and enqueues an update request with the name and the first avatar
 * URL. The server's answer comes back through an observer and is handled on the main thread.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$UpdateAccountRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$UpdateAccountMessage;
import flipboard.service.FlipboardManagerUpdateAccountObserver;
import flipboard.util.Observer;

/**
 * Edits the signed-in account's profile: its name and avatar (chosen as in account creation).
 * Answers RESULT_OK once the server has saved it.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {
    EditText nameField;
    TextView nameError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate may already have finished the activity; nothing more is set up in
        // that case.
        if (isFinishing()) {
            return;
        }
        Account account = flipboardManager.user.getAccount("flipboard");
        // Without a Flipboard account there is nothing to edit, so the screen closes at once.
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.create_account);
        getFLToolbar().setTitle(getString(R.string.edit_profile));
        for (int id : new int[]{R.id.email, R.id.password, R.id.signup_private_legal, R.id.header_sign_in, R.id.samsung_sign_in, R.id.sign_in_layout}) {
            findViewById(id).setVisibility(View.GONE);
        }
        nameField = (EditText) findViewById(R.id.name).findViewById(R.id.name_field);
        nameField.setHint(R.string.full_name);
        nameError = (TextView) findViewById(R.id.name_error);
        // On a restore the field keeps the text the user typed instead of being overwritten with
        // the saved name.
        if (savedInstanceState == null) {
            nameField.setText(account.getName());
        }
        View.OnClickListener save = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        };
        TextView createButton = (TextView) findViewById(R.id.create_button);
        createButton.setText(R.string.done);
        createButton.setOnClickListener(save);
        findViewById(R.id.toolbar_create_button).setOnClickListener(save);
    }

    final void save() {
        // The name is trimmed first, so a name of only spaces counts as empty. Example: "  Ann  "
        // becomes "Ann" (3 characters) and passes, while 65 characters fail with name_too_long.
        String name = nameField.getText().toString().trim();
        if (name.length() == 0 || name.length() > 64) {
            nameError.setText(name.length() == 0 ? R.string.field_required : R.string.name_too_long);
            nameError.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE, so the layout keeps the error line's space.
        nameError.setVisibility(View.INVISIBLE);
        final FLProgressDialogFragment progress = new FLProgressDialogFragment();
        progress.setTitle(R.string.edit_profile);
        progress.show(getSupportFragmentManager(), "progress");
        Flap$UpdateAccountRequest request = new Flap$UpdateAccountRequest(flipboardManager.getFlap(), flipboardManager.user);
        request.realName = name;
        // avatarUrls is inherited from ChooseAvatarActivity; only its first entry is sent as the
        // image.
        request.image = avatarUrls[0];
        request.observer = new FlipboardManagerUpdateAccountObserver(flipboardManager, new Observer<FlipboardManager, FlipboardManager$UpdateAccountMessage, Object>() {
            @Override
            public void notify(FlipboardManager manager, final FlipboardManager$UpdateAccountMessage message, final Object arg) {
                // The dialog and the activity are touched only inside this main-thread runnable.
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismissAllowingStateLoss lets the dialog close without an exception even
                        // after the activity has saved its state.
                        progress.dismissAllowingStateLoss();
                        if (message == FlipboardManager$UpdateAccountMessage.SUCCEEDED) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure, arg is cast to String and shown as the alert's message;
                            // the screen stays open so the user can try again.
                            DialogHandler.showAlertDialog(UpdateAccountActivity.this, getString(R.string.error), (String) arg, false);
                        }
                    }
                });
            }
        });
        request.enqueue();
    }

    @Override
    public String getScreenName() {
        return "update_account";
    }
}
