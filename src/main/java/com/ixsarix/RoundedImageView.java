/*
 * ImageView that rounds every bitmap passed to setImageBitmap. Only that path is rounded; images
 * set by resource or drawable show as they are.
 */
package com.ixsarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.media.MediaHelper;

import java.util.HashMap;

/** Image view showing its bitmap rounded; remembers which row id it shows and which ids it loaded. */
public class RoundedImageView extends ImageView {
	public int currentId = -1;
	public HashMap<Integer, Integer> loadedIds = new HashMap<>();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Each call builds a new rounded ARGB_8888 copy, and null is passed through to clear the
		// image.
		super.setImageBitmap(bm == null ? null : MediaHelper.toRoundedBitmap(bm));
	}
}
