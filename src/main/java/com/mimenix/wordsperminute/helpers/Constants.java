/*
 * Shared integer codes: three permission request codes for cloud sync actions and two type codes.
 */
package com.mimenix.wordsperminute.helpers;

public final class Constants {

    public static final int PERMISSION_REQUEST_CLOUD_ENABLE_SYNC = 5000;

    public static final int PERMISSION_REQUEST_CLOUD_SYNC = 5001;

    public static final int PERMISSION_REQUEST_CLOUD_DOWNLOAD = 5002;



	public static final int AD_TYPE = 9001;
	public static final int CONTENT_TYPE = 9002;
}
