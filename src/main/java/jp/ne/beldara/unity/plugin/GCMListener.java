/*
 * Receives messages through GcmListenerService callbacks. A received message has its "message"
 * value shown as an expandable notification, while deleted, sent and send-error events are only
 * logged.
 */
package jp.ne.beldara.unity.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayerActivity;

/**
 * GCMイベント受け取りIntentService
 */
public class GCMListener extends GcmListenerService {
    public static final int NOTIFICATION_ID = 1;
    /**
     * Both fields are overwritten on each sendNotification call, so no state carries over from one
     * message to the next.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d("LOG", "messageType(received):" + from + ", bundle:" + bundle.toString());

        String message = bundle.getString("message");
        sendNotification(message);
    }

    @Override
    public void onDeletedMessages() {
        Log.d("LOG", "messageType(deleted)");
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.d("LOG", "messageType(sent):" + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        Log.d("LOG", "messageType(error)" + msgId + ", error:" + error);
    }

    private void sendNotification(String msg) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens UnityPlayerActivity; with request code 0 and no flags, an
        // existing matching PendingIntent is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, UnityPlayerActivity.class), 0);
        // BigTextStyle lets a long message be read in full when the notification is expanded, and
        // setContentText supplies the one-line collapsed view; the small icon is looked up by name
        // and is 0 if "notify_s" is missing.
        builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getResources().getIdentifier("notify_s", "drawable", getPackageName()))
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        builder.setContentIntent(contentIntent);
        // The fixed NOTIFICATION_ID makes each message replace the previous notification from this service.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
