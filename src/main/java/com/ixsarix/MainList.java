/*
 * Builds the app's home screen on top of ListBaseActivity: a two-row list, a left navigation
 * drawer, bottom links for share, news and orders, and a banner ad. The activity registers itself
 * as the list's click listener and row binder. updateListView always supplies the same two rows,
 * and bindItem gives each row a click handler that opens a screen chosen by its position. Drawer
 * rows and the login and logout buttons only record an index in selectedItem and close the drawer.
 * onDrawerClosed then reads that index, starts the matching screen and resets it to -1. Screens
 * that need an account check getMember() first and otherwise start Login with request code 9999.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import app.media.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * Serves as its own item click listener and item binder. Row taps are really handled by the
 * listener bindItem puts on each row view, since onItemClick is empty.
 */
public class MainList extends ListBaseActivity implements BetActionListener,ItemClickListener,ItemViewBinder {

// Fields

    private AdView adView;
    /**
     * Paging offset written into the server query by getServerUrl, where it is paired with a fixed
     * end of 24.
     */
    private int start=0;
    /**
     * -1 means no pending drawer action. 0 to 6 are drawer rows in the order built in setupViews,
     * 98 is the login button and 99 is logout. onDrawerClosed acts on the value and then sets it
     * back to -1.
     */
    int selectedItem=-1;
    /**
     * Filled in onCreate with i*200, giving 0, 200, ... 4600 for the 24 slots.
     */
    int[] offsets=new int[24];
    protected List items2=new ArrayList();
    protected View overlayView=null;
    /**
     * Starts one hour (3,600,000 ms) before the activity object is created.
     */
    long lastRefreshTime=System.currentTimeMillis()-3600000L;

    /**
     * Null until setupViews runs from onCreate. The drawer, menu, login and logout listeners and
     * openDrawerTask all dereference these fields, so none of them may run earlier.
     */
    private DrawerLayout drawerLayout=null;
    private ListView drawerList=null;
    private View drawerPanel=null;
	private float dragOffset=0;


// Private methods
    private Runnable openDrawerTask()
    {
        // Builds a new task on each call. It reads drawerLayout when it runs, not when it is
        // created, so the 200 ms delay used by the overlay menu button does not capture a stale
        // reference.
        return new Runnable(){
            @Override
            public void run()
            {
                // Opens the drawer at the left edge
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        };
    }

// Implementation of ListBaseActivity

    @Override
    public String getServerUrl(){

        // Fixed page size. With start at 0 the query asks for rows start=0&end=24.
        int end=24;
        String url="https://www.racing-app.example/app/"+
                "SelectProductCustomerServlet?member_type=10&user_id=-1&start="+start+"&end="+end;
        System.out.println("url = "+url);
        return url;
    }

    @Override
    public void reloadListView() {

        // Passing null is harmless because updateListView never reads its argument and always
        // rebuilds the same two rows.
        updateListView(null);
    }

    @Override
    public void updateListView(List items) {

        // Each row is a HashMap with id, name and image keys. bindItem reads image and id, and a
        // tap forwards the whole map to the next screen.
        List list=new ArrayList();

        HashMap h1=new HashMap();
        h1.put("id",0);
        h1.put("name","賽馬資訊");
        h1.put("image",AnimIds.race_info_icon);
        list.add(h1);

        HashMap h2=new HashMap();
        h2.put("id",1);
        h2.put("name","資訊");
        h2.put("image",AnimIds.info_icon);
        list.add(h2);

        // Row order matters. bindItem picks the destination by position, so index 0 opens
        // AnalystList and index 1 opens CustomerList.
        super.updateListView(list);
    }

    @Override
    public int getListViewId(){

        return ViewResourceIds.list;
    }

    @Override
    public int getContentLayout(){

        return LayoutResourceIds.activity_main;
    }

    /**
     * Left empty on purpose. Every row view gets its own click listener in bindItem.
     */
    @Override
    public void onItemClick(View v,Activity me,int i,HashMap hm){

    }

    @Override
    public int getItemLayout(){

        return LayoutResourceIds.product_list_item_2;
    }

    /**
     * Login is started with request code 9999 from the order link and the account-only drawer
     * rows. The result is only logged here and then passed to the base class.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data){

        System.out.println("onActivityResult request = "+request);

        super.onActivityResult(request,result,data);
    }


// Nested classes

    static class ListItemHolder{

        /**
         * Stored in the row view's tag, so the two findViewById lookups run only the first time a
         * view is bound.
         */
        TextView title;
        ImageView icon;
    }

    /**
     * Only records the tapped position and closes the drawer. Navigation waits for onDrawerClosed,
     * so the new screen starts once the drawer has finished closing.
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            MainList.this.selectedItem=position;

            drawerLayout.closeDrawer(drawerPanel);
        }
    }


// Override handlers

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        System.out.println("onCreate 000");
        this.setConfig(this);

        setItemClickListener(this);
        setItemBinder(this);
        super.onCreate(savedInstanceState);

        // This is the same overlay view that setupViews stores as drawerPanel.
        overlayView=findViewById(ViewResourceIds.overlay);

        final TextView titleTextView=(TextView)findViewById(ViewResourceIds.title);
        titleTextView.setText("");
        titleTextView.setVisibility(View.GONE);

        final TextView shareTextView=(TextView)findViewById(ViewResourceIds.share);
        shareTextView.setText(StringResourceIds.share);
        shareTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                    String linkUrl="https://www.racing-app.example"+"";
                    // Plain-text ACTION_SEND carrying the site link. createChooser always shows
                    // the app picker, using the share_to string as its title.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(StringResourceIds.share_to));
                    intent.putExtra(android.content.Intent.EXTRA_TITLE,getString(StringResourceIds.share_via));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,linkUrl);
                    startActivity(Intent.createChooser(intent,getString(StringResourceIds.share_to)));
            }
        });

        final TextView newsTextView=(TextView)findViewById(ViewResourceIds.news);
        newsTextView.setText(StringResourceIds.news);
        newsTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                Intent intent=new Intent(MainList.this,NewsList.class);
                // CLEAR_TOP reuses a NewsList already in the task and drops the screens above it,
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                overridePendingTransition(AnimIds.enter,AnimIds.exit);
            }
        });

        final TextView orderTextView=(TextView)findViewById(ViewResourceIds.order);
        orderTextView.setText(StringResourceIds.order);
        orderTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                // Only a logged-in member reaches the order list. Otherwise Login starts for
                // result code 9999, and that result is only logged in onActivityResult.
                if(MainList.this.getMember()!=null){

                    Intent intent=new Intent(MainList.this,OrderList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    overridePendingTransition(AnimIds.enter,AnimIds.exit);

                }else{

                    Intent intent=new Intent(MainList.this,Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent,9999);

                    overridePendingTransition(AnimIds.enter,AnimIds.exit);
                }
            }
        });

        for(int i=0;i<24;i++){
            offsets[i]=i*200;
        }

        System.out.println("onCreate 001");
        View reloadView=findViewById(ViewResourceIds.reload);
        // The reload view is optional in the layout, so the listener is attached only when the
        // view exists. runOnUiThread called from a click handler runs the action at once, because
        // clicks already arrive on the UI thread.
        if(reloadView!=null)
        reloadView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        reloadListView();
                    }
                });
            }
        });

        final TextView linkTextView=(TextView)findViewById(ViewResourceIds.link);
        SpannableString spanString = new SpannableString(linkTextView.getText());
        // The underline spans the link view's whole existing text, from 0 to its length.
        spanString.setSpan(new UnderlineSpan(),0,spanString.length(),0);
        linkTextView.setText(spanString);

        View downloadView=findViewById(ViewResourceIds.download);
        // Optional like the reload view. A tap opens the download page in whatever app handles
        // ACTION_VIEW for web links.
        if(downloadView!=null)
            downloadView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://app-download.example/download.html"));
                            startActivity(i);
                        }
                    });
                }
            });

        // setupViews fills the drawer fields that the menu, overlay, login and logout listeners
        // rely on.
        this.setupViews();
        reloadListView();

        // Test devices for ads
        List testList = new ArrayList();
        testList.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testList.add("2DF7F02715E517EABD8114EADF7E56BC");
        testList.add("067884AF05D43BF7EEF78150E0DCFF31");
        testList.add("11B71BBDCB54DCD2754FED57BEEE8C78");
        // Set before MobileAds.initialize, so ad requests from the listed test devices get test
        // ads starting with the first load.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testList).build());

        MobileAds.initialize(this,new OnInitializationCompleteListener(){
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus){
                // adView is assigned only inside the initialization callback, so it stays null
                // until the Mobile Ads SDK reports completion. The banner then loads with a
                // default AdRequest.
                adView =(AdView)findViewById(ViewResourceIds.adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
        });
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();

        System.out.println("onDestroy 000");
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Checked on every resume, so returning from Login or a logout restart swaps which of the
        // two buttons is visible. Exactly one of them is shown.
        if(this.getMember()!=null){
            findViewById(ViewResourceIds.logout).setVisibility(View.VISIBLE);
            findViewById(ViewResourceIds.login).setVisibility(View.GONE);
        }else{
            findViewById(ViewResourceIds.logout).setVisibility(View.GONE);
            findViewById(ViewResourceIds.login).setVisibility(View.VISIBLE);
        }
    }

    public void setupViews(){

        drawerLayout=(DrawerLayout)findViewById(ViewResourceIds.drawer_layout);
        drawerList=(ListView)findViewById(ViewResourceIds.left_drawer);
        // Shares the overlay view with overlayView. Every closeDrawer call in this class passes
        // this view.
        drawerPanel=findViewById(ViewResourceIds.overlay);

        final View base=findViewById(ViewResourceIds.base_layout);

        // Array order fixes the selectedItem values used in onDrawerClosed: account 0, recharge 1,
        // history 2, about us 3, contact us 4, terms 5, website 6. Any reordering must be mirrored
        // there.
        String[] drawerItems=new String[]{
                getString(StringResourceIds.account),
                getString(StringResourceIds.recharge),
                getString(StringResourceIds.history),
                getString(StringResourceIds.aboutUs),
                getString(StringResourceIds.contactUs),
                getString(StringResourceIds.terms),
                getString(StringResourceIds.product_list_item_website)};

        // Each row inflates drawer_list_item, and the string is placed in the view with id
        // product_name.
        drawerList.setAdapter(new ArrayAdapter(this,LayoutResourceIds.drawer_list_item,ViewResourceIds.product_name,drawerItems));

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The same open string serves as both the open and close description. The toggle is used
        // below only as the drawer listener.
        ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this,drawerLayout,StringResourceIds.open,StringResourceIds.open){
            @Override
            public void onDrawerOpened(View view){
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view){
                super.onDrawerClosed(view);

                // Runs the action picked before the drawer state changed
                if(selectedItem!=-1){
                    // Rows 0 to 2 (account, recharge, history) need a member. Without one they
                    // start Login with request code 9999 instead.
                    if(selectedItem==0){

                        if(getMember()!=null){
                            Intent intent=new Intent(MainList.this,Account.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else{

                            Intent intent=new Intent(MainList.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent,9999);
                        }
                    }else if(selectedItem==1){

                        if(getMember()!=null){
                            Intent intent=new Intent(MainList.this,RechargeListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else{

                            Intent intent=new Intent(MainList.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent,9999);
                        }
                    }else if(selectedItem==2){

                        if(getMember()!=null){
                            Intent intent=new Intent(MainList.this,PaymentList.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else{

                            Intent intent=new Intent(MainList.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent,9999);
                        }
                    }else if(selectedItem==3){

                        // About us and contact us open with no login check.
                        Intent intent=new Intent(MainList.this,AboutUs.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if(selectedItem==4){

                        Intent intent=new Intent(MainList.this,ContactUs.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if(selectedItem==5){

                        // Terms and website hand their URL to an external viewer through
                        // ACTION_VIEW.
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.racing-app.example/agreement.html"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if(selectedItem==6){

                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.racing-app.example/"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if(selectedItem==98){

                            // Login button (98): clears the stored "me" preference, then starts
                            // Login with plain startActivity, so no result with code 9999 comes
                            // back.
                            MediaHelper.removePreference(MainList.this,"me","me");
                            Intent intent=new Intent(MainList.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                    }else if(selectedItem==99){

                            // Logout button (99): clears the stored "me" preference, then starts a
                            // fresh MainList and finishes this one. The new instance rebuilds its
                            // views with no member.
                            MediaHelper.removePreference(MainList.this,"me","me");
                            Intent intent=new Intent(MainList.this,MainList.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            MainList.this.finish();
                    }

                    // Reset so that a later close with nothing selected starts nothing.
                    selectedItem=-1;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView,float slideOffset){
                // Moves the main content together with the drawer. For example, a 300 px drawer
                // list at slideOffset 0.5 shifts base by 150 px, and a closed drawer at offset 0
                // puts it back at 0.
                float slideX=drawerList.getWidth()*slideOffset;
                base.setTranslationX(slideX);
            }
        };

        // Registers the toggle as the drawer's single listener, which sets both the slide
        // translation and the onDrawerClosed dispatch.
        drawerLayout.setDrawerListener(toggle);

// Hide Preview Button

        findViewById(ViewResourceIds.preview).setVisibility(View.GONE);

// Overlay Button

        View btn;

        // Each optional button is checked for null before wiring. The no-argument Handler posts to
        // the UI thread's looper because setupViews runs from onCreate.
        btn=findViewById(ViewResourceIds.overlay_menu);
        if(btn!=null){
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){

                    new Handler().postDelayed(openDrawerTask(),200);
                }
            });
        }

        btn=findViewById(ViewResourceIds.menu);
        if(btn!=null){
            btn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){

                    drawerLayout.closeDrawer(drawerPanel);
                }
            });
        }

        btn=findViewById(ViewResourceIds.logout);
        if(btn!=null){
            btn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    // Only marks the action. The logout itself runs in onDrawerClosed once the
                    // drawer has closed.
                    selectedItem=99;
                    drawerLayout.closeDrawer(drawerPanel);
                }
            });
        }

        btn=findViewById(ViewResourceIds.login);
        if(btn!=null){
            btn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    selectedItem=98;
                    drawerLayout.closeDrawer(drawerPanel);
                }
            });
        }
    }


    @Override
    public void bindItem(View view,HashMap hm,int i){

        // Final copies so the click listener below can capture the row map and position.
        final HashMap hashMap=hm;
        final int position=i;

        // Null on a view's first bind, so a holder is created. It is stored back with setTag at
        // the end.
        MainList.ListItemHolder holder=(MainList.ListItemHolder)view.getTag();

// Create a new holder
        if(holder==null){

            holder=new MainList.ListItemHolder();
            holder.icon=(ImageView)view.findViewById(ViewResourceIds.product_icon);
            holder.title=(TextView)view.findViewById(ViewResourceIds.product_name);
        }

// Set the icon
        if(i==0){

            // Only rows 0 and 1 get an icon, taken from the Integer image key. Any other position
            // keeps whatever icon the recycled view already showed.
            holder.icon.setImageResource((Integer)hm.get("image"));

        }else if(i==1){

            holder.icon.setImageResource((Integer)hm.get("image"));
        }

        // Unboxing fails with NullPointerException for a row with no id key.
        Integer val=(Integer)hm.get("id");
        switch(val.intValue()){

            default:
                break;
        }

        // A new listener replaces the old one on every bind, so a recycled view always opens the
        // screen for its current position.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                if(position==0){

                    Intent intent=new Intent(MainList.this,AnalystList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tapped row's map is wrapped in a one-element list inside a
                    // ResourceHolder and sent under the extra key "another".
                    ResourceHolder holder=new ResourceHolder();
                    List list=new ArrayList();
                    list.add(hashMap);
                    holder.value=list;
                    intent.putExtra("another",holder);

                    startActivity(intent);
                    overridePendingTransition(AnimIds.enter,AnimIds.exit);

                }else if(position==1){

                    Intent intent=new Intent(MainList.this,CustomerList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ResourceHolder holder=new ResourceHolder();
                    List list=new ArrayList();
                    list.add(hashMap);
                    holder.value=list;
                    intent.putExtra("another",holder);
                    startActivity(intent);
                    overridePendingTransition(AnimIds.enter,AnimIds.exit);
                }
            }
        });

// Set tag
        view.setTag(holder);
    }
}
