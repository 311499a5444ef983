/*
 * Static helpers shared by the screens and services. They send GET requests through two loopj
 * clients, turn a JSONObject array into a list of HashMaps, keep objects as Gson JSON strings in
 * private SharedPreferences, sample, crop and round bitmaps, convert dp, fade views in, and turn a
 * picked Uri into a file path. The async client calls back on the thread that started the request,
 * while the sync client blocks its caller, so the send method chosen decides the thread. Values
 * written by saveObjectPreference are read back by loadObjectPreference with the same prefName and
 * key. removePreference makes the next load for that key return null.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's shared helpers: HTTP requests (loopj), JSON lists, stored preferences and bitmaps.
 */
public abstract class MediaHelper {

	/** One client shared by every request started on the UI thread; callbacks come back there. */
	private static final AsyncHttpClient sharedClient = new AsyncHttpClient();

	/** A blocking client for services' worker threads, with a longer timeout. */
	private static final SyncHttpClient longClient = new SyncHttpClient();

	static {
		// Sixty seconds in milliseconds, set once when the class loads, so it covers every request
		// made on longClient.
		longClient.setTimeout(60 * 1000);
	}

	/**
	 * One Gson instance serves every preference read and write; Gson keeps no per-call state and
	 * can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Shares sharedClient with sendSharedRequest, so JSON fetches and image fetches go through the
	 * same client instance.
	 */
	public static void sendRequest(String url, JsonResponseHandler handler) {
		sharedClient.get(url, handler);
	}

	public static void sendSharedRequest(String url, ImageResponseHandler handler) {
		sharedClient.get(url, handler);
	}

	/**
	 * SyncHttpClient runs the request on the calling thread and returns only after the handler has
	 * run, so call this from a worker thread and never from the main thread.
	 */
	public static void sendLongRequest(String url, JsonResponseHandler handler) {
		longClient.get(url, handler);
	}

	public static HttpClient createHttpClient() {
		return AppUtils.createHttpClient();
	}

	/**
	 * Goes to AppUtils.createHttpClient on every call, exactly as createHttpClient does; nothing
	 * is cached here.
	 */
	public static HttpClient getHttpClient() {
		return AppUtils.createHttpClient();
	}

	public static String parseResponseList(HttpResponse response) throws Exception {
		// Reads the whole entity as text, using UTF-8 only when the response declares no charset.
		// The entity is consumed, so call this once per response.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public static String readResponse(HttpResponse response) throws Exception {
		return parseResponseList(response);
	}

	/**
	 * The array under key as a list of maps; JSON null becomes null, and a missing array an empty list.
	 */
	public static List parseJsonList(JSONObject json, String key) {
		List list = new ArrayList();
		// optJSONArray gives null for a missing key or a non-array value, and the loop condition
		// then ends at once, leaving an empty list.
		JSONArray array = json == null ? null : json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			HashMap map = new HashMap();
			// Keys are copied in the order JSONObject iterates them. Nested objects and arrays are
			// stored as JSONObject and JSONArray, not converted to maps.
			for (Iterator keys = item.keys(); keys.hasNext();) {
				String name = (String) keys.next();
				Object value = item.opt(name);
				// JSONObject.NULL becomes Java null so callers can test with == null. For example,
				// {"data":[{"a":1,"b":null}]} with key data yields [{a=1, b=null}].
				map.put(name, value == JSONObject.NULL ? null : value);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Values are kept as JSON, so stored numbers come back as Double.
	 */
	public static Object loadObjectPreference(Context context, String prefName, String key, Class type) {
		String json = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, null);
		// A missing key returns null without calling Gson, and a stored JSON null also reads back
		// as null.
		return json == null ? null : gson.fromJson(json, type);
	}

	public static void saveObjectPreference(Context context, String prefName, String key, Object value) {
		// commit writes synchronously before returning, so a load right after sees the value. A
		// null value is stored as the text null and loads back as null.
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, gson.toJson(value)).commit();
	}

	public static void removePreference(Context context, String prefName, String key) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass decodes only the bounds into outWidth and outHeight, with no pixels
		// allocated.
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Doubles while one more halving still meets both limits. Example: 4000x3000 with 1000x750
		// asked gives 2000x1500 at 2 and 1000x750 at 4; 8 would give 500 wide, so it stops at 4.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		// Must be reset, or the second decode would again read only bounds and return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap cropCenterTo512(Bitmap bitmap) {
		// ThumbnailUtils scales so the shorter side fills 512 and crops the centre to a 512x512
		// square.
		return ThumbnailUtils.extractThumbnail(bitmap, 512, 512);
	}

	/**
	 * A preview as wide as the screen less marginDp on each side, keeping the bitmap's proportions.
	 */
	public static Bitmap cropCenterToScreen(Bitmap bitmap, Activity activity, int marginDp) {
		// The margin is converted with the screen density. For example, a screen 1080 px wide with
		// 16 dp at density 3 gives 1080 - 2*48 = 984.
		int width = activity.getResources().getDisplayMetrics().widthPixels - 2 * (int) dpToPx(marginDp, activity);
		// Keeps the aspect ratio with integer division: a 2000x1500 bitmap at 984 wide gets
		// 1500*984/2000 = 738. max(1, ...) keeps a very wide bitmap from getting a zero height.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps the corners outside the rounded rectangle transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is one eighth of the shorter side, so 400x300 gives 37.5 px.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source bitmap only where the rounded shape was already drawn, so the
		// shape must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static float dpToPx(float dp, Context context) {
		// Multiplies dp by the display density, so 16 dp at density 2 is 32 px; the float is not
		// rounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void fadeIn(ImageView view, Animation.AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		// Fades over 300 ms from fully transparent to opaque, and the listener gets the start and
		// end callbacks.
		animation.setDuration(300);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	public static String getPath(Activity activity, Uri uri) throws Exception {
		return getFilePath(activity, uri);
	}

	/**
	 * A file path for the picked document: its own for a file URI or a media row with a path, else a
	 * copy in the cache named with the extension of its type.
	 */
	public static String getFilePath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			// A file URI already carries the path.
			return uri.getPath();
		}
		// Asks the provider for its DATA column. A provider without it throws or returns no value,
		// and either case falls through to the copy below.
		try (Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
		// The name is fixed in the cache dir, so each pick overwrites the last copy. A type with
		// no known extension gets bin.
		File file = new File(activity.getCacheDir(), "picked." + (extension == null ? "bin" : extension));
		try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getPath();
	}
}
