/*
 * Lists ask entries for one customer, received as the "another" extra, using the same flow as
 * ArticleList: the base list class fetches rows from getServerUrl, bindItem fills a cached holder
 * per row view and wires its click and buttons, and onResume reloads from the first page. The
 * query always filters by the customer's "id" and adds search_task_type=1; this screen has no
 * shared-list mode and reads no "type" extra. Navigation wraps the customer, and for row actions
 * the row too, in a one-element list inside a ResourceHolder extra. The screen registers itself
 * with MainApplication while it is resumed.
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

public class AskList extends ListBaseActivity
implements BetActionListener, ItemClickListener, ItemViewBinder {
  boolean running = true;
  private int start = 0;
  private int merchantId = -1;
  private int adminFlag = -1;
  int[] pageOffsets = new int[24];

  String filterKey = "";
  String filterRegion = "";
  int customerId = -1;
  int selectedId = -1;
  HashMap currentUser = null;
  HashMap customer = null;
  /**
   * Keys have the form "<department_type>_<task_type>", the same as in ArticleList.
   */
  HashMap taskTypeLabels = new HashMap();
  int lastId = -1;

  /**
   * Example: an empty filterKey, customer id 42, member type code 0 and start 0 give
   * ...SelectCustomerListServlet2?member_type=1&device_type=0&search_customer_id=42&search_task_type=1&start=0&end=24.
   */
  @Override
  public String getServerUrl() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());

    String param = "";
    if(filterKey != null && !"".equals(filterKey))
      param += "filter_key=" + filterKey + "&";

    // Always reads the customer's "id", so customer must have been set from the "another" extra in
    // onCreate.
    customerId = (Integer) customer.get("id");
    if(customerId != -1)
      param += "search_customer_id=" + customerId + "&";

    String url = "https://www.portal.example/app" +
        "/SelectCustomerListServlet2?member_type=1&device_type=0&";
    if(AppUtils.getMemberTypeCode(this) == 1)
      param += "search_merchant_id=" + merchantId + "&";
    // Appended after the optional merchant filter and before the paging range, so every query from
    // this screen is limited to task type 1.
    param += "search_task_type=1&";
    url += param;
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
    // Resets paging to start=0 and clears cached images before the base class refetches.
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
   * Sends the same enable toggle as ArticleList; the list reloads only from onSuccess, and a
   * parsing exception there is swallowed, which skips the reload.
   */
  public void toggleEnable(HashMap _member) {
    String url = "https://www.portal.example/app" +
        "/UpdateCustomerEnableServlet2?id=" + _member.get("id");

    System.out.println("url = " + url);

    MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
      @Override
      public void onFailure(int statusCode, Header[] headers,
          Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers,
          JSONObject response) {
        try {
          MediaHelper.parseJsonList(response, "data").isEmpty();
          reloadListView();
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Lookups run only when the row view has no holder yet; the holder is stored with setTag at the
   * end. Missing "id", "type", "merchant_status", "department_type", "task_type" or "create_date"
   * values make the unboxing casts throw.
   */
  @Override
  public void bindItem(View view, final HashMap map, int position) {
    AskViewHolder holder = (AskViewHolder) view.getTag();
    if (holder == null) {
      holder = new AskViewHolder();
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
    if (name == null)
      name = "";
    holder.nameView.setText(name);

    int merchant_status = (Integer) map.get("merchant_status");
    // Values outside 0 to 3 leave the status text as a recycled row last had it.
    if (merchant_status == 0)
      holder.statusView.setText(getString(R.string.status0));
    else if (merchant_status == 1)
      holder.statusView.setText(getString(R.string.status1));
    else if (merchant_status == 2)
      holder.statusView.setText(getString(R.string.status2));
    else if (merchant_status == 3)
      holder.statusView.setText(getString(R.string.status3));

    int department_type = (Integer) map.get("department_type");
    if (department_type == 0)
      holder.departmentView.setText(getString(R.string.drafting));
    else if (department_type == 1)
      holder.departmentView.setText(getString(R.string.accounting));
    else if (department_type == 2)
      holder.departmentView.setText(getString(R.string.audit));

    int task_type = (Integer) map.get("task_type");
    // For example, department_type 0 with task_type 3 looks up "0_3"; an absent key sets null,
    // which shows no text.
    String label = (String) taskTypeLabels.get(department_type + "_" + task_type);
    holder.taskTypeView.setText(label);

    String merchant_name = (String) map.get("merchant_name");
    if (merchant_name == null)
      merchant_name = "";
    holder.merchantView.setText(merchant_name);

    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // create_date is epoch milliseconds as a Long, formatted in the device's default time zone.
    holder.dateView.setText(df.format(new Date((Long) map.get("create_date"))));

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p1) {
        try {
          // The row goes under "another" and the customer under "customer", each as a one-element
          // list. A launch failure is only printed, and the user stays on this list.
          Intent intent = new Intent(AskList.this, AskPostList.class);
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

          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          overridePendingTransition(AnimIds.enter, AnimIds.exit);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Visibility is set in both branches so that recycled rows do not keep the state from their
    // previous row.
    if (merchantId == (Integer) customer.get("merchant_id")) {
      System.out.println("add_article_button 001");
      holder.addArticleButton.setVisibility(View.VISIBLE);
    } else {
      holder.addArticleButton.setVisibility(View.GONE);
    }

    // The row goes under "data" and the customer under "another", the reverse key use of the row
    // click.
    holder.insertButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p1) {
        Intent intent = new Intent(AskList.this, InsertArticle.class);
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
    holder.enableButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p1) {
        toggleEnable(map);
      }
    });
    // The listeners above capture this bind's map, so each bind replaces them for the entry now
    // shown.
    view.setTag(holder);
  }

  @Override
  public int getItemLayout() {
    return R.layout.listitem2;
  }

  @Override
  public int getContentLayout() {
    return ViewResourceIds.ask_header;
  }

  @Override
  public int getListViewId() {
    return ViewResourceIds.ask_footer;
  }

  /**
   * Row clicks are handled by the listener set in bindItem.
   */
  @Override
  public void onItemClick(View target, Activity activity, int position, HashMap map) {
  }

  @Override
  public void onBackPressed() {
    ((MainApplication) getApplication()).setCurrentActivity(null);
    super.onBackPressed();
  }

  /**
   * Registration happens before super.onCreate. A missing "another" extra leaves customer null,
   * and getServerUrl and bindItem then fail on it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    filterKey = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "key", String.class);
    filterRegion = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "to_region", String.class);

    ResourceHolder holder = (ResourceHolder) getIntent().getSerializableExtra("another");
    if (holder != null) {
      List list = (List) holder.value;
      customer = (HashMap) list.get(0);
    }

    this.setConfig(this);
    this.setItemClickListener(this);
    this.setItemBinder(this);
    super.onCreate(savedInstanceState);
    ((MainApplication) this.getApplication()).setCurrentActivity(this);

    try {
      currentUser = getMember();
      merchantId = (Integer) currentUser.get("id");
      // A missing "verified" value throws after merchantId is already set, which skips the admin
      // read; the outer catch prints the trace.
      int verified = (Integer) currentUser.get("verified");
      // the admin flag is only read once the member data was loaded
      try {
        adminFlag = (Integer) currentUser.get("admin");
      } catch (Exception e2) {
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Offsets 0, 200, up to 4600 for the 24 entries.
    for (int i = 0; i < 24; i++) {
      pageOffsets[i] = i * 200;
    }

    // No "type" extra is passed, so ArticleList falls back to 0 and shows the customer's own list.
    View tabView = findViewById(R.id.article_tab);
    if (tabView != null) {
      tabView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
          Intent intent = new Intent(AskList.this, ArticleList.class);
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

    // Relaunches this screen for the same customer; with CLEAR_TOP, the activities above an
    // existing AskList in the task are cleared.
    tabView = findViewById(R.id.ask_tab);
    if (tabView != null) {
      tabView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
          Intent intent = new Intent(AskList.this, AskList.class);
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

    // The click already runs on the UI thread, so the reload runs at once.
    View addButton = findViewById(R.id.refresh_button);
    if (addButton != null) {
      addButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
          runOnUiThread(new Runnable() {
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
    running = false;
    ((MainApplication) this.getApplication()).setCurrentActivity(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Unregisters while paused and clears running; onResume registers again.
    System.out.println("onPause 000");
    super.onPause();
    ((MainApplication) this.getApplication()).setCurrentActivity(null);
    running = false;
  }

  @Override
  protected void onResume() {
    // Reloads from the first page each time the screen comes to the foreground, including right
    // after onCreate.
    System.out.println("onResume 000");
    super.onResume();
    ((MainApplication) this.getApplication()).setCurrentActivity(this);
    reloadListView();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Holds the views looked up once per row view and stored in its tag.
   */
  static class AskViewHolder {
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
