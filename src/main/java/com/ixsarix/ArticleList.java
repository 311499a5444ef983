/*
 * Shows a paged list of article rows for one customer, received as the "another" intent extra, and
 * lets the user open, edit, add or toggle entries. The list base class fetches rows from the URL
 * built by getServerUrl and hands each row map to bindItem, which fills a cached view holder and
 * wires the row's click and buttons to other screens. listType chooses between the customer's own
 * list (0, looked up by "id") and its shared list (1, looked up by "share_id"). Every navigation
 * wraps the customer, and for row actions the row as well, in a one-element list inside a
 * ResourceHolder extra. onResume reloads from the first page and registers this screen with
 * MainApplication until onPause or onDestroy clears it.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.ResourceHolder;
import app.res.ViewResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleList extends ListBaseActivity
implements BetActionListener, ItemClickListener, ItemViewBinder {
  boolean running = true;
  private int start = 0;
  private int merchantId = -1;
  private int adminFlag = -1;
  /**
   * Filled in onCreate with i*200 for i from 0 to 23, giving 0, 200, 400, up to 4600.
   */
  int[] pageOffsets = new int[24];

  String filterKey = "";
  String filterRegion = "";
  int customerId = -1;
  int selectedId = -1;
  HashMap currentUser = null;
  HashMap customer = null;
  int listType = 0;
  /**
   * Keys have the form "<department_type>_<task_type>"; bindItem looks up the label for each row
   * this way.
   */
  HashMap taskTypeLabels = new HashMap();
  int lastId = -1;

  /**
   * Parameters build up in param in a fixed order (filter key, customer, merchant) before being
   * appended, followed by the paging range. Example: filterKey "abc", listType 0, customer id 42,
   * member type code 1, merchantId 7 and start 0 give
   * ...SelectCustomerListServlet2?member_type=1&device_type=0&filter_key=abc&search_customer_id=42&search_merchant_id=7&start=0&end=24.
   */
  @Override
  public String getServerUrl() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());

    String param = "";
    // filterKey comes from the "customer_filter" preferences loaded in onCreate; a null or empty
    // key adds no filter.
    if(filterKey != null && !"".equals(filterKey))
      param += "filter_key=" + filterKey + "&";

    // Needs customer to have been set from the "another" extra. The customerId field is
    // overwritten on every call, and listType 1 reads the customer's "share_id" instead of its
    // "id".
    if(listType == 0)
      customerId = (Integer) customer.get("id");
    else
      customerId = (Integer) customer.get("share_id");
    // A stored value of -1 leaves the customer filter out of the query.
    if(customerId != -1)
      param += "search_customer_id=" + customerId + "&";

    String url = "https://www.portal.example/app" +
        "/SelectCustomerListServlet2?member_type=1&device_type=0&";
    // Only member type code 1 scopes the query by merchantId, which onCreate sets to the current
    // member's id, or leaves at -1 if that load failed.
    if(AppUtils.getMemberTypeCode(this) == 1)
      param += "search_merchant_id=" + merchantId + "&";
    url += param;
    // end is fixed at 24, while start selects the first row; reloadListView resets start to 0.
    url += "start=" + start + "&end=24";
    System.out.println("url = " + url);
    return url;
  }

  @Override
  public void loadListView(JSONObject jo) throws JSONException {
    super.loadListView(jo);
  }

  @Override
  public void reloadListView() {
    // Resets paging and clears the image cache before the base class refetches, so the next query
    // asks for start=0 again.
    startPage = 1;
    start = 0;
    imageCache.clear();
    super.reloadListView();
  }

  @Override
  public void updateListView(List list) {
    super.updateListView(list);
  }

  /**
   * Asks the server to switch the enabled state of the entry whose "id" is in _member. The list is
   * reloaded only from onSuccess, so a failed request leaves the rows as they were.
   */
  public void toggleEnable(HashMap _member) {
    String url = "https://www.portal.example/app" +
        "/UpdateCustomerEnableServlet2?id=" + _member.get("id");

    System.out.println("url = " + url);

    MediaHelper.sendRequest(url, new JsonResponseHandler("data"){
      @Override
      public void onFailure(int statusCode, Header[] headers,
          Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
      }
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // If parsing the "data" list throws, the exception is swallowed and reloadListView is
        // skipped.
        try {
          MediaHelper.parseJsonList(response, "data").isEmpty();
          reloadListView();
        } catch(Exception e) {
        }
      }
    });
  }

  /**
   * The holder's view lookups run only the first time a row view is bound; setTag at the end
   * stores the holder, so a recycled view reuses it. The unboxing casts need "id", "type",
   * "merchant_status", "department_type", "task_type" and "create_date" to be present in map,
   * otherwise a NullPointerException ends the bind.
   */
  @Override
  public void bindItem(View view, final HashMap map, int position) {
    ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
    if(holder == null) {
      holder = new ArticleViewHolder();
      holder.nameView = (TextView) view.findViewById(R.id.name_text);
      holder.statusView = (TextView) view.findViewById(R.id.status_text);
      holder.detailView = (TextView) view.findViewById(R.id.detail_text);
      holder.merchantView = (TextView) view.findViewById(R.id.merchant_text);
      holder.departmentView = (TextView) view.findViewById(R.id.department_text);
      holder.taskTypeView = (TextView) view.findViewById(R.id.task_type_text);
      holder.dateView = (TextView) view.findViewById(R.id.date_text);
      holder.remarkView = (TextView) view.findViewById(R.id.remark_text);
      holder.bodyView = view.findViewById(R.id.body_view);
      holder.insertButton = view.findViewById(R.id.insert_button);
      holder.enableButton = view.findViewById(R.id.enable_button);
      holder.addArticleButton = view.findViewById(R.id.item_add_article_button);
      holder.tagView = (TextView) view.findViewById(R.id.tag_text);
    }

    int id = (Integer) map.get("id");
    int type = (Integer) map.get("type");
    String name = (String) map.get("name");
    if(name == null)name = "";
    holder.nameView.setText(name);

    int merchant_status = (Integer) map.get("merchant_status");
    // Values 0 to 3 pick a status string. Any other value leaves the text view untouched, so a
    // recycled row keeps the status text of the row it showed before.
    if(merchant_status == 0)
      holder.statusView.setText(getString(R.string.status0));
    else if(merchant_status == 1)
      holder.statusView.setText(getString(R.string.status1));
    else if(merchant_status == 2)
      holder.statusView.setText(getString(R.string.status2));
    else if(merchant_status == 3)
      holder.statusView.setText(getString(R.string.status3));

    int department_type = (Integer) map.get("department_type");
    // Only department types 0 to 2 set text; other values keep whatever the recycled view last
    // showed.
    if(department_type == 0)
      holder.departmentView.setText(getString(R.string.drafting));
    else if(department_type == 1)
      holder.departmentView.setText(getString(R.string.accounting));
    else if(department_type == 2)
      holder.departmentView.setText(getString(R.string.audit));

    int task_type = (Integer) map.get("task_type");
    // For example, department_type 2 with task_type 1 looks up "2_1"; if the key is absent, label
    // is null and the view shows no text.
    String label = (String) taskTypeLabels.get(department_type + "_" + task_type);
    holder.taskTypeView.setText(label);

    String merchant_name = (String) map.get("merchant_name");
    if(merchant_name == null)merchant_name = "";
    holder.merchantView.setText(merchant_name);

    // create_date must be epoch milliseconds stored as a Long. The pattern uses 24-hour time with
    // seconds in the device's default time zone.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    holder.dateView.setText(df.format(new Date((Long) map.get("create_date"))));

    view.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View p1) {
        try {
          // Inside these listeners "holder" is a ResourceHolder that shadows the row's view
          // holder. The row goes to AskPostList as "another" and the customer as "customer", each
          // wrapped in a one-element list.
          Intent intent = new Intent(ArticleList.this, AskPostList.class);
          ResourceHolder holder = new ResourceHolder();
          List list = new ArrayList();
          list.add(map);
          holder.value = list;
          intent.putExtra("another", holder);

          holder = new ResourceHolder();
          list = new ArrayList();
          list.add(customer);
          holder.value = list;
          intent.putExtra("customer", holder);

          // With CLEAR_TOP, if AskPostList is already in the task, the activities above it are
          // removed instead of another copy being stacked. A launch failure is only printed, and
          // the user stays on this list.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(AnimIds.enter, AnimIds.exit);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Shows the per-row add button only when the logged-in member's id equals the customer's
    // merchant_id. Both branches set visibility so that a recycled row does not keep the state
    // from its previous row.
    if(merchantId == (Integer) customer.get("merchant_id")) {
      System.out.println("add_article_button 001");
      holder.addArticleButton.setVisibility(View.VISIBLE);
    }else {
      holder.addArticleButton.setVisibility(View.GONE);
    }

    // Here the row goes under "data" and the customer under "another", while the row click above
    // uses "another" for the row; InsertArticle depends on these keys.
    holder.insertButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View p1) {
        Intent intent = new Intent(ArticleList.this, InsertArticle.class);
        ResourceHolder holder = new ResourceHolder();
        List list = new ArrayList();
        list.add(map);
        holder.value = list;
        intent.putExtra("data", holder);

        holder = new ResourceHolder();
        list = new ArrayList();
        list.add(customer);
        holder.value = list;
        intent.putExtra("another", holder);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
      }
    });
    // Each bind attaches new listeners that capture this bind's map, so a recycled row always acts
    // on the entry it currently shows.
    holder.enableButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View p1) {
        toggleEnable(map);
      }
    });
    view.setTag(holder);
  }

  @Override
  public int getItemLayout() {
    return R.layout.listitem2;
  }

  @Override
  public int getContentLayout() {
    return ViewResourceIds.article_header;
  }

  @Override
  public int getListViewId() {
    return ViewResourceIds.article_footer;
  }

  /**
   * Row clicks are handled by the listener bindItem sets on each row view, so this callback has
   * nothing to do.
   */
  @Override
  public void onItemClick(View target, Activity activity, int position, HashMap map){}

  /**
   * Unregisters the screen from MainApplication before the default back handling finishes it.
   */
  @Override
  public void onBackPressed() {
    ((MainApplication) getApplication()).setCurrentActivity(null);
    super.onBackPressed();
  }

  /**
   * Preferences, the customer and listType are read, and this object is registered as config,
   * click listener and binder, all before super.onCreate runs. Without the "another" extra,
   * customer stays null and the customer lookups later in this method and in getServerUrl fail.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    filterKey = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "key", String.class);
    filterRegion = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "to_region", String.class);

    ResourceHolder holder = (ResourceHolder) getIntent().getSerializableExtra("another");
    if(holder != null) {
      List list = (List) holder.value;
      customer = (HashMap) list.get(0);
    }

    // Defaults to 0, the customer's own list, when the caller passes no "type", as AskList's
    // article tab does.
    listType = getIntent().getIntExtra("type", 0);

    this.setConfig(this);
    this.setItemClickListener(this);
    this.setItemBinder(this);
    super.onCreate(savedInstanceState);
    ((MainApplication) this.getApplication()).setCurrentActivity(this);

    // If getMember or the "id" cast throws, merchantId stays -1 and the stack trace is printed.
    // The nested try lets a missing or non-integer "admin" fail alone without losing merchantId.
    try {
      currentUser = getMember();
      merchantId = (Integer) currentUser.get("id");
      // the admin flag is only read once the member id was loaded
      try {
        adminFlag = (Integer) currentUser.get("admin");
      } catch (Exception e2) {
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    for(int i = 0;i < 24;i ++) {
      pageOffsets[i] = i*200;
    }

    // Each tab relaunches a list for the same customer with CLEAR_TOP, passing the customer on so
    // the next screen's query has it; this tab asks for the own list, type 0.
    View tabView = findViewById(R.id.article_tab);
    if(tabView != null) {
      tabView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View p1) {
          Intent intent = new Intent(ArticleList.this, ArticleList.class);
          ResourceHolder holder = new ResourceHolder();
          List list = new ArrayList();
          list.add(customer);
          holder.value = list;
          intent.putExtra("another", holder);
          intent.putExtra("type", 0);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(AnimIds.enter, AnimIds.exit);
        }
      });
    }

    // Type 1 makes the new ArticleList filter by the customer's "share_id".
    tabView = findViewById(R.id.shared_article_tab);
    if(tabView != null) {
      tabView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View p1) {
          Intent intent = new Intent(ArticleList.this, ArticleList.class);
          ResourceHolder holder = new ResourceHolder();
          List list = new ArrayList();
          list.add(customer);
          holder.value = list;
          intent.putExtra("another", holder);
          intent.putExtra("type", 1);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(AnimIds.enter, AnimIds.exit);
        }
      });
    }

    // AskList reads no "type" extra, so only the customer is passed.
    tabView = findViewById(R.id.ask_tab);
    if(tabView != null) {
      tabView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View p1) {
          Intent intent = new Intent(ArticleList.this, AskList.class);
          ResourceHolder holder = new ResourceHolder();
          List list = new ArrayList();
          list.add(customer);
          holder.value = list;
          intent.putExtra("another", holder);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(AnimIds.enter, AnimIds.exit);
        }
      });
    }

    // The header add button is offered only to the merchant that owns the customer. It passes the
    // current listType on as "type" to InsertArticle, and nothing is wired if the layout has no
    // such view.
    View addButton = findViewById(R.id.add_article_button);
    if(addButton != null) {
      System.out.println("add_article_butto 000");
      if(merchantId == (Integer) customer.get("merchant_id")) {
        System.out.println("add_article_button 001");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View p1) {
            System.out.println("add_article_button 002");
            Intent intent = new Intent(ArticleList.this, InsertArticle.class);
            ResourceHolder holder = new ResourceHolder();
            List list = new ArrayList();
            list.add(customer);
            holder.value = list;
            intent.putExtra("another", holder);
            intent.putExtra("type", listType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
          }
        });
      } else {
        System.out.println("add_article_button 003");
        addButton.setVisibility(View.GONE);
      }
    }

    // The click already runs on the UI thread, so runOnUiThread runs the reload at once.
    addButton = findViewById(R.id.refresh_button);
    if(addButton != null) {
      addButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View p1) {
          runOnUiThread(new Runnable(){
            @Override
            public void run() {
              reloadListView();
            }
          });
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    System.out.println("onDestroy 000");
    // running is set to false in both onPause and onDestroy; onResume does not set it back.
    running = false;
    ((MainApplication) this.getApplication()).setCurrentActivity(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Unregisters while paused; onResume registers the screen again.
    System.out.println("onPause 000");
    super.onPause();
    ((MainApplication) this.getApplication()).setCurrentActivity(null);
    running = false;
  }

  /**
   * Reloads from the first page every time the screen returns to the foreground, including the
   * first time right after onCreate, so data changed on other screens shows up here.
   */
  @Override
  protected void onResume() {
    System.out.println("onResume 000");
    super.onResume();
    ((MainApplication) this.getApplication()).setCurrentActivity(this);
    reloadListView();
  }

  @Override
  protected void onStart(){
    super.onStart();
  }

  /**
   * Holds the views looked up once per row view in bindItem and stored in that view's tag.
   */
  static class ArticleViewHolder {
    TextView nameView;
    TextView statusView;
    TextView detailView;
    TextView merchantView;
    TextView departmentView;
    TextView taskTypeView;
    TextView dateView;
    TextView remarkView;
    View bodyView;
    View insertButton;
    View enableButton;
    TextView tagView;
    View addArticleButton;
  }
}
