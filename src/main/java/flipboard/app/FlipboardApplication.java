package flipboard.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.RecentImage;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application: creates the FlipboardManager and the rest at start-up, holds the screen and
 * device facts, the page templates (assets/templates.json) and the launch counters.
 */
public class FlipboardApplication extends Application {
	public static FlipboardApplication instance;

	public boolean tvMode;
	public int screenWidth;
	public int screenHeight;
	public LinkedHashMap<String, RecentImage> recentImages;
	/** The page layout templates, in the order of assets/templates.json. */
	public List<SectionPageTemplate> sectionPageTemplates = new ArrayList<>();
	public final String buildDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date(BuildConfig.BUILD_TIME));
	public boolean isRunningOnGoogleTV;
	public boolean isCompatible;
	public boolean devicePerformant;
	public Locale defaultLocale;
	/** Notified with a memory pressure level from 0 to 100 when the system asks to trim memory. */
	private final Observable<FlipboardApplication, Integer, Object> memoryObservable = new Observable<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		defaultLocale = Locale.getDefault();
		isRunningOnGoogleTV = getPackageManager().hasSystemFeature("com.google.android.tv");
		isCompatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		devicePerformant = getTotalMemory() >= 512L * 1024 * 1024 && Runtime.getRuntime().availableProcessors() > 1;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		updateTvMode(getSharedPreferences("flipboard_settings", 0));
		FlipboardManager manager = new FlipboardManager(this);
		try {
			sectionPageTemplates = new ArrayList<>(Arrays.asList(JsonSerializationWrapper.readValueFromStream(getAssets().open("templates.json"), SectionPageTemplate[].class)));
		} catch (IOException e) {
			Log.mainLog.warn("unable to load the page templates: %s", e);
		}
		applyFontScale();
		SharedPreferences.Editor editor = manager.preferences.edit();
		editor.putInt("launch_count", getLaunchCount() + 1);
		editor.putInt("launch_count_" + BuildConfig.VERSION_CODE, getCurrentVersionLaunchCount() + 1);
		if (getFirstLaunchTime() == 0) {
			editor.putLong("first_launch_time", System.currentTimeMillis());
		}
		editor.apply();
	}

	public static int getLaunchCount() {
		return FlipboardManager.instance.preferences.getInt("launch_count", 0);
	}

	public static int getCurrentVersionLaunchCount() {
		return FlipboardManager.instance.preferences.getInt("launch_count_" + BuildConfig.VERSION_CODE, 0);
	}

	public static long getFirstLaunchTime() {
		return FlipboardManager.instance.preferences.getLong("first_launch_time", 0);
	}

	/**
	 * Starts the given activity in a new task, in place of everything that runs now.
	 */
	public static void restartApp(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * "pref_app_mode": 0 the phone UI, 1 the large-screen (tv) UI, 2 (default) the large-screen UI
	 * on devices that are not phones.
	 */
	public void updateTvMode(SharedPreferences prefs) {
		int mode = Integer.parseInt(prefs.getString("pref_app_mode", "2"));
		tvMode = mode == 1 || (mode == 2 && !isPhone());
	}

	/**
	 * Applies the "pref_font_size" scale (a number, 1 by default) to the app's resources.
	 */
	public void applyFontScale() {
		Configuration config = new Configuration(getResources().getConfiguration());
		config.fontScale = Float.parseFloat(FlipboardManager.instance.preferences.getString("pref_font_size", "1"));
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	public SectionPageTemplate findTemplateByName(String name) {
		for (SectionPageTemplate template : sectionPageTemplates) {
			if (template.name.equals(name)) {
				return template;
			}
		}
		return null;
	}

	public void addMemoryObserver(Observer<FlipboardApplication, Integer, Object> observer) {
		memoryObservable.addObserver(observer);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_COMPLETE (80) is the most pressure: 100
		memoryObservable.notifyObservers(Math.min(100, level * 5 / 4), null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		memoryObservable.notifyObservers(100, null);
	}

	/**
	 * A phone has a screen under seven inches.
	 */
	public boolean isPhone() {
		return getScreenSize() < 7;
	}

	/**
	 * Whether the phone layouts are used (not the large-screen UI).
	 */
	public boolean isPhoneUI() {
		return !tvMode;
	}

	/**
	 * Pages flip from top to bottom (in portrait) on phones only.
	 */
	public boolean isPortraitFlipAllowed() {
		return isPhoneUI();
	}

	/**
	 * Whether the device clock is later than the build time (else https certificates can't be checked).
	 */
	public boolean isAfterBuildTime() {
		return System.currentTimeMillis() > BuildConfig.BUILD_TIME;
	}

	/**
	 * The screen diagonal in inches.
	 */
	public float getScreenSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float width = metrics.widthPixels / metrics.xdpi;
		float height = metrics.heightPixels / metrics.ydpi;
		return (float) Math.sqrt(width * width + height * height);
	}

	public String getScreenInfo() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels + ", " + metrics.densityDpi + " dpi, density " + metrics.density;
	}

	public String getHardwareSummary() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), "
				+ Runtime.getRuntime().availableProcessors() + " cpus, " + (getTotalMemory() >> 20) + " MB";
	}

	public String getVersionDescription() {
		return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ", " + BuildConfig.BUILD_TYPE + ")";
	}

	/**
	 * The device's total memory in bytes.
	 */
	public long getTotalMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}
}
