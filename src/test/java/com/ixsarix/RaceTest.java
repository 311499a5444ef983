/*
 * Gives the race screen tests a shared base. Before each test it grants the phone and notification
 * permissions. It builds start intents that carry a Store row inside a one-element ResourceHolder
 * list under "another". It also provides polling helpers for list rows, dialog text, coin balances
 * and the next started screen. Every helper reads Store or the views live, so values set before a
 * screen starts are the ones that screen sees.
 */
package com.ixsarix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ResourceHolder;

import com.ixsarix.stub.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the race screens' tests: start a screen on a stand-in row as the screen before it does. */
public abstract class RaceTest extends AppTest {

	/** Granted as on a set-up phone, so no permission prompt is the screen started next. */
	@Before
	public void grantPermissions() {
		// The cast to Application is needed, because grantPermissions lives on that shadow.
		shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
	}

	/** An intent carrying the row (with more key-values) in "another", as the race screens pass it on. */
	protected Intent with(Class<? extends Activity> screen, String table, int id, Object... more) {
		ResourceHolder holder = new ResourceHolder();
		List list = new ArrayList();
		// Copies the Store row, so extra keys from more never change the stored row. more holds
		// key/value pairs, and an odd count throws.
		HashMap row = new HashMap(Store.find(table, id));
		for (int i = 0; i < more.length; i += 2) row.put(more[i], more[i + 1]);
		list.add(row);
		// Wraps the row in a list of one element, which is the shape a screen reads from
		// "another".
		holder.value = list;
		return new Intent(context, screen).putExtra("another", holder);
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the list shows n rows. */
	protected static ListView rows(Activity activity, int listId, int n) {
		ListView list = (ListView) activity.findViewById(listId);
		// The adapter is null until loading sets it, and the count must match n exactly, so a list
		// that settles at any other size never satisfies the wait.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until a dialog shows this text. */
	protected static void dialogShows(String text) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && text.equals(dialogText()));
	}

	protected static int coins(int memberId) {
		// coin may be stored as any Number type, so it is read through intValue.
		return ((Number) Store.find("members", memberId).get("coin")).intValue();
	}

	/** Waits for the next screen started and returns its class name. */
	protected static String waitStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent, since a lambda can capture only
		// effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null);
		return next[0].getComponent().getClassName();
	}
}
