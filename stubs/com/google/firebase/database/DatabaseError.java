package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory tree refuses no read,
 * so nothing makes one; it exists for the listeners' onCancelled.
 */
public class DatabaseError {
}
