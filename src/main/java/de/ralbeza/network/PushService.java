/*
 * Handles incoming Firebase Cloud Messaging messages. Every message is logged, and only messages
 * whose sender starts with /topics/sync can start a sync. A sync also needs a logged-in session
 * and both calendar and contacts write permissions; without them the message has no effect beyond
 * logging.
 */
package de.ralbeza.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.ralbeza.CentralStation;

import java.util.concurrent.TimeUnit;

/**
 * Receives push messages via Firebase
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("PUSH", "From: " + remoteMessage.getFrom());
        // The full data map is logged even when it is empty; the check below only adds a second
        // log line when the payload is non-empty.
        Log.d("PUSH", remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("PUSH", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("PUSH", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        if(remoteMessage.getFrom().startsWith("/topics/sync") && CentralStation.session.isLoggedIn() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            FirebaseCrashlytics.getInstance().log("Start sync via push. Topic was "+remoteMessage.getFrom());
            CentralStation.triggerPermittedSyncs(this);
            // Sets nextTokenRefresh to now plus 12 hours (43,200,000 ms) after each sync started
            // by a push.
            CentralStation.session.prefs.edit().putLong("nextTokenRefresh", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12)).apply();
        }

    }
}
