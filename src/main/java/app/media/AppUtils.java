/*
 * Static helpers used across the app. They cover bitmap scaling and copying, a throttled
 * notification with a sound, and reading the stored member type. There is also a dp-to-pixel
 * conversion, a blocking HTTP GET, and registration of the Firebase push token with the vendor
 * server. The notification and registration paths read stored preferences and parse server replies
 * through MediaHelper and JsonResponseHandler.
 */
package app.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixsarix.MainList;

import app.res.DrawableIds;
import app.res.RawIds;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class AppUtils {

	/**
	 * Returns null instead of throwing when the copy runs out of memory, so callers must check for
	 * null.
	 */
	public static Bitmap createBitmapSafely(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
		try {
			// Asks for a collection and pending finalizers before allocating, in the hope of
			// freeing memory for the new bitmap.
			System.gc();
			System.runFinalization();
			return Bitmap.createBitmap(source, x, y,
					width, height,
					matrix, filter);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
	
    public static Bitmap scaleBitmap(Activity activity, Bitmap bitmap, float targetWidth, float targetHeight) {

		// Float sizes are cast, so fractions are truncated, for example 99.9 becomes 99; the
		// activity argument plays no part in the result.
		return Bitmap.createScaledBitmap(bitmap, (int)targetWidth, (int)targetHeight, false);
	}
    
    /**
     * Stretches the source to exactly fill a new ARGB_8888 bitmap of the target size, scaling each
     * axis on its own, so the aspect ratio is not kept.
     */
    public static Bitmap resizeBitmap(Bitmap bmpSrc, int targetWidth, int targetHeight) {
    	Bitmap bmpSrcR = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        float scaleX = (float) targetWidth / (float) bmpSrc.getWidth();
        float scaleY = (float) targetHeight / (float) bmpSrc.getHeight();

        float pivotX = targetWidth / 2.0f;
        float pivotY = targetHeight / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(bmpSrcR);
        canvas.setMatrix(matrix);
        // The source is drawn centred on the pivot and then scaled about it. For a 100x100 source
        // and a 200x100 target, the pivot is (100,50) and the draw origin is (50,0); scaling x by
        // 2 about 100 maps 50 to 0 and 150 to 200, so the image fills the target.
        canvas.drawBitmap(bmpSrc, pivotX - bmpSrc.getWidth()/2, pivotY - bmpSrc.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return bmpSrcR;
    }
	
	/**
	 * Shared throttle state for showNotification, kept for the whole process and not synchronized.
	 */
	static long lastPlayTime = System.currentTimeMillis();
	

	static String lastTag = null;
	static MediaPlayer player;
	public static void showNotification(Context context, String title, String text, String tag, boolean sound) {
		long now = System.currentTimeMillis();
		
		// the same tag is not notified again within 5 seconds
		if (now - lastPlayTime < 5000 && tag.equals(lastTag)) return;
		
		lastPlayTime = now;
		lastTag = tag;
		
		try {
			// A new player is started only when none exists or the last one has finished, so
			// overlapping calls do not stack sounds.
			if (player == null || !player.isPlaying()) {
			player = MediaPlayer.create(context.getApplicationContext(), RawIds.wallet_inout);
			player.start();
			}
		} catch (Exception e) {
			// playback failures are ignored
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notify_001");

		Intent intent = null;
		
		// Tag "-1" opens the vendor web page in a browser; any other tag opens the MainList
		// activity in a new task.
		if ("-1".equals(tag)) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.app-vendor.example/cms"));
		} else {
			intent = new Intent(context.getApplicationContext(), MainList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		mBuilder.setSmallIcon(DrawableIds.notification);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notification));
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		mBuilder.setChannelId("notify_001");

		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		// A stored customer id that does not parse as an int is ignored, and the intent then has
		// no customer_id extra.
		final String customerId = (String) MediaHelper.loadObjectPreference(context, "OrderActivity", "customer_id", String.class);

		if (customerId != null) {
			try {
				intent.putExtra("customer_id", Integer.parseInt(customerId));
			} catch (Exception exception) {
			}
		}

		// Fixed request code with FLAG_UPDATE_CURRENT: every notification reuses one PendingIntent
		// whose extras are replaced by the latest call.
		final PendingIntent pending = PendingIntent.getActivity(context,
				123456, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pending);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Oreo Channel Set
        final NotificationChannel mNotificationChannel = new NotificationChannel("notify_001",title, NotificationManager.IMPORTANCE_DEFAULT);
        // The channel is created on every call, named after the current title.
        manager.createNotificationChannel(mNotificationChannel);
        
		Notification notification = mBuilder.build();
		
		// Clearing defaults stops the system adding its own sound, vibration or lights on top of
		// the player above.
		notification.defaults = 0;
		// Fixed id 0 means each notification replaces the previous one instead of adding another.
		manager.notify(0, notification);
	}

	public static String getMemberType(Context context) {
		String memberType = (String) MediaHelper.loadObjectPreference(context, "member_type", "member_type", String.class);
		// Any stored value other than "0" counts as Merchant; no value or "0" counts as Member.
		// getMemberTypeCode applies the same rule as 1 or 0.
		if (memberType != null && !"0".equals(memberType)) {
			return "Merchant";
		}

		return "Member";
	}
	
	public static int getMemberTypeCode(Context context) {
		String memberType = (String) MediaHelper.loadObjectPreference(context, "member_type", "member_type", String.class);
		if (memberType != null && !"0".equals(memberType)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Converts with the screen density and truncates. For example, 16 dp at density 2.0 gives 32
	 * px, and 15 dp at 1.5 gives 22 px.
	 */
	public static int dpToPx(int dp, Activity activity) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
	}
	
    public static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        
        return new DefaultHttpClient(params);
    }
	
	/**
	 * Runs a blocking GET with a new client per call; any failure, such as a malformed URL or a
	 * network error, is printed and gives null.
	 */
	public static HttpResponse fetchUrl(String url, Activity activity) {
		HttpClient client = AppUtils.createHttpClient();
		
		try {
			HttpGet request = new HttpGet(new URI(url));
			
			return client.execute(request);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}
	
    /**
     * Firebase is initialized before the instance id is requested; the success listener is tied to
     * the activity, so it is removed when the activity stops.
     */
    public static void registerPushToken(Activity activity, final String memberId) {
    	FirebaseApp.initializeApp(activity);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {

			@Override
			public void onSuccess(InstanceIdResult value) {
				handleToken(value);
			}

			public void handleToken(InstanceIdResult result) {
                String token = result.getToken();
	            System.out.println("onTokenRefresh onSuccess");
	                
				// Without a token there is nothing to register, so no request is sent.
				if (token == null) return;
				
	            // memberId and token are appended to the query string as given.
	            String url = "https://www.app-vendor.example/app/UpdateMemberRegistrationIdServlet?member_type=1&device_type=0&id=" + memberId + "&registration_id=" + token;
	            
	            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

					@Override
					public void onListParsed(List list) {
			        	System.out.println("Login: data = " + list);
			        	
			        	if (list.isEmpty())
			        		return;
			        	
			        	HashMap map = (HashMap) list.get(0);
			        	
			        	// Unboxes the reply's success field; a missing or non-integer value
			        	// throws, and JsonResponseHandler.onSuccess catches and prints that.
			        	int success = (int) (map.get("success"));
			        	
			        	switch (success) {
			        	case 0:
			        		break;
			        	
			        	default:
			        	}

					}            	
	            });
			}
		});
    }
}
