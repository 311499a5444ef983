/*
 * Sells one coin package, taken from the first row of the "another" extra as orderInfo with
 * Integer "coin" and "price" values. Each payment button first requires a logged-in member, else
 * it opens Login. It then either opens ChinaPayment with a "pay" code, or creates an order through
 * createPaypalOrder or createStripeOrder. Those take the id of the first returned row as
 * customerId, load the matching payment page into webView1 and start a PollingThread. Every 5
 * seconds the thread posts checkOrderStatus to the UI thread; status 1 or 0 stops polling and
 * shows SuccessDialog or FailDialog. pollingThread is shared state, is written only on the UI
 * thread, and is null whenever no poll is active.
 */
package com.ixsarix.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixsarix.ChinaPayment;
import com.ixsarix.CoinBaseActivity;
import com.ixsarix.Login;

import app.res.AnimIds;
import app.res.LayoutResourceIds;
import app.res.ListViewProvider;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import dialog.DialogBase;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import app.media.MediaHelper;
import app.media.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXPayEntry extends CoinBaseActivity implements ListViewProvider {

	/**
	 * From the "user_id" extra, or -1 when the extra is absent.
	 */
	int userId = -1;

	String telNo = null;

	String countryCode = null;

	String email = null;

	int memberId = -1;

	/**
	 * Starts as the "customer_id" extra (default -1) and is overwritten with the id of each order
	 * created here. It is the id that checkOrderStatus queries.
	 */
	int customerId = -1;

	/**
	 * Member's coin count read in onCreate. It defaults to 0 when the member lookup fails.
	 */
	int coin = 0;

	/**
	 * First element of the list in the "another" extra. onCreate reads its "coin" and "price"
	 * unconditionally, so that extra is required.
	 */
	HashMap orderInfo = null;

	/**
	 * The single active poller. Every place that starts one first stops the previous one.
	 */
	PollingThread pollingThread = null;

	/**
	 * The title is the buy_coin text plus the formatted coin count plus the coins text. If
	 * encoding throws, the raw title and name are sent. The response is handled on the UI thread,
	 * and only a non-empty "data" array moves on to openPaypalPage. Any exception is swallowed, so
	 * a failed order shows nothing to the user.
	 */
	public void createPaypalOrder() {

		String orderTitle = getString(StringResourceIds.buy_coin) + INTEGER_FORMAT.format((Integer) orderInfo.get("coin")) + getString(StringResourceIds.coins);
		String memberName = (String) getMember().get("name");
		try {

			orderTitle = URLEncoder.encode(orderTitle, "utf-8");
			memberName = URLEncoder.encode(memberName, "utf-8");
		} catch (Exception e) {
		}

		// The price is sent as its raw value here, while the payment page URL sends it formatted
		// with ONE_DECIMAL_FORMAT_2.
		String url = "https://www.store.example/shop/InsertOrderServlet?member_type=1&user_id=" + getMember().get("id") + "&user_name="
				+ memberName + "&user_tel_no=" + memberName + "&product_name=" + orderTitle + "&name=" + orderTitle
				+ "&price=" + orderInfo.get("price") + "&coin=" + orderInfo.get("coin");

		System.out.println("url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject json) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {

							List list = MediaHelper.parseJsonList(json, "data");
							if (!list.isEmpty()) {

								HashMap data = (HashMap) list.get(0);
								customerId = (Integer) data.get("id");

								openPaypalPage();
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});

	}

	/**
	 * Loads the payment page for customerId inside webView1. A plain WebViewClient keeps
	 * navigation inside the view instead of handing it to a browser. JavaScript, DOM storage and
	 * script-opened windows are enabled for the page. rl_back is shown together with the page.
	 */
	public void openPaypalPage() {

		String memberName = (String) getMember().get("name");
		try {

			memberName = URLEncoder.encode(memberName, "utf-8");
		} catch (Exception e) {
		}

		String url = "https://www.store.example/shop/PaypalServer?customer_id=" + customerId + "&member_id=" + getMember().get("id")
				+ "&member_name=" + memberName + "&price=" + ONE_DECIMAL_FORMAT_2.format((Integer) orderInfo.get("price"))
				+ "&coin=" + (Integer) orderInfo.get("coin");
		System.out.println("url=" + url);
		WebView mWebView = (WebView) findViewById(ViewResourceIds.webView1);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		mWebView.loadUrl(url);
		mWebView.setVisibility(View.VISIBLE);
		findViewById(ViewResourceIds.rl_back).setVisibility(View.VISIBLE);

		// Setting running to false ends the loop, and interrupt wakes the thread from its sleep.
		// Clearing the field makes any check already queued return early, so only the new thread
		// polls.
		if (pollingThread != null) {

			pollingThread.running = false;
			pollingThread.interrupt();
			pollingThread = null;
		}

		pollingThread = new PollingThread();
		pollingThread.start();
	}

	/**
	 * Same order request as createPaypalOrder, but it continues to openStripePage. Callers pass a
	 * value from -1 to 3 depending on the button tapped.
	 */
	public void createStripeOrder(int stripeType) {

		String orderTitle = getString(StringResourceIds.buy_coin) + INTEGER_FORMAT.format((Integer) orderInfo.get("coin")) + getString(StringResourceIds.coins);
		String memberName = (String) getMember().get("name");
		try {

			orderTitle = URLEncoder.encode(orderTitle, "utf-8");
			memberName = URLEncoder.encode(memberName, "utf-8");
		} catch (Exception e) {
		}

		String url = "https://www.store.example/shop/InsertOrderServlet?member_type=1&user_id=" + getMember().get("id") + "&user_name="
				+ memberName + "&user_tel_no=" + memberName + "&product_name=" + orderTitle + "&name=" + orderTitle
				+ "&price=" + orderInfo.get("price") + "&coin=" + orderInfo.get("coin");

		System.out.println("url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject json) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {

							List list = MediaHelper.parseJsonList(json, "data");
							if (!list.isEmpty()) {

								HashMap data = (HashMap) list.get(0);
								customerId = (Integer) data.get("id");

								openStripePage(customerId);
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});
	}
	
	/**
	 * The parameter shadows the field of the same name; every caller passes the field's current
	 * value.
	 */
	public void openStripePage(int customerId) {
		
		String memberName = (String) getMember().get("name");
		try {

			memberName = URLEncoder.encode(memberName, "utf-8");
		} catch (Exception e) {
		}

		String url = "https://www.store.example/shop/StripeServer?customer_id=" + customerId + "&member_id=" + getMember().get("id")
				+ "&member_name=" + memberName + "&price=" + ONE_DECIMAL_FORMAT_2.format((Integer) orderInfo.get("price"))
				+ "&coin=" + (Integer) orderInfo.get("coin");
		System.out.println("url=" + url);
		WebView mWebView = (WebView) findViewById(ViewResourceIds.webView1);
		
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		mWebView.loadUrl(url);
		mWebView.setVisibility(View.VISIBLE);
		findViewById(ViewResourceIds.rl_back).setVisibility(View.VISIBLE);
		
		if (pollingThread != null) {
			
			pollingThread.running = false;
			pollingThread.interrupt();
			pollingThread = null;
		}
		
		pollingThread = new PollingThread();
		pollingThread.start();
	}

	/**
	 * Returns at once when no poller is active, so a check queued just before polling stopped
	 * sends no request. Status 1 leads to success, status 0 to failure, and any other status
	 * leaves the poller to ask again 5 seconds later. Errors are swallowed, and polling simply
	 * continues.
	 */
	public void checkOrderStatus() {

		if (pollingThread == null) {

			return;
		}

		String url = "https://www.store.example/shop/SelectOrderServlet?member_type=1&id=" + customerId;

		System.out.println("url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject json) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {

							List list = MediaHelper.parseJsonList(json, "data");
							if (!list.isEmpty()) {

								HashMap data = (HashMap) list.get(0);
								int status = (Integer) data.get("status");

								// For example, a first row with status 1 stops the poller and
								// shows SuccessDialog, while status 2 changes nothing.
								if (status == 1) {

									if (pollingThread != null) {

										pollingThread.running = false;
										pollingThread.interrupt();
										pollingThread = null;
									}

									new SuccessDialog(WXPayEntry.this).show();
								} else if (status == 0) {

									if (pollingThread != null) {

										pollingThread.running = false;
										pollingThread.interrupt();
										pollingThread = null;
									}

									new FailDialog(WXPayEntry.this, "").show();
								}
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});

	}

	/**
	 * Returns RESULT_OK to the caller and closes with the slide-right animation.
	 */
	@Override
	public void onMemberRefreshed() {
		
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
	}

	// Checks the order status every five seconds while running
	class PollingThread extends Thread {

		/**
		 * Loop condition, read by the polling thread and cleared on the UI thread whenever polling
		 * stops.
		 */
		boolean running = true;

		@Override
		public void run() {

			while (running) {

				try {
					
					// An interrupt during the sleep ends up here. The loop still posts one more
					// check before testing running again, and that check returns early because the
					// field is by then null.
					sleep(5 * 1000);
				} catch (Exception e) {

					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						checkOrderStatus();
					}
				});
			}
		}
	}

	/**
	 * Shown on status 1, with an empty title. Confirming it calls refreshMemberInfo.
	 */
	class SuccessDialog extends DialogBase {

		public SuccessDialog(Context context) {

			super(context);
		}

		@Override
		public String getMessage() {

			return getString(StringResourceIds.purchase_success);
		}

		@Override
		public String getTitle() {

			return "";
		}

		@Override
		public void onConfirm() {

			refreshMemberInfo();
		}

	}

	/**
	 * Shown on status 0, always with the purchase_fail text and an empty title. Confirming it
	 * closes the activity with RESULT_OK.
	 */
	class FailDialog extends DialogBase {

		String message;

		public FailDialog(Context context, String message) {

			super(context);
			this.message = message;
		}

		@Override
		public String getMessage() {

			return getString(StringResourceIds.purchase_fail);
		}

		@Override
		public String getTitle() {

			return "";
		}

		@Override
		public void onConfirm() {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The order list arrives wrapped in a ResourceHolder, and only its first element is used.
		ResourceHolder extraList = (ResourceHolder) intent.getSerializableExtra("another");

		if (extraList != null) {

			List orderInfoList = (List) extraList.value;
			orderInfo = (HashMap) orderInfoList.get(0);
		}

		customerId = getIntent().getIntExtra("customer_id", -1);
		userId = getIntent().getIntExtra("user_id", -1);

		try {

			// Any exception while reading the member fields starts Login. The rest of onCreate
			// still runs and builds the screen.
			memberId = (Integer) getMember().get("id");
			coin = (Integer) getMember().get("coin");
			email = (String) getMember().get("email");
			telNo = (String) getMember().get("tel_no");
			countryCode = (String) getMember().get("country_code");
		} catch (Exception e) {

			e.printStackTrace();

			Intent loginIntent = new Intent(this, Login.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(loginIntent, 9999);
		}

		setContentView(LayoutResourceIds.activity_wxpay_entry);

		((TextView) findViewById(ViewResourceIds.title_tv)).setText(StringResourceIds.recharge2);

		setListener(this);

		((TextView) findViewById(ViewResourceIds.coin_tv)).setText(getString(StringResourceIds.buy_coin) + INTEGER_FORMAT.format((Integer) orderInfo.get("coin"))
				+ getString(StringResourceIds.coins));
		((TextView) findViewById(ViewResourceIds.price_tv)).setText(ONE_DECIMAL_FORMAT_2.format((Integer) orderInfo.get("price"))
				+ getString(StringResourceIds.money_unit));

		setupClickListeners();

		// Each payment view is optional: its listener is attached only when the layout contains
		// it. Every listener checks for a member again at tap time, because login may have
		// finished since onCreate ran.
		View paypalCreditCard = findViewById(ViewResourceIds.rl_pay3);

		if (paypalCreditCard != null) {

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (getMember() == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						createPaypalOrder();
					}
				}
			};

			paypalCreditCard.setOnClickListener(listener);
		}
		
		View tappayCreditCard = findViewById(ViewResourceIds.tap_pay);
		
		if (tappayCreditCard != null) {
			
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (getMember() == null) {
						
						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {
						
						createStripeOrder(-1);
					}
				}
			};
			
			tappayCreditCard.setOnClickListener(listener);
		}

		View tappayWeChat = findViewById(ViewResourceIds.rl_pay6);

		if (tappayWeChat != null) {

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					HashMap member = getMember();

					if (member == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						
						// A member whose country_code is "86" creates an order inline with
						// stripeType 0. Everyone else is sent to ChinaPayment with pay=1.
						if ("86".equals((String) member.get("country_code"))) {
							
							createStripeOrder(0);
						}else{
							
							Intent intent = new Intent(WXPayEntry.this, ChinaPayment.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("pay", 1);
							startActivityForResult(intent, 9999);
							overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
						}
					}
				}
			};

			tappayWeChat.setOnClickListener(listener);
		}

		View tappayAliPay = findViewById(ViewResourceIds.rl_pay7);

		if (tappayAliPay != null) {

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					HashMap member = getMember();
					if (member == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						// Same split as the rl_pay6 button, using stripeType 1 inline or pay=0 for
						// ChinaPayment.
						if ("86".equals((String) member.get("country_code"))) {
							
							createStripeOrder(1);
						}else{
							
							Intent intent = new Intent(WXPayEntry.this, ChinaPayment.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("pay", 0);
							startActivityForResult(intent, 9999);
							overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
						}
					}
				}
			};

			tappayAliPay.setOnClickListener(listener);
		}

		View tappayUPop = findViewById(ViewResourceIds.rl_pay8);

		if (tappayUPop != null) {

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (getMember() == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						createStripeOrder(2);
					}
				}
			};

			tappayUPop.setOnClickListener(listener);
		}

		View tappayJkoPay = findViewById(ViewResourceIds.rl_pay9);

		if (tappayJkoPay != null) {

			tappayJkoPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (getMember() == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						createStripeOrder(3);
					}
				}
			});
		}

		View hanhuPay = findViewById(ViewResourceIds.rl_pay11);

		if (hanhuPay != null) {

			hanhuPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (getMember() == null) {

						Intent loginIntent = new Intent(WXPayEntry.this, Login.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(loginIntent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					} else {

						// This button always goes to ChinaPayment, with pay=2, whatever the
						// country_code.
						Intent intent = new Intent(WXPayEntry.this, ChinaPayment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("pay", 2);
						startActivityForResult(intent, 9999);
						overridePendingTransition(AnimIds.slide_right_in, AnimIds.slide_right_out);
					}
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Stops the poller so that no further checks are posted once the activity is destroyed.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		System.out.println("onDestroy");
		if (pollingThread != null) {

			pollingThread.running = false;
			pollingThread.interrupt();
			pollingThread = null;
		}
	}

}
