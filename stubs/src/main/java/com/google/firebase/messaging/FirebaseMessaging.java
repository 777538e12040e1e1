// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), Google's push service.
// Plain stand-in: the registration token is one random string made once per process. The push service's side is
// deliver()/deliverToken(), a host/test hook: it starts the app's service that declares the MESSAGING_EVENT action, as
// the push service does when a message or a new token arrives.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = "local-fcm-" + UUID.randomUUID();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<String> getToken() { return Tasks.forResult(token); }

    /** Host/test hook: the push service delivers this message to the app. */
    public void deliver(Context context, RemoteMessage message) { start(context, message.toIntent()); }

    /** Host/test hook: the push service tells the app its registration token. */
    public void deliverToken(Context context) {
        start(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
    }

    private static void start(Context context, Intent intent) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(intent).setComponent(new ComponentName(context, info.serviceInfo.name)));
        }
    }
}
