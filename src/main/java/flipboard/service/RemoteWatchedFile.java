package flipboard.service;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * Watches a remote file and passes the file's content to the observers.
 * Notifies observers if there's an error fetching the file and retries later.
 */
public class RemoteWatchedFile implements Flap$StaticFileObserver {
    /**
     * The default observer interface to receive remote file contents as bytes.
     */
    public static interface Observer {
        /**
         * Called with the content of the file.
         * @param remoteSource the remote source
         * @param bytes the bytes of the remote file (local source when local)
         * @param changed true if the file changed since was last delivered
         * @throws java.io.IOException if there is a problem reading or parsing the contents
         */
        public void onContent(String remoteSource, byte[] bytes, boolean changed) throws IOException;

        /**
         * Called when the content of the file could not be read.
         * @param type description of the load error
         */
        public void onError(String type);

        /**
         * Called when fetching the remote file fails.
         * @param message the failure message
         */
        void onFailure(String message);
    }

    static final Log log = FlipboardManager.serviceLog;
    final String source;
    final List<Observer> observers = new ArrayList<>();
    boolean flapStatic;
    File localFile;
    public boolean loaded, forceRefetch;
    TimerTask retryTask;

    static final Map<String, String> bundledPaths = new HashMap<>();
    static {
        bundledPaths.put("config.json", "config/config.json");
        bundledPaths.put("dynamicStrings.json", "config/dynamicStrings.json");
        bundledPaths.put("services.json", "config/services.json");
    }

    RemoteWatchedFile(String source) {
        this.source = source;
        resolveLocalFile();
        update(false);
    }

    public final void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Re-resolves the local file and triggers an update.
     */
    public final void reload() {
        resolveLocalFile();
        update(true);
    }

    public final synchronized void awaitLoaded() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        long now = System.currentTimeMillis();
        while(now < deadline && !loaded) {
            this.wait(deadline - now);
            now = System.currentTimeMillis();
        }
    }

    final synchronized void setLoaded(boolean l) {
        if (loaded != l) {
            loaded = l;
            this.notifyAll();
        }
    }

    private void resolveLocalFile() {
        FlipboardManager flap = FlipboardManager.instance;
        String filename = source;
        flapStatic = Flap.isStaticFileName(source);
        if (flapStatic) {
            if (!Flap.isStaticFileName(filename))
                throw new IllegalArgumentException("flap static files must be one of Flap." + Flap.staticFileNames);
            SharedPreferences preferences = flap.preferences;
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String localeString = locale.toString();
            String serviceLanguage = Flap.toServiceLocale(language, localeString);
            if ("contentGuide.json".equals(filename)) {
                // User setting for content guide language overrides the current system locale as the selector
                serviceLanguage = preferences.getString("content_guide_language", serviceLanguage);
                localeString = preferences.getString("content_guide_locale", localeString);
            }
            filename = filename + "-" + serviceLanguage + "-" + localeString + "-" + flap.getVersionWithBuild();
        } else if (!filename.startsWith("http")) {
            throw new IllegalArgumentException("Remote watched files must be either static flap files or valid urls. This is neither: " + filename);
        }
        localFile = new File(flap.getSharedDirectory(), JavaUtil.sha1Hex(filename) + "_1");
        setLoaded(localFile.exists() || bundledPaths.containsKey(source));

    }

    /**
     * @param ui true to deliver the cached content when no fetch is needed
     */
    public final void update(boolean ui) {
        FlipboardManager flap = FlipboardManager.instance;
        User user = flap.user;
        boolean usable = NetworkManager.sharedInstance.isUsable();
        boolean paused = NetworkManager.sharedInstance.isPaused() && !forceRefetch;

        long minCacheAge = flap.configSetting != null ? flap.configSetting.RefetchSectionsAndConfigJSONBackgroundDuration : 0L;
        if (minCacheAge <= 0)
            minCacheAge = 3600000L;
        else
            minCacheAge *= 1000L;
        if (NetworkManager.sharedInstance.isOnDemandMobile()) {
            minCacheAge = Math.max(minCacheAge, 86400000L);
        }

        boolean stale = System.currentTimeMillis() - localFile.lastModified() >= minCacheAge;
        if (usable && !paused && (!loaded || stale)) {
            Flap$StaticFileRequest request = new Flap$StaticFileRequest(flap, user, forceRefetch);
            request.source = source;
            request.localFile = localFile;
            request.observer = this;
            request.flapStatic = flapStatic;
            request.enqueue();
        } else if (ui) {
            deliverContent(false);
        }
        forceRefetch = false;
    }

    public final byte[] readBytes() {
        byte[] bytes;
        try {
            InputStream is = null;
            if (localFile.exists()) {
                is = new FileInputStream(localFile);
            } else if (bundledPaths.containsKey(source)) {
                // If there's no downloaded version, try loading from bundled assets
                is = FlipboardApplication.instance.getAssets().open(bundledPaths.get(source));
            }
            if (is != null) {
                bytes = new byte[is.available()];
                try {
                    new DataInputStream(is).readFully(bytes);
                } finally {
                    is.close();
                }
            } else {
                log.error("failed to load %s", source);
                bytes = null;
            }
        } catch (IOException e) {
            log.error("failed to load %s", source);
            bytes = null;
        }
        return bytes;
    }

    //
    // Flap$StaticFileObserver
    //

    @Override
    public final void onStatusChanged(boolean ok) {
        if (ok) {
            deliverContent(true);
        }
    }

    @Override
    public final void onFileReady(String path) {
        deliverContent(true);
    }

    @Override
    public final void onFileError(String message) {
        for (Observer obs : observers)
            obs.onFailure(message);
        scheduleRetry(60000L);
    }

    private void deliverContent(boolean changed) {
        IOException ioError;
        byte[] bytes = readBytes();
        String error;
        if (bytes == null) {
            error = "failed to load file: " + source;
        } else
            error = null;
        try {
            setLoaded(true);

            int i = observers.size(); // iterate backwards so that removeObserver() calls are ok
            while (--i >= 0) {
                Observer obs = observers.get(i); // no concurrent modification exceptions here
                if (error != null)
                    obs.onError(error);
                else if (i == 0)
                    obs.onContent(source, bytes, changed);  // the last observer gets the original array, the others get copies
                else {
                    byte[] copy = new byte[bytes.length];
                    System.arraycopy(bytes, 0, copy, 0, bytes.length);
                    obs.onContent(source, copy, changed);
                }
            }
            return;

        } catch (IOException e) {
            ioError = e;
        }
        discardLocalCopy(ioError);
    }

    /**
     * Checks the sharedTimer to see if an update is already scheduled.
     * Schedules a new update if not.
     *
     * @param intervalMilli How many milliseconds to wait until we check again.
     */
    private synchronized void scheduleRetry(long intervalMilli) {
        // Is a retry already scheduled?
        if (!NetworkManager.sharedInstance.isPaused() && retryTask == null) {
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    update(false);
                    synchronized (RemoteWatchedFile.this) {
                        retryTask = null;
                    }
                }
            };
            FlipboardManager.instance.sharedTimer.schedule(retryTask, intervalMilli);
        }
    }

    final void discardLocalCopy(IOException exception) {
        Log.mainLog.error("Removing local copy of remote %s: exception=%E", source, exception);
        setLoaded(false);
        localFile.delete();
        scheduleRetry(2000L);  // retry rapidly
    }
}
