/*
 * Builder that stores a URL. into fetches it through the shared async client and sets the decoded
 * bitmap on the view in the callback.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.media.ImageResponseHandler;
import app.media.MediaHelper;

/**
 * The app's own small image loader: with(..).load(url).prepare().into(view) fetches the image and shows it.
 */
public class ImageLoaderRequest {
	String url;

	public static ImageLoaderRequest with(Context context) {
		return new ImageLoaderRequest();
	}

	public ImageLoaderRequest load(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Returns the same request unchanged.
	 */
	public ImageLoaderRequest prepare() {
		return this;
	}

	public void into(final ImageView view) {
		MediaHelper.sendSharedRequest(url, new ImageResponseHandler() {
			@Override
			public void onImageDecoded(Bitmap bitmap) {
				// A RoundedImageView rounds the bitmap in its own setImageBitmap.
				view.setImageBitmap(bitmap);
			}
		});
	}
}
