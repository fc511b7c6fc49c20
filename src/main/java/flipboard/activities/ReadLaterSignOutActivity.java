/*
 * Confirms signing out of one read later account, named by the extras that ReadLaterActivity's
 * adapter puts in the intent.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

public class ReadLaterSignOutActivity extends FlipboardActivity {
    String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_later_sign_out);
        // Expects account_name, account_username and account_id extras, all set by the adapter's
        // onItemClick.
        Bundle extras = getIntent().getExtras();
        getFLToolbar().setTitle(extras.getString("account_name"));
        FLLabelTextView usernameView = (FLLabelTextView) findViewById(R.id.current_username);
        usernameView.setText(extras.getString("account_username"));
        this.accountId = extras.getString("account_id");
    }

    /**
     * Looks up the service's display name from accountId to fill both the title and message format
     * strings, then shows a dialog whose confirm button performs the logout. String.valueOf turns
     * a null id into the text "null" rather than throwing.
     */
    public void signOut(View view) {
        String serviceName = FlipboardManager.instance.getConfigService(String.valueOf(this.accountId)).getName();
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(this).setTitle(Format.format(getString(R.string.sign_out_title_format), serviceName)).setContent(Format.format(getString(R.string.sign_out_service_message), serviceName));
        builder.setPositiveButton(R.string.sign_out, new ReadLaterSignOutActivity$ConfirmSignOutListener(this));
        builder.setNegativeButton(R.string.cancel, new ReadLaterSignOutActivity$CancelSignOutListener(this));
        showAlertDialog(builder);
    }
}
