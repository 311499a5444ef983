/*
 * Forwards an ACTION_DOWN on a post image to AskPostList.onPostImageTouch with the callback's
 * holder, post data and index 0, and consumes every touch event by returning true.
 */
package com.ixsarix;

import android.view.MotionEvent;
import android.view.View;

class PostImageTouchListener implements View.OnTouchListener {
	final PostImageLoadCallback callback;

	PostImageTouchListener(PostImageLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			this.callback.activity.onPostImageTouch(this.callback.holder, this.callback.data, 0);
		}
		return true;
	}
}
