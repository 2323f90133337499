// Stand-in for the Geniee ad SDK's GNInterstitial (an ad service, not served): load hands its listener
// the setting, and show opens a plain dialog ad.
package jp.co.geniee.gnadsdk.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GNInterstitial {
    public interface GNInterstitialListener {
        void onFailedToReceiveSetting();

        void onReceiveSetting();
    }

    public interface GNInterstitialDialogListener {
        void onButtonClick(int arg);

        void onClose();
    }

    private final int appId;
    private GNInterstitialListener listener;
    private GNInterstitialDialogListener dialogListener;

    public GNInterstitial(Context context, int appId) {
        this.appId = appId;
    }

    public void setListener(GNInterstitialListener listener) {
        this.listener = listener;
    }

    public void setDialoglistener(GNInterstitialDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * This stub calls onReceiveSetting at once on the caller's thread and never
     * onFailedToReceiveSetting, unlike the ad SDK, which fetches the setting first.
     */
    public void load(Activity activity) {
        listener.onReceiveSetting();
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad " + appId)
                .setPositiveButton("Open", (dialog, which) -> dialogListener.onButtonClick(which))
                .setNegativeButton("Close", (dialog, which) -> dialogListener.onClose())
                .show();
    }
}
