/*
 * Splash screen that clears saved search filters and the floating-service id, warns and exits when
 * no network is active, shows the app version and starts an update check. Once the update is
 * skipped, a one-second SplashTask and a tap on the splash view race to navigate; the navigated
 * flag, read and set while synchronized on the activity, lets only the first of them act. With no
 * stored "me" member it opens MainList; otherwise loadMemberInfo refreshes that member from the
 * server and then opens MainList, or opens Login if the request fails.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.media.UpdateChecker;
import app.media.UpdateListener;

import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import dialog.DialogBase;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;

public class Logo extends Activity implements UpdateListener {
	/**
	 * Confirming closes both the dialog and the splash activity, so without a network the app goes
	 * no further.
	 */
	class NetworkErrorDialog extends DialogBase {

		public NetworkErrorDialog(Context context) {
			super(context);
		}

		@Override
		public String getMessage() {
			return Logo.this.getString(LayoutResourceIds.network_unavailable);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			NetworkErrorDialog.this.dismiss();

			Logo.this.finish();
		}

	}

	/**
	 * Sleeps one second off the main thread; onPostExecute then runs on the main thread and
	 * navigates unless a tap has already done so.
	 */
	class SplashTask extends AsyncTask {
		
		public SplashTask() {
		}

	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	    
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
	    @Override
	    protected void onPostExecute(Object result) {
			// Uses the same lock as the tap handler, so checking and setting navigated cannot
			// interleave between the two.
			synchronized(Logo.this) {
				if (!Logo.this.navigated) {
					Logo.this.navigated = true;
					
					// A null result means no member is stored, and the app goes straight to
					// MainList.
					HashMap me = (HashMap) MediaHelper.loadObjectPreference(Logo.this, "me", "me", new HashMap().getClass());
					if (me == null) {
						Intent intent = new Intent(Logo.this, MainList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Logo.this.startActivity(intent);
						Logo.this.overridePendingTransition(AnimIds.transition_in, AnimIds.transition_out);

						Logo.this.finish();

					} else {
						Logo.this.loadMemberInfo(me);
					}
				}
			}
	    }
	  }
	
	SplashTask splashTask = null;
	/**
	 * Set once, by whichever of the timer or the tap reaches navigation first.
	 */
	boolean navigated = false;
	String pendingUrl = null;
	
	/**
	 * True only when an active network exists and is connected or connecting; a null active
	 * network counts as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Logo.this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * UpdateListener callback; the timer and the tap handler are set up only here, so navigation
	 * always waits for the update step.
	 */
	@Override
	public void onUpdateSkipped() {
		(this.splashTask = new SplashTask()).execute();
		View splashView = this.findViewById(DrawableResourceIds.logo_view);
		splashView.setClickable(true);
		// Tapping the splash screen skips the wait
		splashView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				synchronized (Logo.this) {
					System.out.println("Logo 000");
					if (!Logo.this.navigated) {
						System.out.println("Logo 001");
						Logo.this.navigated = true;

						HashMap me = (HashMap) MediaHelper.loadObjectPreference(Logo.this, "me", "me", new HashMap().getClass());
						if (me == null) {
							System.out.println("Logo 002");
							Intent intent = new Intent(Logo.this, MainList.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Logo.this.startActivity(intent);
							Logo.this.overridePendingTransition(AnimIds.transition_in, AnimIds.transition_out);

							Logo.this.finish();
						} else {
							System.out.println("Logo 003");
							Logo.this.loadMemberInfo(me);
						}
					}
				}
			}
		});
	}

	@Override
	public void onUpdateChoice(boolean yes) {
	     if (!yes) {
	          this.finish();
	      }
	 }

	/**
	 * Stored numbers come back as Double, so every value that casts to Double is truncated to an
	 * Integer in place; for example an id of 42.0 becomes 42, and the URL then carries id=42.
	 * Other values throw ClassCastException, which is printed and skipped. Because put only
	 * replaces values of keys that already exist, iterating over the key set while doing so is
	 * allowed.
	 */
	public void loadMemberInfo(final HashMap me) {
		System.out.println("login 000");
		
		Set<String> keys = me.keySet();
		for (String key : keys) {
			try {
				Object data = me.get(key);
				System.out.println("login 001 data = " + data);
				try {
					Integer v = (int) (((Double) data).doubleValue());
					me.put(key, v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("login 002");
		String memberType = AppUtils.getMemberType(Logo.this);
		String url;
		// The servlet name is built from the member type that AppUtils returns for this context.
		url = "https://www.service-host.example/app/Select" + memberType + "Servlet?"
			+ "member_type=1"
			+ "&device_type=0"
			+ "&id=" + me.get("id")
			+ "&first=1";
			
		System.out.println("login 003 url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onListParsed(List data) {
				// A non-empty reply replaces the stored member with the fresh record, while an
				// empty one deletes it so the next start treats the user as signed out; both then
				// open MainList.
				if (!data.isEmpty()) {
					HashMap customer = (HashMap) data.get(0);

					MediaHelper.removePreference(Logo.this, "me", "me");
					MediaHelper.saveObjectPreference(Logo.this, "me", "me", customer);

					AppUtils.registerPushToken(Logo.this, String.valueOf(customer.get("id")));

					Intent intent = new Intent(Logo.this, MainList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Logo.this.startActivity(intent);
					Logo.this.overridePendingTransition(AnimIds.transition_in, AnimIds.transition_out);

					Logo.this.finish();
				} else {
					MediaHelper.removePreference(Logo.this, "me", "me");
					
					Intent intent = new Intent(Logo.this, MainList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Logo.this.startActivity(intent);
					Logo.this.overridePendingTransition(AnimIds.transition_in, AnimIds.transition_out);
					
					Logo.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// A failed request opens Login instead, and Login's onCreate clears the stored
				// member.
				Intent intent = new Intent(Logo.this, Login.class);
				Logo.this.startActivity(intent);
				Logo.this.overridePendingTransition(AnimIds.transition_in, AnimIds.transition_out);
				
				Logo.this.finish();
			}

		});
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved filters and the floating-service id are removed on every launch, so each run
        // starts without them.
        MediaHelper.removePreference(Logo.this, "floating_service_customer_id", "floating_service_customer_id");
		MediaHelper.removePreference(Logo.this, "OrderList", "search_start_date");
		MediaHelper.removePreference(Logo.this, "OrderList", "search_end_date");
		MediaHelper.removePreference(Logo.this, "OrderList", "search_key");
		MediaHelper.removePreference(Logo.this, "OrderStatistics", "search_start_date");
		MediaHelper.removePreference(Logo.this, "OrderStatistics", "search_end_date");
        
        this.setContentView(ViewResourceIds.logo);
        
        if (!this.isNetworkAvailable()) {
        	// The dialog does not stop the rest of onCreate, so the version label and the update
        	// check still run behind it.
        	NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(this);
        	networkErrorDialog.show();
        }
        
         //Setting version name
     	TextView versionNameView = (TextView) findViewById(DrawableResourceIds.version_name);
     	PackageManager manager = this.getPackageManager();
     	if (manager != null) {
     		try {
     			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
     			versionNameView.setText(this.getString(LayoutResourceIds.version) + ":" + info.versionName);
     		} catch (Exception e) {
     			
     		}
     	}
        
        // What happens next depends on the UpdateListener callbacks above, which start navigation
        // or close the screen.
        new UpdateChecker(this, this).startUpdateCheck();
    }
}
