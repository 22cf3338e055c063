package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp, which is not served: the storage stand-in reads its buckets
 * from folders on this machine, so an app started with options needs no state of its own.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        return new FirebaseApp();
    }
}
