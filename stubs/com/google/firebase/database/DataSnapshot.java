// Stand-in for the Firebase Realtime Database (not served here): values come from a local JSON document.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** A node's value, null when the node does not exist. */
public class DataSnapshot {
    private final JsonElement mValue;

    DataSnapshot(JsonElement value) { mValue = value; }

    public <T> T getValue(Class<T> valueType) {
        return mValue == null || mValue.isJsonNull() ? null : new Gson().fromJson(mValue, valueType);
    }
}
