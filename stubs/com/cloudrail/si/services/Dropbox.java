// Stand-in for CloudRail (its providers' servers can't be had here): a local folder per provider is the storage.
package com.cloudrail.si.services;

import android.content.Context;

public class Dropbox extends FolderCloudStorage {
    public Dropbox(Context context, String appKey, String appSecret, String redirectUri, String state) {
        super(context, "Dropbox", state);
    }
}
