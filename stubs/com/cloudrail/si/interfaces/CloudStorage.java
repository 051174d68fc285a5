// Stand-in for CloudRail (its providers' servers can't be had here): a local folder per provider is the storage.
package com.cloudrail.si.interfaces;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.types.CloudMetaData;

import java.io.InputStream;
import java.util.List;

public interface CloudStorage {
    void createFolder(String path);
    boolean exists(String path);
    InputStream download(String path);
    void delete(String path);
    List<CloudMetaData> getChildren(String path);
    void upload(String path, InputStream stream, long size, boolean overwrite);
    void login();
    String saveAsString();
    void loadAsString(String savedState) throws ParseException;
}
