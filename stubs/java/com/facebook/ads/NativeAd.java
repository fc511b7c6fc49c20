// Stand-in for the Facebook ads SDK: a native ad that never arrives; loading it reports "no fill" to
// its listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.a.ac;

import java.util.List;
import java.util.UUID;

public class NativeAd extends ac implements Ad {
    private final Context context;
    private final String placementId;
    private final String id = UUID.randomUUID().toString();
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // This stub never requests an ad: each load posts NO_FILL to the listener on the main
        // thread, where the Facebook ads SDK fetches an ad and reports onAdLoaded or onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public String getId() {
        return id;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // No ad is shown, so there is nothing to report clicks for.
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
