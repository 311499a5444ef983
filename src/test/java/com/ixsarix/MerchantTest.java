/*
 * Tests the Merchant profile screen and the path to it from CustomerOrder. open logs in member 3,
 * starts Merchant for merchant 1 and waits for the first photo to become visible, which marks the
 * data as loaded. The permission grants from OrderTestBase let the first call go straight through.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MerchantTest extends OrderTestBase {

	Merchant open() {
		logIn(3);
		Merchant a = Robolectric.buildActivity(Merchant.class, new Intent(context, Merchant.class).putExtra("merchant_id", 1)).setup().get();
		waitFor(() -> a.findViewById(R.id.iv_photo0).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void showsTheMerchantsProfileAndClearsAField() {
		Merchant a = open();
		// The fields are joined with "|" so one assertion shows every value. The empty slot before
		// the scores is tv_tel_no3.
		assertEquals("1|85261112222|wong@example.com|AB1234|+85261112222|+85261113333||5|1", text(a, R.id.tv_id) + "|" + text(a, R.id.tv_name)
				+ "|" + text(a, R.id.tv_email) + "|" + text(a, R.id.tv_license) + "|" + text(a, R.id.tv_tel_no) + "|" + text(a, R.id.tv_tel_no2)
				+ "|" + text(a, R.id.tv_tel_no3) + "|" + text(a, R.id.score0) + "|" + text(a, R.id.score4));
		click(a, R.id.iv_clear_email);
		assertEquals("", text(a, R.id.tv_email));
	}

	@Test
	public void callingNeedsThePhonePermission() {
		Merchant a = open();
		click(a, R.id.tv_tel_no);
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL + " tel:%2B85261112222", call.getAction() + " " + call.getData());
		// Denying the permission afterwards makes the next tap request it with code 1001 instead
		// of calling.
		shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		click(a, R.id.tv_tel_no2);
		assertNotEquals(Intent.ACTION_CALL, nextStarted(a).getAction());
		assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);
	}

	@Test
	public void onlyAnAdminOpensTheMerchantFromAnOrder() {
		logIn(1);
		Intent i = new Intent(context, CustomerOrder.class).putExtra("customer_id", "11");
		CustomerOrder order = Robolectric.buildActivity(CustomerOrder.class, i).setup().get();
		waitFor(() -> text(order, R.id.job_number_text).length() > 0);
		click(order, R.id.merchant_button);
		// With member 1 logged in the tap starts nothing. After logIn(3) on the same screen, it
		// opens Merchant with merchant_id 1.
		assertEquals(null, nextStarted(order));
		logIn(3);
		click(order, R.id.merchant_button);
		Intent next = nextStarted(order);
		assertEquals(Merchant.class.getName() + " 1", next.getComponent().getClassName() + " " + next.getSerializableExtra("merchant_id"));
	}
}
