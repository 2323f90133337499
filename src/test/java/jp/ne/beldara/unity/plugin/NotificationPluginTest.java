/*
 * Tests NotificationPlugin's token and local-alarm calls and both push paths under Robolectric.
 * AsyncTasks go to a paused executor, so each test chooses when background registration runs and
 * can read the token before and after it. Broadcasts from a fired alarm or a sent push reach
 * GCMBroadcastReceiver only when the main looper is idled. handle() then runs the GCMIntentService
 * that the receiver started. GCMListener is instead started directly as a service.
 */
package jp.ne.beldara.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
    private final PausedExecutorService background = new PausedExecutorService();
    private final NotificationPlugin plugin = new NotificationPlugin();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void startUnity() {
        // Creating the activity sets UnityPlayer.currentActivity before any plugin call.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void deviceTokenIsRegisteredInTheBackgroundAndKept() {
        // Nothing has run in the executor yet, so the token is still empty.
        assertEquals("", plugin.getDeviceToken());
        background.runAll();
        String token = plugin.getDeviceToken();
        // The token contains the sender id 0123456789, and the token itself is the failure
        // message.
        assertTrue(token, token.contains("0123456789"));
        // Reading a kept token queues no new registration.
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void changedVersionRegistersAgain() {
        plugin.getDeviceToken();
        background.runAll();
        String first = plugin.getDeviceToken();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // A stored version other than the current one, which is 1 here, marks the kept token as
        // out of date.
        prefs.edit().putInt("app_version", 0).commit();
        // The old token is still returned while the new registration waits in the executor.
        assertEquals(first, plugin.getDeviceToken());
        background.runAll();
        assertNotEquals(first, plugin.getDeviceToken());
        assertEquals(1, prefs.getInt("app_version", 0));
    }

    @Test
    public void localNotificationFiresAndIsDeletedByTag() {
        // One minute ahead, so nothing fires until the test fires it.
        long at = System.currentTimeMillis() + 60000;
        plugin.sendLocalNotification(at, "first", "a");
        plugin.sendLocalNotification(at, "second", "b");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A tag with no alarm cancels nothing.
        plugin.deleteLocalNotificationByTag("unknown");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Deleting tag a leaves only the alarm set with tag b.
        plugin.deleteLocalNotificationByTag("a");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The remaining alarm wakes the device at the exact wall-clock time passed in.
        assertEquals(AlarmManager.RTC_WAKEUP, left.get(0).getType());
        assertEquals(at, left.get(0).getTriggerAtMs());

        // Firing sends the alarm's broadcast, and handle() runs the service the receiver started
        // for it.
        alarms.fireAlarm(left.get(0));
        Notification posted = handle().get(0);
        // Local notifications take a fixed title, and the given message becomes their text.
        assertEquals("Beldara", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the app's drawable named notify_s.
        assertEquals(app.getResources().getIdentifier("notify_s", "drawable", app.getPackageName()),
                posted.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushToReceiverPostsOnlyMessages() {
        // Send errors, deleted messages and a push without a message post nothing; only a message
        // is shown, whether its type is gcm or absent.
        assertEquals(0, push("send_error", "lost").size());
        assertEquals(0, push("deleted_messages", "gone").size());
        assertEquals(0, push("gcm", null).size());
        assertEquals("pushed", push("gcm", "pushed").get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("untyped", push(null, "untyped").get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushToListenerPostsBigText() {
        // GCMListener is started directly, and a deleted_messages intent posts nothing.
        Robolectric.buildService(GCMListener.class, new Intent().putExtra("message_type", "deleted_messages"))
                .create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());
        Robolectric.buildService(GCMListener.class, new Intent().putExtra("from", "0123456789").putExtra("message", "big"))
                .create().startCommand(0, 2);
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("GCM Notification", posted.extras.getString(Notification.EXTRA_TITLE));
        // The message is kept as big-text style text.
        assertEquals("big", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(app.getResources().getIdentifier("notify_s", "drawable", app.getPackageName()),
                posted.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Clears earlier notifications first, so the returned list holds only what this push posted;
     * null extras test a missing type or message.
     */
    private List<Notification> push(String messageType, String message) {
        notifications.cancelAll();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", messageType).putExtra("message", message));
        return handle();
    }

    /** Android's part: runs the service that GCMBroadcastReceiver started, and returns what it posted. */
    private List<Notification> handle() {
        // Delivers pending broadcasts; Robolectric records the service the receiver starts but
        // does not run it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        return shadowOf(notifications).getAllNotifications();
    }
}
