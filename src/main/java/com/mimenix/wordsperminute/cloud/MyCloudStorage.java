/*
 * Declares the operations a cloud storage back end offers: folder and file calls by path, login
 * and logout, saving and restoring the session as a string, sharing, thumbnails and paged listing.
 * The signatures match the CloudStorage calls that CloudWorker makes.
 */
package com.mimenix.wordsperminute.cloud;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import java.io.InputStream;
import java.util.List;

public interface MyCloudStorage {
    public abstract void createFolder(String path);
    public abstract boolean exists(String path);
    public abstract SpaceAllocation getAllocation();
    public abstract InputStream download(String path);
    public abstract void delete(String path);
    public abstract CloudMetaData getMetadata(String path);
    public abstract List<CloudMetaData> getChildren(String path);
    /**
     * size is the byte length of data, and overwrite chooses whether an existing file at path is
     * replaced.
     */
    public abstract void upload(String path, InputStream data, long size, boolean overwrite);
    public abstract void copy(String source, String target);
    public abstract void move(String source, String target);
    public abstract List<CloudMetaData> search(String query);
    public abstract void login();
    public abstract void logout();
    public abstract String saveAsString();
    /**
     * Throws ParseException when the session string cannot be restored, the case that
     * CloudWorker.IsAuthed treats as not logged in.
     */
    public abstract void loadAsString(String data) throws ParseException;
    public abstract String getUserLogin();
    public abstract String getUserName();
    public abstract String createShareLink(String path);
    public abstract InputStream getThumbnail(String path);
    public abstract List<CloudMetaData> getChildrenPage(String path, long page, long pageSize);

}
