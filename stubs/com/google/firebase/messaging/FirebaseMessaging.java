// Stand-in for Firebase Messaging's FirebaseMessaging (an AAR): the device's messaging token, made once (random)
// and kept for the process.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        // The task is complete before it is returned; the real task may complete later and can
        // fail.
        Task<String> task = new Task<>();
        task.setResult(token);
        return task;
    }
}
