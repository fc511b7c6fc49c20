package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.gui.InlineFlipUIController;
import flipboard.gui.InlineFlipUIController$OnDismissListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the landing target for a share intent coming from other applications.
 * For example, if a user shares a web page with Flipboard.
 */
public class ShareActivity extends FlipboardActivity implements InlineFlipUIController$OnDismissListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            Intent i = getIntent();
            Bundle extras = i.getExtras();
            if (extras != null) {
                String shareText = extras.getString(Intent.EXTRA_TEXT);
                String imagePath = null;

                // Try to extract image path from EXTRA_STREAM, if present.
                // If present, treat EXTRA_STREAM as image content.
                Uri imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);

                Object[] messageArgs = new Object[1];
                messageArgs[0] = extras;

                // Try to get target magazine, if any
                String targetSectionId = extras.getString("extra_section_id");
                Section targetSection = null;
                if (targetSectionId != null) {
                    targetSection = FlipboardManager.instance.user.getSectionByRemoteId(targetSectionId);
                }

                if (imageUri != null) {
                    messageArgs = new Object[1];
                    messageArgs[0] = imageUri;
                    imagePath = AndroidUtil.getImagePathFromUri(imageUri, ShareActivity.this);
                    if (imagePath != null
                            && !imagePath.startsWith("http://")
                            && !imagePath.startsWith("https://")
                            && isInsideAppDataDir(new File(imagePath))) {
                        // Files from this application's own data directory are not shared
                        imagePath = null;
                    }
                    if (imagePath != null) {
                        // Is this an http or https reference to a file?
                        if (imagePath.startsWith("http://")
                                || imagePath.startsWith("https://")) {
                            // Remote references are not downloaded; share the reference itself as text
                            shareText = imagePath;
                            imagePath = null;
                        } else {
                            // This is a local file
                            // If we can determine its mime type and it is text/plain, read the file's content as the share text
                            File sharedFile = new File(imagePath);
                            String mime = HttpUtil.getMimeType(sharedFile);
                            if (mime != null && mime.equalsIgnoreCase("text/plain")) {
                                // Only the first 10000 characters of the file are shared
                                int maxLength = 10000;
                                Reader r = null;
                                char buf[] = new char[maxLength];
                                int length = 0;
                                messageArgs[0] = imagePath;
                                try {
                                    try {
                                        r = new BufferedReader(new FileReader(sharedFile));
                                        length = r.read(buf, 0, maxLength);
                                        boolean truncated = (length == maxLength);
                                        // If the buffer was filled, signal that there was more to the post
                                        // by adding an ellipsis in the buffer
                                        if (truncated) {
                                            buf[maxLength - 1] = '\u2026';
                                        }
                                    } finally {
                                        if (r != null) {
                                            r.close();
                                        }
                                    }
                                } catch (IOException e) {
                                    Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, e);
                                }
                                shareText = new String(buf, 0, Math.max(length, 0));
                                // Since we're sharing a text snip for the content, there won't be an image attachment.
                                imagePath = null;
                            } else {
                                messageArgs = new Object[1];
                                messageArgs[0] = imagePath;
                            }
                        }
                    }
                }

                String shareLink = null;
                if (shareText != null) {
                    // First try to parse URL, if any
                    Set<String> found = JavaUtil.extractUrls(shareText, 0);
                    if (found.size() > 0) {
                        // Use the first URL found
                        shareLink = found.iterator().next();
                    }
                }

                if (shareLink == null && imagePath == null) {
                    // If no link or image has been found, then use the full ComposeActivity
                    // so the user can make additional choices about what to include.

                    // Pass the received extras on to the compose screen.
                    Intent composeIntent = new Intent(this, ComposeActivity.class);
                    composeIntent.putExtras(extras);
                    startActivity(composeIntent);
                    finish();
                } else {
                    // If a link or image has been found, then attempt to share it.
                    if (SocialHelper.checkLoggedIn(this)) {
                        InlineFlipUIController inlineUIController = new InlineFlipUIController(this, targetSection, imagePath, null, shareLink, UsageEvent.FlipItemNavFrom.other_app);
                        inlineUIController.dismissListener = this;
                        inlineUIController.show();
                    }
                }
            }
        }
    }

    private boolean isInsideAppDataDir(File file) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public final void onDismiss() {
        finish();
    }
}
