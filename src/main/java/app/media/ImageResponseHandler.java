/*
 * Downloads image responses through the async HTTP library's binary handler, accepting only PNG
 * and JPEG content types. It decodes the bytes into a Bitmap, hands the result to the subclass's
 * onImageDecoded, and drops failures silently.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.Header;

import com.loopj.android.http.BinaryHttpResponseHandler;

public abstract class ImageResponseHandler extends BinaryHttpResponseHandler {

	public ImageResponseHandler() {
		super(new String[] { "image/png", "image/jpeg", "image/jpg" });
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeByteArray returns null for bytes it cannot decode, so onImageDecoded must accept
        // null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
		onImageDecoded(bitmap);
        // Hints a collection right after handing over the decoded bitmap.
        System.gc();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {}

	public abstract void onImageDecoded(Bitmap bitmap); 

}
