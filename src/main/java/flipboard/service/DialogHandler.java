package flipboard.service;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.util.HelpshiftHelper;

/**
 * I am responsible for displaying dialogs to the active user. I can show
 * alert dialogs or progress dialogs.
 */
public class DialogHandler {
	
	/**
	 * Dismiss the dialog with the provided tag right away, on the calling thread.
	 */
	private static void dismissDialogNow(FlipboardActivity activity, String tag) {
		final DialogFragment dialogFragment = 
				(DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}
	
	/**
	 * Show an alert dialog.
	 * 
	 * @param finishOnDismiss finish the activity once the dialog is dismissed
	 */
	public static void showAlertDialog(final FlipboardActivity activity,
			final String title, final String message, final boolean finishOnDismiss) {
		if(activity != null) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {
					if (activity.resumed) {
						dismissDialogNow(activity, "error");
						final FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
						dialogFragment.title = title;
						dialogFragment.message = message;
						dialogFragment.setPositiveTextResId(R.string.alert_dialog_ok);
						dialogFragment.listener = new FLDialogAdapter() {
							@Override
							public final void onDismiss(DialogFragment fragment) {
								super.onDismiss(fragment);
								if (finishOnDismiss) {
									Activity activity = fragment.getActivity();
									if (activity != null) {
										activity.finish();
									}
								}
							}
						};
						dialogFragment.show(activity.getSupportFragmentManager(), "error");
					}
				}
			});
		}
	}
	
	/**
	 * Show an progress dialog. 
	 *
	 * @param tag the tag of the dialog, it is not shown again while one with this tag is showing
	 */
	public static void showProgressDialog(final FlipboardActivity activity,
			final String title, final String tag) {
		if(activity != null && !isDialogShowing(activity, tag)) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {				
					final FLProgressDialogFragment dialog = new FLProgressDialogFragment();

					if (activity.resumed) {
						dialog.title = title;
						dialog.show(activity.getSupportFragmentManager(), tag);
					}
				}
			});
		}
	}
	
	/**
	 * Show an progress dialog. 
	 *
	 * @param service the name of the service
	 * @param loginType the type of the login
	 */
	public static void showLoadingDialog(final FlipboardActivity activity,
											final String service, final String loginType) {
		if(activity != null && !isDialogShowing(activity, "loading")) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {				
					final FLProgressDialogFragment dialog = new FLProgressDialogFragment();

					if (activity.resumed) {
						dialog.setTitle(R.string.loading_topic);
						dialog.listener = new FLDialogAdapter() {
							@Override
							public void onCancel(DialogFragment fragment) {
								FLObject usageObj = new FLObject();
								usageObj.put("logintype", loginType);
								usageObj.put("service", service);
								final Activity activity = fragment.getActivity();
								if (activity != null) {
									activity.finish();
									fragment.dismiss();
								}
							}
						};
						dialog.show(activity.getSupportFragmentManager(), "loading");
					}
				}
			});
		}
	}
	
	/**
	 * Show an progress dialog. 
	 * 
	 * @param loginType the type of the login
	 * @param service the name of the service
	 */
	public static void showAuthenticatingDialog(final FlipboardActivity activity, final String loginType, final String service) {
		if(activity != null && !isDialogShowing(activity, "authenticating")) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {
					if (activity.resumed) {
						final FLProgressDialogFragment dialog = new FLProgressDialogFragment();
						dialog.setTitle(R.string.authenticating);
						dialog.listener = new FLDialogAdapter() {
							@Override
							public void onCancel(DialogFragment fragment) {
								FLObject usageObj = new FLObject();
								usageObj.put("logintype", loginType);
								usageObj.put("service", service);
							}
						};
						dialog.show(activity.getSupportFragmentManager(), "authenticating");
					}
				}
			});
		}
	}
	
	public static void showMaintenanceDialog(final FlipboardActivity activity) {
		if(activity != null && !isDialogShowing(activity, "maintenance")) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {
					if (activity.resumed) {
						final FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
						dialogFragment.setTitleResId(R.string.service_unavailable);
						dialogFragment.setTitle(R.string.service_unavailable_message);
						dialogFragment.setPositiveTextResId(R.string.alert_dialog_ok);
						dialogFragment.setNeutralTextResId(R.string.help);
						dialogFragment.listener = new FLDialogAdapter() {
							@Override
                            public void onNeutral(DialogFragment fragment) {
								// show help view
								HelpshiftHelper.showHelp((Activity) activity, (String) null);
							}
						};
						
						if (activity.resumed) {
							dialogFragment.show(activity.getSupportFragmentManager(), "maintenance");
						}
					}
				}
			});
		}
	}

	/**
	 * Dismiss the dialog created with the provided activity and tag.
	 */
	public static void dismissDialog(final FlipboardActivity activity, final String tag) {
		if(activity != null) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				public void run() {					
					if (activity.resumed) {
						final DialogFragment dialogFragment = 
								(DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
						if (dialogFragment != null) {
							dialogFragment.dismiss();
						}	
					}					
				}
			});
		}
	}
	
	private static boolean isDialogShowing(FlipboardActivity activity, String tag) {
		return activity != null && activity.resumed && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}
}
