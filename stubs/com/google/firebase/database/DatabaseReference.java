package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the in-memory tree.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    /**
     * A new child under a fresh key; children made later sort after it.
     */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    /**
     * Tells the listener what the node holds now, and again after every change to it, until the
     * end of the process.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /**
     * Tells the listener once what the node holds now.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tell(path, listener);
    }
}
