/*
 * Turns an incoming push intent into a status-bar notification. onHandleIntent reads the intent's
 * extras and asks GoogleCloudMessaging for the message type. For a normal message, or one with no
 * type, it passes the "message" extra to sendNotification. sendNotification builds the
 * notification from the app name, the app icon and the "notify_s" drawable, and tapping it brings
 * the Unity player activity to the front. Every path ends by passing the same intent to
 * GCMBroadcastReceiver.completeWakefulIntent.
 */
package jp.ne.beldara.unity.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * GCMインテントサービス
 */
public class GCMIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;

    /**
     * コンストラクタ
     * @param name サービス名
     */
    @SuppressWarnings("unused")
    public GCMIntentService(String name) {
        super(name);
    }

    /**
     * No-argument constructor, which gives the worker thread the fixed name "GCMIntentService".
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // 受け取ったBundle情報の取得
            Bundle extras = intent.getExtras();
            // GoogleCloudMessagingのイベント受け取り用インスタンス生成
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            if (gcm != null) {
                String messageType = gcm.getMessageType(intent);
                // 空のBundleでなければ処理を行う
                if (!extras.isEmpty()) {
                    // Only the regular message type and a missing type reach sendNotification; the
                    // send-error and deleted branches are empty, so those intents are only
                    // completed.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                        // エラーが発生した場合
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                        // メッセージが削除された場合
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        // 通常のメッセージの受信の場合
                        sendNotification(extras.getString("message"));
                    } else if (messageType == null) {
                        // 受信したインテントにMESSAGE_TYPEがなければgcmがデフォルト
                        sendNotification(extras.getString("message"));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the checked exceptions declared by sendNotification, is
            // logged and swallowed so the finally block still runs.
            Log.e("TEST", e.toString());
        } finally {
            // WakefulBroadcastReceiverの結果を完了
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * 通知の作成
     * @param msg メッセージ
     */
    private void sendNotification(String msg) throws ClassNotFoundException, PackageManager.NameNotFoundException {
        // A push without a "message" extra posts nothing.
        if (msg == null) {
            return;
        }

        Context ctx = getApplicationContext();
        // リソースから必要な情報を取得
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo app = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        String appName = "";
        // getIdentifier returns 0 when no string named app_name exists, and the title then stays
        // empty.
        final int res = getResources().getIdentifier("app_name", "string", getPackageName());
        if (res != 0 ) appName = getResources().getString(res);
        int appIcon = app.icon;
        // The application icon is decoded into a Bitmap so it can serve as the large icon.
        Bitmap largebmp = BitmapFactory.decodeResource(ctx.getResources(), appIcon);

        // 通知タップ時のIntent生成
        Class<?> unityActivityClass = ctx.getClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");
        Intent intent = new Intent(ctx, unityActivityClass);
        // REORDER_TO_FRONT brings an already running instance of the activity forward instead of
        // starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification one shared
        // PendingIntent, which is updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 通知生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setContentIntent(contentIntent);
        builder.setTicker(msg);
        builder.setContentTitle(appName);
        builder.setContentText(msg);
        final int smallBitRes = getResources().getIdentifier("notify_s", "drawable", getPackageName());
        builder.setSmallIcon(smallBitRes);
        builder.setLargeIcon(largebmp);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id comes from an integer resource named notification_id, or is 0 if none exists;
        // posting again with the same id replaces the earlier notification.
        final int notification_id = getResources().getIdentifier("notification_id", "integer", getPackageName());
        manager.notify(notification_id, builder.build());
    }
}
