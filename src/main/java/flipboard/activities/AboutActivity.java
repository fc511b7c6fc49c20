package flipboard.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.app.BuildConfig;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.SharedAndroidUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple activity that gives information about the version of the app 
 * currently installed on the device.
 */
public class AboutActivity extends FlipboardActivity {

    @InjectView(R.id.flipboard_version) FLTextView flipboardVersion;
    @InjectView(R.id.flipboard_copyright) FLTextView flipboardCopyright;
    @InjectView(R.id.build_date_text) FLTextView buildDate;
    @InjectView(R.id.udid) FLTextView udid;
    @InjectView(R.id.user_id) FLTextView userId;

    /**
     * Set in onCreate and read again by createBugReportEmail.
     */
    private String versionName;
    private int versionCode;
    /**
     * Number of touches in the current gesture sequence, reset to 0 whenever a release breaks it;
     * touchDownX and touchDownY hold the last ACTION_DOWN position that each release is measured
     * against.
     */
    private int touchCount;
    private float touchDownX, touchDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after super.onCreate, the layout is never
        // inflated and no view field is bound.
        if (!isFinishing()) {
            setContentView(R.layout.about_layout);
            ButterKnife.inject(this);

            // Defaults, so a failed package lookup shows an empty version name and code 0 here and
            // in the bug report.
            versionName = "";
            versionCode = 0;
            try {
                PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                activitiesLog.warn(e);
            }

            flipboardVersion.setText(Format.format("%s %s", getString(R.string.version_prefix), versionName));
            flipboardCopyright.setText(Format.format("%s", getString(R.string.copyright)));

            // Builds for example "<buildDate>, 412, release" for versionCode 412, with ", " and
            // the flavor appended when BuildConfig.FLAVOR is not null.
            StringBuilder builder = new StringBuilder();
            builder.append(FlipboardApplication.instance.buildDate);
            builder.append(", ").append(versionCode);
            builder.append(", release");
            if (BuildConfig.FLAVOR != null) {
                builder.append(", ").append(BuildConfig.FLAVOR);
            }
            buildDate.setText(builder.toString());
            udid.setText(flipboardManager.udid);

            // Final so the click listener below can capture it; null when no user is signed in.
            final String uid;
            User user = flipboardManager.user;
            if (user != null) {
                uid = user.uid;
            } else {
                uid = null;
            }

            // The id row appears only on internal builds with a user; otherwise it is GONE and
            // takes no space. Tapping it copies the raw uid, without the "UID - " prefix.
            if (flipboardManager.isInternalBuild && uid != null) {
                userId.setText("UID - " + uid);
                userId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedAndroidUtil.copyToClipboard(AboutActivity.this, uid);
                        new FLToast(AboutActivity.this, "UID copied to clipboard!", (byte) 0).show();
                    }
                });
            } else {
                userId.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the terms URL from the settings; a null URL makes the call do nothing.
     */
    public void openTermsOfUse(View view) {
        String url = flipboardManager.getSettings().TermsOfUseURLString;
        if (url != null) {
            AndroidUtil.openUri(this, android.net.Uri.parse(url));
        }
    }

    /**
     * Same as openTermsOfUse, using the privacy policy URL.
     */
    public void openPrivacy(View view) {
        String url = flipboardManager.getSettings().PrivacyPolicyURLString;
        if (url != null) {
            AndroidUtil.openUri(this, android.net.Uri.parse(url));
        }
    }

    /**
     * Collects text reports into a name-to-content map, writes each as <name>.txt in the external
     * cache directory, and attaches the written files to a send-multiple intent shown through a
     * chooser.
     */
    public void createBugReportEmail(View v) {
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("text/xml");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "bug-reports@support.example" });

        ArrayList<Uri> uris = new ArrayList<Uri>();

        // getExternalCacheDir returns null when external storage is unavailable; the intent then
        // carries only the address and text, with no attachments.
        File dir = getExternalCacheDir();
        if (dir != null) {
            String dirPath = dir.getAbsolutePath();
            // Makes the path end in a slash so that, for example, /x/cache and appData join as
            // /x/cache/appData.txt.
            if (!dirPath.endsWith("/")) dirPath = dirPath + "/";

            // Keys become file names; a HashMap gives no fixed attachment order.
            Map<String, String> files = new HashMap<>();

            String appData =
                "Android sdk int: " + Build.VERSION.SDK_INT + "\n" +
                "Android version name: " + Build.VERSION.RELEASE + "\n" +
                "Device name: " + Build.MODEL + "\n" +
                "Brand: " + Build.BRAND + "\n" +
                "Version: " + FlipboardApplication.instance.getVersionDescription() + "\n" +
                "Version name: " + versionName + "\n" +
                "Version code: " + versionCode + "\n" +
                "Build date: " + FlipboardApplication.instance.buildDate + "\n" +
                "Device Identifier: " + flipboardManager.udid + "\n" +
                "Screen info: " + FlipboardApplication.instance.getScreenInfo() + "\n" +
                "System info: " + FlipboardApplication.instance.getHardwareSummary() + "\n" +
                "Launch count: " + FlipboardApplication.getLaunchCount() + "\n" +
                "Screen size: " + FlipboardApplication.instance.getScreenSize() + "\n" +
                "Is compatible: " + FlipboardApplication.instance.isCompatible;
            files.put("appData", appData);

            // Each entry of prefs, and then of the widget_state preferences, becomes a "key:
            // value" line under its heading.
            Map<String,?> keys = prefs.getAll();
            StringBuilder prefsString = new StringBuilder();
            prefsString.append("-- preferences --\n");
            for (String key : keys.keySet()) {
                prefsString.append(Format.format("%s: %s\n", key, keys.get(key)));
            }
            prefsString.append("\n-- widget --\n");
            SharedPreferences preferences = getSharedPreferences("widget_state", MODE_PRIVATE);
            keys = preferences.getAll();
            for (String key : keys.keySet()) {
                prefsString.append(Format.format("%s: %s\n", key, keys.get(key)));
            }
            files.put("preferences", prefsString.toString());

            // Concatenates each section's string form with no separator; empty when there is no
            // user.
            StringBuilder sectionsString = new StringBuilder();
            User user = flipboardManager.user;
            if (user != null) {
                for (Section section : user.sections) {
                    sectionsString.append(section);
                }
            }
            files.put("sections", sectionsString.toString());

            // The log is only gathered when READ_LOGS is granted; otherwise no logcat file is
            // written.
            if (checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED) {
                Process logcatProcess = null;
                BufferedReader reader = null;
                try {
                    try {
                        // Asks logcat for its most recent 400 lines and reads its output until the
                        // stream ends.
                        logcatProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-t 400" });
                        reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()), 8192);
                        String line;
                        StringBuilder log = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            log.append(line).append('\n');
                        }
                        files.put("logcat", log.toString());

                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        if (logcatProcess != null) {
                            logcatProcess.destroy();
                        }
                    }
                } catch (IOException e) {
                    activitiesLog.warn(e);
                }
            }

            for (String name : files.keySet()) {
                File file = new File(Format.format("%s%s.txt", dirPath, name));
                // Removes any earlier report of the same name before writing.
                file.delete();
                BufferedWriter out = null;
                try {
                    out = new BufferedWriter(new FileWriter(file));
                    out.write(files.get(name));
                    // A URI is added only after the write succeeded, so a file that failed to
                    // write is not attached.
                    uris.add(Uri.fromFile(file));
                } catch (IOException e) {
                    activitiesLog.error(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            activitiesLog.error(e);
                        }
                    }
                }
            }

            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.bug_report_context));
        startActivity(Intent.createChooser(i, ""));
    }

    // Counts successive touches; a horizontal swipe on the third touch opens the about page.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: drag down over 400 px, release, swipe right over 100 px, release, swipe right
        // again; touchCount goes 1, 2, 3 and the third release opens the page.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            touchCount += 1;
            touchDownX = ev.getX();
            touchDownY = ev.getY();
            break;

        case MotionEvent.ACTION_UP:
            // A first touch counts only if it drags down more than 400 px with under 50 px
            // sideways drift; returning here keeps touchCount at 1, while the event still reaches
            // the views.
            if (touchCount == 1 && Math.abs(ev.getX() - touchDownX) < 50 && ev.getY() > touchDownY + 400) {
                return super.dispatchTouchEvent(ev);
            } else if (touchCount == 2 && Math.abs(ev.getY() - touchDownY) < 50 && ev.getX() > touchDownX + 100) {
                return true;
            } else if (touchCount == 3 && Math.abs(ev.getY() - touchDownY) < 50 && ev.getX() > touchDownX + 100) {
                AndroidUtil.openDetailActivity(this, "http://short.example/about-android", null);
            }

            // Any release not returned above ends the sequence; after two or more touches the
            // event is consumed, and a failed single touch resets and falls through so it reaches
            // super.
            if (touchCount > 1) {
                touchCount = 0;
                return true;
            } else {
                touchCount = 0;
            }

        // ACTION_UP arrives here only after a failed single touch, with touchCount already 0.
        default:
            break;
        }

        // While two or more touches are counted, every event is consumed and never reaches the
        // views; otherwise it dispatches normally.
        return touchCount > 1 || super.dispatchTouchEvent(ev);
    }

}
