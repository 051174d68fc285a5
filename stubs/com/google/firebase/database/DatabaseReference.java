// Stand-in for the Firebase Realtime Database (not served here): values come from a local JSON document.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** A node of the document, named by its path of keys separated by '/'. */
public class DatabaseReference {
    private final File mDocument;
    private final String mPath;

    DatabaseReference(File document, String path) {
        mDocument = document;
        mPath = path;
    }

    /** Reads the node and hands its value to the listener on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onDataChange(new DataSnapshot(read()));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.toString()));
                }
            }
        });
        return listener;
    }

    private JsonElement read() throws Exception {
        if (!mDocument.isFile()) {
            return null;
        }
        JsonElement node;
        try (Reader reader = new InputStreamReader(new FileInputStream(mDocument), "UTF-8")) {
            node = JsonParser.parseReader(reader);
        }
        for (String key : mPath.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }
}
