/*
 * Runs the plugin's jobs once in a fixed order and prints each result instead of asserting. The
 * token is printed before and after background registration. Two alarms are set, one is deleted by
 * tag and the other fired. One push goes through the receiver and one through GCMListener, then
 * every GenieeHelper call runs against the same activity. Broadcasts reach GCMBroadcastReceiver
 * only when the main looper is idled, and the service it starts is run by hand.
 */
package jp.ne.beldara.unity.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import jp.ne.beldara.unity.plugin.geniee.GenieeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays Unity's part (and the GCM server's and Android's, where Robolectric does not): starts the Unity
 * activity, calls each job as Unity's C# would, and prints what came back.
 * Run: mvn -B test -Dtest=UnityExample [-Dmessage=.. -Dpush=.. -DuniqueId=.. -DotherId=.. -Dadid=..]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Each field falls back to its default when its system property is unset; an adid that does
     * not parse as an int also gives 1000.
     */
    private final String message = System.getProperty("message", "Your energy is full");
    private final String push = System.getProperty("push", "A new event has started");
    private final String uniqueId = System.getProperty("uniqueId", "energy");
    private final String otherId = System.getProperty("otherId", "daily_bonus");
    private final int adid = Integer.getInteger("adid", 1000);
    private Activity activity;

    @Test
    public void run() {
        // Log output, the ad SDK's included, goes to the console between the printed lines.
        ShadowLog.stream = System.out;
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        NotificationPlugin plugin = new NotificationPlugin();
        // Printed before the executor runs, so registration has not happened yet.
        System.out.println("getDeviceToken() = \"" + plugin.getDeviceToken() + "\"");
        background.runAll();
        System.out.println("getDeviceToken() after registration = \"" + plugin.getDeviceToken() + "\"");

        long at = System.currentTimeMillis() + 60000;
        plugin.sendLocalNotification(at, message, uniqueId);
        // A minute later and under otherId, which the next call deletes, leaving the uniqueId
        // alarm.
        plugin.sendLocalNotification(at + 60000, message, otherId);
        plugin.deleteLocalNotificationByTag(otherId);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The tag is read back from the alarm intent's MIME type, which the label calls its
            // uniqueId.
            System.out.println("alarm left: uniqueId " + shadowOf(alarm.operation).getSavedIntent().getType()
                    + " at " + alarm.getTriggerAtMs());
        }
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        runStartedService();

        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("message", push));
        runStartedService();
        // Started directly, GCMListener handles the push within startCommand, so no service is run
        // by hand before printing.
        Robolectric.buildService(GCMListener.class, new Intent().putExtra("from", "0123456789").putExtra("message", push))
                .create().startCommand(0, 1);
        printNotifications();

        GenieeHelper.Init(activity);
        GenieeHelper.ShowFooterBannerAd(activity, adid);
        // Each ad kind gets its own id offset from adid: with the default, 1000 is the footer,
        // 1001 the rectangle, 1002 the interstitial and 1003 the native ad.
        GenieeHelper.ShowRectangleBannerAd(activity, adid + 1);
        printAd("AdviewFooterLayout");
        printAd("AdviewRectangleLayout");
        GenieeHelper.HideRectangleBannerAd(activity);
        // Hiding removes the rectangle's layout, so this prints null.
        System.out.println("after HideRectangleBannerAd: " + layout("AdviewRectangleLayout"));
        GenieeHelper.StopAdLoop(activity);
        GenieeHelper.StartAdLoop(activity);
        GenieeHelper.ClearAdLoop(activity);
        GenieeHelper.ShowInterstitialAd(activity, adid + 2);
        System.out.println("interstitial dialog shown: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        GenieeHelper.LoadNativeAd(activity, adid + 3);
        System.out.println("GetNativeAdJson() = " + GenieeHelper.GetNativeAdJson(activity));
        // Clicking after the load logs the ad's impression and click.
        GenieeHelper.ClickNativeAd(activity);
    }

    /** Android's part: delivers the broadcast and runs the service that the receiver started. */
    private void runStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the oldest recorded start off the queue, so each call runs
        // the next service.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        printNotifications();
    }

    private void printNotifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Cancelling after printing means each print shows only notifications posted since the
        // last one.
        manager.cancelAll();
    }

    private ViewGroup layout(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void printAd(String name) {
        // Runs pending main-looper work so the ad views are in place and laid out before being
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The ad is its layout's first child; GNAdView is a TextView, which makes the cast hold.
        View ad = layout(name).getChildAt(0);
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        // Sizes are in pixels: the ad measures its dp size times screen density, so at density 2
        // the 320x50 footer is 640x100.
        System.out.println("\"" + ((TextView) ad).getText() + "\" in " + name + ": " + ad.getWidth() + "x"
                + ad.getHeight() + " px at " + at[0] + "," + at[1] + " of a " + activity.getWindow().getDecorView().getWidth()
                + "x" + activity.getWindow().getDecorView().getHeight() + " window");
    }
}
