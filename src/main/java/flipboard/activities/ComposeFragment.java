/*
 * Builds the screen for composing a post to one of the user's connected accounts, and sends the
 * post. Setup reads the launch bundle to pick an account and the shared text, link, reference item
 * or photo. View creation fills the editor, and bindAccount, which every account switch goes
 * through, redraws the account row, share-target line, counter and text. Edits flow through a text
 * watcher into updateCharCount, updateSendButton and updateReferenceViews, which share the
 * account, link and userEdited state. Menu items and activity results feed photos, account choices
 * and shortened links back into that state before send hands it to ShareHelper.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.Flap$ShareListRequest;
import flipboard.service.Flap$ShortenUrlRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComposeFragment extends FlipboardFragment {

    static Log log = Log.getLogger("compose");

    /**
     * Request codes passed with a(intent, code) and compared in a(int, int, Intent) to tell the
     * account chooser, camera and gallery results apart.
     */
    private static final int REQUEST_CHOOSE_ACCOUNT = 7801;
    private static final int REQUEST_CAPTURE_PHOTO = 7802;
    private static final int REQUEST_CHOOSE_PHOTO = 7803;

    FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Composable accounts from getComposableAccounts, rebuilt when the account chooser returns;
     * empty when no logged-in service allows composing.
     */
    private List<Account> accounts;

    // instance state
    Account account;
    /**
     * Targets for the current account; send posts to its key set, and bindAccount replaces it with
     * a single service-id entry for services without share targets.
     */
    private FLObject selectedShareTargets;
    private String sharedText;
    Map<String, String> shareTargets;
    String sharedLink;
    String referenceId;
    private String referenceTitle;
    private String referenceAuthor;
    String referenceLink;
    private String referenceService;
    private String postServiceId;
    String referenceType;
    /**
     * Absolute path of the camera output file in the external cache; stays null when there is no
     * external cache, and the take-photo item then shows an error instead of launching the camera.
     */
    private String photoPath;
    Section section;
    String serviceName;
    /**
     * Share-list fetch for the bound account; while it is non-null the progress spinner shows and
     * send stays disabled. It is cancelled when the account changes and in q().
     */
    Flap$ShareListRequest shareListRequest;
    /**
     * Together with shareListRequest, this keeps bindAccount from fetching the share list again
     * for the same account; it is reset here only when the bound account changes.
     */
    boolean shareListLoaded;
    /**
     * True once the text is treated as the user's own; while it is false, bindAccount replaces the
     * text with the default for the account being bound.
     */
    boolean userEdited = false;
    FLProgressDialogFragment progressDialog;
    private Bundle arguments;

    public ComposeFragment() {
        setRetainInstance(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        boolean launchedByFlipboard = arguments.getBoolean("launched_by_flipboard_activity", false);
        String sectionId = arguments.getString("extra_section_id");
        if (sectionId != null) {
            section = FlipboardManager.instance.user.getSectionByRemoteId(sectionId);
        }
        // Without a user that can sync there is nothing to post to, so the first-run screen is
        // opened and the hosting activity finished; setup stops here and the later fields stay
        // unset.
        if (flipboardManager.user == null || !flipboardManager.user.isSyncable()) {
            log.error("User id not exist because user has not built TOC yet, no way to compose anything. Cancelling compose");
            FlipboardActivity ac = (FlipboardActivity) getActivity();
            if (ac != null) {
                FlipboardManager.instance.markFirstLaunch();
                Intent intent = new Intent(getActivity(), FirstRunActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                ac.finish();
            }
            return;
        }

        // With no composable account the keyboard is kept hidden and the chooser is opened right
        // away, and setup then continues.
        accounts = getComposableAccounts();
        if (accounts == null || accounts.isEmpty()) {
        	getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            openAccountChooser();
        }
        // Camera photos go to a fixed sharePhoto.jpg in the external cache; a separator is added
        // when the directory path lacks a trailing slash.
        File externalCacheDir = getActivity().getExternalCacheDir();
        if (externalCacheDir != null) {
            photoPath = externalCacheDir.getAbsolutePath();
            if (!photoPath.endsWith("/")) {
                photoPath += "/";
            }
            photoPath += "sharePhoto.jpg";
        }

        // Account choice order is an account key passed in the bundle, then the key saved under
        // pref_compose_account_id, then on China builds a weibo account (the last match in the
        // list wins), and finally the first composable account, which after the reversal in
        // getComposableAccounts is the last logged-in service.
        if (account == null && !accounts.isEmpty()) {
            // look for selected account
            String selectedAccountKey = arguments.getString("flipboard.extra.selectedAccount");
            if (selectedAccountKey != null) {
                account = flipboardManager.user.getAccount(selectedAccountKey);
            } else {
                // fall back to the account stored in the preferences
                String loginSectionId = FlipboardManager.instance.preferences.getString("pref_compose_account_id", null);
                if (loginSectionId != null && flipboardManager.user != null) {
                    account = flipboardManager.user.getAccount(loginSectionId);
                }
                if (account == null && FlipboardManager.isChinaBuild) {
                    // try weibo by default
                    for (Account a : accounts)
                        if (a.getService() != null && "weibo".equals(a.getService()))
                            account = a;
                }
                if (account == null) {
                    account = accounts.get(0);
                }
    
            }
        }

        if (arguments != null) {
            referenceId = arguments.getString("flipboard.extra.reference");
            referenceTitle = arguments.getString("flipboard.extra.reference.title");
            referenceAuthor = arguments.getString("flipboard.extra.reference.author");
            referenceLink = arguments.getString("flipboard.extra.reference.link");
            referenceService = arguments.getString("flipboard.extra.reference.service");
            postServiceId = arguments.getString("flipboard.extra.post.service.id");
            referenceType = arguments.getString("flipboard.extra.reference.type");

            // The reference link is the default shared link; a URL found in the shared text below
            // takes its place.
            sharedLink = referenceLink;

            sharedText = arguments.getString(Intent.EXTRA_TEXT);
        }

        if (sharedText != null) {
            // Only the first extracted URL becomes the shared link. When the whole text is exactly
            // that URL and the account is not twitter, the text is cleared, because the reference
            // row shows the link instead.
            Set<String> links = JavaUtil.extractUrls(sharedText, 0);
            if (links.size() > 0) {
                sharedLink = links.iterator().next();
                // Keep the link in the text for twitter
                if (account != null && !account.getService().equals("twitter") && sharedLink.equals(sharedText)) {
                    sharedText = "";
                }
            }
            if (sharedText.length() > 0) {
                // Non-empty text shared from outside the app counts as the user's own, so
                // bindAccount keeps it rather than swapping in a default.
                userEdited = !launchedByFlipboard;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compose, container, false);

        setHasOptionsMenu(true);

        TextView contentView = (TextView) view.findViewById(R.id.compose_text);
        contentView.setTypeface(FlipboardManager.instance.normalTypeface);
        // The first binding uses the account chosen during setup; it may be replaced below by an
        // account suggested through postServiceId or referenceService.
        bindAccount(view, account, selectedShareTargets);
        if (sharedLink != null) {
            updateCharCount(view);
            updateReferenceViews(view);
        }

        // shared stream, one photo
        Uri photourl = null;
        if (arguments != null)
            photourl = (Uri) arguments.get(Intent.EXTRA_STREAM);
        // A stream extra that resolves to a plain-text file is read into the compose text; any
        // other file is loaded as the shared photo.
        if (photourl != null) {
            String photopath = AndroidUtil.getImagePathFromUri(photourl, getActivity());
            if (photopath == null) {
                FlipboardActivity ac = (FlipboardActivity) getActivity();
                FLToast.showError(ac, ac.getString(R.string.post_unable_to_load_photo));
            } else {
                File from_file = new File(photopath);
                String mimetype = HttpUtil.getMimeType(from_file);
                if (mimetype != null && mimetype.equalsIgnoreCase("text/plain")) {
                    try {
                        FileReader fileReader = new FileReader(from_file);
                        BufferedReader reader = new BufferedReader(fileReader);
                        try {
                            StringBuilder content = new StringBuilder();
                            String line = reader.readLine();
                            // Reads line by line until the text reaches 10000 characters, and a
                            // line that would cross the limit is cut so that the added "..." makes
                            // exactly 10000. For example, with 9990 characters read and a
                            // 20-character line, 7 characters are kept, the ellipsis brings the
                            // total to 10000, and the loop ends.
                            while (content.length() < 10000 && line != null) {
                                if (content.length() + line.length() > 10000) {
                                    content.setLength(Math.min(content.length(), 9997));
                                    content.append(line.substring(0, 9997 - content.length()));
                                    content.append("...");
                                } else {
                                    content.append(line);
                                }
                                line = reader.readLine();
                                if (line != null)
                                    content.append("\n"); // restore the newline removed by readLine
                            }
                            sharedText = content.toString();
                        } catch (IOException ex) {
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            fileReader.close();
                            reader.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    loadSharedPhoto(photopath);
                }
            }
        }
        // Picking account for share, if a service post id is in the intent, use that as a hint
        Account targetAccount = null;
        // A post service id from the bundle is used only if it names one of the composable
        // accounts.
        if (postServiceId != null) {
            Account maybe = flipboardManager.user.getAccount(postServiceId);
            if (accounts.contains(maybe))
                targetAccount = maybe;
        }
        // If there's still no service selected and there's a reference service, then look for a matching service
        if (targetAccount == null && referenceService != null) {
            // Scans from the end of the list, so the first match in the original logged-in order
            // wins, since getComposableAccounts reversed that order.
            for (int i = accounts.size(); i-- > 0; ) {
                Account account = accounts.get(i);
                if (referenceService.equals(account.getService())) {
                    targetAccount = account;
                    break;
                }
            }
        }
        // If we found an account to suggest, go ahead and initialize compose view
        if (targetAccount != null)
            bindAccount(view, targetAccount, targetAccount.meta.selectedShareTargets);

        // The text is set before the watcher is attached, so loading it does not mark it as
        // user-edited.
        if (sharedText != null) {
            contentView.setText("");
            contentView.append(sharedText);
            updateCharCount(view);
        }

        contentView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                boolean isTwitter = account != null && "twitter".equals(account.getService());
                TextView contentView = (TextView) view.findViewById(R.id.compose_text);
                String text = contentView.getText().toString();
                // For twitter, deleting the last character of a reference link at the end of the
                // text removes the rest of the link too. For example, "hi " plus a 14-character
                // link missing its final character is 16 long, newLength is 16 - 13 = 3, and "hi "
                // remains. Setting that text fires this watcher again, which then takes the else
                // branch.
                if (isTwitter && referenceLink != null && text != null && text.endsWith(referenceLink.substring(0, referenceLink.length() - 1))) {
                    int newLength = text.length() - (referenceLink.length() - 1);
                    text = text.substring(0, newLength);
                    EditText contentEditText = (EditText) view.findViewById(R.id.compose_text);
                    contentEditText.setText(text);
                    contentEditText.setSelection(newLength);
                } else {
                    updateCharCount(view);
                    userEdited = true;
                }
            }
        });

        view.findViewById(R.id.account_row).setOnClickListener(new ComposeFragmentAccountRowClick(this));

        return view;
    }

    @Override
    public final void onDestroy() {
        // Cancels any share-list fetch still in flight and drops the reference before the
        // superclass runs.
        if (shareListRequest != null) {
            shareListRequest.cancel();
            shareListRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens ChooseAccountActivity with the current account key and targets so it can preselect
     * them; its result comes back to a(int, int, Intent) under REQUEST_CHOOSE_ACCOUNT.
     */
    final void openAccountChooser() {
        Intent intent = new Intent(getActivity(), ChooseAccountActivity.class);
        if (account != null)
            intent.putExtra("flipboard.extra.selectedAccount", account.getKey2());
        if (selectedShareTargets != null)
            ShareHelper.putShareTargets(intent, selectedShareTargets);
        startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
    }

    /**
     * Get the accounts that the user can compose to.
     */
    private List<Account> getComposableAccounts() {
        // Keeps each logged-in service whose config allows composing and for which the user holds
        // an account, then reverses the order; the fallback account choice and the
        // reference-service scan both depend on this order.
        List<Account> composable = new ArrayList<Account>();
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.user.getAccount(service.id);
            if (account != null && service.canCompose)
                composable.add(account);
        }
        Collections.reverse(composable);
        return composable;
    }

    /**
     * Posts the composed text to the selected account.
     */
    public void send() {
        // Hides the soft keyboard from whichever view has focus before posting.
        FlipboardActivity ac = (FlipboardActivity) getActivity();
        if (null != ac) {
            InputMethodManager imm = (InputMethodManager) ac
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm) {
                View av = ac.getCurrentFocus();
                if (null != av) {
                    imm.hideSoftInputFromWindow(av.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        FlipboardActivity activity = ac;
        // With no bound account nothing can be posted, so an error toast is shown and nothing is
        // sent.
        if (account == null) {
            log.error("No services logged in, no way to compose anything. Cancelling compose");
            if (activity != null)
            	FLToast.showError(activity, activity.getString(R.string.failure_posting));
            return;
        }

        View view = getView();
        String message = null;
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.compose_text);
            if (tv != null) {
                message = String.valueOf(tv.getText());
            }
        }
        if (message == null) {
        	message = null;
        }
        // Only the target keys are sent; targets stays null when nothing was selected.
        List<String> targets = null;
        if (selectedShareTargets != null) {
            targets = new ArrayList<String>(selectedShareTargets.keySet());
        }

        ComposeFragmentPostObserver observer = new ComposeFragmentPostObserver(this);
        ComposeFragmentPhotoUploadObserver shareListener = new ComposeFragmentPhotoUploadObserver(this, observer, targets, message);

        // The progress dialog is shown under the tag "uploading" before the share starts, with
        // ComposeFragmentUploadDialogListener as its listener.
        FLProgressDialogFragment dialog = new FLProgressDialogFragment();
        dialog.setTitle(R.string.post_message_progress);
        dialog.listener = new ComposeFragmentUploadDialogListener(this);
        dialog.show(getFragmentManager(), "uploading");

        ShareHelper.shareItem(shareListener, observer, shareTargets, targets, message, referenceId, serviceName, sharedLink, section, (FlipboardActivity) getActivity());
    }

    /**
     * True when the service uses share targets but none are selected yet; bindAccount then fetches
     * the share list and leaves the target suffix off the service line.
     */
    boolean shouldPickShareTargets(ConfigService cs) {
        return cs.supportsShareTargets && (selectedShareTargets == null || selectedShareTargets.isEmpty());
    }

    /**
     * Makes the given account current and redraws the account row, share-target line, counter and
     * text for it. It is called at view creation, for a suggested account and after the chooser
     * returns, and must run on the main thread. Passed targets are dropped when the service has no
     * share targets.
     */
    final void bindAccount(View view, Account account, FLObject shareTargets) {
        assert flipboardManager.isOnMainThread();

        // A null account shows the no-account portrait and the not-connected label and leaves the
        // current account unchanged.
        if (account == null) {
            view.findViewById(R.id.a_portrait).setBackgroundResource(R.drawable.icon_no_account);
            ((FLTextIntf) view.findViewById(R.id.a_service)).setText(getResources().getString(R.string.not_connected));
            return;
        }

        serviceName = account.getService();
        ConfigService cs = flipboardManager.getConfigService(String.valueOf(serviceName));
        if (!cs.supportsShareTargets)
            shareTargets = null;

        // Switching to a different account object cancels the previous share-list fetch and allows
        // a new one.
        if (this.account != account) {
            if (shareListRequest != null) {
                shareListRequest.cancel();
                shareListRequest = null;
            }
            shareListLoaded = false;
        }
        this.account = account;
        this.selectedShareTargets = shareTargets;
        this.account.setSelectedShareTargets(selectedShareTargets);

        assert flipboardManager.isOnMainThread();

        // Starts at most one share-list fetch per account: only when targets are needed, none is
        // pending and the list is not marked loaded.
        if (shouldPickShareTargets(cs) && shareListRequest == null && !shareListLoaded) {
            shareListRequest = flipboardManager.requestShareList(flipboardManager.user, cs,
                    new ComposeFragmentShareTargetsObserver(this, this.account, cs));
        }

        ((FLImageView) view.findViewById(R.id.a_portrait)).setImage(account.userService.getProfileImage());
        ((FLTextIntf) view.findViewById(R.id.a_name)).setText(account.getName());
        ((FLTextIntf) view.findViewById(R.id.a_service)).setText(account.getService());

        // Set the service line
        String shareLine = cs.getName();
        // The service line is the service name, followed, once targets are picked, by the
        // to-target text and either the single target's value or a count. For example, three
        // targets give "3 " plus the plural target name.
        if (cs.supportsShareTargets) {
            if (!shouldPickShareTargets(cs)) {
                String targetsStr = null;
                if (selectedShareTargets.size() == 1) {
                    for (Map.Entry<String, Object> entry : selectedShareTargets.entrySet()) {
                        targetsStr = entry.getValue().toString();
                        break;
                    }
                } else {
                    targetsStr = Format.format("%d %s", selectedShareTargets.size(), cs.pluralShareTargetDisplayName());
                }
                assert targetsStr != null;
                shareLine += Format.format("%s%s", getResources().getString(R.string.compose_to_target), targetsStr);
            }
        } else {
            // Services that don't support targets are always shared with the "service" as a general target
            FLObject targets = new FLObject();
            targets.put(cs.id, cs.id);
            selectedShareTargets = targets;
        }
        ((FLTextIntf) view.findViewById(R.id.a_service)).setText(shareLine);
        view.findViewById(R.id.progress_load_targets).setVisibility(shareListRequest != null ? View.VISIBLE : View.GONE);

        View accessoryView = view.findViewById(R.id.char_count);
        // The counter fades out over 700 ms for services without a length limit and fades in for
        // twitter, weibo, tcweibo and qzone; the visibility checks keep it from animating again
        // when it is already in the right state.
        if (!"twitter".equals(account.getService())
                && !"weibo".equals(account.getService())
                && !"tcweibo".equals(account.getService())
                && !"qzone".equals(account.getService())) {
            if (accessoryView.getVisibility() == View.VISIBLE) {
                final Animation fade = new AlphaAnimation(1.00f, 0.00f);
                fade.setDuration(700);
                fade.setFillAfter(true);
                accessoryView.startAnimation(fade);
                accessoryView.setVisibility(View.GONE);
            }
        } else {
            if (accessoryView.getVisibility() == View.GONE) {
                final Animation fade = new AlphaAnimation(0.00f, 1.00f);
                fade.setDuration(700);
                fade.setFillAfter(true);
                accessoryView.startAnimation(fade);
                accessoryView.setVisibility(View.VISIBLE);
            }
        }
        TextView contentView = (TextView) view.findViewById(R.id.compose_text);
        // if user did not edit text
        if (!userEdited) {
            // only change social composer when user did not modify text.
            if ("twitter".equals(account.getService())) {
                if (referenceId != null) {
                    contentView.setText(buildReferenceText());
                } else if (sharedLink != null) {
                    contentView.setText(sharedLink);
                }
            } else {
                contentView.setText(sharedText);
            }

            userEdited = false;
        } else {
            String contentInText = String.valueOf(contentView.getText());
            if (referenceId != null) {
                if ("twitter".equals(account.getService())) {
                    if (contentInText.length() == 0) {
                        // empty content
                        contentView.setText(buildReferenceText());
                    } else if (referenceLink != null && !(contentInText.contains("http://") || contentInText.contains("https://"))) {
                        // twitter: append link if edited
                        String format = (contentInText.endsWith(" ") ? "%s%s" : "%s %s");

                        contentView.setText(Format.format(format, contentView.getText(), referenceLink));
                    }
                }
            } else if (sharedLink != null) {
                if ("twitter".equals(account.getService())) {
                    // append the link to the end of the text if it is missing
                    if (!contentInText.contains(sharedLink)) {
                        if (!contentInText.endsWith(" ")) {
                            contentView.append(" ");
                        }
                        contentView.append(sharedLink);
                    }
                }
            }
        }
        
        ConfigService configService = flipboardManager.getConfigService(String.valueOf(account.getService()));
        String placeHolder = configService.shareItemPlaceholderString();
        contentView.setHint(placeHolder != null ? placeHolder : null);

        // After the hint is set from the service config's placeholder, the counter, send button
        // and reference row are refreshed for the new account.
        updateCharCount(view);
        updateReferenceViews(view);
    }

    private String buildReferenceText() {
        assert referenceId != null;

        String text;
        if ("twitter".equals(referenceService) && referenceAuthor != null && referenceTitle != null) {
            text = Format.format("RT @%s: %s", referenceAuthor, referenceTitle);
        } else if (referenceTitle != null && referenceLink != null) {
            text = referenceTitle;
            if (!text.contains(referenceLink)) {
                String format = (text.endsWith(" ") ? "%s%s" : "%s %s");
                text = Format.format(format, referenceTitle, referenceLink);
            }
        } else if (referenceLink != null) {
            text = referenceLink;
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Enables send when the length fits the service. Twitter needs 1 to 140 by tweet length,
     * tcweibo and qzone 1 to 140 raw characters, and weibo 1 to 140 by weibo length; other
     * services need text or a shared link. Send stays disabled while a share-list fetch is
     * pending.
     */
    private void updateSendButton(View view) {
        Button sendButton = (Button) view.findViewById(R.id.post_button);
        TextView contentView = (TextView) view.findViewById(R.id.compose_text);
        int charactersCount = contentView.getText().length();
        if (account != null && "twitter".equals(account.getService())) {
            charactersCount = getTweetLength(contentView.getText().toString());
        }
        boolean enabled;
        if (account != null && account.getService() != null) {
            if (account.getService().equals("twitter") || account.getService().equals("tcweibo") || account.getService().equals("qzone")) {
                enabled = (charactersCount > 0 && charactersCount <= 140);
            } else if (account.getService().equals("weibo")) {
                int weiboLength = getWeiboLength(contentView.getText());
                enabled = (weiboLength > 0 && weiboLength <= 140);
            } else {
                enabled = sharedLink != null || charactersCount > 0;
            }
        } else {
            enabled = false;
        }
        sendButton.setEnabled(enabled && shareListRequest == null);
    }

    /**
     * Shows 140 minus the counted length, so a negative number means too long, and turns red past
     * 140; a 150-character tweet shows -10. Twitter counts with getTweetLength, weibo with
     * getWeiboLength, and other services count raw characters.
     */
    final void updateCharCount(View view) {
        TextView contentView = (TextView) view.findViewById(R.id.compose_text);
        int charactersCount = contentView.getText().length();
        TextView characterCountView = (TextView) view.findViewById(R.id.char_count);
        if (account != null && "twitter".equals(account.getService())) {
            charactersCount = getTweetLength(contentView.getText().toString());
        }
        if (account != null && "weibo".equals(account.getService())) {
            charactersCount = getWeiboLength(contentView.getText());
        }
        
        characterCountView.setText(String.valueOf(140 - charactersCount));
        if (charactersCount > 140) {
            characterCountView.setTextColor(getResources().getColor(R.color.status_red));
        } else {
            characterCountView.setTextColor(getResources().getColor(R.color.gray50));
        }
        updateSendButton(view);
    }

    /**
     * Shows the shared link in the reference row unless there is none or the account is twitter. A
     * changed link fades the old text out, with ComposeFragmentLinkFadeListener, given the view and the new
     * link, as the fade's listener.
     */
    final void updateReferenceViews(View view) {
    	FLTextView link = (FLTextView) view.findViewById(R.id.compose_reference_text);
        ImageView image = (ImageView) view.findViewById(R.id.compose_reference_image);

        if (sharedLink == null || (account != null && account.getService().equals("twitter"))) {
            // Hide the reference view when there is no shared link or the account is twitter
            if (link.getVisibility() == View.VISIBLE) {
                final Animation fade = new AlphaAnimation(1.00f, 0.00f);
                fade.setDuration(700);
                fade.setFillAfter(true);
                link.startAnimation(fade);
                link.setVisibility(View.GONE);
                image.startAnimation(fade);
                image.setVisibility(View.GONE);
            }
        } else {
            // Fade the reference in
            if (link.getVisibility() == View.GONE) {
                final Animation fade = new AlphaAnimation(0.00f, 1.00f);
                fade.setDuration(700);
                fade.setFillAfter(true);
                link.setText(sharedLink);
                link.startAnimation(fade);
                link.setVisibility(View.VISIBLE);
                image.startAnimation(fade);
                image.setVisibility(View.VISIBLE);
            } else if (!sharedLink.equals(link.getText())) {
                final String newLink = sharedLink;

                // If the current reference has the wrong link, fade it out
                final FLTextView doomed = (FLTextView) view.findViewById(R.id.compose_reference_text);
                final Animation fade = new AlphaAnimation(1.00f, 0.00f);
                fade.setDuration(700);
                fade.setFillAfter(true);
                fade.setAnimationListener(new ComposeFragmentLinkFadeListener(this, doomed, newLink));
                doomed.startAnimation(fade);
            }
        }
        updateSendButton(view);
    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A captured photo is read from photoPath, where the
		// camera intent was told to write it; a chosen photo is resolved from its URI, and one
		// that can't be resolved shows an error and stops here.
		if (resultCode == Activity.RESULT_OK) {
			String imagepath = null;
			if (requestCode == REQUEST_CAPTURE_PHOTO) {
				imagepath = photoPath;
			} else if (requestCode == REQUEST_CHOOSE_PHOTO) {
				Uri selectedImageUri = data.getData();
				imagepath = AndroidUtil.getImagePathFromUri(selectedImageUri, getActivity());
				if (imagepath == null) {
					FlipboardActivity ac = (FlipboardActivity) getActivity();
					if (ac != null) {
						FLToast.showError(ac, ac.getString(R.string.post_unable_to_load_photo));
            		}
            	    return;
				}
			}
			if (imagepath != null) {
				loadSharedPhoto(imagepath);
			}

			// The account list is rebuilt before matching the returned key, and the match is
			// rebound with the targets chosen in the chooser; an unknown key changes nothing.
			if (requestCode == REQUEST_CHOOSE_ACCOUNT && data != null) {
				String selectedAccountKey = data.getStringExtra("flipboard.extra.selectedAccount");
				FLObject selectedShareTargets = ShareHelper.getShareTargets(data);
				if (selectedAccountKey != null) {
					accounts = getComposableAccounts();
					for (Account a : accounts) {
						if (a.getKey2().equals(selectedAccountKey)) {
							bindAccount(getView(), a, selectedShareTargets);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The photo area is shown before loading and hidden again if ShareHelper.loadShareImage
	 * returns null; a loaded image path is given a reserved URL through ComposeFragmentReserveUrlObserver.
	 */
	private void loadSharedPhoto(String photopath) {
		View view = getView();
		if (view != null) {
            View photo = view.findViewById(R.id.compose_photo_wrapper);
			photo.setVisibility(View.VISIBLE);
		}

		final String shareImagePath = ShareHelper.loadShareImage(getActivity(), photopath);
		if (shareImagePath == null) {
			if (view != null) {
                View photo = view.findViewById(R.id.compose_photo_wrapper);
                photo.setVisibility(View.GONE);
			}
		} else {
			flipboardManager.reserveUrl(new ComposeFragmentReserveUrlObserver(this, shareImagePath));
		}
	}

    /**
     * Returns whether or not the user has made substantive edits to the text field.
     */
    final boolean hasEditedText() {
        boolean edited = false;
        View view = getView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.compose_text);
            CharSequence text = tv.getText();
            // True only when the field is non-empty and userEdited is set; with no view the result
            // is false.
            edited = (text != null && text.length() > 0) && userEdited;
        }
        return edited;
    }

    /**
     * Counts the reference link as a shortened URL of the configured length. For example, a
     * 100-character text holding a 40-character reference link, with a setting of 20, counts as
     * 80.
     */
    private int getTweetLength(String text) {
        int tweetLength = text.length();
        // The reference link counts as a shortened URL
        if (referenceLink != null && text.contains(referenceLink)) {
            tweetLength -= referenceLink.length();
            tweetLength += FlipboardManager.instance.getSettings().ShortenedURLCharacterCount;
        }
        return tweetLength;
    }
    
    /**
     * Only chars 0x01 to 0x7E count half, so NUL and DEL count as one. The sum is rounded half up
     * by Math.round: "abc" gives 1.5 and counts as 2, and two letters plus one CJK character count
     * as 2.
     */
    private static int getWeiboLength(CharSequence text) {
        // ASCII characters count as half a character
        double weiboLength = 0;
        int ending = text.length();
        for (int i = 0; i < ending; i++) {
            char c = text.charAt(i);
            if (c > 0x00 && c < 0x7F) {
                weiboLength += 0.5;
            } else {
                weiboLength++;
            }
        }
        return (int) Math.round(weiboLength);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
    	if( item.getItemId() == R.id.menu_choose_account){
    	    // post to another account
            openAccountChooser();
            handled = true;
        } else if( item.getItemId() == R.id.menu_take_photo){
            // take photo
            if (photoPath == null) {
            	FlipboardActivity ac = (FlipboardActivity) getActivity();
            	if (ac != null) {
	                FLToast.showError(ac, ac.getString(R.string.post_unable_to_load_camera));
            	}
            	return true;
            }
    	
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            File file = new File(photoPath);
            // Any earlier sharePhoto.jpg is deleted first, so the file read back under
            // REQUEST_CAPTURE_PHOTO is the one this capture writes.
            if (file.exists()){
                file.delete();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
            handled = true;
        } else if( item.getItemId() == R.id.menu_choose_photo){
            // choose photo
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
            handled = true;
        } else if (item.getItemId() == R.id.menu_send_reference) {
            // shorten the links in the text and the shared link
            TextView tv = (TextView) getView().findViewById(R.id.compose_text);
            // URLs from the text and the shared link are gathered in one set, so a duplicate link
            // is shortened only once, and the observer is built with the size of that set.
            Set<String> links = JavaUtil.extractUrls(String.valueOf(tv.getText()), 21);
            if (sharedLink != null) {
                links.add(sharedLink);
            }
            if (!links.isEmpty()) {
                int count = links.size();
                ComposeFragmentShortenObserver shortenObserver = new ComposeFragmentShortenObserver(this, tv, count);
                // ComposeFragmentShowShortenProgress is posted to the main thread before the requests go out; each
                // link gets its own shorten request, and all of them report to the same observer.
                this.flipboardManager.runOnMainThread(new ComposeFragmentShowShortenProgress(this));
                for (String url : links) {
                    FlipboardManager manager = this.flipboardManager;
                    User user = manager.user;
                    new Flap$ShortenUrlRequest(manager, user).shorten(url, shortenObserver);
                }
            }
            handled = true;
        } else if (item.getItemId() == R.id.menu_safe_clipboard_paste) {
            ((ComposeActivity) getActivity()).showDataLossDialog(new ComposeFragmentDiscardText(this));
            handled = true;
        }
    	return handled;
    }

}
