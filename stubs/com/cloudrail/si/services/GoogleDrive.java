// Stand-in for CloudRail (its providers' servers can't be had here): a local folder per provider is the storage.
package com.cloudrail.si.services;

import android.content.Context;

public class GoogleDrive extends FolderCloudStorage {
    public GoogleDrive(Context context, String clientId, String clientSecret, String redirectUri, String state) {
        super(context, "GoogleDrive", state);
    }
}
