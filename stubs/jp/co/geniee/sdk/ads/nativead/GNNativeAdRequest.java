// Stand-in for the Geniee ad SDK's GNNativeAdRequest (an ad service, not served): loadAds hands its
// listener one native ad made for the request's id.
package jp.co.geniee.sdk.ads.nativead;

import android.content.Context;
import android.util.Log;

public class GNNativeAdRequest {
    private final String zoneId;
    private int logPriority = Log.WARN;
    private GNNativeAdRequestListener listener;

    public GNNativeAdRequest(Context context, String zoneId) {
        this.zoneId = zoneId;
    }

    public void setLogPriority(int priority) {
        logPriority = priority;
    }

    public void setAdListener(GNNativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void loadAds(Context context) {
        listener.onNativeAdsLoaded(new GNNativeAd[] {new GNNativeAd(zoneId, logPriority)});
    }
}
