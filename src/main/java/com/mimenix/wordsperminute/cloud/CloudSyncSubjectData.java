package com.mimenix.wordsperminute.cloud;

/**
 * Holds a subject's cloud folder name and ID for building its cloud paths.
 */
public class CloudSyncSubjectData {
    public String SubjectFolderName;
    public String SubjectId;
}
