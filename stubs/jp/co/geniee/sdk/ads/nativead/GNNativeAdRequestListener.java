// Stand-in for the Geniee ad SDK's native ad listener (an ad service, not served).
package jp.co.geniee.sdk.ads.nativead;

public interface GNNativeAdRequestListener {
    void onNativeAdsFailedToLoad();

    void onNativeAdsLoaded(GNNativeAd[] ads);
}
