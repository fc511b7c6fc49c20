/*
 * In onStart the activity picks a playback path from the intent extras: embed HTML in a web view,
 * an h264 stream in an FLVideoView with a MediaController, a YouTube handoff, or a generic VIEW
 * intent. The real address is the decoded url query parameter of the uri extra, cached in
 * videoUri. Progress dialog 10 is shown while loading and removed by the web client, or once the
 * player reports a positive size. onResume finishes the activity when no in-app player was set up,
 * and finish reports the accumulated active time to the caller.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLVideoView;
import flipboard.gui.FLVideoView$TouchEventCallback;
import flipboard.gui.FLWebView;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.YouTubeHelper;

import java.util.List;

/**
 * Plays a video natively, in an embedded web view or through an external app.
 */
public class VideoActivity extends FeedActivity implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnVideoSizeChangedListener, OnClickListener {

    public static final Log videoLog = Log.getLogger("video");
    public static final Log usageLog2 = Log.getLogger("usage");
    /**
     * Time at which the activity was created
     */
    long startTime;
    /**
     * The location of the video
     */
    Uri videoUri;
    /**
     * The dimensions of the video
     */
    int videoWidth, videoHeight;
    /**
     * Whether the activity is still alive
     */
    boolean created;
    /**
     * WebView UI components
     */
    WebView webView;
    /**
     * Video UI components
     */
    RelativeLayout container;
    FLVideoView videoView;
    MediaController mediaController;
    /**
     * Display metrics used to size the embedded video
     */
    static DisplayMetrics displayMetrics = new DisplayMetrics();
    /** Set to true if the content was loaded properly */
    private boolean contentLoaded;
    /** Control the initial resume */
    private boolean firstResume = true;

    /**
     * Active time returned by child activities through onActivityResult; finish adds it to this
     * activity's own time.
     */
    private long resultActiveTime;

    /**
     * True when launched with the fromSection extra; controls the item-entered log in onCreate and
     * the item-viewed log in onDestroy.
     */
    private boolean fromSection;
    /**
     * Set only on the h264 path; this same instance must be passed to abandonAudioFocus in onPause
     * and onCompletion.
     */
    private OnAudioFocusChangeListener audioFocusListener;

    @Override
    public final String getScreenName() {
        return "item";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before any setup, so the viewed duration logged in onDestroy spans the whole life
        // of the activity.
        startTime = System.currentTimeMillis();
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        created = true;

        Bundle args = getIntent().getExtras();
        if (args != null) {
            fromSection = args.getBoolean("fromSection");
            if (fromSection) {
                Bundle bundle = args.getBundle("extra_content_discovery_from_source");
                // The source bundle is optional; when it or its key is missing, a null source is
                // logged.
                String nextRequest = bundle != null ? bundle.getString("source") : null;
                DetailActivity.logItemEntered(currentItem, section, nextRequest);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Without the uri extra nothing is set up, and the next non-first onResume finishes
            // the activity.
            Uri urlParam = (Uri) args.get("uri");
            String embedCode = args.getString("videoEmbedHTML");
            int width = 0;
            int height = 0;//default value
            // Both sizes must be present; otherwise they stay 0 and the embed path uses 640x480.
            if (args.containsKey("width") && args.containsKey("height")) {
                width = args.getInt("width");
                height = args.getInt("height");
            }

            if (urlParam != null) {
                String gatewayServer = urlParam.getHost();
                // The host of the incoming uri selects the h264 path, while its url query
                // parameter carries the percent-encoded video address.
                Uri url = Uri.parse(Uri.decode(urlParam.getQueryParameter("url")));
                // A repeat onStart with the same address, such as after returning from another
                // activity, rebuilds nothing and relaunches nothing.
                if (!url.equals(videoUri)) {
                    videoUri = url;

                    // Embed HTML is used unless the host contains youku.com; those hosts go on to
                    // the h264 and later checks.
                    if (embedCode != null && !videoUri.getHost().contains("youku.com")) {
                        try {
                            // Fills the static displayMetrics that the size calculation below
                            // reads.
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            showDialog(10);
                            webView = new FLWebView(VideoActivity.this);
                            webView.getSettings().setJavaScriptEnabled(true);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setPluginState(WebSettings.PluginState.ON);
                            webView.setWebViewClient(new VideoActivity$WClient(this));
                            webView.setWebChromeClient(new VideoActivity$WChromeClient(this));
                            setContentView(R.layout.video_activity);
                            container = (RelativeLayout) findViewById(R.id.activity_video_container);
                            // Screen width in density-independent pixels: 1080 px at 480 dpi gives
                            // 1080 / 480 * 160 = 360.
                            int dim = (int) (displayMetrics.widthPixels / (float) displayMetrics.densityDpi * 160f);
                            if (width == 0 || height == 0) {
                                width = 640;
                                height = 480; //defaults
                            }
                            // Keeps the aspect ratio at that width in integer math: 640x480 with
                            // dim 360 gives 480 * 360 / 640 = 270.
                            int scaledHeight = height * dim / width;
                            // created is false after onDestroy; the parent check keeps the view
                            // from being added twice, which would throw.
                            if (created && webView.getParent() == null) {
                                container.addView(webView);
                            }
                            // The template's {width}px and {height}px placeholders become 100%,
                            // which fills the container, and the scaled pixel height.
                            embedCode = embedCode.replace("{width}px", "100%");
                            embedCode = embedCode.replace("{height}px", Integer.toString(scaledHeight) + "px");
                            // The video address serves as the base URL, so relative references in
                            // the snippet resolve against it.
                            webView.loadDataWithBaseURL(videoUri.toString(), embedCode, "text/html", "utf-8", null);
                            // Reached only if nothing above threw; on failure it stays false and a
                            // later resume finishes the activity.
                            contentLoaded = true;
                        } catch (Exception e) {
                            videoLog.error(e);
                        }
                    } else if ("h264".equals(gatewayServer)) {
                        showDialog(10);
                        if (videoUri != null) {
                            // .m3u8 playlists go to an external player, typed as video/mp4, and
                            // this activity closes at once.
                            if (videoUri.toString().endsWith(".m3u8")) {
                                // launch intent for video player
                                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                                launchIntent.setDataAndType(videoUri, "video/mp4");
                                startActivity(launchIntent);
                                finish();
                                return;
                            }
                        }

                        try {
                            setContentView(R.layout.video_activity);
                            container = (RelativeLayout) findViewById(R.id.activity_video_container);
                            container.setBackgroundColor(getResources().getColor(R.color.video_background));

                            // Small starting size; onPrepared and onVideoSizeChanged later pass
                            // the real dimensions to setVideoSize.
                            int videoViewHeight = 80;
                            int videoViewWidth = 48;
                            RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight);
                            videoLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                            videoView = new FLVideoView(this, new FLVideoView$TouchEventCallback() {
                                @Override
                                public void onTouch() {
                                    // Touches while paused or finishing are ignored, so the
                                    // controller is not toggled over a window that is leaving.
                                    if (!resumed || isFinishing()) {
                                        return;
                                    }
                                    // mediaController is assigned further down; the callback reads
                                    // the field when a touch arrives, not when it is created.
                                    if (mediaController.isShowing()) {
                                        mediaController.hide();
                                    } else {
                                        mediaController.show(5000);
                                    }

                                }
                            });
                            container.addView(videoView, videoLayout);
                            videoView.setZOrderOnTop(true);
                            videoView.setOnCompletionListener(this);
                            videoView.setOnErrorListener(this);
                            videoView.setOnPreparedListener(this);
                            videoView.setOnClickListener(this);

                            // Both show variants drop calls while paused or finishing, and any
                            // failure while showing is logged instead of thrown.
                            mediaController = new MediaController(this) {
                                @Override
                                public void show(int timeout) {
                                    if (!resumed || isFinishing()) {
                                        return;
                                    }
                                    try {
                                        super.show(timeout);
                                    } catch (Throwable t) {
                                        Log.mainLog.warn(t);
                                    }
                                }

                                @Override
                                public void show() {
                                    if (!resumed || isFinishing()) {
                                        return;
                                    }
                                    try {
                                        super.show();
                                    } catch (Throwable t) {
                                        Log.mainLog.warn(t);
                                    }
                                }
                            };
                            // The controller is anchored to the video view and drives it, and the
                            // view forwards its controls to the controller.
                            mediaController.setAnchorView(videoView);
                            mediaController.setMediaPlayer(videoView);
                            videoView.setMediaController(mediaController);
                            // onPrepared, registered above, sizes the view and starts playback
                            // once the player is ready.
                            videoView.setVideoURI(videoUri);

                            // "audio" is the system service name for AudioManager.
                            AudioManager audioManager = (AudioManager) getSystemService("audio");
                            if (audioManager != null) {
                                // Focus changes are ignored; the listener only serves as the
                                // handle for requesting and later abandoning focus.
                                audioFocusListener = new OnAudioFocusChangeListener() {
                                    @Override
                                    public void onAudioFocusChange(int focusChange) {
                                    }
                                };
                                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            }
                            contentLoaded = true;
                        } catch (Exception e) {
                            videoLog.error(e);
                        }
                    } else if (videoUri.getHost().indexOf("youtube.com") != -1) {
                        // Extract the YouTube video ID from the URI
                        String youtubeVideoId = null;
                        // The first v parameter is taken as the video id.
                        List<String> videoParams = videoUri.getQueryParameters("v");
                        if (videoParams != null) {
                            youtubeVideoId = videoParams.get(0);
                        }
                        if (youtubeVideoId != null) {
                            try {
                                // Pick how the YouTube video gets played
                                switch (YouTubeHelper.getApiState()) {
                                case 1:
                                    // Use youtube app if available
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + youtubeVideoId)));
                                        // Returns without finishing; contentLoaded is still false,
                                        // so the activity finishes on its next resume.
                                        return;
                                    } catch (ActivityNotFoundException anfe) {
                                        // Fall through to default processing
                                    }
                                    // When no app handles the vnd.youtube scheme, the switch ends
                                    // and the generic VIEW intent below runs.
                                    break;
                                case 2:
                                    Intent intent = new Intent(this, YouTubePlayerActivity.class);
                                    intent.putExtra("youtube_video_id", youtubeVideoId);
                                    // onActivityResult adds any returned active time, whatever the
                                    // request code.
                                    startActivityForResult(intent, 101);
                                    return;
                                default: // Fall through to default processing
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, videoUri));
                            } catch (Exception e) {
                                videoLog.error(e);
                            }
                        } else {
                            // Without a video id there is nothing to play.
                            finish();
                        }
                    } else {
                        // Other hosts go to whichever app handles the address; this activity
                        // finishes once it is resumed again.
                        startActivity(new Intent(Intent.ACTION_VIEW, videoUri));
                    }
                }
            }
        }
    }

    /**
     * Finishes if no content could be loaded and switches the window to fullscreen
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Check if we should still be resumed
        if (!firstResume && !contentLoaded) {
            // The first resume follows the initial onStart and is let through; a later resume
            // without loaded content closes the activity.
            finish();
        }

        // The web view gets onResume, and in onPause its onPause, only on builds flagged as
        // Samsung.
        if (FlipboardManager.isSamsungBuild) {
            if (webView != null) {
                webView.onResume();
            }
        }
        firstResume = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the same values as Configuration's ORIENTATION_PORTRAIT (1), ORIENTATION_LANDSCAPE
     * (2) and ORIENTATION_SQUARE (3); a 1080x1920 display gives 1.
     */
    private int getOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width == height) {
            return 3;
        } else if (width < height) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Creates the progress dialog shown while the video loads
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Any id other than 10 gets null.
        Dialog dialog = null;
        switch (id) {
        case 10:
            dialog = new FLProgressDialog(this, R.style.DialogWindowTitle_Flipboard);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Removing the dialog, rather than only dismissing it, makes the next
                    // showDialog(10) build a fresh one.
                    removeDialog(10);
                }
            });
            break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relayouts the content and web view, then resizes the video with the stored dimensions
        // for the new orientation.
        View v = findViewById(android.R.id.content);
        if (v != null) {
            v.requestLayout();
            v.invalidate();
        }
        if (webView != null) {
            webView.requestLayout();
            webView.invalidate();
        }
        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight, getOrientation());
        }
    }

    @Override
    protected void onPause() {

        // Audio focus is released on every pause, not only when playback ends.
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        // The pause goes through runInBackground rather than running inline; videoView is read
        // when the task runs.
        flipboardManager.runInBackground("VideoActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        });

        if (FlipboardManager.isSamsungBuild) {
            if (webView != null) {
                webView.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Hide the media controls if they are showing
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
        if (webView != null) {
            webView.loadData("", "text/html", "utf-8"); // Stops video playback if currently playing
        }
        if (fromSection) {
            // Logs the time since onCreate as the viewed duration.
            DetailActivity.logItemViewed(currentItem, section, false, 1, 1, System.currentTimeMillis() - startTime, null);
        }
        // Stops onStart from adding the web view to this activity's container once it is
        // destroyed.
        created = false;
        super.onDestroy();
    }

    ////////////////////////////
    // MediaPlayer callbacks
    ////////////////////////////

    @Override
    public void onClick(View v) {
        // Taps that are part of a scroll do not bring up the controls.
        if (flipboardManager.isTouchScrolling()) {
            return;
        }
        if (mediaController != null && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases focus before finish, which also reports the active time to the caller.
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        finish();
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Logs the player's error codes, then closes the activity.
        videoLog.error("Error playing video: %d, %d", arg1, arg2);
        finish();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // Sizes can be 0 when not yet known; the dialog then stays until onVideoSizeChanged
        // reports positive values.
        videoHeight = mediaplayer.getVideoHeight();
        videoWidth = mediaplayer.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        // Later size changes go to onVideoSizeChanged.
        mediaplayer.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mediaplayer.setScreenOnWhilePlaying(true);

        Bundle args = getIntent().getExtras();
        // Extras are non-null here, since the player is only built when they were present in
        // onStart.
        if (args.getBoolean("should_loop")) {
            mediaplayer.setLooping(true);
        }
        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight, getOrientation());
            videoView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }
        // videoView is set here, because only its player registers this listener, in onPrepared.
        videoView.setVideoSize(width, height, getOrientation());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle args = data.getExtras();
            if (args != null) {
                // Sums across results; a result without the extra adds 0.
                resultActiveTime += args.getLong("extra_result_active_time", 0);
            }
        }
    }

    @Override
    public void updateRequestedOrientation() {
        // Don't update orientation
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // Adds the current resumed stretch when resumeTime is set, then child time: 4000 ms
        // stored, 2500 ms since resume and 10000 ms from a child report 16500.
        long activeTimeInMs = activeTimeMillis;
        if (resumeTime > 0) {
            activeTimeInMs += System.currentTimeMillis() - resumeTime;
        }
        activeTimeInMs += resultActiveTime;
        resultIntent.putExtra("extra_result_active_time", activeTimeInMs);
        // Result code 3 carries the total under the same extra key that onActivityResult reads.
        setResult(3, resultIntent);
        super.finish();
    }
}
