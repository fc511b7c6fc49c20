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
        setContentView(2130903284);
        Bundle extras = getIntent().getExtras();
        getFLToolbar().setTitle(extras.getString("account_name"));
        FLLabelTextView usernameView = (FLLabelTextView) findViewById(R.id.current_username);
        usernameView.setText(extras.getString("account_username"));
        this.accountId = extras.getString("account_id");
    }

    public void signOut(View view) {
        String serviceName = FlipboardManager.instance.getConfigService(String.valueOf(this.accountId)).getName();
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(this).setTitle(Format.format(getString(2131689655), serviceName)).setContent(Format.format(getString(2131689654), serviceName));
        builder.setPositiveButton(2131690297, new ReadLaterSignOutActivity$ConfirmSignOutListener(this));
        builder.setNegativeButton(2131689562, new ReadLaterSignOutActivity$CancelSignOutListener(this));
        showAlertDialog(builder);
    }
}
