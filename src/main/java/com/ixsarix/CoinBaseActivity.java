/*
 * Abstract base activity that gives its subclasses a shared header and the navigation around it.
 * It reads the signed-in member from a stored "me" preference map, mostly through getMember, and
 * uses it to fill two name views and two coin views. onCreate registers the activity with the
 * application, warns when there is no network, wires the back, share and account controls and asks
 * for permissions. onResume and onActivityResult (for request 9999) repaint the header from stored
 * data and attach touch handlers to the coin and QR controls. refreshMemberInfo instead asks the
 * server for a fresh record, overwrites the stored map and repaints the header.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ListViewProvider;
import dialog.DialogBase;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Any layout that contains the header view ids gets them filled and wired by the inherited
 * lifecycle methods. Every findViewById result is null-checked, so layouts without some of these
 * views still work.
 */
public abstract class CoinBaseActivity extends FragmentActivity {

	/**
	 * The "0.0" pattern keeps exactly one decimal place, so 3.14159 formats as "3.1" and 2 as
	 * "2.0". DecimalFormat rounds half-even by default.
	 */
	public static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
	/**
	 * Four fixed decimals: 3.14159 becomes "3.1416" and 0.5 becomes "0.5000".
	 */
	public static final DecimalFormat FOUR_DECIMAL_FORMAT = new DecimalFormat("0.0000");
	/**
	 * Pads to at least two integer digits, so 5 becomes "05" while 123 stays "123". Fractional
	 * input is rounded to a whole number first.
	 */
	public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
	/**
	 * Same pattern as TWO_DIGIT_FORMAT, held in a separate instance.
	 */
	public static final DecimalFormat TWO_DIGIT_PAD_FORMAT = new DecimalFormat("00");
	public static final DecimalFormat ONE_DECIMAL_FORMAT_2 = new DecimalFormat("0.0");
	public static final DecimalFormat ONE_DECIMAL_FORMAT_3 = new DecimalFormat("0.0");
	/**
	 * No decimal places. The header coin views pass an Integer through this, so 42 prints "42". A
	 * double such as 12.7 would round to "13".
	 */
	public static final DecimalFormat COIN_FORMAT = new DecimalFormat("0");
	public static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");

    /**
     * Builds the credential part of a server query from the raw stored "me" map, read directly
     * rather than through getMember. With name "a b" and token T the result is
     * validate_member_type=1&validate_name=a+b&validate_token=T, and only the name is URL-encoded.
     * It returns an empty string when nothing is stored or when any step throws, for example when
     * the name is not a String.
     */
    public String buildValidateQuery(){
        String validate = "";
        try {
            // An empty HashMap's class is passed as the expected type of the stored value. The
            // result is cast straight to HashMap.
            HashMap me = (HashMap)MediaHelper.loadObjectPreference(CoinBaseActivity.this, "me", "me", new HashMap().getClass());
            if(me != null) {
                validate = "validate_member_type=1" +
                        "&validate_name=" + URLEncoder.encode((String) me.get("name"), "utf-8") +
                        "&validate_token=" + me.get("token");
            }
        }catch (Exception e){}
        return validate;
    }

	/**
	 * Attaches click handlers to the optional back, share and account controls found in the
	 * current content view. Views absent at call time get nothing. Because the method is public it
	 * can be run again after a layout is set, and each setOnClickListener replaces any earlier
	 * handler on that view.
	 */
	public void setupClickListeners() {

        View back = findViewById(DrawableResourceIds.back_button);
        if(back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // overridePendingTransition only takes effect when called right after finish()
                    // or startActivity(). That is why every navigation in this class pairs the
                    // two.
                    finish();
                    overridePendingTransition(AnimIds.enter, AnimIds.exit);
                }
            });
        }

        View share = findViewById(DrawableResourceIds.share_button);
        if(share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message body is the fixed site URL wrapped in newlines. The subject and
                    // title come from string resources.
                    String msg = /* NOI18N */ "\n" + "http://www.sample-app.example" + "\n";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CoinBaseActivity.this.getString(LayoutResourceIds.share_subject));
                    sendIntent.putExtra(Intent.EXTRA_TITLE, CoinBaseActivity.this.getString(LayoutResourceIds.share_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    // Wrapping the intent in a chooser lists the apps that accept ACTION_SEND of
                    // text/plain. The subject string doubles as the chooser title.
                    CoinBaseActivity.this.startActivity(Intent.createChooser(sendIntent, CoinBaseActivity.this.getString(LayoutResourceIds.share_subject)));
                }
            });
        }

        View myAccount = findViewById(DrawableResourceIds.account_button);
        if(myAccount != null) {
            myAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The target is decided at tap time from the stored map, so logging in or out
                    // elsewhere changes where the button leads without re-binding it.
                    if(CoinBaseActivity.this.getMember() != null){

                        Intent intent = new Intent(CoinBaseActivity.this, Account.class);
                        // With CLEAR_TOP, if an Account activity is already in the task, the
                        // activities above it are finished rather than leaving them stacked under
                        // a new screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                    }else{

                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 9999 ties this launch to onActivityResult, which repaints
                        // the header when Login returns, whatever its result code.
                        startActivityForResult(intent, 9999);
                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                    }
                }
            });
        }
	}
	
	/**
	 * Returns true while the active network is connected or still connecting. getActiveNetworkInfo
	 * returns null when there is no default network, which yields false.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

    @Override
    public void onBackPressed() {
        // The transition is set after super so it applies to the exit that super starts.
        super.onBackPressed();
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    /**
     * Optional callback told when refreshMemberInfo has stored fresh member data; null means no
     * one is notified. The field is package-visible, so classes in this package can assign it
     * directly as well as through setListener.
     */
    ListViewProvider listener = null;

    public void setListener(ListViewProvider listener) {
        this.listener = listener;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        ((MainApplication)getApplication()).setCurrentActivity(this);

		// Runs after the activity has registered itself as the application's current activity on
		// the line above.
		super.onCreate(savedInstanceState);
		
		// Checked once per creation. Confirming the dialog finishes this activity.
		if (!isNetworkAvailable()) {

			new NoNetworkDialog(CoinBaseActivity.this).show();
		}
		
        // Runs inside onCreate, so only views already in the content view at this point get
        // handlers.
        setupClickListeners();

        // Both permissions are checked, and if needed requested, as one group.
        final String[] permissions = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.POST_NOTIFICATIONS
        };

        // The loop stops at the first permission not granted. A single missing permission is
        // enough to request the whole array again.
        boolean granted = true;
        for (String permission : permissions) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (!granted) {

            // Request code 1000 comes back to onRequestPermissionsResult, which only forwards it
            // to super.
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }
	}

    /**
     * Nothing in this class branches on whether the permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches the member record from the server and repaints the header. The views are first reset
     * to the logged-out state. If a member is stored, the response replaces the stored "me" map
     * and the views are filled from it through getMember. With no member stored, the views stay
     * reset.
     */
    public void refreshMemberInfo(){

        // runOnUiThread runs the block immediately when called on the UI thread and otherwise
        // posts it. This lets the method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                {
                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                    if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                }

                {
                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                    if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                }

                {
                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                    if (edit != null) edit.setText("0");
                }

                {
                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                    if (edit != null) edit.setText("0");
                }
            }
        });

        // Only a stored member supplies the id and token to send; otherwise no request is made.
        if(CoinBaseActivity.this.getMember() != null) {

            // The servlet name embeds AppUtils.getMemberType, so a type T gives SelectTServlet.
            // The id comes from getMember, which turned a stored 57.0 into 57, so the query
            // carries id=57 rather than id=57.0. buildValidateQuery's output has no leading '&',
            // so it sits directly after '?'.
            String url =
                    "https://www.sample-app.example/app/Select" + AppUtils.getMemberType(CoinBaseActivity.this) + "Servlet?" +
                            buildValidateQuery() +
                            "&member_type=1" +
                            "&device_type=0" +
                            "&id=" + CoinBaseActivity.this.getMember().get("id");

            // The handler is built with "data". Each map it passes to onItemParsed is treated as
            // the member's new record.
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onItemParsed(HashMap map) {
                    // The old record is removed first. The server map is then saved under the same
                    // name and key that getMember and buildValidateQuery read.
                    MediaHelper.removePreference(CoinBaseActivity.this, "me", "me");
                    MediaHelper.saveObjectPreference(CoinBaseActivity.this, "me", "me", map);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The record is re-read through getMember rather than using map
                            // directly, so its numbers are already ints when the Integer casts
                            // below run.
                            if(CoinBaseActivity.this.getMember() != null) {

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                                    if (edit != null) {

                                        String name = (String) CoinBaseActivity.this.getMember().get("name");

                                        try {
                                            // Masks the last four characters: "alice123" shows as
                                            // "alicxxxx", and a four-character name shows as
                                            // "xxxx". A shorter name makes substring throw, and
                                            // the catch shows it unmasked.
                                            name = name.substring(0, name.length() - 4) + "xxxx";
                                            edit.setText(name);
                                        } catch (Exception fe) {

                                            edit.setText(name);
                                        }
                                    }
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                                    if (edit != null) {

                                        String name = (String) CoinBaseActivity.this.getMember().get("name");

                                        try {
                                            // Same masking as the secondary name view above.
                                            name = name.substring(0, name.length() - 4) + "xxxx";
                                            edit.setText(name);
                                        } catch (Exception fe) {

                                            edit.setText(name);
                                        }
                                    }
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                                    if (edit != null) {

                                        // The Integer cast holds because getMember converted the
                                        // stored double, so 42.0 in storage shows as "42".
                                        edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                                        edit.setClickable(true);
                                        // In this method the coin views get a touch listener only
                                        // after a successful refresh for a logged-in member.
                                        // onResume and onActivityResult also set one on every
                                        // pass.
                                        edit.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                                // Acts only on ACTION_DOWN, so a tap opens the
                                                // screen once when the finger lands, not again on
                                                // release.
                                                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                                    // Checked again at touch time, because the stored
                                                    // member may have changed since the listener was
                                                    // attached.
                                                    if(CoinBaseActivity.this.getMember() != null) {

                                                        Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                                    }else{

                                                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivityForResult(intent, 9999);
                                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                                    }
                                                }

                                                // Returning true for every event consumes the whole
                                                // gesture, so the view's own touch and click
                                                // handling never runs.
                                                return true;
                                            }
                                        });
                                    }
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                                    if (edit != null) {

                                        // Mirrors the secondary coin view, with the same cast and
                                        // the same touch routing.
                                        edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                                        edit.setClickable(true);
                                        edit.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                                    if(CoinBaseActivity.this.getMember() != null) {

                                                        Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                                    }else{

                                                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivityForResult(intent, 9999);
                                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                                    }
                                                }

                                                return true;
                                            }
                                        });
                                    }
                                }
                            }else{

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                                    if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                                    if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                                    if (edit != null) edit.setText("0");
                                }

                                {
                                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                                    if (edit != null) edit.setText("0");
                                }
                            }
                        }
                    });

                    // Called directly on the thread that delivered onItemParsed, not posted. When
                    // that is not the UI thread, it can run before the header views above are
                    // repainted.
                    if(listener != null){

                        listener.onMemberRefreshed();
                    }
                }
            });
        }else{

            // Logged-out branch: repeats the reset already posted at the top of the method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                        if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                        if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                        if (edit != null) edit.setText("0");
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                        if (edit != null) edit.setText("0");
                    }
                }
            });
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// super runs first, before this class reacts to the result.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every Login launch in this class uses 9999, so any return from Login triggers this
		// repaint.
		if (requestCode == 9999) {

            // onActivityResult is called on the UI thread, so this block runs at once rather than
            // being queued.
            CoinBaseActivity.this.runOnUiThread(new Runnable() {
				 
				@Override
				public void run() {

                    // The stored map is read again after Login returns, so a successful login
                    // shows the new name and coins without a server call.
                    if(CoinBaseActivity.this.getMember() != null) {

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                            if (edit != null) {

                                // Same four-character masking as in refreshMemberInfo; a
                                // three-character name such as "bob" is shown unmasked.
                                String name = (String)CoinBaseActivity.this.getMember().get("name");

                                 try {
                                     name = name.substring(0, name.length() - 4) + "xxxx";
                                     edit.setText(name);
                                } catch (Exception fe) {

                                    edit.setText(name);
                                }
                            }
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                            if (edit != null) {

                                String name = (String)CoinBaseActivity.this.getMember().get("name");

                                try {
                                    name = name.substring(0, name.length() - 4) + "xxxx";
                                    edit.setText(name);
                                } catch (Exception fe) {

                                    edit.setText(name);
                                }
                            }
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                            if (edit != null) {

                                // Prints the raw stored coin value to standard output before it is
                                // formatted.
                                System.out.println("Root:onResume coin = " + CoinBaseActivity.this.getMember().get("coin"));

                                // No listener is attached inside this branch. Both coin views get
                                // theirs below, outside the logged-in check.
                                edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                            }
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                            if (edit != null) {

                                System.out.println("Root:onResume coin = " + CoinBaseActivity.this.getMember().get("coin"));

                                edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                            }
                        }
                    }else{

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                            if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                            if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                            if (edit != null) edit.setText("0");
                        }

                        {
                            TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                            if (edit != null) edit.setText("0");
                        }
                    }

                    {
                        // Listeners are attached whether or not a member is stored. Each one
                        // decides at touch time between the recharge list and Login.
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                        if (edit != null) {

                            edit.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                        if(CoinBaseActivity.this.getMember() != null) {

                                            Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }else{

                                            Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Using 9999 again means a login started from here
                                            // also lands back in this method and repaints.
                                            startActivityForResult(intent, 9999);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }
                                    }

                                    return true;
                                }
                            });
                        }
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                        if (edit != null) {

                            edit.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                        if(CoinBaseActivity.this.getMember() != null) {

                                            Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }else{

                                            Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivityForResult(intent, 9999);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }
                                    }

                                    return true;
                                }
                            });
                        }
                    }

                    {
                        // The QR button follows the same rule: its own screen for a member, Login
                        // with 9999 otherwise.
                        View qrCodeButton = findViewById(DrawableResourceIds.qr_code_button);
                        if (qrCodeButton != null) {

                            qrCodeButton.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                        if(CoinBaseActivity.this.getMember() != null){

                                            Intent intent = new Intent(CoinBaseActivity.this, QRCode.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }else{

                                            Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivityForResult(intent, 9999);
                                            overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                        }
                                    }

                                    // Consumes every event of the gesture, like the coin views.
                                    return true;
                                }
                            });
                        }
                    }
				}
			});
		}
	}
	
	/**
	 * Repaints the header from stored data on every resume, so the views reflect changes saved on
	 * other screens. No server request is made here.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		
        // onResume is called on the UI thread, so runOnUiThread executes this block at once.
        CoinBaseActivity.this.runOnUiThread(new Runnable() {
			 
			@Override
			public void run() {


                if(CoinBaseActivity.this.getMember() != null) {

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                        if (edit != null) {

                            String name = (String)CoinBaseActivity.this.getMember().get("name");

                            try {
                                // With a name of "bob", substring(0, -1) throws and the catch
                                // shows "bob" unmasked.
                                name = name.substring(0, name.length() - 4) + "xxxx";
                                edit.setText(name);
                            } catch (Exception fe) {

                                edit.setText(name);
                            }
                        }
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                        if (edit != null) {

                            String name = (String)CoinBaseActivity.this.getMember().get("name");

                            try {
                                name = name.substring(0, name.length() - 4) + "xxxx";
                                edit.setText(name);
                            } catch (Exception fe) {

                                edit.setText(name);
                            }
                        }
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                        if (edit != null) {

                            System.out.println("Root:onResume coin = " + CoinBaseActivity.this.getMember().get("coin"));

                            // The formatted count relies on getMember having stored "coin" as an
                            // Integer.
                            edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                        }
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                        if (edit != null) {

                            System.out.println("Root:onResume coin = " + CoinBaseActivity.this.getMember().get("coin"));

                            edit.setText(CoinBaseActivity.COIN_FORMAT.format((Integer) CoinBaseActivity.this.getMember().get("coin")));
                        }
                    }
                }else{

                    {
                        // Shows the not-logged-in string resource in both name views and "0" in
                        // both coin views.
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name);
                        if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.member_name_secondary);
                        if (edit != null) edit.setText(LayoutResourceIds.not_logged_in);
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                        if (edit != null) edit.setText("0");
                    }

                    {
                        TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                        if (edit != null) edit.setText("0");
                    }
                }

                {
                    // Set on every resume. setOnTouchListener replaces the previous listener
                    // rather than adding a second one.
                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count_secondary);
                    if (edit != null) {

                        edit.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                    if(CoinBaseActivity.this.getMember() != null) {

                                        Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }else{

                                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 9999);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }
                                }

                                return true;
                            }
                        });
                    }
                }

                {
                    TextView edit = (TextView) findViewById(DrawableResourceIds.coin_count);
                    if (edit != null) {

                        edit.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                    // The member is read at touch time, so a logout after resume
                                    // still routes to Login.
                                    if(CoinBaseActivity.this.getMember() != null) {

                                        Intent intent = new Intent(CoinBaseActivity.this, RechargeListActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }else{

                                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 9999);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }
                                }

                                return true;
                            }
                        });
                    }
                }

                {
                    // Re-bound on every resume like the coin views, opening QRCode for a member
                    // and Login otherwise.
                    View qrCodeButton = findViewById(DrawableResourceIds.qr_code_button);
                    if (qrCodeButton != null) {

                        qrCodeButton.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                                    if(CoinBaseActivity.this.getMember() != null){

                                        Intent intent = new Intent(CoinBaseActivity.this, QRCode.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }else{

                                        Intent intent = new Intent(CoinBaseActivity.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 9999);
                                        overridePendingTransition(AnimIds.enter, AnimIds.exit);
                                    }
                                }

                                return true;
                            }
                        });
                    }
                }
			}
		});
	}

    /**
     * Loads the stored "me" map and rewrites each Double value as an int. Values of other types
     * fail the cast; the exception is swallowed and they stay as they are. Returns null when
     * nothing is stored. Callers throughout the class rely on this conversion for their Integer
     * casts and for whole-number ids in URLs.
     */
    public HashMap getMember(){

        final String KEY = "me";
        final HashMap me = (HashMap)MediaHelper.loadObjectPreference(CoinBaseActivity.this, KEY, KEY, new HashMap().getClass());
        if(me != null) {
            // Stored numbers come back as doubles; turn them into ints.
            for(Object s : me.keySet()){

                Object subVal = null;
                try {
                    subVal = me.get(s);
                }catch(Exception e){
                    e.printStackTrace();
                    continue;
                }
                try {
                    // The (int) cast truncates toward zero, so 12.7 becomes 12 and -3.9 becomes
                    // -3. A non-String key fails the (String) cast and is left unchanged.
                    me.put((String) s, (int) (((Double) subVal).doubleValue()));
                }catch(Exception e){
                }
            }
        }

        // May be null, so every caller checks for null before calling get on the result.
        return me;
    }

	/**
	 * An inner, non-static class, so it can reach the enclosing activity's getString and finish.
	 */
	class NoNetworkDialog extends DialogBase {

		public NoNetworkDialog(Context context) {
			super(context);
		}
		
		@Override
		public String getMessage() {
			
			// The message text comes from a string resource of the enclosing activity.
			return CoinBaseActivity.this.getString(LayoutResourceIds.no_network_message);
		}
		
		@Override
		public String getTitle() {

			return "";
		}
		
		@Override
		public void onConfirm() {
			
			dismiss();
			
			 // This finish belongs to the enclosing activity, not the dialog.
			 finish();
		}
	}
}
