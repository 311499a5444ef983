/*
 * ImageView with two public fields for list code: boundId, which is -1 until something sets it,
 * and shownIds, an Integer map that starts empty. It draws exactly as a plain ImageView.
 */
package com.ixsarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * The horse photo in a race row: remembers the item it is bound to and the items already shown.
 */
public class CircleImageView extends ImageView {
	public int boundId = -1;
	public HashMap<Integer, Integer> shownIds = new HashMap<Integer, Integer>();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
