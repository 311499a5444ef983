/*
 * Registers or logs in a member by phone number. setupViews builds the form and fills it in from
 * several places: the dial code from the SIM, the email from the first Google account once
 * GET_ACCOUNTS is granted, and the stored member's record from the server when a member id is
 * known. The register button validates the nickname and terms, shows a LoadingTask spinner and
 * sends an update request. Its success dialog then fetches the member record and stores it under
 * the "me" preference before it opens MainList. The login button validates the phone length for
 * each country code and sends a request. On success it clears the stored member and shows a dialog
 * that opens Login. The checkbox and both buttons share agreedToTerms, memberId and
 * progressDialog.
 */
package com.ixsarix;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import dialog.DialogBase;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.ArrayIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Account activity. Sends registration or log in request to server.
 */
public class Account extends CoinBaseActivity {

    /**
     * Shared by LoadingTask's show and dismiss paths. It is null whenever no spinner is held, so a
     * second dismiss does nothing.
     */
    ProgressDialog progressDialog;
    String cachedText = null;
    public boolean loggedIn = false;
    int loginMemberId = -1;

    int maxWaitSeconds = 120;
    int retryCount = 0;
    /**
     * Flipped only by the agree checkbox and starts false. Both the register and login buttons
     * refuse to send until it is true.
     */
    boolean agreedToTerms = false;
    /**
     * Stays -1 when no stored member id could be read. It is sent as the id parameter on register
     * and decides whether setupViews asks the server for the member's current fields.
     */
    int memberId = -1;
    
    /**
     * Kept so the register response handler can close the spinner as soon as the reply arrives,
     * instead of waiting for the 8 second timer.
     */
    LoadingTask loadingTask = null;

    /**
     * Gets Google account from AccountManager.
     *
     * @param accountManager the AccountManager instance
     * @return the Google account, or null if not found
     */
    private android.accounts.Account findGoogleAccount(AccountManager accountManager) {
        android.accounts.Account[] googleAccounts = null;
        googleAccounts = accountManager.getAccountsByType("com.google");

        // Takes the first account in the order AccountManager returns them. With no Google
        // accounts it returns null, which getGoogleAccountName passes on.
        if (googleAccounts.length > 0) {
            return googleAccounts[0];
        }
        else {
            return null;
        }
    }

    /**
     * Shows progress dialog with a message while async task runs.
     */
    public class LoadingTask extends AsyncTask {

        /**
         * Text shown in the spinner that onPreExecute opens.
         */
        String message;

        public LoadingTask(String message) {
            this.message = message;
        }

        /**
         * Hides progress dialog.
         */
        public void dismissLoadingDialog() {
            // Called both from the background timer and from the register response, so the null
            // check and the reset below make whichever call comes second do nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                if( progressDialog.isShowing() ) {
                    progressDialog.cancel();
                }

                progressDialog = null;
            }
        }

        protected Object waitAndDismiss(String... params) {
            try {
                // Holds the spinner for at most 8 seconds whether or not a response has arrived.
                // An interrupted sleep just ends the wait early, and the dialog is still
                // dismissed.
                Thread.sleep(8000);
            } catch (Exception ex) {
            }

            dismissLoadingDialog();
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The register button calls execute with new String[0]. Because a String[] passed as
            // the varargs array is the array itself, this cast holds. An execute call that passes
            // mixed arguments would build an Object[] here and fail the cast.
            return waitAndDismiss((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            return;
        }

        /**
         * Shows progress dialog with message specified in constructor.
         */
        @Override
        protected void onPreExecute() {
            // Any spinner left from an earlier task is cancelled and dropped first, so at most one
            // is referenced at a time.
            if (progressDialog != null) {
                if( progressDialog.isShowing() ) {
                    progressDialog.cancel();
                }
                progressDialog = null;
            }

            // indeterminate is true and cancelable is false, so the user cannot close the spinner
            // with Back; only dismissLoadingDialog closes it.
            progressDialog = ProgressDialog.show(Account.this, "", message, true, false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }
            
    /**
     * Dialog to show login failed.
     */
    class LoginFailDialog extends DialogBase {
        public LoginFailDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return getString(LayoutResourceIds.login_fail);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {
            this.dismiss();
        }
    }
        
    /**
     * Dialog to show login success.
     */
    class LoginSuccessDialog extends DialogBase {
        
        public LoginSuccessDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return getString(LayoutResourceIds.login_success);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {
            // CLEAR_TOP removes any activities above an existing Login instance. The 9999 result
            // reaches onActivityResult, which only passes it to super.
            Intent intent = new Intent( Account.this, Login.class );
            intent.addFlags( intent.FLAG_ACTIVITY_CLEAR_TOP );

            startActivityForResult(intent, 9999 );
            overridePendingTransition( AnimIds.slide_in, AnimIds.slide_out);
            this.dismiss();
        }        
    }
    
    /**
     * Dialog showing a given message.
     */
    class MessageDialog extends DialogBase {

        String message;
        
        public MessageDialog(String message, Context context) {
            super(context);
            this.message = message;
        }

        @Override
        public String getTitle() {
            // The given text becomes the dialog title with an empty body, which is how every
            // validation error below is shown.
            return this.message;
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {
            this.dismiss();
        }        
    }

    class RegisterSuccessDialog extends DialogBase {
        
        public RegisterSuccessDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return getString(LayoutResourceIds.register_success);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {
            // getMember returns null when no member is stored; the confirm then returns at once
            // and nothing further happens.
            HashMap member = getMember();
            if( member == null )
                return;

            Object country_code = member.get("country_code");
            Object tel_no = member.get("tel_no");
            
            // Uses the country code and phone number of the stored member, not the values just
            // typed into the form. buildValidateQuery supplies the leading parameters.
            String url = "https://www.members.example/app/SelectMemberServlet?" + buildValidateQuery()
                + "&member_type=1&device_type=0&country_code=" + country_code 
                + "&tel_no=" + tel_no;

            System.out.println( "url = " + url );

            MediaHelper.sendRequest( url,
                new JsonResponseHandler( "data" ) {

                    @Override
                    public void onItemParsed( HashMap member ) {
                        // Removing before saving replaces the stored "me" record with the copy
                        // just returned by the server.
                        MediaHelper.removePreference( Account.this, "me", "me" );
                        MediaHelper.saveObjectPreference( Account.this, "me", "me", member );

                        Intent intent = new Intent( Account.this, MainList.class );
                        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        startActivity(intent);
                        overridePendingTransition(AnimIds.slide_in, AnimIds.slide_out);
                    }
                }
            );
        }        
    }

    /**
     * Dialog to show register failed.
     */
    class RegisterFailDialog extends DialogBase {
        public RegisterFailDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return getString(LayoutResourceIds.register_fail);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {
        }
    }
        
    /**
     * Finds and returns the country dial code based on the
     * SIM country code.
     *
     * @return the dial code for the country
     */
    public String getCountryDialCode() {
        String contryId = null;

        TelephonyManager telephonyMngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country code is upper-cased before the comparison, so "hk" from the SIM
        // matches "HK" in the array.
        contryId = telephonyMngr.getSimCountryIso().toUpperCase();

        String[] arrContryCode = getResources().getStringArray(
                ArrayIds.country_codes);

        for (int i = 0; i < arrContryCode.length; i++) {
            
            // Each array entry is split on its comma. Part 0 is returned and part 1 is compared
            // after trimming, so an entry "X, Y" returns "X" when the SIM code is "Y". An entry
            // without a comma makes arrDial[1] throw.
            String[] arrDial = arrContryCode[i].split(",");

            if (arrDial[1].trim().equals(contryId.trim())) {
                return arrDial[0];
            }
        }

        // With no matching entry the country field is left blank, and the login button then stops
        // at its country_code_required check.
        return "";
    }

    /**
     * Fills in the email from the Google account. Disables the text field if an Google email account exists.
     */
    public void fillAccountEmail() {
        TextView editbox = (TextView)this.findViewById(DrawableResourceIds.email);
        String name = this.getGoogleAccountName( this );

        // With no Google account (or an empty name) the email field stays editable and its clear
        // button stays enabled.
        if( name == null || "".equals(name) )
            return;

        editbox.setText(name);
        // A null key listener stops keyboard edits, and the clear button is disabled below, so the
        // filled address cannot be changed from this screen.
        editbox.setKeyListener(null);

        View view = this.findViewById(DrawableResourceIds.clear_email);
        if( view != null ) {
            view.setEnabled(false);
        }
    }


    /**
     * Gets email address of the Google account.
     * 
     * @param context the context
     * @return the email address, or null if not found
     */
    public String getGoogleAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        android.accounts.Account account = findGoogleAccount(accountManager);
        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Results from Login, started with request code 9999, are not handled here beyond super.
        super.onActivityResult(reqCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // setupViews does all view wiring, so nothing here may touch views before it runs.
        this.setupViews();
    }

    /**
     * Sets up account page. Sets onclick listeners for register button, login button,
     * agree checkbox and the clear buttons of the edit text boxes.
     */
    private void setupViews() {

        // The layout must be set first; every findViewById below depends on it.
        setContentView(ViewResourceIds.account);

        try {
            // If getMember returns null, has no "id" or holds a non-Integer there, the exception
            // is caught and memberId stays -1.
            this.memberId = (Integer)this.getMember().get("id");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        TextView headerTextView = (TextView) findViewById(DrawableResourceIds.header_title);
        headerTextView.setText(LayoutResourceIds.account_title);

        this.setupClickListeners();

        // Prefills the dial code from the SIM. If the server refresh at the end of this method
        // arrives, it overwrites this value.
        findViewById(DrawableResourceIds.account_panel).setVisibility(View.VISIBLE);
        ((TextView) findViewById(DrawableResourceIds.country_code))
                .setText(getCountryDialCode());

        ImageView checkBox = ((ImageView) this.findViewById(DrawableResourceIds.agree_check));
        if( checkBox != null ) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap swaps the image and flips the flag, starting from unchecked because
                    // agreedToTerms starts false.
                    if (!agreedToTerms) {
                        ((ImageView) findViewById(DrawableResourceIds.agree_check))
                                .setImageResource(AnimIds.check_on);
                        agreedToTerms = true;
                    } else {
                        ((ImageView) findViewById(DrawableResourceIds.agree_check))
                                .setImageResource(AnimIds.check_off);
                        agreedToTerms = false;
                    }
                }
            });
        }

        findViewById( DrawableResourceIds.hidden_panel).setVisibility( View.GONE);

        View registerBtn = findViewById(DrawableResourceIds.register_button);
        if( registerBtn != null ) {
            registerBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    System.out.println("register button:onClick");
                    String country_code = ((TextView) findViewById(DrawableResourceIds.country_code))
                            .getText().toString();
                    String tel_no = ((TextView) findViewById(DrawableResourceIds.tel_no))
                            .getText().toString();

                    String nickname = ((TextView) findViewById(DrawableResourceIds.nickname))
                            .getText().toString();

                    // getText().toString() yields an empty string for a blank field, so the empty
                    // check is the one that fires.
                    if ((nickname == null) || "".equals(nickname)) {
                        new MessageDialog(getString(LayoutResourceIds.nickname_required), Account.this).show();
                        return;
                    }

                    // Length limits of 2 to 200 characters apply before URL encoding, so the
                    // encoded nickname can be longer than 200. Country code and phone number are
                    // sent as typed, with no validation on this path.
                    if (nickname.length() < 2) {
                        new MessageDialog(getString(LayoutResourceIds.nickname_too_short), Account.this).show();
                        return;
                    }

                    if (nickname.length() > 200) {
                        new MessageDialog(getString(LayoutResourceIds.nickname_too_long), Account.this).show();
                        return;
                    }

                    try {
                        // If encoding fails, the raw nickname is sent.
                        nickname = URLEncoder.encode(nickname, "UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    String email = ((TextView) findViewById(DrawableResourceIds.email))
                            .getText().toString();

                    // email is optional
                    if( email != null && !"".equals(email) ) {
                        // A blank email is left as "" and goes out as an empty email parameter.
                        try {
                            email = URLEncoder.encode(email, "UTF-8");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Terms are checked only after the nickname, so a missing nickname is reported
                    // first.
                    if (!agreedToTerms) {
                        new MessageDialog(getString(LayoutResourceIds.agree_terms_required), Account.this).show();
                        return;
                    }

                    // The spinner opens before the request is sent and closes either when the
                    // response arrives or after 8 seconds.
                    loadingTask = new LoadingTask(getString(LayoutResourceIds.loading));
                    loadingTask.execute(new String[0]);

                    // The name parameter is the country code followed by the phone number, so
                    // "852" and "12345678" give "85212345678". With no stored member, id is sent
                    // as -1.
                    String url = "https://www.members.example/app/UpdateMemberServlet?"
                        + "member_type=1&device_type=0"
                        + "&id=" + memberId
                        + "&name=" + country_code + tel_no
                        + "&country_code=" + country_code
                        + "&tel_no=" + tel_no
                        + "&nickname=" + nickname
                        + "&email=" + email;

                    System.out.println("button:onClick url = " + url);

                    MediaHelper.sendRequest( url,
                        new JsonResponseHandler( "data" ) {

                            @Override
                            public void onItemParsed( HashMap item ) {
                                // The response must carry "success" as an Integer; any other type
                                // throws ClassCastException in this handler.
                                int success = (Integer) item.get("success"); // success
                                System.out.println("register button:onClick success = " + success);
                                
                                if ( loadingTask != null ) {
                                	loadingTask.dismissLoadingDialog();
                                }
                                
                                // Only the value 1 counts as success; every other value shows the
                                // failure dialog.
                                if( success == 1 ) {
                                    int id = (Integer) item.get("id");
                                    new RegisterSuccessDialog( Account.this ).show();
                                }
                                else {
                                    new RegisterFailDialog( Account.this ).show();                                
                                }
                            }
                        }
                    );
                }
            });
        }

        View loginBtn = findViewById(DrawableResourceIds.login_button);
        if( loginBtn != null ) {
            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String country_code = ((TextView) findViewById(DrawableResourceIds.country_code)).getText().toString();
                    if ((country_code == null) || "".equals(country_code)) {
                        new MessageDialog(getString(LayoutResourceIds.country_code_required), Account.this).show();
                        return;
                    }

                    String tel_no = ((TextView) findViewById(DrawableResourceIds.tel_no)).getText().toString();
                    if ((tel_no == null) || "".equals(tel_no)) {
                        new MessageDialog(getString(LayoutResourceIds.tel_no_required), Account.this).show();
                        return;
                    }

                    // validate
                    if ("852".equals(country_code)) {
                        // A country code of 852 or 853 needs exactly 8 characters and 86 needs
                        // exactly 11. Any other code skips the length check. Characters are
                        // counted, not digits.
                        if (tel_no.length() != 8) {
                            new MessageDialog(getString(LayoutResourceIds.tel_no_length_8), Account.this).show();
                            return;
                        }
                    } else if ("86".equals(country_code)) {
                        if (tel_no.length() != 11) {
                            new MessageDialog(getString(LayoutResourceIds.tel_no_length_11), Account.this).show();
                            return;
                        }
                    } else if ("853".equals(country_code)) {
                        if (tel_no.length() != 8) {
                            new MessageDialog(getString(LayoutResourceIds.tel_no_length_8), Account.this).show();
                            return;
                        }
                    }

                    try {
                        // Encoding happens after the length check, so the check sees the number as
                        // typed.
                        tel_no = URLEncoder.encode(tel_no, "UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.out.println("Login: tel_no2 = " + tel_no);

                    String email = ((TextView) findViewById(DrawableResourceIds.email)).getText().toString();
                    // email is optional
                    if( email != null && !"".equals(email) ) {
                        try {
                            email = URLEncoder.encode(email, "UTF-8");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    String password = ((TextView) findViewById(DrawableResourceIds.password)).getText().toString();
                    try {
                        password = URLEncoder.encode(password, "UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The name is built from the already encoded phone number and then encoded
                    // again. For digits-only input nothing changes, so "86" and "13800000000" give
                    // "8613800000000". A "+" would become "%2B" and then "%252B".
                    String name = country_code + tel_no;

                    try {
                        name = URLEncoder.encode(name, "UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.out.println("Login: name = " + name);

                    // Every field check runs before the terms check, so field errors are shown
                    // first. No spinner is opened on this path.
                    if (!agreedToTerms) {
                        new MessageDialog(getString(LayoutResourceIds.agree_terms_required), Account.this).show();
                        return;
                    }

                    String url = "https://www.members.example/app/LogoutMemberServlet?" + buildValidateQuery()
                        + "&member_type=1"
                        + "&device_type=0"
                        + "&name=" + name
                        + "&country_code=" + country_code
                        + "&tel_no=" + tel_no;

                    System.out.println("url = " + url );

                    MediaHelper.sendRequest( url,
                        new JsonResponseHandler( "data" ) {

                            @Override
                            public void onListParsed( List items ) {

                                System.out.println("data = " + items );

                                // An empty list ends the handler silently, with no success or
                                // failure dialog.
                                if( items.isEmpty() )
                                    return;

                                HashMap item = (HashMap)items.get(0);
                                int success = (Integer) item.get("success");

                                if( success == 1 ) {
                                    // The stored "me" record is cleared before the success dialog,
                                    // whose confirm opens Login.
                                    MediaHelper.removePreference( Account.this, "me", "me" );
                                    // Keeps the id from the most recent successful login.
                                    loginMemberId = (Integer)item.get("id");
                                    new LoginSuccessDialog(Account.this).show();
                                }
                                else {
                                    new LoginFailDialog( Account.this).show();
                                }
                            }
                        }
                    );
                }
            });
        }

        View aggrTextView = findViewById( DrawableResourceIds.agreement_link );
        if( aggrTextView != null ) {
            aggrTextView.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // ACTION_VIEW hands the agreement page to whatever app handles the link,
                    // outside this activity.
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse("https://www.members.example/agreement.html") );

                    startActivity(intent);
                }
            });
        }

        // Each clear button only empties its own field. clear_email may already be disabled by
        // fillAccountEmail, and a disabled view does not deliver clicks.
        View clearBtn = findViewById( DrawableResourceIds.clear_password);
        if( clearBtn != null ) {
            clearBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(DrawableResourceIds.password)).setText("");
                }
            });
        }

        clearBtn = findViewById( DrawableResourceIds.clear_tel_no);
        if( clearBtn != null ) {
            clearBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(DrawableResourceIds.tel_no)).setText("");
                }
            });
        }

        clearBtn = findViewById( DrawableResourceIds.clear_email);
        if( clearBtn != null ) {
            clearBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(DrawableResourceIds.email)).setText("");
                }
            });
        }

        // Request code 0 matches the case handled in onRequestPermissionsResult, so the email is
        // filled either right away or after the user grants access.
        int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    0);
        } else {
            this.fillAccountEmail();
        }

        // Runs only when a stored member id was read. The reply overwrites the SIM dial code and
        // the Google email set earlier, whenever it arrives.
        if( this.memberId != -1 ) {
            String url = "https://www.members.example/app/SelectMemberServlet?member_type=1&device_type=0&id=" + this.memberId;
            System.out.println("url = " + url );

            MediaHelper.sendRequest(url, new JsonResponseHandler( "data" ) {
                @Override
                public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
                    System.out.println("refresh success 000");
                    // The reply is handled off the UI thread, so all view updates are posted back
                    // with runOnUiThread.
                    Account.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<HashMap> itemList = null;
                            try {
                                // Any parse or cast failure in this block is swallowed, leaving
                                // the form fields as they were.
                                itemList = MediaHelper.parseJsonList(response, "data");
                                if (!itemList.isEmpty()) {
                                    HashMap member = itemList.get(0);
                                    int id = (Integer) member.get("id");
                                    String name = (String) member.get("name");
                                    String country_code = (String) member.get("country_code");
                                    String tel_no = (String) member.get("tel_no");
                                    String nickname = (String) member.get("nickname");
                                    System.out.println("refresh success 001 name2 = " + name);

                                    String email = (String) member.get("email");

                                    ((TextView) findViewById(DrawableResourceIds.name)).setText(name);
                                    ((TextView) findViewById(DrawableResourceIds.country_code)).setText(country_code);
                                    ((TextView) findViewById(DrawableResourceIds.tel_no)).setText(tel_no);
                                    ((TextView) findViewById(DrawableResourceIds.nickname)).setText(nickname);
                                    ((TextView) findViewById(DrawableResourceIds.email)).setText(email);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            });
        }
    }
    
    @Override
    public void onDestroy() {
        // Only logs before normal teardown; no spinner or request is cancelled here.
        System.out.println("Login:onDestroy 000");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
      super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // The length check guards against an empty result array, which comes back when the
                // request is interrupted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.fillAccountEmail();
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
      // Nothing is refreshed on resume; the fields keep whatever setupViews and its callbacks last
      // wrote.
      super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle paramBundle)
    {
      super.onSaveInstanceState(paramBundle);
    }
}
