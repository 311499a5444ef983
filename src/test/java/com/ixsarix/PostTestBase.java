package com.ixsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ResourceHolder;

import com.ixsarix.stub.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the Q&A and article screens: extras as the app passes them, rows, touches, dialogs. */
public abstract class PostTestBase extends AppTest {

	/** A stand-in row wrapped the way the screens pass it: ResourceHolder{[row]}. */
	protected static ResourceHolder rowOf(String table, int id) {
		ResourceHolder holder = new ResourceHolder();
		List list = new ArrayList();
		list.add(new HashMap(Store.find(table, id)));
		holder.value = list;
		return holder;
	}

	/** Starts a screen with the named extras (name, table, id, name, table, id ...). */
	protected static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 3) {
			intent.putExtra((String) extras[i], rowOf((String) extras[i + 1], (Integer) extras[i + 2]));
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the list shows n rows and returns them laid out. */
	protected static ListView rows(Activity activity, int listId, int n) {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		return list;
	}

	protected static View row(ListView list, int i) {
		return list.getChildAt(i);
	}

	/** Presses a view the way the screens listen for it (touch down for onTouch buttons). */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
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
		return shadowOf(d).getMessage().toString();
	}

	protected static Dialog waitDialog(Class<?> cls) {
		waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	protected static Object extraRow(Intent intent, String name) {
		return ((HashMap) ((List) ((ResourceHolder) intent.getSerializableExtra(name)).value).get(0)).get("id");
	}

	protected static int coins(int memberId) {
		return ((Number) Store.find("members", memberId).get("coin")).intValue();
	}
}
