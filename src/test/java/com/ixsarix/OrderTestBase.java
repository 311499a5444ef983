/*
 * Shared pieces for order-related tests. A @Before method grants the call, notification and
 * storage permissions. Static helpers open and confirm date pickers, read list rows as joined
 * text, count adapter items and send a touch-down.
 */
package com.ixsarix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the order, payment and recharge screens' tests. */
public abstract class OrderTestBase extends AppTest {

	@Before
	public void grantPermissions() {
		// Granted before every test so screens take the permitted path; a test can still deny one
		// afterwards, as MerchantTest does.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Taps the date field and sets the date in the picker that opens (month 1-12). */
	protected static void pickDate(Activity activity, int id, int year, int month, int day) {
		click(activity, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so month 3 is passed as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback posted to the main looper, so the field shows the date before the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of list row i, joined by "|". */
	protected static String row(Activity activity, int listId, int i) {
		ListView list = (ListView) activity.findViewById(listId);
		return texts(list.getAdapter().getView(i, null, list));
	}

	static String texts(View v) {
		// A visible TextView yields its text plus "|", and a hidden one yields nothing, so hidden
		// fields do not shift the joined row.
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		// Children are visited in order, depth first; a view that is neither a TextView nor a
		// ViewGroup adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Returning -1 while no adapter is set lets a wait tell an unloaded list from an empty
		// one.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Puts a finger down on the view, for views that act on touch rather than click. */
	protected static void touch(Activity activity, int id) {
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (0, 0) is sent, so the view's listener must act on the down event
		// alone.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
