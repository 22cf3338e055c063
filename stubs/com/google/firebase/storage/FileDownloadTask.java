package com.google.firebase.storage;

/**
 * Stand-in for Firebase's FileDownloadTask (see StorageReference.getFile): only its snapshot type,
 * which a finished download hands to its listeners.
 */
public class FileDownloadTask {
    public static class TaskSnapshot {
    }
}
