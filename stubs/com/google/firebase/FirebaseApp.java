package com.google.firebase;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for Firebase's FirebaseApp, which is not served: the storage stand-in reads its buckets
 * from folders on this machine, so an app started with options holds only its name, which one
 * process may give to one app alone.
 */
public class FirebaseApp {
    private static final HashMap<String, FirebaseApp> apps = new HashMap<>();

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp();
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        if (!apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return apps.get(name);
    }
}
