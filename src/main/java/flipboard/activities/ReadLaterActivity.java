/*
 * Shows the read later services list and reacts to the login and sign-out screens its adapter
 * launches.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadLaterActivity extends FlipboardActivity {

    ReadLaterActivity$ReadLaterAdapter adapter;
    User user;
    boolean finishOnSuccessfulLogin;
    String pendingServiceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        this.user = this.flipboardManager.user;
        // When the caller sets this extra, a successful login returns RESULT_OK and closes the
        // screen.
        this.finishOnSuccessfulLogin = getIntent().getBooleanExtra("finishOnSuccessfulLogin", false);

        setContentView(R.layout.list_with_toolbar);
        getFLToolbar().setTitle(getText(R.string.read_later_title));

        ListView listView = (ListView) findViewById(R.id.share_to_list);
        this.adapter = new ReadLaterActivity$ReadLaterAdapter(this);
        listView.setAdapter(this.adapter);
        // The adapter doubles as click listener, so row taps go to its onItemClick.
        listView.setOnItemClickListener(this.adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the login screen; only a successful result with a pending service id runs
        // the cleanup. Example: logging into service B while service A holds a read later account
        // logs A out and keeps B.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (this.pendingServiceId != null) {
                String serviceToKeep = this.pendingServiceId;

                // Sign out of every other read later service
                List<Account> accountsToLogout = new ArrayList<>();
                // Accounts are collected first and logged out in a second loop, so the accounts
                // map is not changed while it is iterated.
                for (Map.Entry<String, Account> entry : this.user.accounts.entrySet()) {
                    Account account = entry.getValue();
                    if (account.meta.isReadLaterService && !account.getService().equals(serviceToKeep)) {
                        accountsToLogout.add(entry.getValue());
                    }
                }

                for (Account account : accountsToLogout) {
                    this.user.manager.logoutAccount(account.getService());
                }

                this.pendingServiceId = null;
                this.adapter.notifyDataSetChanged();

                if (this.finishOnSuccessfulLogin) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else if (requestCode == 2) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
