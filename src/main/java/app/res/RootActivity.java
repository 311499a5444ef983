/*
 * Acts as an abstract base screen that keeps a header's member name and coin views in step with a
 * member record stored under the "me" preference. onCreate registers the activity with the
 * application, shows a dialog when no network is up, and wires the back, share and account
 * buttons. onResume redraws the header from the stored record. refreshMemberInfo blanks the
 * header, fetches the record again from the server using the stored name and token, overwrites the
 * preference, redraws the header and then calls the registered ListViewProvider. getMemberInfo
 * reloads the record from the preference on every call, so the memberInfo field only keeps the
 * last load.
 */
package app.res;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.Account;
import com.ixsarix.Login;
import com.ixsarix.MainApplication;
import com.ixsarix.RechargeListActivity;

import dialog.DialogBase;
import app.media.AppUtils;
import app.media.MediaHelper;
import app.media.JsonResponseHandler;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

public abstract class RootActivity extends Activity {
	/**
	 * Set by each getMemberInfo call and null while no record is stored; other code reads the
	 * record through getMemberInfo rather than this field.
	 */
	private HashMap memberInfo = null;

	/**
	 * Pattern "0" prints a coin count with no decimal places, e.g. 1234 shows as "1234".
	 */
	public static final DecimalFormat coinFormat = new DecimalFormat("0");

	/**
	 * Called with onMemberRefreshed once refreshMemberInfo has saved a new record; it may stay
	 * null, and then nothing is called.
	 */
	ListViewProvider listener;

	/**
	 * Returns null when no record is stored. Values are replaced while iterating over keySet; put
	 * on a key that already exists does not change the key set, so the iteration can go on.
	 */
	@SuppressWarnings({ "unchecked" })
	public HashMap getMemberInfo() {
		memberInfo = (HashMap) MediaHelper.loadObjectPreference(this,
				"me", "me", new HashMap().getClass());
		if (memberInfo != null) {
			// stored numbers come back as Double; turn them into int
			Iterator iterator = memberInfo.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				{
					try {
						Object o = memberInfo.get(key);
						try {
							// Truncates, e.g. 12.7 becomes 12. A value that is null or not a
							// Double throws, the inner catch swallows it and the entry stays as it
							// was.
							int coin = (int) ((Double) o).doubleValue();
							memberInfo.put(key, coin);
						} catch (Exception e) {
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}

		return memberInfo;
	}

	/**
	 * Builds the credential part of a query from the stored name and token, the name URL-encoded
	 * as UTF-8 and the token appended as is, e.g. name "ab c" and token "t1" give
	 * "validate_member_type=1&validate_name=ab+c&validate_token=t1". Returns an empty string when
	 * no record is stored or building throws.
	 */
	public String buildValidateQuery() {
		try {
			HashMap me = (HashMap) MediaHelper.loadObjectPreference(this, "me", "me",
					new HashMap().getClass());
			if (me != null) {

				return "validate_member_type=1&validate_name="
						+ URLEncoder.encode((String) me.get("name"), "utf-8")
						+ "" + "&validate_token=" + me.get("token");
			}

		} catch (Exception e) {

		}

		return "";

	}

	/**
	 * The activity is registered with the application before super.onCreate. The network check
	 * only shows the dialog and does not stop creation. Subclasses that set their content view
	 * later find no buttons here; RootListActivity overrides bindClickListeners with an empty
	 * method and calls the base version itself afterwards.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		MainApplication app = (MainApplication) getApplication();
		app.setCurrentActivity(this);

		super.onCreate(savedInstanceState);
		if (!isNetworkAvailable()) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(this);
			noNetworkDialog.show();

		}
		bindClickListeners();

	}

	protected void onDestroy() {
		System.out.println("Root:onDestroy");

		super.onDestroy();
	}

	protected void onPause() {
		System.out.println("Root:onPause");
		super.onPause();
	}

	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onRestart() {
		System.out.println("Root:onRestart");

		super.onRestart();
	}

	/**
	 * Redraws the header each time the screen comes back to the front, so a login or recharge done
	 * on another screen shows here.
	 */
	protected void onResume() {
		System.out.println("Root:onResume");
		super.onResume();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getMemberInfo() != null) {
					TextView textViewName = (TextView) findViewById(ViewIds.memberName);
					if (textViewName != null) {
						String name = (String) getMemberInfo().get("name");
						try {
							// Masks the last four characters, e.g. "alice1234" shows "alicexxxx";
							// a name shorter than four characters makes substring throw, and it is
							// then shown unmasked.
							textViewName
									.setText(name.substring(0,
											name.length() - 4) + "xxxx");
						} catch (Exception e) {
							textViewName.setText(name);
						}

					}

					TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
					if (textViewCoin != null) {

						System.out.println("Root:onResume coin = "
								+ getMemberInfo().get("coin"));
						// The Integer cast depends on getMemberInfo having turned the stored
						// Double into an int.
						textViewCoin.setText(coinFormat
								.format((Integer) getMemberInfo().get("coin")));
						textViewCoin.setClickable(true);
						// The listener consumes every touch and acts only on ACTION_DOWN. It opens
						// the recharge list when a record still exists at that moment, and
						// otherwise the login screen with request code 9999.
						textViewCoin.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									if (getMemberInfo() != null) {
										Intent intent = new Intent(
												RootActivity.this,
												RechargeListActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

										startActivity(intent);

										overridePendingTransition(
												AnimIds.enter, AnimIds.exit);
									} else {
										Intent intent = new Intent(
												RootActivity.this, Login.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 9999);
										overridePendingTransition(
												AnimIds.enter, AnimIds.exit);

									}
								}
								return true;

							}

						});

					}
				} else {
					// With no stored record the header falls back to the not-logged-in text and a
					// coin count of zero.
					TextView textViewName = (TextView) findViewById(ViewIds.memberName);
					if (textViewName != null) {
						textViewName
								.setText(LayoutResourceIds.notLoggedIn);

					}
					TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
					if (textViewCoin != null) {
						textViewCoin.setText("0");
					}
				}
			}
		});
	}

	protected void onStart() {
		System.out.println("Root:onStart");
		super.onStart();
	}

	protected void onStop() {
		System.out.println("Root:onStop");
		super.onStop();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, and that case counts as
	 * unavailable.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void setListener(ListViewProvider listener2) {
		listener = listener2;

	}

	/**
	 * The header is blanked first, so stale values do not stay on screen while the request runs.
	 */
	public void refreshMemberInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textViewName = (TextView) findViewById(ViewIds.memberName);
				if (textViewName != null) {
					textViewName
							.setText(LayoutResourceIds.notLoggedIn);

				}
				TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
				if (textViewCoin != null) {
					textViewCoin.setText("0");
				}
			}
		});
		if (getMemberInfo() != null) {
			// Joins the path, whose servlet name includes AppUtils.getMemberType, the
			// buildValidateQuery credentials and the stored member id.
			String url = "https://www.racebook.example/racebook/Select"
					+ AppUtils.getMemberType(this)
					+ "Servlet" + "?"
					+ buildValidateQuery() + "&member_type=1"
					+ "&device_type=0" + "&id=" + (getMemberInfo().get("id"));

			// the query holds the member token, so only the path is logged
			System.out.println("url = " + url.split("\\?")[0]);

			// For the item parsed from "data", the old record is removed and the new one saved
			// before the UI runnable reads it back, so the header shows the fresh values. The
			// listener is called right after the redraw is handed to runOnUiThread.
			MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
				@Override
				public void onItemParsed(HashMap item) {
					System.out.println("url = success");
					MediaHelper
							.removePreference(RootActivity.this, "me", "me");
					System.out.println("url = success1");
					MediaHelper.saveObjectPreference(RootActivity.this, "me",
							"me", item);
					System.out.println("url = success2");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getMemberInfo() != null) {
								TextView textViewName = (TextView) findViewById(ViewIds.memberName);
								if (textViewName != null) {
									String name = (String) getMemberInfo().get(
											"name");
									try {
										textViewName
												.setText(name.substring(0, name
														.length() - 4)
														+ "xxxx");
									} catch (Exception e) {
										textViewName.setText(name);
									}
								}

								TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
								if (textViewCoin != null) {
									textViewCoin.setText(coinFormat
											.format((Integer) getMemberInfo()
													.get("coin")));

									textViewCoin.setClickable(true);
									textViewCoin
											.setOnTouchListener(new View.OnTouchListener() {

												@Override
												public boolean onTouch(View v,
														MotionEvent event) {
													// Unlike the listener set in onResume, this one
													// always opens the recharge list, because a record
													// was just saved.
													if (event.getAction() == MotionEvent.ACTION_DOWN) {
														Intent intent = new Intent(
																RootActivity.this,
																RechargeListActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

														startActivity(intent);

														overridePendingTransition(
																AnimIds.enter,
																AnimIds.exit);
													}

													return true;
												}

											});

								}
							} else {
								TextView textViewName = (TextView) findViewById(ViewIds.memberName);
								if (textViewName != null) {
									textViewName
											.setText(LayoutResourceIds.notLoggedIn);

								}
								TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
								if (textViewCoin != null) {
									textViewCoin.setText("0");
								}
							}
						}
					});
					if (listener != null) {
						listener.onMemberRefreshed();

					}
				}

			});
		} else {
			// With no stored record there is nothing to fetch, so only the blank header is drawn.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView textViewName = (TextView) findViewById(ViewIds.memberName);
					if (textViewName != null) {
						textViewName
								.setText(LayoutResourceIds.notLoggedIn);

					}
					TextView textViewCoin = (TextView) findViewById(ViewIds.coin);
					if (textViewCoin != null) {
						textViewCoin.setText("0");
					}
				}
			});
		}
	}

	/**
	 * Each button is wired only if its view exists in the layout that is current when this runs.
	 */
	public void bindClickListeners() {
		View backButton = findViewById(ViewIds.back);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
				}
			});
		}

		View shareButton = findViewById(ViewIds.share);
		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the site link as text through a chooser titled with the share
					// subject.
					String shareText = "\n" + "http://www.racebook.example\n";
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(LayoutResourceIds.shareSubject));
					intent.putExtra(Intent.EXTRA_TITLE,
							getString(LayoutResourceIds.shareTitle));
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(Intent.createChooser(intent,
							getString(LayoutResourceIds.shareSubject)));
				}
			});
		}

		View accountButton = findViewById(ViewIds.account);
		if (accountButton != null) {
			accountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the account screen for a stored member; otherwise it opens the login
					// screen with request code 9999, the same code the coin listener uses.
					if (getMemberInfo() != null) {
						Intent intent = new Intent(RootActivity.this,
								Account.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(AnimIds.enter, AnimIds.exit);
						return;
					}
					Intent intent = new Intent(RootActivity.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
				}
			});
		}
	}


	/**
	 * Asks the user to confirm that no network is available. Confirming dismisses it and finishes
	 * the hosting activity; the title is empty.
	 */
	class NoNetworkDialog extends DialogBase {

		public NoNetworkDialog(Context context) {
			super(context);

		}

		@Override
		public String getMessage() {
			return getString(LayoutResourceIds.noNetwork);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			dismiss();
			finish();

		}

	}

}
