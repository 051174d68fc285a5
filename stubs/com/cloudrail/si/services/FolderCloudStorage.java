// Stand-in for CloudRail (its providers' servers can't be had here): a local folder per provider is the storage.
package com.cloudrail.si.services;

import android.content.Context;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.types.CloudMetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud paths ("/a/b.txt") are files under a local folder: the system property cloudrail.root
 * names the parent of the providers' folders (default: "cloud" in the app's files folder).
 * login() stands in for the provider's sign-in page and always signs in; the session is kept by
 * saveAsString and loadAsString.
 */
abstract class FolderCloudStorage implements CloudStorage {
    private static final String SIGNED_IN = ":signed-in";
    private final String mProvider;
    private final File mRoot;
    private boolean mSignedIn;

    FolderCloudStorage(Context context, String provider, String savedState) {
        mProvider = provider;
        String root = System.getProperty("cloudrail.root", new File(context.getFilesDir(), "cloud").getPath());
        mRoot = new File(root, provider);
        mRoot.mkdirs();
        try {
            loadAsString(savedState);
        } catch (ParseException e) {
            mSignedIn = false;
        }
    }

    /**
     * Empty in this stub, so it changes nothing here; in CloudRail this call changes how sign-in
     * is done.
     */
    public void useAdvancedAuthentication() { }

    private File file(String path) {
        return new File(mRoot, path);
    }

    private void checkSignedIn() {
        if (!mSignedIn) {
            throw new IllegalStateException(mProvider + ": not signed in");
        }
    }

    @Override
    public void login() { mSignedIn = true; }

    @Override
    public String saveAsString() { return mSignedIn ? mProvider + SIGNED_IN : ""; }

    @Override
    public void loadAsString(String savedState) throws ParseException {
        if (savedState == null || !savedState.equals(mProvider + SIGNED_IN)) {
            throw new ParseException("Not a " + mProvider + " session: '" + savedState + "'");
        }
        mSignedIn = true;
    }

    @Override
    public void createFolder(String path) {
        checkSignedIn();
        File folder = file(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalArgumentException("Cannot create folder " + path);
        }
    }

    @Override
    public boolean exists(String path) {
        checkSignedIn();
        return file(path).exists();
    }

    @Override
    public InputStream download(String path) {
        checkSignedIn();
        try {
            return new FileInputStream(file(path));
        } catch (IOException e) {
            throw new IllegalArgumentException("No file at " + path, e);
        }
    }

    @Override
    public void delete(String path) {
        checkSignedIn();
        File file = file(path);
        if (!file.exists()) {
            throw new IllegalArgumentException("Nothing at " + path);
        }
        deleteTree(file);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    @Override
    public List<CloudMetaData> getChildren(String path) {
        checkSignedIn();
        File[] children = file(path).listFiles();
        if (children == null) {
            throw new IllegalArgumentException("No folder at " + path);
        }
        String parent = path.endsWith("/") ? path : path + "/";
        List<CloudMetaData> result = new ArrayList<>();
        for (File child : children) {
            result.add(new CloudMetaData(parent + child.getName(), child.getName(), child.isDirectory()));
        }
        return result;
    }

    @Override
    public void upload(String path, InputStream stream, long size, boolean overwrite) {
        checkSignedIn();
        File file = file(path);
        if (file.exists() && !overwrite) {
            throw new IllegalArgumentException("File exists: " + path);
        }
        file.getParentFile().mkdirs();
        // As a provider does, it takes size bytes of the stream, the length that the caller gives.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while (size > 0 && (read = stream.read(buffer, 0, (int) Math.min(buffer.length, size))) != -1) {
                out.write(buffer, 0, read);
                size -= read;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot write " + path, e);
        }
    }
}
