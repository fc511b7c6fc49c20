/*
 * Builds a form for filing an issue-tracker ticket: onCreate reads optional context (screenshot,
 * feed and item data, source and markup URLs) from the intent extras, fills spinners with
 * label/code pairs and prepares the progress, result, exit and success dialogs. sendReport checks
 * the reporter email, copies the screenshot into the external cache when storage is mounted, and
 * passes every field to an issue reporter through a user search request. An observer receives the
 * reporter's callbacks and moves to the main thread, where showIssueCreated either shows the link
 * options at once or keeps them in pendingAction until fragments resume. The email just used is
 * moved to the front of the suggestion list, which is saved to preferences and pushed to the user
 * state.
 */
package flipboard.activities;


import flipboard.app.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.EmailsForBugReportingChanger;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateIssueObserver;
import flipboard.service.FlipboardManager$SearchUserRequest;
import flipboard.service.FlipboardManagerIssueReporter;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.SharedAndroidUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class ReportIssueActivity extends FlipboardActivity {
    static final Log log = Log.getLogger("report issue");

    /**
     * Intent extra key under which the caller passes the screenshot as a File; onCreate reads it
     * with extras.get and casts it, so any other type stored under this key throws
     * ClassCastException.
     */
    public static String screenshotFileExtra = "screenshot_file";
    private Spinner areaSpinner;
    private Spinner frequencySpinner;
    private Spinner localeSpinner;
    private Spinner prioritySpinner;
    private Spinner typeSpinner;
    private EditText stepsField;
    EditText descriptionField;
    AutoCompleteTextView emailField;
    FLProgressDialog progressDialog;
    AlertDialog resultDialog;
    FLAlertDialog$Builder issueBuilder;
    private AlertDialog exitDialog;
    /**
     * Caller-supplied screenshot; it is previewed in onCreate and handed to the issue reporter
     * unchanged.
     */
    private File screenshotFile;
    /**
     * Temporary copy of the screenshot in the external cache, made by sendReport; only this copy
     * is attached when the user picks Email, and it stays null if copying failed or was skipped.
     */
    File cachedScreenshot;
    private String sourceUrl;
    private String feedData;
    private String itemData;
    private String flipmagPartnerId;
    private String feedId;
    private User user;
    private List<String> emails;
    private String amlUrl;
    /**
     * Next unique view id; each field inflated from the shared edit-text layout gets one by
     * post-increment, so fields that share R.id.edit_text_field_edit_text do not collide when
     * Android saves and restores view state by id.
     */
    private int nextViewId = 234239;
    public final String jiraBaseUrl = "https://issues.example/browse/";
    /**
     * Link-options display deferred by showIssueCreated while fragments are paused;
     * onResumeFragments runs it once and clears it, and a later deferral replaces an earlier one.
     */
    private Runnable pendingAction;
    /**
     * Set by the observer once an issue key arrives; sendReport checks it after submitting the
     * request.
     */
    boolean issueCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have decided to finish this activity, so no views or dialogs
        // are set up in that case.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_report_issue);
        interceptTouches = false;
        Bundle extras = getIntent().getExtras();
        boolean createAMLIssue = false;
        if (extras != null) {
            screenshotFile = (File) extras.get(ReportIssueActivity.screenshotFileExtra);
            String pt = extras.getString("project_type");
            // "AML" as project type preselects the markup area below; any other value, or none,
            // keeps the first area.
            if ("AML".equals(pt)) {
                createAMLIssue = true;
            }
            flipmagPartnerId = extras.getString("flipmag_partner_id");
            amlUrl = extras.getString("aml_url");
            feedId = extras.getString("feed_id");
            feedData = extras.getString("feed_data");
            itemData = extras.getString("item_data");
            sourceUrl = extras.getString("source_url");
        }
        FLToolbar actionBar = (FLToolbar) findViewById(R.id.action_bar);
        setSupportActionBar(actionBar);
        View email = findViewById(R.id.email);
        TextView label = (TextView) email.findViewById(R.id.edit_text_field_label);

        emailField = (AutoCompleteTextView) email.findViewById(R.id.edit_text_field_edit_text);
        emailField.setHint(R.string.email_hint);

        user = FlipboardManager.instance.user;

        // Saved addresses come from the user state first; only when that is absent or has no list
        // do the preferences stored by sendReport serve as the fallback.
        if (user.userState != null) {
            emails = user.userState.state.data.emailsForBugReporting;
        } else {
            emails = null;
        }
        if (emails == null) {
            emails = new ArrayList<>(prefs.getStringSet("report_issue_previously_email", new TreeSet<String>()));
        }
        if (emails.isEmpty()) {
            Account account = flipboardManager.user.getAccount("flipboard");
            if (account != null) {
                String accountName = account.userService.email;
                if (accountName != null && accountName.contains("flipboard")) {
                    // If the signed-in account uses an internal email address, suggest it for bug reports.
                    emails.add(account.userService.email);
                }
            }
        } else {
            // Set text field to the most-recently used email
            Iterator<String> iter = emails.iterator();
            // sendReport moves the address it used to index 0, so the first element is the one
            // shown.
            emailField.setText(iter.next());
        }
        // Null entries are dropped before the list reaches the adapter, so neither the dropdown
        // nor the saved set holds null.
        emails.removeAll(Collections.singleton(null));

        // The adapter gets its own copy of the list, so sendReport's later reordering of emails
        // does not change the suggestions shown on this screen.
        ArrayAdapter<String> emailsAdapter = new ArrayAdapter<String>(this, R.layout.auto_complete_email_list_item, new ArrayList<>(emails));

        emailField.setAdapter(emailsAdapter);
        emailField.setThreshold(0);
        emailField.setId(nextViewId++);
        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show all suggestions on click if no email has been entered yet.
                if (!flipboardManager.isTouchScrolling() && emailField.getText().length() == 0) {
                    emailField.showDropDown();
                }
            }
        });

        label.setText(R.string.email_field);

        View description = findViewById(R.id.description_field);
        descriptionField = (EditText) description.findViewById(R.id.edit_text_field_edit_text);
        descriptionField.setId(nextViewId++);

        View stepsToReproduce = findViewById(R.id.steps_to_reproduce_field);
        stepsField = (EditText) stepsToReproduce.findViewById(R.id.edit_text_field_edit_text);
        stepsField.setId(nextViewId++);

        View area = findViewById(R.id.area_field);

        label = (TextView) area.findViewById(R.id.edit_text_field_label);
        label.setText(R.string.area_field);
        areaSpinner = (Spinner) area.findViewById(R.id.android_spinner);
        areaSpinner.setId(nextViewId++);
        // Each SpinnerItem pairs the shown label with the code sent in the report; the selected
        // item's value is what sendReport reads.
        ArrayAdapter<SpinnerItem> areaSpinnerAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_layout, new SpinnerItem[]{
                new SpinnerItem("Android", "AND"),
                new SpinnerItem("Home Feed content", "HF"),
                new SpinnerItem("Article Markup (AML)", "AML"),
                new SpinnerItem("Flipmag templates (FLM)", "FLM"),
                new SpinnerItem("Localization (LOC)", "LOC"),
                new SpinnerItem("Platform (PLAT)", "PLAT")
        });
        areaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaSpinnerAdapter);
        if (createAMLIssue) {
            // Index 2 is "Article Markup (AML)" in the array above, so inserting or reordering
            // areas must move this index too.
            areaSpinner.setSelection(2);
        }

        View type = findViewById(R.id.type_field);
        label = (TextView) type.findViewById(R.id.edit_text_field_label);
        label.setText(R.string.type_field);
        typeSpinner = (Spinner) type.findViewById(R.id.android_spinner);
        typeSpinner.setId(nextViewId++);
        ArrayAdapter<SpinnerItem> typeSpinnerAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_layout, new SpinnerItem[]{
                new SpinnerItem("Bug", "1"),
                new SpinnerItem("Improvement", "4"),
        });
        typeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeSpinnerAdapter);

        View priority = findViewById(R.id.priority_field);
        label = (TextView) priority.findViewById(R.id.edit_text_field_label);
        label.setText("Priority");
        prioritySpinner = (Spinner) priority.findViewById(R.id.android_spinner);
        prioritySpinner.setId(nextViewId++);
        ArrayAdapter<SpinnerItem> priorityAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_layout, new SpinnerItem[]{
                new SpinnerItem("Blocker", "1"),
                new SpinnerItem("Critical", "2"),
                new SpinnerItem("Major", "3"),
                new SpinnerItem("Normal", "6"),
                new SpinnerItem("Minor", "4"),
                new SpinnerItem("Trivial", "5"),
        });
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);
        // Index 3 is "Normal" (Blocker 0, Critical 1, Major 2, Normal 3), which makes it the
        // default priority; note that the codes are not in display order.
        prioritySpinner.setSelection(3);

        View frequency = findViewById(R.id.frequency_field);
        label = (TextView) frequency.findViewById(R.id.edit_text_field_label);
        label.setText(R.string.frequency_field);
        frequencySpinner = (Spinner) frequency.findViewById(R.id.android_spinner);
        frequencySpinner.setId(nextViewId++);
        ArrayAdapter<SpinnerItem> frequencyAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_layout, new SpinnerItem[]{
                new SpinnerItem("I didn't try", "10920"),
                new SpinnerItem("Always", "10921"),
                new SpinnerItem("Sometimes", "10922"),
                new SpinnerItem("Rarely", "10923"),
        });
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencyAdapter);

        View locale = findViewById(R.id.locale_field);
        label = (TextView) locale.findViewById(R.id.edit_text_field_label);
        label.setText(R.string.locale_field);
        localeSpinner = (Spinner) locale.findViewById(R.id.android_spinner);
        localeSpinner.setId(nextViewId++);
        Locale current = getResources().getConfiguration().locale;
        int selected = 0;
        List<SpinnerItem> localeItems = new ArrayList<>();
        // Each available locale is listed by display name with its toString code as value; the
        // entry whose display name equals the current locale's is preselected, the last match
        // winning and index 0 used when none matches.
        for (Locale loc : Locale.getAvailableLocales()) {
            localeItems.add(new SpinnerItem(loc.getDisplayName(), loc.toString()));
            if (current.getDisplayName().equals(loc.getDisplayName())) {
                selected = localeItems.size() - 1;
            }
        }
        ArrayAdapter<SpinnerItem> localeAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, localeItems);
        localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        localeSpinner.setAdapter(localeAdapter);
        localeSpinner.setSelection(selected);

        // The preview is shown only when a screenshot was passed; otherwise the image view keeps
        // whatever the layout gives it.
        if (screenshotFile != null) {
            ImageView imageView = (ImageView) findViewById(R.id.image_view_description_preview);
            imageView.setImageURI(Uri.fromFile(screenshotFile));
        }

        progressDialog = new FLProgressDialog(this, R.string.jira_creating_ticket);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Taps outside the progress dialog do not dismiss it, so it stays up until a result or
        // error callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);

        FLAlertDialog$Builder alertBuilder = new FLAlertDialog$Builder(ReportIssueActivity.this);
        alertBuilder.setTitle(R.string.jira_title_ask_browse);
        alertBuilder.setSingleChoiceMode();

        alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing yes on the result dialog runs the whole send again, including the
                // screenshot copy and a new request.
                sendReport();
            }
        });
        alertBuilder.setNegativeButton(R.string.close, null);
        resultDialog = alertBuilder.materialBuilder.createDialog();

        FLAlertDialog$Builder exitBuilder = new FLAlertDialog$Builder(this);
        exitBuilder.setTitle(R.string.jira_title_ask_exit);
        exitBuilder.setContent(R.string.jira_desc_ask_exit);
        exitBuilder.setSingleChoiceMode();
        exitBuilder.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass directly because this class's onBackPressed only shows this
                // dialog; continuing is the one path that actually leaves the form.
                ReportIssueActivity.super.onBackPressed();
            }
        });
        exitBuilder.setNegativeButton(R.string.jira_exit, null);
        exitDialog = exitBuilder.materialBuilder.createDialog();

        // Kept as a field because the observer fills in its content later and showLinkOptions adds
        // the choices before building the dialog.
        issueBuilder = new FLAlertDialog$Builder(ReportIssueActivity.this);
        issueBuilder.setTitle(R.string.jira_title_success);
        issueBuilder.materialBuilder.titleGravity(FLAlertDialog.getCenterGravity());
        issueBuilder.setSingleChoiceMode();
    }

    @Override
    protected final void updateRequestedOrientation() {
        // Lets the screen follow the user's orientation setting instead of whatever the superclass
        // would request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_issue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.send_report) {
            sendReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the user's tap; the ticket itself is created asynchronously, so success or failure
     * shows up later through the observer rather than through this method's return.
     */
    public final void sendReport() {
        // The copy is skipped when external storage is not mounted or no screenshot was passed,
        // leaving cachedScreenshot as it was.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && screenshotFile != null) {
            File externalCacheDirectory = getExternalCacheDir();
            try {
                // A fresh temp file name is made on each call, so repeated sends write separate
                // copies.
                cachedScreenshot = File.createTempFile("flip_screenshot", ".jpg", externalCacheDirectory);

                FileInputStream inputStream = new FileInputStream(screenshotFile);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(cachedScreenshot);
                    try {
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at end of file, which ends the loop; each pass writes
                        // only the bytes read, so a final partial buffer of, say, 300 bytes writes
                        // just those 300.
                        while ((read = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy deletes the partial file and clears the field, so the email option
                // will not attach a broken image and the send continues without it.
                if (cachedScreenshot != null) {
                    cachedScreenshot.delete();
                    cachedScreenshot = null;
                }
            }
        }
        String type = ((SpinnerItem) typeSpinner.getSelectedItem()).value;
        String priority = (((SpinnerItem) prioritySpinner.getSelectedItem())).value;
        final String reporterEmail = String.valueOf(emailField.getText()).trim();
        // An empty or all-blank email stops the send before the progress dialog appears, so
        // nothing is left showing.
        if (reporterEmail == null || reporterEmail.length() == 0) {
            FLToast.showError(this, getString(R.string.email_missing));
            return;
        }

        showDialogSafely(progressDialog);
        String description = String.valueOf(descriptionField.getText());
        String stepsToReproduce = String.valueOf(stepsField.getText());
        String area = (((SpinnerItem) areaSpinner.getSelectedItem())).value;
        String frequency = (((SpinnerItem) frequencySpinner.getSelectedItem())).value;
        String locale = (((SpinnerItem) localeSpinner.getSelectedItem())).value;

        // The callbacks may arrive off the main thread, so each one that touches dialogs posts its
        // work through runOnMainThread; the content string reads issueKey and reporterName when
        // that work runs, so they must be set before then to appear in the message.
        FlipboardManager$CreateIssueObserver observer = new FlipboardManager$CreateIssueObserver() {

            String issueKey;
            // Shown as the reporting user until onCreated supplies the real name.
            String reporterName = "jira-bot";

            @Override
            public final void onStart() {
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // For issueKey "ABC-12" and reporter "jira-bot" the text reads "Created
                        // issue with id ABC-12 as user jira-bot".
                        issueBuilder.setContent(Format.format("Created issue with id %s as user %s", issueKey, reporterName));
                        showIssueCreated(issueKey);
                    }
                });
            }

            @Override
            public final void onError(final String errorMessage) {
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors replace the progress dialog with the result dialog, whose yes
                        // button retries the send.
                        dismissDialogSafely(progressDialog);
                        resultDialog.setMessage(errorMessage);
                        showDialogSafely(resultDialog);
                    }
                });
            }

            @Override
            public final void onIssueKeyReceived(String issueKey) {
                this.issueKey = issueKey;
                issueCreated = true;
            }

            @Override
            public final void onStatus(String reason) {
                final String reason1 = reason;
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        issueBuilder.setContent(Format.format("Created issue with id %s as user %s. No screenshot uploaded because %s", issueKey, reporterName, reason1));
                        showIssueCreated(issueKey);
                    }
                });
            }

            @Override
            public final void onCreated(String reporterName) {
                this.reporterName = reporterName;
            }

            @Override
            public final void onCreateFailed() {
            }
        };

        FlipboardManager$SearchUserRequest request = new FlipboardManager$SearchUserRequest(flipboardManager);
        FlipboardManagerIssueReporter createIssueCallback = new FlipboardManagerIssueReporter(
                flipboardManager,
                observer,
                area,
                description,
                type,
                priority,
                reporterEmail,
                stepsToReproduce,
                locale,
                frequency,
                flipmagPartnerId,
                amlUrl,
                feedId,
                feedData,
                itemData, sourceUrl, screenshotFile);
        // The search is keyed by the reporter email and the issue reporter is its callback, so the
        // ticket is created only through this request.
        request.query = reporterEmail;
        request.callback = createIssueCallback;
        request.submit();

        // Moving the address to index 0 is what makes onCreate show it first next time; removing
        // it first keeps it from appearing twice.
        if (reporterEmail.length() != 0) {
            emails.remove(reporterEmail);
            emails.add(0, reporterEmail);
        }
        // Stored as a sorted set, which also drops duplicates.
        prefs.edit().putStringSet("report_issue_previously_email", new TreeSet<>(emails)).apply();

        if (emails != null && !emails.isEmpty()) {
            user.pushUserState(new EmailsForBugReportingChanger(user, emails));
        }

        // Finishes only if the observer already recorded an issue key by this point; otherwise the
        // link options dialog finishes the activity when it is dismissed.
        if (issueCreated) {
            finish();
        }
    }

    /**
     * If fragments are resumed the progress dialog is swapped for the link options now; otherwise
     * the same two steps are kept in pendingAction for onResumeFragments.
     */
    final void showIssueCreated(String issueKey) {
        if (fragmentsResumed) {
            dismissDialogSafely(progressDialog);
            showLinkOptions(issueBuilder, issueKey);
        } else {
            final String key = issueKey;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    dismissDialogSafely(progressDialog);
                    showLinkOptions(issueBuilder, key);
                }
            };
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Show jira issue options if issue was created in the background
        if (pendingAction != null) {
            // Cleared after running so the options are shown once, not on every later resume.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks first; the dialog's continue button is the path out.
        showDialogSafely(exitDialog);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Show all suggestions only if you haven't already entered an email.
        if (emailField.length() == 0) {
            emailField.showDropDown();
        }
    }

    /**
     * Adds three choices to the success dialog: index 0 copies the issue link and leaves, index 1
     * opens an email chooser, and any other index, which here is Done, leaves.
     */
    private void showLinkOptions(FLAlertDialog$Builder builder, final String issueKey) {
        builder.setItems(new CharSequence[]{"Copy Link", "Email", "Done"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The link is the base URL plus the key, for example base + "ABC-12".
                        SharedAndroidUtil.copyToClipboard(ReportIssueActivity.this, jiraBaseUrl + issueKey);
                        FLToast.makeText(ReportIssueActivity.this, "The link has been copied!", Toast.LENGTH_SHORT).show();
                        ReportIssueActivity.super.onBackPressed();
                        break;
                    case 1:
                        Intent mail = new Intent(android.content.Intent.ACTION_SEND);
                        mail.setType("text/plain");
                        String contents = descriptionField.getText().toString();
                        if (contents == null) {
                            contents = "";
                        }
                        // Subject is "[JIRA](key) " followed by the description, and the body
                        // repeats the description with the link on the next line.
                        mail.putExtra(android.content.Intent.EXTRA_SUBJECT, "[JIRA](" + issueKey + ") " + contents);
                        mail.putExtra(android.content.Intent.EXTRA_TEXT, contents + "\n" + jiraBaseUrl + issueKey);
                        // Only the cached copy is attached, and only while external storage is
                        // mounted.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && cachedScreenshot != null) {
                            mail.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(cachedScreenshot));
                        }
                        // Dismissing fires the dismiss listener below, which finishes this
                        // activity while the chooser opens.
                        dialog.dismiss();
                        startActivity(Intent.createChooser(mail, "Send email..."));
                        break;
                    default:
                        ReportIssueActivity.super.onBackPressed();
                }
            }
        });
        AlertDialog dialog = builder.materialBuilder.createDialog();
        // Every way of closing the success dialog finishes the activity, so the form is not shown
        // again after a ticket exists.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // The dialog is shown only while the activity is resumed, and a failure to show it is
        // logged rather than thrown.
        if (resumed) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.mainLog.error(e);
            }
        }
    }

    /**
     * Empty overrides: calling these bug-report hooks on this activity does nothing.
     */
    @Override
    protected final void reportBug(Section section, String message, String sid) {
    }

    @Override
    public final void reportBugForItems(Section section, List<FeedItem> list) {
    }

    @Override
    public final void reportBugForItem(Section section, FeedItem item) {
    }

    /**
     * Pairs a visible label with the code sent in the report; ArrayAdapter displays items through
     * toString, so the spinners show the label while sendReport reads value.
     */
    class SpinnerItem {
        String value;
        private String label;

        public SpinnerItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
