/*
 * Pairs a fetched ad with the asset chosen for display, possibly null.
 */
package flipboard.service;

import flipboard.model.Ad;


public class FLAdManager$AdAsset {
    public final Ad ad;

    public Ad.Asset bestAsset;

    public FLAdManager$AdAsset(Ad ad, Ad.Asset bestAsset) {
        this.ad = ad;
        this.bestAsset = bestAsset;
    }
}
