package flipboard.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Bus;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of the app's activities: keeps the resumed state and the list of live activities, tells
 * the FlipboardManager when the app comes to the foreground or leaves it, hands back presses to
 * registered listeners, result listeners, the toolbar, toasts, dialogs and bug reports.
 */
public class FlipboardActivity extends AppCompatActivity {
	public static final Log activitiesLog = Log.getLogger("activities");
	/** The created and not yet destroyed activities, oldest first. */
	static final List<FlipboardActivity> activities = new ArrayList<>();
	/** The resumed activities. */
	static int activeActivityCount;
	/** Set once the check for the start-up warnings (device clock, region, device) is posted. */
	static boolean warningCheckPosted;
	/** Warnings already shown in this run. */
	static final Set<String> shownWarnings = new HashSet<>();

	public final FlipboardManager flipboardManager = FlipboardManager.instance;
	public final SharedPreferences prefs = flipboardManager.preferences;
	/** Between onResume and onPause; also read as active / isActive. */
	public boolean resumed;
	public boolean fragmentsResumed;
	public boolean interceptTouches = true;
	public boolean tracksTouch;
	public boolean pendingRefresh;
	/** Time spent resumed before the current resume, in ms. */
	public long activeTimeMillis;
	/** When the activity was last resumed, 0 while paused. */
	public long resumeTime;
	public boolean finishing;
	public boolean launchedByFlipboard;
	/** An item to save for later once the sign-in that ReadLaterActivity asks for succeeds. */
	public FeedItem feedItem;
	public FlipTransitionBase flipTransition;
	Observer networkObserver;
	FLToolbar toolbar;
	private Configuration createdConfig;
	private FLToast toast;
	private BroadcastReceiver quitReceiver;
	/** The user event bus this activity is registered on. */
	private Bus bus;
	private final List<FlipboardActivity$OnBackPressedListener> backPressedListeners = new ArrayList<>();
	private final SparseArray<FlipboardActivity$ActivityResultListener> resultListeners = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		createdConfig = new Configuration(getResources().getConfiguration());
		launchedByFlipboard = getIntent().getBooleanExtra("launched_by_flipboard_activity", false);
		quitReceiver = new FlipboardActivityQuitReceiver(this);
		IntentFilter quitFilter = new IntentFilter("flipboard.app.QUIT");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(quitReceiver, quitFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(quitReceiver, quitFilter);
		}
		setupOrientation();
		registerBusObserver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		flipboardManager.onActivityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		activeActivityCount++;
		resumeTime = System.currentTimeMillis();
		if (flipTransition != null) {
			flipTransition.onResume();
		}
		flipboardManager.postToMainThread(new FlipboardActivityResumeFlippingState(this));
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		fragmentsResumed = true;
	}

	@Override
	protected void onPause() {
		resumed = false;
		fragmentsResumed = false;
		activeActivityCount--;
		if (resumeTime > 0) {
			activeTimeMillis += System.currentTimeMillis() - resumeTime;
			resumeTime = 0;
		}
		if (flipTransition != null) {
			flipTransition.onPause();
		}
		flipboardManager.postToMainThread(new FlipboardActivityPauseFlippingState(this));
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		fragmentsResumed = false;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		flipboardManager.onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		unregisterReceiver(quitReceiver);
		if (networkObserver != null) {
			NetworkManager.sharedInstance.removeConnectionObserver(networkObserver);
		}
		if (bus != null) {
			bus.unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		finishing = true;
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		if (!intent.hasExtra("launched_by_flipboard_activity")) {
			intent.putExtra("launched_by_flipboard_activity", true);
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (!intent.hasExtra("launched_by_flipboard_activity")) {
			intent.putExtra("launched_by_flipboard_activity", true);
		}
		super.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResultWithListener(Intent intent, int requestCode, FlipboardActivity$ActivityResultListener listener) {
		resultListeners.put(requestCode, listener);
		startActivityForResult(intent, requestCode);
	}

	public void startActivityAndFinish(Intent intent) {
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FlipboardActivity$ActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			resultListeners.remove(requestCode);
			listener.onActivityResult(resultCode, data);
		} else if (requestCode == 1 && resultCode == RESULT_OK && feedItem != null) {
			SocialHelper.readLater(this, feedItem);
		}
	}

	//
	// back
	//

	@Override
	public void onBackPressed() {
		if (!handleBackPress()) {
			super.onBackPressed();
			onBackPressedNotHandled();
		}
	}

	/**
	 * Offers the back press to the registered listeners, the last registered first.
	 * @return whether one of them took it
	 */
	public boolean handleBackPress() {
		for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
			if (backPressedListeners.get(i).onBackPressed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called after a back press that no listener took has gone back.
	 */
	protected void onBackPressedNotHandled() {
	}

	public void registerOnBackPressedListener(FlipboardActivity$OnBackPressedListener listener) {
		if (!backPressedListeners.contains(listener)) {
			backPressedListeners.add(listener);
		}
	}

	public void unregisterOnBackPressedListener(FlipboardActivity$OnBackPressedListener listener) {
		backPressedListeners.remove(listener);
	}

	public void navigateUp() {
		onBackPressed();
	}

	/**
	 * The action bar's home button (FLActionBar) goes up, as the toolbar's navigation button does;
	 * its other buttons run their menu item's click listener.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			navigateUp();
			return true;
		}
		if (item instanceof FLActionBarMenuItem && ((FLActionBarMenuItem) item).clickListener != null) {
			return ((FLActionBarMenuItem) item).clickListener.onMenuItemClick(item);
		}
		return super.onOptionsItemSelected(item);
	}

	//
	// toolbar, toast, dialogs
	//

	@Override
	public void setSupportActionBar(Toolbar bar) {
		super.setSupportActionBar(bar);
		if (bar instanceof FLToolbar) {
			toolbar = (FLToolbar) bar;
			toolbar.setNavigationOnClickListener(new FlipboardActivityNavigateUpClick(this));
		}
	}

	/**
	 * The toolbar set as the action bar, else the FLToolbar with the id "toolbar" in the content.
	 */
	public FLToolbar getFLToolbar() {
		if (toolbar == null) {
			View view = findViewById(R.id.toolbar);
			if (view instanceof FLToolbar) {
				setSupportActionBar((FLToolbar) view);
			}
		}
		return toolbar;
	}

	public FLActionBar getFLActionBar() {
		View view = findViewById(R.id.action_bar);
		if (view instanceof FLActionBar) {
			return (FLActionBar) view;
		}
		return null;
	}

	public FLToast getToast() {
		if (toast == null) {
			toast = new FLToast(this);
		}
		return toast;
	}

	public void showDialogSafely(Dialog dialog) {
		if (resumed && !isFinishing()) {
			dialog.show();
		}
	}

	public void dismissDialogSafely(DialogInterface dialog) {
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window of the dialog is gone already
			activitiesLog.warn(e);
		}
	}

	public void showAlertDialog(FLAlertDialog$Builder builder) {
		if (resumed) {
			builder.showDialog();
		}
	}

	public static FLAlertDialogFragment createAlertFragment(int messageId, int titleId) {
		FLAlertDialogFragment dialog = new FLAlertDialogFragment();
		dialog.setTitleResId(titleId);
		dialog.setTitle(messageId);
		dialog.setPositiveTextResId(R.string.ok);
		return dialog;
	}

	/**
	 * Whether the warning of this key is still to be shown in this run; counts it as shown.
	 */
	public boolean shouldShowWarning(String key) {
		return shownWarnings.add(key);
	}

	/**
	 * Posts the check for the start-up warnings (device clock, region, device), once a run.
	 */
	public void postDelayedAction(int delayMillis) {
		if (!warningCheckPosted) {
			warningCheckPosted = true;
			flipboardManager.postDelayedOnMainThread(delayMillis, new FlipboardActivityStartupWarnings(this));
		}
	}

	public void postDelayedActionDefault() {
		postDelayedAction(2000);
	}

	public void checkHiddenLauncherIconUpgrade() {
		flipboardManager.postDelayedOnMainThread(1000, new FlipboardActivityHiddenLauncherUpgradeCheck(this));
	}

	//
	// restart, network, bus
	//

	protected void restartActivity() {
		Intent intent = getIntent();
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * A change of language or font scale since the activity was created restarts it once it is
	 * resumed; other changes (rotation) the activity handles itself.
	 */
	protected void handleConfigurationChange() {
		Configuration config = getResources().getConfiguration();
		if (config.fontScale != createdConfig.fontScale || !config.locale.equals(createdConfig.locale)) {
			flipboardManager.postToMainThread(new FlipboardActivityRestartOnConfigChange(this));
		}
	}

	/**
	 * Registers an observer that calls handleNetworkReconnect when the network comes back.
	 */
	protected Observer createNetworkObserver() {
		Observer observer = new FlipboardActivityNetworkReconnectObserver(this);
		NetworkManager.sharedInstance.addConnectionObserver(observer);
		return observer;
	}

	protected void handleNetworkReconnect() {
	}

	protected void startNetworkTasks() {
	}

	/**
	 * Registers this activity's @Subscribe methods on the user's event bus.
	 */
	protected void registerBusObserver() {
		if (bus == null) {
			bus = flipboardManager.user.bus;
			bus.register(this);
		}
	}

	//
	// orientation and transitions
	//

	protected void setupOrientation() {
		updateRequestedOrientation();
	}

	/**
	 * The phone UI stays in portrait unless rotation is allowed in the settings.
	 */
	protected void updateRequestedOrientation() {
		if (FlipboardApplication.instance.tvMode || prefs.getBoolean("always_allow_rotation", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected void applyExitTransition() {
		overridePendingTransition(0, 0);
	}

	protected void applyCloseTransition() {
		overridePendingTransition(0, 0);
	}

	//
	// touches: a three-finger tap opens the debug menu of internal builds
	//

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3
				&& flipboardManager.isInternalBuild && !canHandleMultiTouch()) {
			CharSequence[] items = {"Dump Views", "Fake New TOC Items", "Sync Down User State", "Clear Watched Files",
					"Dump SharedPrefs", "Delete All Section Items", "Refresh One Section", "Debugger Breakpoint",
					"Dump Bitmaps", "Garbage Collect", "Dump Downloads", "Dump Network", "Purge Bitmaps",
					"Purge Downloads", "Test Search", "Dump Sections", "Dump memory to sd", "Dump gl"};
			new AlertDialog.Builder(this).setItems(items, new FlipboardActivityDebugMenuClick(this, items)).show();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Whether the activity handles a multi-touch tap itself.
	 */
	public boolean canHandleMultiTouch() {
		return false;
	}

	//
	// what the activity shows (usage events, bug reports)
	//

	public String getNavFrom() {
		return getScreenName();
	}

	public String getScreenName() {
		return getActivityName();
	}

	public String getActivityName() {
		return getClass().getSimpleName();
	}

	public String getUsageType() {
		return null;
	}

	public Section getSection() {
		return null;
	}

	protected String getFeedId() {
		Section section = getSection();
		return section != null ? section.tocSection.remoteid : null;
	}

	public List<FeedItem> getFeedItems() {
		return feedItem != null ? Collections.singletonList(feedItem) : null;
	}

	protected String getItemUrl() {
		return null;
	}

	protected String getPartnerId() {
		return null;
	}

	/**
	 * A picture of the activity's content.
	 */
	public FlippingBitmap getFlipBitmap() {
		View content = findViewById(android.R.id.content);
		if (content == null || content.getWidth() == 0 || content.getHeight() == 0) {
			return null;
		}
		if (ViewScreenshotCreator.instance == null) {
			ViewScreenshotCreator.initialize(content.getWidth(), content.getHeight());
		}
		return ViewScreenshotCreator.instance.capture(content);
	}

	public void reportBugForItem(Section section, FeedItem item) {
		reportBugForItems(section, Collections.singletonList(item));
	}

	public void reportBugForItems(Section section, List<FeedItem> items) {
		reportBug(section, JsonSerializationWrapper.toJson(items), getFeedId());
	}

	/**
	 * Opens the bug report with a screenshot and what this activity shows.
	 */
	protected void reportBug(Section section, String itemData, String feedId) {
		Intent intent = new Intent(this, ReportIssueActivity.class);
		FlippingBitmap screen = getFlipBitmap();
		if (screen != null) {
			File file = new File(getCacheDir(), "screenshot.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				intent.putExtra(ReportIssueActivity.screenshotFileExtra, file);
			} catch (IOException e) {
				activitiesLog.warn(e);
			}
		}
		intent.putExtra("feed_id", feedId);
		if (section != null) {
			intent.putExtra("feed_data", JsonSerializationWrapper.toJson(section.tocSection));
		}
		intent.putExtra("item_data", itemData);
		intent.putExtra("source_url", getItemUrl());
		intent.putExtra("flipmag_partner_id", getPartnerId());
		startActivity(intent);
	}

	//
	// all activities
	//

	/**
	 * Calls the callback with every live activity of the given class.
	 */
	public static <T extends FlipboardActivity> void forEachActivity(Class<T> activityClass, Callback<T> callback) {
		for (FlipboardActivity activity : new ArrayList<>(activities)) {
			if (activityClass.isInstance(activity)) {
				callback.call(activityClass.cast(activity));
			}
		}
	}

	public static int getActiveActivityCount() {
		return activeActivityCount;
	}
}
