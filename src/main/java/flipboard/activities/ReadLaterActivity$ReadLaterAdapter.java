/*
 * Lists every service the manager reports as logged in and lets the user sign in to or out of each
 * one. Each row shows the service name; if the user holds an account for it, the account screen
 * name appears too, and a marker shows when that account's service is the user's first account
 * service. A tap opens the sign-out screen for services with an account, as request 2, or the
 * login screen otherwise, as request 1, after recording the pending service id that
 * ReadLaterActivity's onActivityResult uses to sign out other read later accounts.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class ReadLaterActivity$ReadLaterAdapter extends ArrayAdapter<ReadLaterActivity$Service> implements AdapterView.OnItemClickListener {
    final ReadLaterActivity activity;

    ReadLaterActivity$ReadLaterAdapter(ReadLaterActivity activity) {
        super(activity, 0, 0);
        this.activity = activity;

        // Items are built once here; notifyDataSetChanged later redraws these same items with
        // fresh account state.
        for (ConfigService configService : FlipboardManager.instance.loggedInServices) {
            ReadLaterActivity$Service service = new ReadLaterActivity$Service(activity);
            service.name = configService.getName();
            service.id = configService.id;
            this.add(service);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReadLaterActivity$Service service = getItem(position);

        // Reuses the given row when present, so every visibility below is set in both branches to
        // clear state left by an earlier item.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.read_later_item, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.text);
        nameView.setText(service.name);
        Account account = this.activity.user.getAccount(service.id);

        // Update view to reflect state
        ImageView shared = (ImageView) view.findViewById(R.id.kind);
        TextView shareNameView = (TextView) view.findViewById(R.id.share_name);
        String defaultShareService = this.activity.user.getFirstAccountService();
        // The kind marker shows only when an account exists and its service equals
        // getFirstAccountService; otherwise it is INVISIBLE, keeping its space in the row.
        if (account != null && account.getService().equals(defaultShareService)) {
            if (shared.getVisibility() != View.VISIBLE) {
                shared.setVisibility(View.VISIBLE);
            }
        } else {
            if (shared.getVisibility() != View.INVISIBLE) {
                shared.setVisibility(View.INVISIBLE);
            }
        }

        // The screen name is shown only with an account and is GONE otherwise, collapsing its
        // space.
        if (account != null) {
            if (shareNameView.getVisibility() != View.VISIBLE) {
                shareNameView.setVisibility(View.VISIBLE);
            }
            shareNameView.setText(account.userService.screenname);
        } else {
            if (shareNameView.getVisibility() != View.GONE) {
                shareNameView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Ignores indexes at or beyond getCount.
        if (index < getCount()) {
            ReadLaterActivity$Service service = getItem(index);
            Account account = this.activity.user.getAccount(service.id);
            if (account != null) {
                Intent signOutIntent = new Intent(this.activity, ReadLaterSignOutActivity.class);
                signOutIntent.putExtra("account_name", service.name);
                signOutIntent.putExtra("account_username", account.userService.screenname);
                signOutIntent.putExtra("account_id", service.id);
                // Request code 2 makes onActivityResult redraw the list whatever the result.
                this.activity.startActivityForResult(signOutIntent, 2);
            } else if (service.id != null) {
                Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
                intent.putExtra("service", service.id);
                intent.putExtra("viewSectionAfterSuccess", false);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSettings");
                // Stored before launching so onActivityResult knows which read later service to
                // keep after a successful login.
                this.activity.pendingServiceId = service.id;
                this.activity.startActivityForResult(intent, 1);
            }
        }
    }
}
