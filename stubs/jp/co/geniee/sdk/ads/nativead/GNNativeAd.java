// Stand-in for the Geniee ad SDK's GNNativeAd (an ad service, not served): fields made from the
// request's id; impressions and clicks are logged.
package jp.co.geniee.sdk.ads.nativead;

import android.util.Log;

public class GNNativeAd {
    public String title;
    public String app_appName;
    public String icon_url;
    public String description;
    public String cta;
    public String app_storeURL;
    private final int logPriority;

    GNNativeAd(String zoneId, int logPriority) {
        this.logPriority = logPriority;
        title = "Ad " + zoneId;
        app_appName = "App " + zoneId;
        icon_url = "https://ads.invalid/" + zoneId + "/icon.png";
        description = "Native ad " + zoneId;
        cta = "Install";
        app_storeURL = "https://ads.invalid/" + zoneId + "/store";
    }

    public void onTrackingImpression() {
        Log.println(logPriority, "GNNativeAd", "impression " + title);
    }

    public void onTrackingClick() {
        Log.println(logPriority, "GNNativeAd", "click " + title);
    }
}
