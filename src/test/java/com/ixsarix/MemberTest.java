/*
 * Opens the Member screen for member id 1, then checks the shown fields, the clear buttons and the
 * permission gate on calling. open waits until the product_name view holds the expected number,
 * because the fields are filled only after an asynchronous load.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberTest extends AppTest {

	private Member open() {
		// Casting to Integer makes Java choose putExtra(String, Serializable) without unboxing, so
		// the id is carried as a serializable Integer.
		Intent intent = new Intent(context, Member.class).putExtra("member_id", (Integer) 1);
		Member member = Robolectric.buildActivity(Member.class, intent).setup().get();
		waitFor(() -> "85291234567".equals(text(member, R.id.product_name)));
		return member;
	}

	@Test
	public void showsTheMemberByIdAndClearsItsFields() {
		Member member = open();
		assertEquals("1", text(member, R.id.member_id));
		assertEquals("+85291234567", text(member, R.id.phoneText));
		assertEquals("alice@example.com", text(member, R.id.emailText));
		assertEquals("Alice Chan", text(member, R.id.nicknameText));
		assertEquals("alice_c", text(member, R.id.wechatText));
		assertEquals("Ten years at Sha Tin.", text(member, R.id.intro));
		assertEquals("12", text(member, R.id.winnerScore));
		assertEquals("9", text(member, R.id.fourthScore));
		waitFor(() -> member.findViewById(R.id.jockeyImage).getVisibility() == View.VISIBLE);
		// Each pair is a clear button and the field it empties.
		for (int[] c : new int[][] { { R.id.cross2, R.id.nicknameText }, { R.id.cross3, R.id.intro }, { R.id.cross5, R.id.wechatText } }) {
			click(member, c[0]);
			assertEquals("", text(member, c[1]));
		}
	}

	@Test
	public void callAsksForThePermissionFirst() {
		Member member = open();
		click(member, R.id.phoneText);
		// Without CALL_PHONE the tap only requests the permission, with request code 1000, and
		// starts nothing.
		assertEquals(1000, shadowOf(member).getLastRequestedPermission().requestCode);
		assertNull(AccountTest.opened(member));
		shadowOf(member.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(member, R.id.phoneText);
		Intent call = nextStarted(member);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The leading plus of the number is percent-encoded as %2B in the tel URI.
		assertEquals("tel:%2B85291234567", call.getDataString());
	}
}
