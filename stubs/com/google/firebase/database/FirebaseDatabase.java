package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Stand-in for the Firebase Realtime Database, a server that can't be had here: one JSON tree held
 * in memory, loaded at first use from the file named by the system property
 * firebase.database.file (an empty tree without it). Listeners are told on the main thread.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final JSONObject root;
    private final ArrayList<String> listenedPaths = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long lastPushTime;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.database.file");
            try {
                instance = new FirebaseDatabase(file == null ? new JSONObject()
                        : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read the database " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        String[] keys = keys(path);
        JSONObject node = root;
        try {
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.opt(keys[i]) instanceof JSONObject)) {
                    node.put(keys[i], new JSONObject());
                }
                node = node.getJSONObject(keys[i]);
            }
            node.put(keys[keys.length - 1], value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // A change at, above or below a listened node changes what that node holds.
        for (int i = 0; i < listeners.size(); i++) {
            String listened = listenedPaths.get(i);
            if (contains(listened, path) || contains(path, listened)) {
                tell(listened, listeners.get(i));
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listenedPaths.add(path);
        listeners.add(listener);
        tell(path, listener);
    }

    /**
     * Keys that sort in the order they were made, later than the dated keys of the stored data.
     */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format("-%015d", lastPushTime);
    }

    void tell(final String path, final ValueEventListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(get(path)));
            }
        });
    }

    private static boolean contains(String outer, String inner) {
        return outer.isEmpty() || inner.equals(outer) || inner.startsWith(outer + "/");
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
