/*
 * Sends every broadcast it receives, push or fired alarm, on to GCMIntentService, which does the
 * posting.
 */
package jp.ne.beldara.unity.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCMとローカル通知のブロードキャスト受け取り
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // GCMIntentServiceにインテントを渡し、処理中はWakeLockを保持する
        startWakefulService(context, intent.setClass(context, GCMIntentService.class));
    }
}
