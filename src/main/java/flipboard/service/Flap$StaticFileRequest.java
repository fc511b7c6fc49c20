/*
 * Runs when the request queue calls perform and writes the reply body to localFile. The observer
 * then gets onFileReady with the path, or onFileError with a message. The bytes go first to a
 * ".tmp" sibling, and only after the whole body is copied is it renamed to localFile. A transfer
 * that fails part way therefore leaves localFile untouched.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Fetches one config file (a static file of the server, or a full url) into its local copy and tells the observer.
public class Flap$StaticFileRequest extends Flap$FlapRequest {
    String source;
    File localFile;
    Flap$StaticFileObserver observer;
    boolean flapStatic;
    final boolean forceRefetch;

    Flap$StaticFileRequest(Flap flap, User user, boolean forceRefetch) {
        super(flap, user);
        this.forceRefetch = forceRefetch;
    }

    @Override
    protected final void perform() {
        // With flapStatic set, source is a file name that becomes a server static url; otherwise
        // source is used as the url itself.
        String url = flapStatic ? Flap.buildStaticUrl(flap, source, user, new Object[0]) : source;
        try {
            Response response = Flap.performRequest(NetworkManager.sharedInstance.newRequestBuilder().url(url).build(), forceRefetch);
            if (response.code() != 200) {
                // Any status other than 200 is an error, including other 2xx codes; the unread
                // body is closed to release the connection.
                response.body().close();
                observer.onFileError("Unexpected response from flap: " + response.message());
                return;
            }
            File tmp = new File(localFile.getPath() + ".tmp");
            InputStream in = NetworkManager.sharedInstance.openResponseStream(response);
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                // The loop stops on the first read that returns 0 or less, which is -1 at end of
                // stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename becomes an IOException, so it reaches onFileError the same way a
            // network failure does.
            if (!tmp.renameTo(localFile)) {
                throw new IOException("cannot rename " + tmp + " to " + localFile);
            }
            observer.onFileReady(localFile.getPath());
        } catch (IOException e) {
            observer.onFileError(e.getMessage());
        }
    }
}
