// Stand-in for the Firebase Realtime Database (not served here): values come from a local JSON document.
package com.google.firebase.database;

import java.io.File;

/**
 * The database is the JSON document named by the system property firebase.database.file
 * (default: database.json in the working directory); a missing document is an empty database.
 */
public class FirebaseDatabase {
    private final File mDocument;

    private FirebaseDatabase(File document) { mDocument = document; }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(new File(System.getProperty("firebase.database.file", "database.json")));
    }

    public DatabaseReference getReference(String path) { return new DatabaseReference(mDocument, path); }
}
