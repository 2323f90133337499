// Stand-in for the Geniee ad SDK's entry point (an ad service, not served).
package jp.co.geniee.gnadsdk.common;

import android.app.Activity;
import android.util.Log;

public class GNAdSDK {
    private final Activity activity;

    private GNAdSDK(Activity activity) {
        this.activity = activity;
    }

    public static GNAdSDK getInstatnce(Activity activity) {
        return new GNAdSDK(activity);
    }

    public void init() {
        Log.i("GNAdSDK", "init " + activity.getPackageName());
    }
}
