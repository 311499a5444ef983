/*
 * Drives the MainList home screen. start builds it, and settle runs the main looper while drawing
 * the window so that the drawer actually moves. Tests check which activity each row, button or
 * drawer item starts. Screens that need a member start Login for a result when nobody is logged
 * in. Logout and share are checked by what they start and store.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.media.MediaHelper;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainListTest extends AppTest {

	private MainList start() {
		return Robolectric.buildActivity(MainList.class).setup().get();
	}

	/** Lets the drawer animate: it only moves while the window is drawn. */
	private static void settle(MainList main) {
		View decor = main.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1 by 1 pixels, because Bitmap.createBitmap rejects a
		// zero width or height when the window has no size yet.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
		// Sixty frames of 16 ms, about one second, give the drawer animation time to finish.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	private static String started(MainList main) {
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void rowsOpenRaceInfoAndInfo() {
		MainList main = start();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are built straight from the adapter and clicked, so no layout pass is needed.
		list.getAdapter().getView(0, null, list).performClick();
		Intent race = nextStarted(main);
		assertEquals(AnalystList.class.getName(), race.getComponent().getClassName());
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(CustomerList.class.getName(), started(main));
	}

	@Test
	public void newsOpensForEveryoneOrdersNeedAMember() {
		MainList main = start();
		click(main, R.id.news);
		assertEquals(NewsList.class.getName(), started(main));
		click(main, R.id.order);
		// With no member, the order button starts Login for a result with request code 9999
		// instead of opening OrderList.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(9999, login.requestCode);
		// After logIn, the same button on the same screen opens OrderList.
		logIn(1);
		click(main, R.id.order);
		assertEquals(OrderList.class.getName(), started(main));
	}

	@Test
	public void drawerOpensFromTheMenuAndItsRowsNeedAMember() {
		MainList main = start();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		click(main, R.id.overlay_menu);
		settle(main);
		assertEquals(true, drawer.isDrawerOpen(main.findViewById(R.id.overlay)));
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		// The third drawer row needs a member. Clicking it closes the drawer and starts Login for
		// a result.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		settle(main);
		assertEquals(false, drawer.isDrawerOpen(main.findViewById(R.id.overlay)));
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void logoutRemovesTheMemberAndSwitchesTheButtons() {
		logIn(1);
		MainList main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		click(main, R.id.overlay_menu);
		settle(main);
		click(main, R.id.logout);
		settle(main);
		assertNull(MediaHelper.loadObjectPreference(main, "me", "me", HashMap.class));
		// After logout the stored member is gone and MainList is started again.
		assertEquals(MainList.class.getName(), started(main));
	}

	@Test
	public void shareOpensAChooser() {
		MainList main = start();
		click(main, R.id.share);
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://www.racing-app.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
