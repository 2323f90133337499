// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served). It plays
// the GCM server's part on this device: a token is made for each app and sender until unregistered.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The "message_type" extra of a push; local intents have none. */
    public String getMessageType(Intent intent) {
        return intent.getStringExtra("message_type");
    }

    public String register(String... senderIds) throws IOException {
        String app = packageName + "/" + TextUtils.join(",", senderIds);
        return tokens.computeIfAbsent(app, key -> key + "/" + UUID.randomUUID());
    }

    public void unregister() throws IOException {
        tokens.keySet().removeIf(key -> key.startsWith(packageName + "/"));
    }
}
