/*
 * Turns downloaded image data into bitmaps sized to fit a pixel budget. The constructor fixes the
 * handle's width and height from the data's dimensions, createBitmap decodes the whole image at
 * that size, and cropAndScale decodes only a crop, through BitmapRegionDecoder when settings and
 * content type allow it, otherwise by cropping a full decode. Both entry points retry once after
 * an emergency purge on out-of-memory, rethrow a second one, and turn any other failure into a
 * null bitmap. The handle owns its Download and releases it in finishRelease.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.io.InputStream;

class BitmapManager$DownloadHandle extends BitmapManager$Handle {
    final BitmapManager manager;
    /**
     * Cache key as built by the manager: the download URL, with a "hires:" prefix for
     * high-resolution handles.
     */
    final String key;
    final Download download;

    BitmapManager$DownloadHandle(BitmapManager manager, String key, Download download, boolean hires)
    {
        super(manager);
        this.manager = manager;
        this.key = key;
        this.download = download;
        // High-resolution handles are marked recyclable and get four times the thumbnail pixel
        // budget.
        recyclable = hires;

        int originalWidth = download.data.getWidth();
        int originalHeight = download.data.getHeight();

        // if the image is bigger than the pixel budget, shrink it until it fits
        int targetPixels = recyclable ? manager.thumbnailPixels * 4 : manager.thumbnailPixels;
        if (originalWidth * originalHeight > targetPixels) {
            // Finds the smallest divisor that brings the area divided by it within budget, then
            // divides each side by it: with a 250,000 budget a 1000x1000 image tries 2 and 3,
            // stops at 4 and becomes 250x250, so the area falls by the divisor's square to 62,500.
            int divisor = 2;
            while ((originalWidth * originalHeight / divisor) > targetPixels) {
                ++divisor;
            }
            originalWidth /= divisor;
            originalHeight /= divisor;
        }

        width = originalWidth;
        height = originalHeight;
    }

    // jpeg data has no alpha channel
    @Override
    public final boolean hasAlpha()
    {
        String type = download.data == null ? null : download.data.getContentType();
        // Null data or a missing type also falls back to the inherited answer.
        return type != null && type.equals("image/jpeg") ? false : super.hasAlpha();
    }

    @Override
    final Object getKey()
    {
        return key;
    }

    /**
     * Decodes the whole image at this handle's width and height. Zero source dimensions give the
     * shared blank bitmap, and a decode failure gives null after a warning.
     */
    private Bitmap decodeFull(Download$Data data) throws IOException
    {
        Bitmap temp = null;
        if (data.getWidth() != 0 && data.getHeight() != 0) {
            BitmapFactory.Options options = null;
            if (width > 0 && data.getWidth() != width) {
                options = new BitmapFactory.Options();
                // Integer ratio of source to target width, so a 1000-wide source and width 250
                // sample every fourth pixel, while 1200 over 400 gives 3.
                options.inSampleSize = data.getWidth() / width;
            }

            // decompress and upsize it as needed
            InputStream input = data.openStream();
            try {
                temp = BitmapFactory.decodeStream(input, null, options);
                if (temp == null) {
                    BitmapManager.log.warn("failed to decode bitmap: %s", this);
                } else if (options != null && width != temp.getWidth()) {
                    // Only a sampled decode is checked, and any result whose width misses the
                    // target is resized to exactly width by height.
                    temp = Bitmap.createScaledBitmap(temp, width, height, true);
                }
            } finally {
                input.close();
            }
        } else {
            BitmapManager.log.warn("bogus image data %s", data);
            temp = BitmapManager.blankBitmap;
        }
        return temp;
    }

    /**
     * Decodes the part of the image given by crop, in this handle's width and height coordinates,
     * multiplied by scale. Empty source dimensions or an empty crop give the blank bitmap; null
     * means decoding failed.
     */
    private Bitmap decodeRegion(Download$Data data, Rect crop, float scale) throws IOException
    {
        Bitmap temp = null;
        if (data.getWidth() == 0 || data.getHeight() == 0) {
            BitmapManager.log.warn("bogus image data %s", data);
            return BitmapManager.blankBitmap;
        } else if (crop.width() == 0 || crop.height() == 0) {
            BitmapManager.log.warn("bogus crop %d,%d,%dx%d, %s", crop.left, crop.top, crop.width(), crop.height(), data);
            return BitmapManager.blankBitmap;
        } else {
            if (crop.left == 0 && crop.top == 0 && crop.width() == width && crop.height() == this.height) {
                // the crop covers the whole image, so just go with the full image.
                temp = decodeFull(data);
                if (temp != null && scale != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    temp = Bitmap.createBitmap(temp, 0, 0, width, this.height, matrix, true);
                }
            } else {
                // BitmapRegionDecoder is only used for jpeg/png and when the settings allow it
                String type = data.getContentType();
                ConfigSetting settings = FlipboardManager.instance.getSettings();
                if (!settings.AllowBitmapRegionDecoder || type == null || (!type.equals("image/jpeg") && !type.equals("image/png"))) {
                    // The full decode is already at handle size, so the crop applies to it
                    // directly before scaling.
                    temp = decodeFull(data);
                    if (temp != null) {
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        temp = Bitmap.createBitmap(temp, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
                    }
                } else {
                    BitmapFactory.Options options = null;

                    // sample the decode down and map the crop into source coordinates
                    if (width > 0 && data.getWidth() != width) {
                        options = new BitmapFactory.Options();
                        int divisor = data.getWidth() / width;
                        options.inSampleSize = divisor;
                        // With a 1000-wide source, width 250 and divisor 4, crop 10,10-60,60
                        // becomes 40,40-240,240 and scale 1 becomes 0.25.
                        crop = new Rect(crop.left * divisor, crop.top * divisor, crop.right * divisor,  crop.bottom * divisor);
                        scale /= divisor;

                        // A divisor of zero, when the source is narrower than width, collapses the
                        // crop, so the blank bitmap is returned before any decode.
                        if (crop.width() == 0 || crop.height() == 0) {
                            BitmapManager.log.warn("bogus sampled crop %d,%d,%dx%d, sample=%d, %s", crop.left, crop.top, crop.width(), crop.height(), divisor, data);
                            return BitmapManager.blankBitmap;
                        }
                    }

                    InputStream input = data.openStream();
                    try {
                        BitmapRegionDecoder decoder;
                        try {
                            decoder = BitmapRegionDecoder.newInstance(input, false);
                        } catch (IOException x) {
                            BitmapManager.log.warn("BitmapRegionDecoder.newInstance failed: %s, %dx%d, crop=%d,%d,%dx%d", data, width, this.height, crop.left, crop.top, crop.width(), crop.height());
                            // If the decoder cannot be created, this falls back to a full decode
                            // cropped with the current crop and scale, and returns from here.
                            Bitmap full = decodeFull(data);
                            if (full != null) {
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                temp = Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
                            }
                            return temp;
                        }
                        try {
                            try {
                                temp = decoder.decodeRegion(crop, options);
                            } catch (NullPointerException x) {
                                // On a NullPointerException the region is decoded again with
                                // default options, without sampling; the size check below then
                                // resizes that larger result.
                                temp = decoder.decodeRegion(crop, new BitmapFactory.Options()); // recover from NPE
                            }

                            if (temp == null) {
                                BitmapManager.log.warn("failed to decode bitmap: %s", this);
                            } else {
                                // scale it back up to its original crop size, or worst case scale it down
                                int scaledWidth = (int) (crop.width() * scale);
                                // The expected size is the mapped crop times the reduced scale,
                                // which matches the original crop times the original scale: 200
                                // times 0.25 gives 50.
                                int scaledHeight = (int) (crop.height() * scale);
                                if (temp.getWidth() != scaledWidth || temp.getHeight() != scaledHeight) {
                                    Bitmap scaled = Bitmap.createScaledBitmap(temp, scaledWidth, scaledHeight, true);
                                    BitmapManager.log.warn("scaled %dx%d (%dx%d) -> %dx%d (%dx%d)", temp.getWidth(), temp.getHeight(), crop.width(), crop.height(), scaled.getWidth(), scaled.getHeight(), scaledWidth, scaledHeight);
                                    temp = scaled;
                                }
                            }
                        } finally {
                            // Whether the decoder is recycled after use is left to the
                            // RecycleBitmapRegionDecoder setting.
                            if (settings.RecycleBitmapRegionDecoder) {
                                decoder.recycle();
                            }
                        }
                    } finally {
                        input.close();
                    }
                }
            }
        }
        return temp;
    }

    @Override
    final Bitmap createBitmap()
    {
        Bitmap temp = null;
        try {
            Download$Data data = download.data;
            try {
                temp = decodeFull(data);
            } catch (OutOfMemoryError x) {
                // Calls an emergency purge, passing this handle's pixel count, and decodes exactly
                // once more.
                manager.emergencyPurge(getWidth() * getHeight());
                try {
                    temp = decodeFull(data);
                } catch (OutOfMemoryError xx) {
                    BitmapManager.logOutOfMemory(getWidth() * getHeight());
                    throw xx; // game over
                }
            }
        } catch (OutOfMemoryError x) {
            // Out-of-memory errors are rethrown here so the Throwable catch below cannot swallow
            // them; any other failure is logged and gives null.
            throw x;
        } catch (Throwable x) {
            BitmapManager.log.warn("failed to decode bitmap: %s, %s", this, x);
            temp = null;
        }
        return temp;
    }

    @Override
    final Bitmap cropAndScale(Rect crop, float scale)
    {
        Bitmap temp = null;
        try {
            Download$Data data = download.data;
            try {
                temp = decodeRegion(data, crop, scale);
            } catch (OutOfMemoryError x) {
                // The purge here is sized by the crop area rather than the whole image.
                manager.emergencyPurge(crop.width() * crop.height());
                try {
                    temp = decodeRegion(data, crop, scale);
                } catch (OutOfMemoryError xx) {
                    BitmapManager.logOutOfMemory(crop.width() * crop.height());
                    throw xx; // game over
                }
            }
        } catch (OutOfMemoryError x) {
            throw x;
        } catch (Throwable x) {
            BitmapManager.log.warn("failed to decode bitmap: %s, %s", this, x);
            temp = null;
        }
        return temp;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two download handles are equal when their downloads are equal, whatever their keys.
        if (obj instanceof BitmapManager$DownloadHandle) {
            BitmapManager$DownloadHandle that = (BitmapManager$DownloadHandle) obj;
            return this.download.equals(that.download);
        }
        return false;
    }

    @Override
    final synchronized void purge()
    {
        // Only the bitmap reference is dropped; the download and its data stay until
        // finishRelease.
        if (bitmap != null) {
            bitmap = null;
        }
    }

    @Override
    final void finishRelease()
    {
        super.finishRelease();
        // The handle owns its download, which is released only after the inherited release steps.
        download.release();
    }
}
