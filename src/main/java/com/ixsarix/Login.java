/*
 * Drives a phone-number sign-in screen: the user picks a country code, types a number and ticks
 * the agreement, and the login button asks the server to send an SMS. On a reply with success 1 it
 * opens a code-entry dialog and starts a background thread that counts secondsLeft down from 120
 * once per second. verifyCode posts the typed code and, if it is accepted, fetches the member
 * record, stores it as the "me" preference and shows a dialog that finishes with RESULT_OK. The
 * fields counting and secondsLeft are shared by that thread, the dialogs and onDestroy; clearing
 * counting is what stops the thread, and every stop puts secondsLeft back to 120.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import app.res.AnimIds;
import app.res.ArrayIds;
import app.res.ColorRes;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import dialog.DialogBase;
import dialog.InputDialogBase;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inner dialogs reach the activity's countdown state and views through Login.this, so they must
 * only be created from an existing Login instance.
 */
public class Login extends CoinBaseActivity {
	
	/**
	 * Input dialog shown after the SMS request succeeds; both of its buttons stop the countdown
	 * and hide the timer, and confirm also hands the typed code to verifyCode.
	 */
	class VerificationCodeDialog extends InputDialogBase {

		public VerificationCodeDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public String getMessage() {
			return Login.this.getString(LayoutResourceIds.verification_code_sent);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onLeave() {
			System.out.println("VerificationCodeConfirmDialog2: setLeaveButtonOnClick");

			// Clearing counting makes the countdown thread leave its loop at its next check, and
			// the login button, disabled when the SMS request went out, is enabled again so the
			// user can retry.
			Login.this.counting = false;
			Login.this.secondsLeft = 120;
			TextView secondsLeftView = (TextView) Login.this.findViewById(DrawableResourceIds.seconds_left);
			secondsLeftView.setText(String.valueOf(Login.this.secondsLeft));
			secondsLeftView.setVisibility(View.GONE);
			Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
			
			this.dismiss();
		}

		@Override
		public void onConfirm() {
			System.out.println("VerificationCodeConfirmDialog2: setOkButtonOnClick");

			Login.this.counting = false;
			Login.this.secondsLeft = 120;
			// The timer reset is posted to the UI thread, while the code is read straight away
			// below.
			Login.this.runOnUiThread(new Runnable() {

				public void run() {
					TextView secondsLeftView = (TextView) Login.this.findViewById(DrawableResourceIds.seconds_left);
					secondsLeftView.setText(String.valueOf(Login.this.secondsLeft));
					secondsLeftView.setVisibility(View.GONE);
				}

			});
			
			// Looked up on the dialog, not the activity, because the code field lives in the
			// dialog's own layout.
			EditText verificationCodeView = (EditText) this.findViewById(DrawableResourceIds.verification_code);
			String verificationCode = verificationCodeView.getText().toString();
			// The login button stays disabled here; verifyCode enables it again only when the code
			// is rejected or the request fails.
			Login.this.verifyCode(verificationCode);

			this.dismiss();
		}

		/**
		 * Left empty so the back key cannot close the dialog while the countdown runs; only its
		 * two buttons dismiss it.
		 */
		@Override
		public void onBackPressed() {
		}
	}
	
	/**
	 * One-button dialog that shows the message it was built with; used for every input error and
	 * for a failed verification.
	 */
	class MessageDialog extends DialogBase {
		String message;

		public MessageDialog(String message, Context context) {
			super(context);
			
			this.message = message;
		}

		@Override
		public String getMessage() {
			return this.message;
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			this.dismiss();
		}
	}

	/**
	 * Shown once the member record has been saved; confirming returns RESULT_OK with an empty
	 * Intent and closes the activity.
	 */
	class FinishDialog extends DialogBase {

		public FinishDialog(Context context) {
			super(context);
		}

		@Override
		public String getMessage() {
			return Login.this.getString(LayoutResourceIds.login_success);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			Intent data = new Intent();
			Login.this.setResult(Activity.RESULT_OK, data);

			Login.this.finish();
		}

	}

	/**
	 * Shown when the SMS reply has success other than 1; it only closes itself, because the login
	 * button was enabled again before it appeared.
	 */
	class DismissDialog extends DialogBase {

		public DismissDialog(Context context) {
			super(context);
		}

		@Override
		public String getMessage() {
			return Login.this.getString(LayoutResourceIds.login_failed);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			this.dismiss();
		}

	}

	/**
	 * Sent as the registration_id parameter; while it is null the parameter is sent empty.
	 */
	String registrationId = null;
	/**
	 * True while the countdown thread should keep ticking; the dialogs, the timeout branch and
	 * onDestroy set it false.
	 */
	public boolean counting = false;
	/**
	 * Taken from the id in an SMS reply whose success is 1; stays -1 until then.
	 */
	int memberId = -1;
	/**
	 * Seconds left to enter the code; the countdown thread lowers it and every stop resets it to
	 * 120.
	 */
	int secondsLeft = 120;
	/**
	 * Flipped by the agreement checkbox; the login click refuses to send until it is true.
	 */
	boolean agreed = false;

	/**
	 * Holds the most recently started countdown thread, which ends on its own once counting is
	 * false.
	 */
	public Thread countdownThread;
	
	/**
	 * Inflates the layout, fills in the country code guessed from the SIM and wires the click
	 * handlers, which all look up their views by id at click time.
	 */
	private void setupViews() {
        this.setContentView(R.layout.login);
        TextView titleView = (TextView) findViewById(DrawableResourceIds.title_text);
        titleView.setText(LayoutResourceIds.login_title);
		
		this.setupClickListeners();
		this.findViewById(DrawableResourceIds.back_button).setVisibility(View.VISIBLE);
		this.findViewById(DrawableResourceIds.menu_button).setVisibility(View.GONE);
		
		TextView countryCodeView = (TextView) findViewById(DrawableResourceIds.country_code);
		countryCodeView.setText(this.getCountryCode());
		
		ImageView agreeView = (ImageView) findViewById(DrawableResourceIds.agree_check);
		if (agreeView != null) {
			// Each tap flips agreed and swaps the checkbox image to match, so the image always
			// shows the current flag.
			agreeView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Login.this.agreed) {
						((ImageView) Login.this.findViewById(DrawableResourceIds.agree_check)).setImageResource(AnimIds.checkbox_unchecked);
						Login.this.agreed = false;
					} else {
						((ImageView) Login.this.findViewById(DrawableResourceIds.agree_check)).setImageResource(AnimIds.checkbox_checked);
						Login.this.agreed = true;
					}
				}

			});
		}
		
		TextView helpView = (TextView) this.findViewById(DrawableResourceIds.contact_us);
		helpView.setTextColor(this.getResources().getColor(ColorRes.link_text));
        // The underline spans from index 0 to the full text length, so the whole help label reads
        // as a link.
        SpannableString spanStrng = new SpannableString(helpView.getText().toString());
        spanStrng.setSpan(new UnderlineSpan(), 0,helpView.getText().toString().length(), 0);
        helpView.setText(spanStrng);
        
		View helpButton = findViewById(DrawableResourceIds.contact_us);
		if (helpButton != null) {
			helpButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://www.service-host.example/contact_us.jsp"));

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Login.this.startActivity(intent);
				}
			});
		}

		// Fields are checked in order: country code, number, length, then agreement. Each failure
		// shows a MessageDialog and returns before any request is sent.
		View loginButton = this.findViewById(DrawableResourceIds.login_button);
		if (loginButton != null) {
			loginButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					System.out.println("login_button");
					// 隱藏手機輸入鍵盤
					EditText telNoView = (EditText) Login.this.findViewById(DrawableResourceIds.tel_no);
					InputMethodManager imm = (InputMethodManager) Login.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(telNoView.getWindowToken(), 0);
					
					TextView countryCodeView = (TextView) Login.this.findViewById(DrawableResourceIds.country_code);
					String countryCode = countryCodeView.getText().toString();
					if (countryCode == null || "".equals(countryCode)) {
						new MessageDialog(Login.this.getString(LayoutResourceIds.empty_country_code), Login.this).show();
						return;
					}
					
					String tel_no = ((EditText) Login.this.findViewById(DrawableResourceIds.tel_no)).getText().toString();
					if (tel_no == null || "".equals(tel_no)) {
						new MessageDialog(Login.this.getString(LayoutResourceIds.empty_tel_no), Login.this).show();
						return;
					}
					
					// 852 and 853 require exactly 8 characters, so 9123456 fails and 91234567
					// passes; any other code accepts a number of any non-empty length.
					if ("852".equals(countryCode)) {
						if (tel_no.length() != 8) {
							new MessageDialog(Login.this.getString(LayoutResourceIds.invalid_tel_no), Login.this).show();
							return;
						}
					} else if ("853".equals(countryCode)) {
						if (tel_no.length() != 8) {
							new MessageDialog(Login.this.getString(LayoutResourceIds.invalid_tel_no), Login.this).show();
							return;
						}
					} else if ("86".equals(countryCode)) {
						
					}
					
					try {
						// If encoding throws, the number is sent as it was typed.
						tel_no = URLEncoder.encode(tel_no, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println("LoginActivity2: tel_no2 = " + tel_no);
				
					String parent = ((TextView) Login.this.findViewById(DrawableResourceIds.parent)).getText().toString();
					try {
						parent = URLEncoder.encode(parent, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Joins the code and the already encoded number and encodes the result again;
					// for 852 and 91234567 this gives 85291234567, since digits need no escaping.
					String name = countryCode + tel_no;
					try {
						name = URLEncoder.encode(name, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println("LoginActivity2: name = " + name);		
					
					if (!Login.this.agreed) {
						new MessageDialog(Login.this.getString(LayoutResourceIds.agreement_required), Login.this).show();
						return;
					}

					// A null registrationId becomes an empty string, so the query never carries
					// the literal text null.
					String registration_id = "";
					if (Login.this.registrationId != null) {
						registration_id = Login.this.registrationId;
					}

					String url;
					
					// No & is added after buildValidateQuery, so the query is well formed only if
					// its result is empty or ends with its own separator.
					url = "https://www.service-host.example/app/LoginMemberOutboundSmsServlet?"
						+ Login.this.buildValidateQuery()
						+ "member_type=0"
						+ "&device_type=0"
						+ "&name=" + name
						+ "&country_code=" + countryCode
						+ "&tel_no=" + tel_no
						+ "&registration_id=" + registration_id;
					
					System.out.println("url = " + url);
				
					// The progress view is shown and the button disabled so that no second request
					// can be sent while this one is pending.
					Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.VISIBLE);
					Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(false);
					
					MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

						@Override
						public void onListParsed(List data) {
							System.out.println("data = " + data);

							if (!data.isEmpty()) {
								// Only the first item of the list is read, and success and id are
								// cast directly to Integer.
								HashMap item = (HashMap) data.get(0);
								int success = (Integer) item.get("success");
								if (success == 1) {
									Login.this.memberId = (Integer) item.get("id");

									String errorCode = (String) item.get("error_code");
									// When error_code is 005, the dialog and countdown are skipped
									// and verifyCode is called with a fixed code.
									if ("005".equals(errorCode)) {
										Login.this.verifyCode("99999999");
										return;
									} else {
										VerificationCodeDialog verificationCodeConfirmDialog = Login.this.new VerificationCodeDialog(Login.this);
										verificationCodeConfirmDialog.show();
										

										// counting is set before the thread starts, so the loop
										// condition is true on its first check.
										Login.this.counting = true;
										Login.this.secondsLeft = 120;
										Login.this.runOnUiThread(new Runnable() {

											public void run() {
												TextView secondsLeftView = (TextView) Login.this.findViewById(DrawableResourceIds.seconds_left);
												secondsLeftView.setText(String.valueOf(Login.this.secondsLeft));
												secondsLeftView.setVisibility(View.VISIBLE);
											}
										});
										Login.this.countdownThread = new Thread(new Runnable() {

											public void run() {
												// Each pass sleeps about a second and then
												// decrements: from 120 the display shows 119, 118
												// and so on, and when the value reaches 0 the
												// timeout branch runs, giving roughly 120 seconds to
												// enter the code.
												while (Login.this.counting) {
													try {
														Thread.sleep(1000);
													} catch (Exception e) {
														
													}
													
													Login.this.secondsLeft--;
													// On timeout the state is reset, the code dialog
													// captured from the enclosing handler is closed, a
													// failure message appears and the button is enabled
													// again; the break stops the count posting a further
													// update.
													if (Login.this.secondsLeft <= 0)
													{
														Login.this.counting = false;
														Login.this.secondsLeft = 120;
														Login.this.runOnUiThread(new Runnable() {

															public void run() {
																TextView secondsLeftView = (TextView) Login.this.findViewById(DrawableResourceIds.seconds_left);
																secondsLeftView.setText(String.valueOf(Login.this.secondsLeft));
																secondsLeftView.setVisibility(View.GONE);
																Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
																
																verificationCodeConfirmDialog.dismiss();
																new MessageDialog(Login.this.getString(LayoutResourceIds.verification_failed), Login.this).show();
															}
														});
														break;
													}
													
													// Views may only be touched on the main thread, so
													// every display update from this worker goes through
													// runOnUiThread.
													Login.this.runOnUiThread(new Runnable() {

														public void run() {
															TextView secondsLeftView = (TextView) Login.this.findViewById(DrawableResourceIds.seconds_left);
															secondsLeftView.setText(String.valueOf(Login.this.secondsLeft));
														}
													});
												}
											}
										});
										Login.this.countdownThread.start();
									}

									// Only the progress view is hidden; the button stays disabled
									// until the dialog or the timeout releases it.
									Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
								} else {
									// A reply whose success is not 1 restores the controls and
									// shows the generic failure dialog.
									Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
									Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
									
									DismissDialog dismissDialog = Login.this.new DismissDialog(Login.this);									
									dismissDialog.show();
								}
							} else {
								// An empty data list restores the controls without showing any
								// message.
								Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
								Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
								
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, e, errorResponse);
							
							// A failed request restores the progress view and the button, so the
							// user can send again.
							Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
							Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
						}
					});
				}

			});
		}
		
		View userAgreementView = this.findViewById(DrawableResourceIds.agreement);
		if (userAgreementView != null) {
			userAgreementView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse("https://www.service-host.example/agreement.html"));
			        Login.this.startActivity(intent);
				}

			});
		}
		
		View removeTelNoButton = this.findViewById(DrawableResourceIds.clear_tel_no);
		if (removeTelNoButton != null) {
			removeTelNoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					TextView tv = (TextView) Login.this.findViewById(DrawableResourceIds.tel_no);
					tv.setText("");
				}

			});
		}
		
		View removeParentButton = this.findViewById(DrawableResourceIds.clear_parent_name);
		if (removeParentButton != null) {
			removeParentButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					TextView tv = (TextView) Login.this.findViewById(DrawableResourceIds.parent_name);
					tv.setText("");
				}

			});
		}
		
		View removePasswordButton = this.findViewById(DrawableResourceIds.clear_password);
		if (removePasswordButton != null) {
			removePasswordButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					TextView tv = (TextView) Login.this.findViewById(DrawableResourceIds.password);
					tv.setText("");
					
					tv = (TextView) Login.this.findViewById(DrawableResourceIds.password_confirm);
					tv.setText("");
				}

			});
		}
    }
		
	/**
	 * Each country_codes entry is split on commas, with the dialling code at index 0 and the ISO
	 * code at index 1, and every entry needs a comma or sl[1] throws. An entry written 852,HK
	 * would match a SIM that reports hk, because the SIM value is upper-cased first. With no match
	 * the result is 852.
	 */
	public String getCountryCode() {
		String rtn = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso().toUpperCase();
		String[] rl = getResources().getStringArray(ArrayIds.country_codes);
		for (int i = 0; i < rl.length; i++) {
			String s = rl[i];
			String[] sl = s.split(",");
			if (sl[1].trim().equals(countryCode.trim())) {
				rtn = sl[0];
				break;
			}
		}
		if ("".equals(rtn)) { //表示sim card的countryCode不在清單內
			rtn = "852";
		}
		return rtn;			
	}

	/**
	 * Posts the code together with the country code, the raw number and the encoded parent field.
	 * If success is 1 it chains a member lookup, and the login button stays disabled on that path
	 * because FinishDialog ends the activity.
	 */
	public void verifyCode(final String verificationCode) {
		String parent = ((TextView) this.findViewById(DrawableResourceIds.parent)).getText().toString();
		try {
			parent = URLEncoder.encode(parent, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String countryCode = ((TextView) this.findViewById(DrawableResourceIds.country_code)).getText().toString();
		final String telNo = ((EditText) this.findViewById(DrawableResourceIds.tel_no)).getText().toString();
		
		this.findViewById(DrawableResourceIds.progress).setVisibility(View.VISIBLE);
		String url = "https://www.service-host.example/app/ValidateMemberOutboundSmsServlet?"
			+ this.buildValidateQuery()
			+ "member_type=0"
			+ "&device_type=0"
			+ "&country_code=" + countryCode
			+ "&tel_no=" + telNo
			+ "&verification_code=" + verificationCode
			+ "&parent=" + parent;

		System.out.println("VerificationCodeConfirmDialog2: button:onClick url = " + url);
		
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onItemParsed(HashMap item) {
				int success = (Integer) item.get("success");
				System.out.println("VerificationCodeConfirmDialog2: button:onClick success = " + success);
				if (success == 1) {
					String url = "https://www.service-host.example/app/SelectMemberServlet?"
						+ Login.this.buildValidateQuery()
						+ "member_type=0"
						+ "&device_type=0"
						+ "&country_code=" + countryCode
						+ "&tel_no=" + telNo
						;
					System.out.println("VerificationCodeConfirmDialog2: url=" + url);

					MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

						@Override
						public void onItemParsed(HashMap member) {
							// The old value is removed before saving, so "me" holds only the
							// member just returned.
							MediaHelper.removePreference(Login.this, "me", "me");
							MediaHelper.saveObjectPreference(Login.this, "me", "me", member);

							// The push token is registered under the member's id, converted to
							// text with String.valueOf.
							AppUtils.registerPushToken(Login.this, String.valueOf(member.get("id")));

							Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
							FinishDialog finishDialog = Login.this.new FinishDialog(Login.this);									

							finishDialog.show();
						}
					});
				} else {
					// On a rejected code the controls are restored and the failure message
					// appears; the user must tap login again to get a new SMS.
					Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
					Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
					
					Login.this.new MessageDialog(Login.this.getString(LayoutResourceIds.verification_failed), Login.this).show();
				}

				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// A failed request restores the controls without showing a message.
				Login.this.findViewById(DrawableResourceIds.progress).setVisibility(View.GONE);
				Login.this.findViewById(DrawableResourceIds.login_button).setEnabled(true);
			}
		});
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onResume() {
    	super.onResume();
	}

	@Override
    public void onPause() {
		super.onPause();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	// Clears the stored member, registration id and agreement before building the screen, so
    	// each new instance starts signed out.
    	MediaHelper.removePreference(Login.this, "me", "me");
    	MediaHelper.removePreference(Login.this, "registration_id", "registration_id");
    	MediaHelper.removePreference(Login.this, "agree", "agree");
    	
       	this.setupViews();
	}

	@Override
	public void onDestroy() {
		System.out.println("LoginActivity:onDestroy 000");
		// Clearing counting lets a running countdown thread leave its loop within about a second
		// instead of posting further updates to this activity.
		this.counting = false;
		this.secondsLeft = 120;
		super.onDestroy();
	}



}
