/*
 * Tests AnalystList opened with no extras: date tabs filter the races, a race opens AnalystList2,
 * the statistics button needs a member and leads to StatisticsList, and the recharge and account
 * buttons react to Login results. rechargeGoesOnAfterLogin delivers the Login result straight
 * away. endLogin first clears the started queue, so a later nextStarted shows only what the result
 * handling started. logIn writes the member preference, and MediaHelper.removePreference on "me"
 * logs the member out again.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.media.MediaHelper;
import app.res.ResourceHolder;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AnalystListTest extends RaceTest {

	private AnalystList open() {
		return start(AnalystList.class, new Intent(context, AnalystList.class));
	}

	@Test
	public void dateTabsListTheirRacesAndARaceOpens() {
		AnalystList races = open();
		// The first date tab lists two races and the empty-list view is gone; the second tab,
		// labelled "26/12/13", lists one.
		rows(races, R.id.analyst_list, 2);
		assertEquals(View.GONE, races.findViewById(R.id.analyst_list_none).getVisibility());
		assertEquals("26/12/13", text(races, R.id.top_date2));
		click(races, R.id.top_date2);
		ListView list = rows(races, R.id.analyst_list, 1);
		list.getAdapter().getView(0, null, list).performClick();
		Intent race = nextStarted(races);
		assertEquals(AnalystList2.class.getName(), race.getComponent().getClassName());
		// The race goes to AnalystList2 as a ResourceHolder whose value is a list of maps; the
		// first map's id, 3, is the tapped race.
		assertEquals(3, ((HashMap) ((List) ((ResourceHolder) race.getSerializableExtra("another")).value).get(0)).get("id"));
	}

	@Test
	public void statisticsNeedAMemberThenShowTheRegionsWinners() {
		AnalystList races = open();
		rows(races, R.id.analyst_list, 2);
		click(races, R.id.statistics_button);
		// With no member, the statistics button starts Login for a result with request code 9999;
		// after logIn the same tap starts the statistics screen directly.
		assertEquals(9999, shadowOf(races).getNextStartedActivityForResult().requestCode);
		logIn(1);
		click(races, R.id.statistics_button);
		Intent intent = nextStarted(races);
		// The screen passes only the date; the test adds the region extra itself, and
		// StatisticsList then shows one row, Chan with value 1.
		assertEquals("26/12/20", intent.getStringExtra("date"));
		StatisticsList stats = start(StatisticsList.class, intent.putExtra("region", "跑馬地"));
		ListView list = rows(stats, R.id.statistics_list, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Chan", text(row, R.id.statistics_name));
		assertEquals("1", text(row, R.id.statistics_value));
	}

	@Test
	public void rechargeGoesOnAfterLogin() {
		AnalystList races = open();
		click(races, R.id.recharge_button);
		ShadowActivity.IntentForResult login = shadowOf(races).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		logIn(1);
		// After an OK Login result the screen goes on to RechargeListActivity by itself, without a
		// second tap.
		shadowOf(races).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(RechargeListActivity.class.getName(), nextStarted(races).getComponent().getClassName());
	}

	/** Ends the Login just opened with this result, after forgetting the screens started so far. */
	private static void endLogin(Activity activity, int resultCode) {
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(login.intent, resultCode, null);
	}

	@Test
	public void aLoginClosedAfterRechargeIsNotOpenedAgain() {
		AnalystList races = open();
		click(races, R.id.recharge_button);
		// A cancelled Login leaves the recharge unstarted.
		endLogin(races, Activity.RESULT_CANCELED);
		assertNull(nextStarted(races));
	}

	@Test
	public void aLaterLoginFromTheAccountButtonStaysOnTheList() {
		AnalystList races = open();
		click(races, R.id.recharge_button);
		endLogin(races, Activity.RESULT_CANCELED);
		// An OK Login reached from the account button starts nothing, so the recharge cancelled
		// earlier is not resumed; a recharge tap with a member then opens RechargeListActivity at
		// once.
		click(races, R.id.account_button);
		logIn(1);
		endLogin(races, Activity.RESULT_OK);
		assertNull(nextStarted(races));
		click(races, R.id.recharge_button);
		assertEquals(RechargeListActivity.class.getName(), nextStarted(races).getComponent().getClassName());
		// Removing the "me" preference logs out; the next account-button Login again ends with
		// nothing started, even after a recharge has been opened.
		MediaHelper.removePreference(races, "me", "me");
		click(races, R.id.account_button);
		logIn(1);
		endLogin(races, Activity.RESULT_OK);
		assertNull(nextStarted(races));
	}
}
