/*
 * Stand-in for the push messaging client (com.google.firebase.messaging), which no registry
 * serves: it issues this process's device token, without any network.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * A new token for each process, unlike the real token, which persists across restarts.
     */
    private final String token = "token-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Completes at once with the token issued when this process first asked for it. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
