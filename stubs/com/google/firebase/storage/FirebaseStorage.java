package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Firebase Storage, a server that can't be had here: bucket gs://NAME is the folder
 * NAME under the folder named by the system property firebase.storage.dir, the same for every app.
 */
public class FirebaseStorage {
    private final File root = new File(System.getProperty("firebase.storage.dir", "storage"));

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return new FirebaseStorage();
    }

    /**
     * The folder that holds the buckets, as no default bucket is set.
     */
    public StorageReference getReference() {
        return new StorageReference(root);
    }

    /**
     * Takes an address of the form gs://bucket/path.
     */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(root, url.replaceFirst("^gs://", "")));
    }
}
