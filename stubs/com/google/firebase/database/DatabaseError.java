// Stand-in for the Firebase Realtime Database (not served here): values come from a local JSON document.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    public DatabaseError(String message) { mMessage = message; }

    public Exception toException() { return new Exception(mMessage); }
}
