/*
 * Saves a bitmap to the device's media store as "wpm-" plus the given name plus ".jpg", then
 * returns the content URI string, or null if storing fails.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public final class ImageHelpers {

	public static String CreateUriFromBitmap(Context ctx, Bitmap bitmap, String saveName){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, "wpm-"+saveName+".jpg", null);
		return path;
	}

}
