/*
 * Shows a ServiceListFragment built from the intent's account id, page key and title extras.
 * ButterKnife binds the fragment container first, and the container's id is used when the fragment
 * is added.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.app.R;
import flipboard.gui.personal.ServiceListFragment;

public class ServiceListActivity extends FlipboardActivity {
    @InjectView(R.id.fragment_container) View fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        ButterKnife.inject(this);

        Intent i = getIntent();
        ServiceListFragment f = ServiceListFragment.newInstance(i.getStringExtra("key_account_id"), i.getStringExtra("key_pagekey"), i.getStringExtra("key_title"));
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the saved one, and the newly built instance goes unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), f, "SERVICE_LIST").commit();
        }
    }
}
