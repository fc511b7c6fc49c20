// Stand-in for the Facebook ads SDK: an ad that can be loaded.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
