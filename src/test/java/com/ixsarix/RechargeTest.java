/*
 * Walks the coin purchase path. After login, the coin count on OrderList opens
 * RechargeListActivity, tapping a package opens WXPayEntry, and a payment button loads a checkout
 * page in its WebView and adds a store_orders row. OrderHandlers.markPaid marks that order paid,
 * after which the screen reports success and credits the coins to the "me" preference; an unpaid
 * order reports failure and leaves the member row unchanged. Further tests cover an ampersand in
 * the name reaching the page intact, a missing member going to Login, and one option starting
 * ChinaPayment with pay 0.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import app.media.MediaHelper;
import app.res.DrawableResourceIds;
import app.res.ResourceHolder;
import app.res.ViewResourceIds;

import com.ixsarix.stub.OrderHandlers;
import com.ixsarix.stub.Store;
import com.ixsarix.wxapi.WXPayEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RechargeTest extends OrderTestBase {

	/** Logs in, opens the package list from the header's coin count and taps the first package (100 coins). */
	WXPayEntry choosePackage(int member) {
		logIn(member);
		OrderList home = Robolectric.buildActivity(OrderList.class).setup().get();
		touch(home, DrawableResourceIds.coin_count);
		RechargeListActivity list = Robolectric.buildActivity(RechargeListActivity.class, nextStarted(home)).setup().get();
		// Six packages are listed; row joins each row's texts with "|", and both the first and the
		// fifth row are checked.
		assertEquals(6, count(list, DrawableResourceIds.Q2));
		assertEquals("100 coins|HK$ 32.0|", row(list, DrawableResourceIds.Q2, 0));
		assertEquals("10000 coins|HK$ 3120.0|", row(list, DrawableResourceIds.Q2, 4));
		ListView lv = (ListView) list.findViewById(DrawableResourceIds.Q2);
		// performClick on a row view built by the adapter fires only that view's own click
		// listener, so the row itself must start the next screen.
		lv.getAdapter().getView(0, null, lv).performClick();
		WXPayEntry pay = Robolectric.buildActivity(WXPayEntry.class, nextStarted(list)).setup().get();
		assertEquals("Buy 100 coins|32.0 HKD", text(pay, ViewResourceIds.coin_tv) + "|" + text(pay, ViewResourceIds.price_tv));
		return pay;
	}

	/** Taps a payment button; returns the store order it created once its page is open. */
	Map<String, Object> payWith(WXPayEntry pay, int button, String page) {
		click(pay, button);
		WebView web = (WebView) pay.findViewById(ViewResourceIds.webView1);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Takes the first store_orders row, so each test expects the table to start empty, with
		// the order made by this payment.
		Map<String, Object> order = Store.table("store_orders").get(0);
		// The query starts with customer_id set to the new order's id, and the "&" requires more
		// parameters after it.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.store.example/shop/" + page + "?customer_id=" + order.get("id") + "&"));
		// The new order is written with status 0, price 32 and coin 100, matching the package that
		// was tapped.
		assertEquals("0|32|100", order.get("status") + "|" + order.get("price") + "|" + order.get("coin"));
		return order;
	}

	Dialog waitForDialog() {
		// Also requires isShowing, so an earlier dialog that has been dismissed cannot satisfy the
		// wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aPaidPayPalOrderCreditsTheCoins() {
		WXPayEntry pay = choosePackage(1);
		// The order is marked paid before the screen checks it, so the screen takes the success
		// path.
		OrderHandlers.markPaid(payWith(pay, ViewResourceIds.rl_pay3, "PaypalServer").get("id"));
		waitForDialog();
		assertEquals("Purchase successful", dialogText());
		clickDialog(R.id.dialog_confirm);
		waitFor(pay::isFinishing);
		// 200 after buying 100 coins shows the credit lands in the locally stored "me" map.
		HashMap me = (HashMap) MediaHelper.loadObjectPreference(context, "me", "me", HashMap.class);
		assertEquals(200, ((Number) me.get("coin")).intValue());
	}

	@Test
	public void anUnpaidCardOrderShowsTheFailDialogAndCreditsNothing() {
		WXPayEntry pay = choosePackage(1);
		payWith(pay, ViewResourceIds.tap_pay, "StripeServer");
		waitForDialog();
		assertTrue(dialogText().contains("Payment not completed"));
		clickDialog(R.id.dialog_confirm);
		assertTrue(pay.isFinishing());
		// assertEquals on Objects means the stored coin must be an Integer 100; a Long would not
		// be equal.
		assertEquals(100, Store.find("members", 1).get("coin"));
	}

	@Test
	public void aNameWithAnAmpersandReachesThePaymentPageWhole() {
		Store.find("members", 1).put("name", "Alice & Co");
		WXPayEntry pay = choosePackage(1);
		payWith(pay, ViewResourceIds.rl_pay3, "PaypalServer");
		String page = shadowOf((WebView) pay.findViewById(ViewResourceIds.webView1)).getLastLoadedUrl();
		// getQueryParameter decodes the value, so the whole name comes back only if the ampersand
		// was percent-encoded; otherwise the value would stop before it.
		assertEquals("Alice & Co", Uri.parse(page).getQueryParameter("member_name"));
	}

	@Test
	public void withoutAMemberLoginOpens() {
		HashMap pack = new HashMap();
		pack.put("coin", 100);
		pack.put("price", 32);
		ResourceHolder holder = new ResourceHolder();
		// A package map with only coin and price, and no logIn, so the screen finds no member.
		holder.value = new ArrayList(Collections.singletonList(pack));
		WXPayEntry pay = Robolectric.buildActivity(WXPayEntry.class, new Intent(context, WXPayEntry.class).putExtra("another", holder)).setup().get();
		assertEquals(Login.class.getName(), AccountTest.opened(pay));
	}

	@Test
	public void outsideChinaAlipayGoesToTheQrCodeScreen() {
		WXPayEntry pay = choosePackage(1);
		click(pay, ViewResourceIds.rl_pay7);
		// ChinaPayment is started for a result, and its class and pay value are joined into one
		// compared string.
		Intent next = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(ChinaPayment.class.getName() + " 0", next.getComponent().getClassName() + " " + next.getIntExtra("pay", -1));
	}
}
