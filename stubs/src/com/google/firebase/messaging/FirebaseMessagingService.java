/*
 * Stand-in for the push messaging service (com.google.firebase.messaging), which no registry
 * serves: a plain service whose token hook subclasses override; nothing binds to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with a new device token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
