package android.support.v4.app;

/**
 * The base of the app's activities that only hand on to another screen (launch, links). It sits in
 * the support package to read the fragment manager's saved-state flag: a back press after the
 * state was saved would throw in the fragment manager, so then the activity just finishes.
 */
public class FlipboardFragmentActivity extends FragmentActivity {

	@Override
	public void onBackPressed() {
		if (((FragmentManagerImpl) getSupportFragmentManager()).mStateSaved) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
