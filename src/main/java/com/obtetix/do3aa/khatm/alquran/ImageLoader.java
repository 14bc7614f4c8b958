/*
 * Helper with one static method that decodes a drawable resource into an ImageView.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

// ----------------------------------------------------------------------
// ImageLoader
// ----------------------------------------------------------------------

/**
 * Loads images into views.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Decodes an image resource into the view; a resource that can't be decoded leaves it as it is.
	 */
	public static void loadResource(ImageView view, Resources resources, int id) {
		// Decoding runs on the calling thread; decodeResource returns null when the data is not an
		// image it can decode.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
