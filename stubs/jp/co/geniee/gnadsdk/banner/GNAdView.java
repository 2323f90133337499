// Stand-in for the Geniee ad SDK's GNAdView (an ad service, not served): a plain solid placeholder of
// its ad size for its app id; it logs each step at the priority it was given.
package jp.co.geniee.gnadsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class GNAdView extends TextView {
    private final GNAdSize adSize;
    private String appId;
    private int logPriority = Log.WARN;

    public GNAdView(Context context, GNAdSize adSize, GNTouchType touchType) {
        super(context);
        this.adSize = adSize;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogPriority(int priority) {
        logPriority = priority;
    }

    public void startAdLoop() {
        setBackgroundColor(adSize.color);
        setText("Ad " + appId);
        log("startAdLoop");
    }

    public void stopAdLoop() {
        log("stopAdLoop");
    }

    public void clearAdView() {
        setBackgroundColor(Color.TRANSPARENT);
        setText("");
        log("clearAdView");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }

    private void log(String step) {
        Log.println(logPriority, "GNAdView", step + " " + adSize + " " + appId);
    }
}
