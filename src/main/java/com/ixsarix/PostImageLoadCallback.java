/*
 * Finishes the image load that AskPostList.bindItem starts for an image post. The decoded bitmap
 * is rounded and cached in the activity's imageCache under "<post id>_image", so later binds skip
 * the request. It is then shown in the captured row holder, which gets a listener forwarding
 * presses to onPostImageTouch.
 */
package com.ixsarix;

import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import app.media.ImageResponseHandler;
import app.media.MediaHelper;

class PostImageLoadCallback extends ImageResponseHandler {
	final AskPostList activity;
	final HashMap data;
	final AskPostList.PostViewHolder holder;

	PostImageLoadCallback(AskPostList activity, HashMap data,
			AskPostList.PostViewHolder holder) {
		this.activity = activity;
		this.data = data;
		this.holder = holder;
	}

	@Override
	public void onImageDecoded(Bitmap bitmap) {
		Bitmap roundedBitmap = MediaHelper.toRoundedBitmap(bitmap);
		String cacheKey = this.data.get("id") + "_image";
		this.activity.imageCache.put(cacheKey, roundedBitmap);
		this.holder.imageView.setImageBitmap(roundedBitmap);
		this.holder.imageView.setVisibility(View.VISIBLE);
		this.holder.imageView.setOnTouchListener(new PostImageTouchListener(this));
	}
}
