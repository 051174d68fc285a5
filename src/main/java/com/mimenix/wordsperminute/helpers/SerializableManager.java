/*
 * Saves, reads and deletes one Java-serialized object per file in the app's private file storage.
 * Errors are printed and swallowed, never thrown.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableManager {

    public static <T extends Serializable> void saveSerializable(Context context, T obj, String fileName) {
        // MODE_PRIVATE replaces any existing file of that name. Both streams close, also on failure.
        try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(obj);
        }
        catch(IOException i) {
            i.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, unreadable or holds an unknown class. The cast is
     * unchecked, so a stored object of another type fails only at the caller's assignment.
     */
    public static <T extends Serializable> T readSerializable(Context context, String fileName) {
        T obj = null;

        try (FileInputStream fileInputStream = context.openFileInput(fileName);
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            obj = (T)in.readObject();
        }
        catch(IOException | ClassNotFoundException i) {
            i.printStackTrace();
        }

        return obj;
    }

    public static void removeSerializable(Context context, String filename) {
        context.deleteFile(filename);
    }
}
