/*
 * PNG ignores the quality argument and is lossless, so a stored ARGB bitmap decodes back to the
 * same pixels. The DB test checks this at the corner pixel.
 */
package com.minemex.threehundredpluseffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into PNG bytes and back, so DBhelper can store them as blobs.
 */
public class Utility {

	/**
	 * Returns null for a null bitmap, so the not null column rejects the row.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public static Bitmap getPhoto(byte[] image) {
		// A null array throws here, because image.length is read first. Bytes that are not a
		// decodable image give null from decodeByteArray.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}
