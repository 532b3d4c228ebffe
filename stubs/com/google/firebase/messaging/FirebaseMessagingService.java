/* Stand-in for Firebase Cloud Messaging's service (push is not rebuilt): a plain Service that sends
 * nothing by itself. A test or a run hands a message to onMessageReceived as the system would. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
