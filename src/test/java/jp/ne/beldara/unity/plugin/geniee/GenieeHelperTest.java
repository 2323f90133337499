/*
 * Tests each GenieeHelper call against a fresh Unity activity, reading results from the view tree,
 * the latest alert dialog and the log lines the ad classes write. logs() joins every message of
 * one tag in order, so a test can check the exact sequence of ad loop calls.
 */
package jp.ne.beldara.unity.plugin.geniee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import jp.co.geniee.gnadsdk.banner.GNAdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GenieeHelperTest {
    private Activity activity;

    @Before
    public void startUnity() throws Exception {
        // GenieeHelper keeps its ads in static fields, which outlive each test's activity.
        for (Field field : GenieeHelper.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Setting null needs each field to be static, non-final and of a reference type; any
            // other field would make this throw.
            field.set(null, null);
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void initStartsTheSdk() {
        GenieeHelper.Init(activity);
        // Init logs the activity's package name.
        assertEquals("init jp.ne.beldara.unity.plugin", logs("GNAdSDK"));
    }

    @Test
    public void footerBannerIsAddedOnce() {
        GenieeHelper.ShowFooterBannerAd(activity, 101);
        // A second show adds no second layout and keeps the first ad's id.
        GenieeHelper.ShowFooterBannerAd(activity, 102);
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals("Ad 101", adIn("AdviewFooterLayout"));
    }

    @Test
    public void hiddenRectangleIsBuiltAnew() {
        GenieeHelper.ShowRectangleBannerAd(activity, 201);
        assertEquals("Ad 201", adIn("AdviewRectangleLayout"));
        // Hiding removes the rectangle layout from the view tree, and the next show builds a new
        // one for the new id.
        GenieeHelper.HideRectangleBannerAd(activity);
        assertNull(activity.findViewById(id("AdviewRectangleLayout")));
        GenieeHelper.ShowRectangleBannerAd(activity, 202);
        assertEquals("Ad 202", adIn("AdviewRectangleLayout"));
    }

    @Test
    public void adLoopReachesEachShownView() {
        GenieeHelper.StopAdLoop(activity);
        GenieeHelper.ClearAdLoop(activity);
        // With no ad shown, the loop calls reach nothing and log nothing.
        assertEquals("", logs("GNAdView"));
        GenieeHelper.ShowFooterBannerAd(activity, 101);
        GenieeHelper.ShowRectangleBannerAd(activity, 201);
        // Drops the startAdLoop lines the show calls wrote, so only the loop calls below are
        // compared.
        ShadowLog.clear();
        GenieeHelper.StopAdLoop(activity);
        GenieeHelper.StartAdLoop(activity);
        GenieeHelper.ClearAdLoop(activity);
        // Each call reaches the footer first, then the rectangle.
        assertEquals("stopAdLoop W320H50 101, stopAdLoop W300H250 201, startAdLoop W320H50 101, "
                + "startAdLoop W300H250 201, clearAdView W320H50 101, clearAdView W300H250 201", logs("GNAdView"));
        // clearAdView emptied the footer's text.
        assertEquals("", adIn("AdviewFooterLayout"));
    }

    @Test
    public void interstitialShowsOnEveryCall() {
        GenieeHelper.ShowInterstitialAd(activity, 301);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        GenieeHelper.ShowInterstitialAd(activity, 301);
        // Each call builds and shows a new dialog, even with the same id.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void nativeAdIsJsonAndClickedOnlyAfterLoad() throws Exception {
        GenieeHelper.ClickNativeAd(activity);
        // Before any load, the JSON is an empty string and a click logs nothing.
        assertEquals("", GenieeHelper.GetNativeAdJson(activity));
        assertEquals("", logs("GNNativeAd"));
        GenieeHelper.LoadNativeAd(activity, 401);
        JSONObject json = new JSONObject(GenieeHelper.GetNativeAdJson(activity));
        // Six keys, one for each public field of the native ad.
        assertEquals(6, json.length());
        assertEquals("Ad 401", json.getString("title"));
        assertEquals("https://ads.invalid/401/store", json.getString("app_storeURL"));
        GenieeHelper.ClickNativeAd(activity);
        // The impression and the click are logged only once an ad is loaded, impression first.
        assertEquals("impression Ad 401, click Ad 401", logs("GNNativeAd"));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String adIn(String layout) {
        ViewGroup parent = activity.findViewById(id(layout));
        assertEquals(1, parent.getChildCount());
        // The ad view's text is Ad followed by its id once its loop has started.
        return ((GNAdView) parent.getChildAt(0)).getText().toString();
    }

    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining(", "));
    }
}
