/*
 * Background task that turns a view's gif download into a Movie and reuses decodes through the
 * shared movieCache. doInBackground reads the view's fields, decodes on a cache miss, sweeps out
 * entries whose movies were collected, and posts the movie to the main thread through
 * FLBitmapView$DecodedMovieApplier. Running out of memory falls back to a still bitmap instead.
 * onPostExecute then redraws the view, runs its finish callback and clears the loading flag.
 */
package flipboard.gui;

import android.graphics.Movie;
import android.os.AsyncTask;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedList;

class FLBitmapViewMovieLoader extends AsyncTask<Object, Object, Object> {
    final FLBitmapView view;

    FLBitmapViewMovieLoader(FLBitmapView view) {
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        FLBitmapView bitmapView = this.view;
        // Captured first so that a reset during decoding, which bumps the generation, keeps the
        // result from being applied.
        int generation = bitmapView.loadGeneration.get();
        Download download = bitmapView.movieDownload;
        // There is nothing to do without a download or once a movie is already set.
        if ((download != null) && (bitmapView.movie == null))
        {
            Movie movie;
            // A cache hit whose soft reference was cleared counts as a miss and is decoded again.
            Reference<Movie> movieRef = FLBitmapView.movieCache.get(download);
            if (movieRef != null) {
                movie = movieRef.get();
            } else {
                movie = null;
            }
            if (movie == null)
            {
                Download$Data data = download.data;
                try
                {
                    byte[] bytes = data.readBytes();
                    movie = Movie.decodeByteArray(bytes, 0, bytes != null ? bytes.length : 0);
                    // Locking the cache makes the sweep and the put a single step with respect to
                    // other loaders that lock it.
                    synchronized (FLBitmapView.movieCache)
                    {
                        // drop cache entries whose movies were already collected
                        LinkedList<Download> collected = new LinkedList<>();
                        for (Download cached : FLBitmapView.movieCache.snapshot().keySet())
                        {
                            if (FLBitmapView.movieCache.get(cached).get() == null) {
                                collected.add(cached);
                            }
                        }
                        for (Download stale : collected)
                        {
                            FLBitmapView.movieCache.remove(stale);
                        }
                        FLBitmapView.movieCache.put(download, new SoftReference<Movie>(movie));
                    }
                }
                catch (IOException e)
                {
                    // A read failure leaves movie null; onPostExecute then calls onLoadFinished,
                    // which shows the download as a still bitmap when the view has no handle.
                    movie = null;
                }
                catch (OutOfMemoryError oom)
                {
                    // Frees bitmap memory, then hands the download to a still-bitmap fallback;
                    // clearing movieDownload first keeps onLoadFinished from starting a second
                    // fallback.
                    BitmapManager.instance.emergencyPurge(0);
                    bitmapView.movieDownload = null;
                    FlipboardManager.instance.runOnMainThread(new FLBitmapView$BitmapFallback(bitmapView, download));
                    movie = null;
                }
            }
            // Checked again here because decoding takes time; the applier checks once more on the
            // main thread.
            if ((movie != null) && (bitmapView.loadGeneration.get() == generation)) {
                FlipboardManager.instance.runOnMainThread(new FLBitmapView$DecodedMovieApplier(bitmapView, generation, movie, download));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread after the decode; a cancelled task skips the redraw and the
        // finish callback.
        if (!isCancelled())
        {
            this.view.invalidate();
            this.view.onLoadFinished();
            // movieLoading should still be true from setDownload; if it is already false, only a
            // warning is logged.
            if (!this.view.movieLoading.getAndSet(false)) {
                FLBitmapView.log.warn("Done loading movie, but according to the boolean we were already done", new Object[0]);
            }
        }
    }
}
