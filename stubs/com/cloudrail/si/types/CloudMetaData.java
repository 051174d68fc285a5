// Stand-in for CloudRail (its providers' servers can't be had here): a local folder per provider is the storage.
package com.cloudrail.si.types;

public class CloudMetaData {
    private final String mPath;
    private final String mName;
    private final boolean mFolder;

    public CloudMetaData(String path, String name, boolean folder) {
        mPath = path;
        mName = name;
        mFolder = folder;
    }

    public String getPath() { return mPath; }
    public String getName() { return mName; }
    public boolean getFolder() { return mFolder; }
}
