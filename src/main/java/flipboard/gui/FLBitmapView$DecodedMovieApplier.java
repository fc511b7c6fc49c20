/*
 * Runnable that applies a decoded movie on the main thread unless the view was reset after
 * decoding began. A movie with a positive duration is shown animated; otherwise, the download is
 * shown as a bitmap.
 */
package flipboard.gui;

import android.graphics.Movie;

import flipboard.io.BitmapManager;
import flipboard.io.Download;

class FLBitmapView$DecodedMovieApplier implements Runnable {
    final FLBitmapView view;
    final int generation;
    final Movie movie;
    final Download download;

    FLBitmapView$DecodedMovieApplier(FLBitmapView view, int generation, Movie movie, Download download) {
        this.view = view;
        this.generation = generation;
        this.movie = movie;
        this.download = download;
    }

    @Override
    public void run() {
        // reset() bumps loadGeneration, so a mismatch means this movie belongs to content the view
        // no longer shows.
        if (this.view.loadGeneration.get() != this.generation) {
            return;
        }
        if (this.movie.duration() > 0) {
            this.view.setMovie(this.movie);
            return;
        }
        // a movie without duration is shown as a still bitmap instead
        if (this.download != null) {
            this.view.setBitmap(BitmapManager.instance.getDownloadHandle(this.download, false));
            // The download now backs the bitmap handle, so the view drops its own reference and
            // does not release the download on reset or on the next setDownload.
            this.view.clearMovieDownload();
        }
    }
}
