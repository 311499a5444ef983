/*
 * ImageView that measures with its width spec in both directions.
 */
package com.ixsarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView kept square (height follows width). */
public class SquareImageView2 extends ImageView {
	public SquareImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as the height spec, so an exact width of 200 px also gives a
		// height of 200 px.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
