/*
 * Shared setup for the Q&A and article screen tests. open wraps each extra as a one-row list
 * inside a ResourceHolder, builds the activity and records its controller so closeScreens destroys
 * it after the test. dropConnections swaps an entry in BackendStub's static handlers map, reached
 * by reflection, for one that throws, and answerAgain removes those entries after the test. The
 * other helpers wait for lists, dialogs and started screens, and pickPhoto passes a generated JPEG
 * through a small content provider.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ResourceHolder;

import com.ixsarix.stub.BackendStub;
import com.ixsarix.stub.Handler;
import com.ixsarix.stub.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the Q&A and article screens: extras as the app passes them, rows, touches, dialogs. */
public abstract class PostTestBase extends AppTest {

	/** A stand-in row wrapped the way the screens pass it: ResourceHolder{[row]}. */
	protected static ResourceHolder rowOf(String table, int id) {
		ResourceHolder holder = new ResourceHolder();
		List list = new ArrayList();
		// The Store row is copied into a new HashMap, so edits to the holder's row do not touch
		// the Store's own map.
		list.add(new HashMap(Store.find(table, id)));
		holder.value = list;
		return holder;
	}

	/** Starts a screen with the named extras (name, table, id, name, table, id ...). */
	protected <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent();
		// Extras come in groups of three (name, table, id); the loop steps by three and casts each
		// part to its type.
		for (int i = 0; i < extras.length; i += 3) {
			intent.putExtra((String) extras[i], rowOf((String) extras[i + 1], (Integer) extras[i + 2]));
		}
		// Passed through started so the screen is closed after the test.
		return started(Robolectric.buildActivity(cls, intent).setup());
	}

	/**
	 * Controllers of every screen opened through started during the test, in opening order.
	 */
	private final List<ActivityController> controllers = new ArrayList<>();

	/** Keeps the screen to close it after the test (AskPostList polls its posts until destroyed). */
	protected <T extends Activity> T started(ActivityController<T> controller) {
		controllers.add(controller);
		return controller.get();
	}

	@After
	public void closeScreens() {
		// Each controller is paused, stopped and destroyed in the order it was opened.
		for (ActivityController c : controllers) c.pause().stop().destroy();
	}

	/**
	 * The keys replaced by dropConnections, so answerAgain removes exactly those.
	 */
	private final List<String> dropped = new ArrayList<>();

	/** From now on the stand-in drops the connection of each request to this "host/servlet", as a lost network does. */
	protected void dropConnections(String hostServlet) throws Exception {
		// The replacement always throws, so every later request to that key fails until
		// answerAgain runs.
		handlers().put(hostServlet, (Handler) r -> { throw new Error("connection dropped"); });
		dropped.add(hostServlet);
	}

	@After
	public void answerAgain() throws Exception {
		// Only the keys this test dropped are removed; other entries in the map are left alone.
		for (String hostServlet : dropped) handlers().remove(hostServlet);
	}

	private static Map<String, Handler> handlers() throws Exception {
		// handlers is a private static field, so it is made accessible and read with a null
		// target.
		Field field = BackendStub.class.getDeclaredField("handlers");
		field.setAccessible(true);
		return (Map<String, Handler>) field.get(null);
	}

	/** Waits until the list shows n rows and returns them laid out. */
	protected static ListView rows(Activity activity, int listId, int n) {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		// Measuring and laying out at 1080 by 5000 pixels makes the ListView create its child
		// views, which row then reads through getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		return list;
	}

	protected static View row(ListView list, int i) {
		// getChildAt indexes only the rows laid out by rows, so i counts from the first laid-out
		// row.
		return list.getChildAt(i);
	}

	/** Presses a view the way the screens listen for it (touch down for onTouch buttons). */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// The touch-down lands at (1, 1), inside the view's bounds.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(Activity activity, int id) {
		touch(activity.findViewById(id));
	}

	protected static void type(Activity activity, int id, String s) {
		((TextView) activity.findViewById(id)).setText(s);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The message of the alert the screen shows. */
	protected static String alertMessage() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The cast fails unless the latest dialog is an AlertDialog.
		return shadowOf(d).getMessage().toString();
	}

	protected static Dialog waitDialog(Class<?> cls) {
		// Waits until the latest dialog is an instance of cls and is showing.
		waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the next screen the activity starts (permission requests skipped). */
	protected static Intent next(Activity activity) {
		Intent[] i = new Intent[1];
		// Each poll takes one started intent. Intents with no component, such as permission
		// requests, are passed over until a screen intent appears.
		waitFor(() -> (i[0] = nextStarted(activity)) != null && i[0].getComponent() != null);
		return i[0];
	}

	protected static Object extraRow(Intent intent, String name) {
		// Unwraps the ResourceHolder's first row and returns its "id" value.
		return ((HashMap) ((List) ((ResourceHolder) intent.getSerializableExtra(name)).value).get(0)).get("id");
	}

	protected static int coins(int memberId) {
		return ((Number) Store.find("members", memberId).get("coin")).intValue();
	}

	/** The gallery: one JPEG photo on disk, found through its MediaStore "_data" column. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns a single row holding the URI path in the first requested column, so a "_data"
		 * lookup gets the photo's file path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {u.getPath()});
			return c;
		}
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the picture view, chooses the gallery in the sheet and picks a photo there. */
	protected static void pickPhoto(Activity activity, int pictureId) throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 600 by 800 bitmap compressed as JPEG at quality 90 leaves a real image file on
			// disk.
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registered under the authority "gallery", which matches the content URI handed back
		// below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		activity.findViewById(pictureId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery).performClick();
		Intent pick;
		while (!Intent.ACTION_PICK.equals((pick = shadowOf(activity).getNextStartedActivityForResult().intent).getAction()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The result URI is the authority followed by the file's absolute path, so Gallery.query's
		// getPath returns that file path.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + photo.getPath())));
	}
}
