package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions, which is not served. The key, application id and
 * database address point at a Firebase server; the stand-ins here serve files on this machine, so
 * the builder takes them and keeps nothing.
 */
public class FirebaseOptions {
    public static class Builder {
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
