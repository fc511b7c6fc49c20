// Stand-in for the Facebook ads SDK: hears how an ad load ends and when an ad is clicked.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
