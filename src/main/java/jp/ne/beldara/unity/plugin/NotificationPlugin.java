/*
 * Entry points called from Unity for remote and local notifications, each taking its context from
 * UnityPlayer.currentActivity. getDeviceToken keeps the GCM registration id, and the versionCode
 * it was obtained under, in SharedPreferences named after the package. It registers again in the
 * background when the id is empty or the version has changed. sendLocalNotification sets an
 * RTC_WAKEUP alarm that broadcasts the text to GCMBroadcastReceiver, keyed by a uniqueId stored as
 * the intent type. deleteLocalNotificationByTag rebuilds the same key to cancel that alarm.
 */
package jp.ne.beldara.unity.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Calendar;

/**
 * プッシュ通知制御クラス
 */
public class NotificationPlugin {

    private static final String REGISTRATION_ID_KEY = "registration_id";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String SENDER_ID = "0123456789";
    /**
     * Created lazily on first use, then kept for later calls and for the background task.
     */
    private GoogleCloudMessaging gcm = null;

    // GooglePlayServiceのCHeckなどを初期時にチェックする場合に実装
    public void init() {
        //No Implements
    }

    /**
     * GCMのDeviceToken取得
     * @return DeviceToken
     */
    public String getDeviceToken() {
        Activity unityActivity = UnityPlayer.currentActivity;
        Context ctx = unityActivity.getApplicationContext();
        final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REGISTRATION_ID_KEY, "");
        // Integer.MIN_VALUE marks a missing entry, so no real versionCode matches it and a first
        // run always registers.
        int registeredVersion = prefs.getInt(APP_VERSION_KEY, Integer.MIN_VALUE);

        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // パッケージ名が取得できなければ処理終了
            return "";
        }
        int appVersion = packageInfo.versionCode;
        // GCMの保存されたDeviceTokenが空か又は古いバージョンのものかの判定
        if (registrationId.isEmpty() || registeredVersion != appVersion) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(ctx);
                }
                // バージョンが変わっていれば登録を解除
                if (registeredVersion != appVersion) {
                    gcm.unregister();
                }
                // gcmで再度登録
                new AsyncTask<Context, Void, String>() {
                    @Override
                    protected String doInBackground(Context... params) {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(params[0]);
                        }

                        // If register throws, the empty string is saved, so the next
                        // getDeviceToken call sees an empty id and tries again.
                        String registrationId = "";
                        try {
                            registrationId = gcm.register(SENDER_ID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Preferencesに保存
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(REGISTRATION_ID_KEY, registrationId);
                        // Storing the versionCode with the id lets a later call detect an update;
                        // for example, a saved 3 against a current 4 triggers re-registration.
                        editor.putInt(APP_VERSION_KEY, appVersion);
                        editor.commit();

                        return registrationId;
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                        //No Implements
                    }
                }.execute(ctx, null, null);
            } catch (IOException ex) {
                Log.e("NotificationPlugin", "Error:" + ex.getMessage());
            }
        }
        // Returns the id read at the start, not the result of the task just launched; on a fresh
        // install this is "", and the new id appears on a later call once the task has saved it.
        return registrationId;
    }

    /**
     * ローカル通知の登録
     *
     * @param unixtime   UNIXTIME指定
     * @param text       通知用テキスト
     * @param uniqueId  重複登録を防ぐ為に設定可能な文字列
     */
    public void sendLocalNotification(long unixtime, String text, String uniqueId) {
        Activity unityActivity = UnityPlayer.currentActivity;
        Context ctx = unityActivity.getApplicationContext();
        Intent intent = new Intent(ctx, GCMBroadcastReceiver.class);
        intent.putExtra("message", text);
        // The type takes part in intent equality, so each uniqueId gets its own PendingIntent and
        // alarm, while reusing a uniqueId updates the text and replaces the earlier alarm.
        intent.setType(uniqueId);
        Calendar cal = Calendar.getInstance();
        // unixtime is taken as milliseconds since the epoch, so 1500000000000 is correct, while a
        // value in seconds would point near 1970 and fire at once.
        cal.setTimeInMillis(unixtime);
        // アプリ毎に指定が不要に出来ないか検討
        final int notification_id = ctx.getResources().getIdentifier("notification_id", "integer", ctx.getPackageName());
        // The notification_id resource serves as the request code and must match the one used when
        // deleting.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, notification_id, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }

    /**
     * 登録済みのローカル通知を削除
     * @param uniqueId name指定
     */
    public void deleteLocalNotificationByTag(String uniqueId) {
        Activity unityActivity = UnityPlayer.currentActivity;
        Context ctx = unityActivity.getApplicationContext();

        Intent intent = new Intent(ctx, GCMBroadcastReceiver.class);
        intent.setType(uniqueId);

        // Class, type and request code must equal those from sendLocalNotification to resolve to
        // the same PendingIntent; extras such as the message do not count toward the match.
        final int notification_id = ctx.getResources().getIdentifier("notification_id", "integer", ctx.getPackageName());
            PendingIntent pi = PendingIntent
                    .getBroadcast(ctx, notification_id, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // Both the PendingIntent and the alarm holding it are cancelled, so nothing is
            // broadcast for this uniqueId.
            pi.cancel();
            am.cancel(pi);
    }
}
