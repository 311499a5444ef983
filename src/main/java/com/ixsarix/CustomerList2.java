/*
 * Shows the entries for one customer, who arrives as the only element in the 'another' extra. It
 * queries a second servlet with that customer's id, the stored filter key and a fixed start/end
 * window. bindItem fills each row with name, merchant status, department type and a date; for
 * department type 1 it also shows a booking state, worked out from the booking and return times
 * against the current clock. Tapping a row opens AskPostList, and the order button opens
 * UpdateCustomerOrder2, each receiving the row item and the customer. The activity registers
 * itself with MainApplication as current while resumed, clears that on pause, back and destroy,
 * and loads the list in onResume rather than onCreate.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like CustomerList, it serves as its own config, click listener and item binder.
 */
public class CustomerList2 extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {
	/**
	 * Starts true and is set false in onPause and onDestroy.
	 */
	boolean active = true;

	private int offset = 0;

	@Override
	public String getServerUrl() {
		// The query is the base, plus an optional 'filter_key=<key>&', plus
		// 'search_customer_id=<id>&', plus 'start=<offset>&end=24'; with no filter, customer id 7
		// and offset 0, the tail is 'device_type=0&search_customer_id=7&start=0&end=24'.
		String url = "https://www.listing-portal.example/portal/SelectCustomerListServlet2?member_type=1&device_type=0&";

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		if(filterKey != null && !"".equals(filterKey)) {
			url += "filter_key="+filterKey+"&";
		}

		// customer must already be set from the intent and must hold an Integer 'id'; an id of -1
		// leaves the search parameter out.
		searchCustomerId = Integer.class.cast(customer.get("id"));

		if(searchCustomerId != -1) {
			url += "search_customer_id="+searchCustomerId+"&";
		}

		url += "start="+offset+"&end=24";

		System.out.println("url = "+url);

		return url;
	}

	@Override
	public void loadListView(JSONObject jsonObject) throws JSONException {
		super.loadListView(jsonObject);
	}

    @Override
	public void reloadListView() {
        // A full reload returns to page 1, resets offset and drops all cached images before the
        // base class reloads.
        this.startPage = 1;
		offset = 0;
        imageCache.clear();
		super.reloadListView();
	}

	@Override
	public void updateListView(List array) {
		super.updateListView(array);
	}

	/* ---------------------------------- Get View Overriding Members ------------------------------------ */

	int[] loadDelays = new int[24];

	String filterKey = "";
	String toRegion = "";

	/**
	 * Overwritten from customer on every URL build, so its starting -1 is replaced before it is
	 * used.
	 */
	int searchCustomerId = -1;
	int departmentTypeIndex = -1;

	/**
	 * The customer this screen lists entries for; onCreate takes it from the 'another' extra, and
	 * it is passed on to both child screens.
	 */
	HashMap customer = null;

    int typeIndex = -1;

    /**
     * Keeps the row's child views in its tag, so the lookups below run only on the first bind of a
     * row view.
     */
    static class ItemHolder {
        TextView nameLabel;
        TextView statusLabel;
        TextView typeLabel;
        TextView merchantNameLabel;
        TextView departmentLabel;
        TextView extraLabel;
        TextView dateLabel;
        TextView departmentHintLabel;
        TextView returnTimeLabel;
        View rowView;
        View orderButton;
        TextView remarkLabel;
    }

    @Override
    public void bindItem(View convertView, final HashMap item, int position) {
        ItemHolder holder = (ItemHolder)convertView.getTag();

        if(holder == null) {
            holder = new ItemHolder();

            holder.nameLabel = (TextView) convertView.findViewById(ViewResourceIds.label_item_name);
            holder.statusLabel = (TextView) convertView.findViewById(ViewResourceIds.label_status);
            holder.typeLabel = (TextView) convertView.findViewById(ViewResourceIds.label_type);
            holder.merchantNameLabel = (TextView) convertView.findViewById(ViewResourceIds.label_name);
            holder.departmentLabel = (TextView) convertView.findViewById(ViewResourceIds.label_department);
            holder.extraLabel = (TextView) convertView.findViewById(ViewResourceIds.label_extra);
            holder.departmentHintLabel = (TextView) convertView.findViewById(ViewResourceIds.label_department_hint);
            holder.dateLabel = (TextView) convertView.findViewById(ViewResourceIds.label_date);
            holder.returnTimeLabel = (TextView) convertView.findViewById(ViewResourceIds.label_return_time);
            holder.rowView = convertView.findViewById(ViewResourceIds.row_view);
            holder.orderButton = convertView.findViewById(ViewResourceIds.button_order);
            holder.remarkLabel = convertView.findViewById(ViewResourceIds.label_remark);
        }

        // The item must hold boxed Integers for id, type, merchant_status and department_type; the
        // casts unbox them.
        final int id = Integer.class.cast(item.get("id"));
        final int type = Integer.class.cast(item.get("type"));

        String name = String.class.cast(item.get("name"));
        // A missing name shows as empty text; the merchant name below is handled the same way.
        if(name == null) {
            name = "";
        }
        holder.nameLabel.setText(name);

        final int merchantStatus = Integer.class.cast(item.get("merchant_status"));

        // merchant_status 0 to 3 maps to preparing, open, closed and stopped.
        if(merchantStatus == 0) {
            holder.statusLabel.setText(getString(StringResourceIds.merchant_status_preparing));
        } else if(merchantStatus == 1) {
            holder.statusLabel.setText(getString(StringResourceIds.merchant_status_open));
        } else if(merchantStatus == 2) {
            holder.statusLabel.setText(getString(StringResourceIds.merchant_status_closed));
        }  else if(merchantStatus == 3) {
            holder.statusLabel.setText(getString(StringResourceIds.merchant_status_stop));
        }

        final int departmentType = Integer.class.cast(item.get("department_type"));

        // department_type sets both the department label and its hint; types 0 and 2 share the
        // taxi hint.
        if(departmentType == 0) {
            holder.departmentLabel.setText(getString(StringResourceIds.customer_type_call_taxi));
            holder.departmentHintLabel.setText(StringResourceIds.customer_type_taxi_hint);
        } else if(departmentType == 1) {
            holder.departmentLabel.setText(getString(StringResourceIds.customer_type_payment));
            holder.departmentHintLabel.setText(StringResourceIds.text_send_to);
        } else if(departmentType == 2) {
            holder.departmentLabel.setText(getString(StringResourceIds.customer_type_address_delivery));
            holder.departmentHintLabel.setText(StringResourceIds.customer_type_taxi_hint);
        }

        final String merchantName = String.class.cast(item.get("merchant_name"));
        holder.merchantNameLabel.setText(merchantName == null ? "" : merchantName);

        // Types 0 and 2 show create_date, a Long of epoch milliseconds, formatted in the device's
        // default time zone; type 1 shows the booking_time string exactly as received.
        if(departmentType == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.dateLabel.setText(format.format(new Date(Long.class.cast(item.get("create_date")))));
        } else if(departmentType == 1) {
            holder.dateLabel.setText(String.class.cast(item.get("booking_time")));
        } else if(departmentType == 2) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.dateLabel.setText(format.format(new Date(Long.class.cast(item.get("create_date")))));
        }

        // For type 1, the type label follows the clock: at or after return_time it shows the
        // finished text, from booking_time up to return_time the order text, and before
        // booking_time the return text. A 'type' of 0 picks the buyer strings; any other value
        // picks the seller strings.
        if(departmentType == 1) {
            final String returnTime = String.class.cast(item.get("return_time"));
            holder.returnTimeLabel.setText(returnTime);
            String startDateString = String.class.cast(item.get("booking_time"));
            String endDateString = String.class.cast(item.get("return_time"));
            Date startDate = null;
            Date endDate = null;
            try {
                // Both times must match 'yyyy/MM/dd HH:mm'; for example, a booking one hour ahead
                // with a return two hours ahead falls into the before-booking branch and shows the
                // return text.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                startDate = format.parse(startDateString);
                endDate = format.parse(endDateString);
                if(System.currentTimeMillis() >= endDate.getTime()) {
                    if(type == 0) {
                        holder.typeLabel.setText(StringResourceIds.customer_type_buyer_order_finished);
                    } else {
                        holder.typeLabel.setText(StringResourceIds.customer_type_seller_order_finished);
                    }
                } else if(System.currentTimeMillis() >= startDate.getTime() && System.currentTimeMillis() < endDate.getTime()){
                    if(type == 0) {
                        holder.typeLabel.setText(StringResourceIds.customer_type_buyer_order);
                    } else {
                        holder.typeLabel.setText(StringResourceIds.customer_type_seller_order);
                    }
                } else if(System.currentTimeMillis() < startDate.getTime()) {
                    if(type == 0) {
                        holder.typeLabel.setText(StringResourceIds.customer_type_buyer_return);
                    } else {
                        holder.typeLabel.setText(StringResourceIds.customer_type_seller_return);
                    }
                } else {
                    holder.typeLabel.setText("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(type == 0) {
                    holder.typeLabel.setText(StringResourceIds.customer_type_buyer_return);
                } else {
                    holder.typeLabel.setText(StringResourceIds.customer_type_seller_return);
                }
            }
        }

        // A row tap passes the item under 'another' and the customer under 'customer', each as a
        // one-element list in its own ResourceHolder; the variable is reassigned only after the
        // first extra has been put.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(CustomerList2.this, AskPostList.class);

                    ResourceHolder holder = new ResourceHolder();

                    List list = new ArrayList<HashMap>();
                    list.add(item);
                    holder.value = list;

                    intent.putExtra("another", holder);

                    holder = new ResourceHolder();

                    list = new ArrayList<HashMap>();
                    list.add(customer);
                    holder.value = list;

                    intent.putExtra("customer", holder);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        convertView.setOnClickListener(onClickListener);

        // The order button sends the item under 'merchant' instead and, unlike the row tap, adds
        // no FLAG_ACTIVITY_CLEAR_TOP.
        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(CustomerList2.this, UpdateCustomerOrder2.class);

                    ResourceHolder holder0 = new ResourceHolder();

                    List list = new ArrayList<HashMap>();
                    list.add(item);
                    holder0.value = list;

                    intent.putExtra("merchant",holder0);

                    holder0 = new ResourceHolder();

                    list = new ArrayList<HashMap>();
                    list.add(customer);
                    holder0.value = list;

                    intent.putExtra("customer",holder0);

                    startActivity(intent);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        convertView.setTag(holder);
    }

    @Override
    public int getItemLayout() {
        return ViewResourceIds.service_list_row_active;
    }

    @Override
    public void onItemClick(View view, Activity activity, int index, HashMap data) {
    }

	@Override
	public int getContentLayout() {
		return LayoutResourceIds.activity_header_customer2;
	}

	@Override
	public int getListViewId() {
		return LayoutResourceIds.activity_list_customer2_empty;
	}

	/* ---------------------------------- Get View Overriding Members ------------------------------------ */

    @Override
    public void onBackPressed() {
        // Clears the application's current-activity reference before the base class handles back.
        MainApplication app = ((MainApplication)getApplication());
        app.setCurrentActivity(null);

        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both filter values are read from the customer_filter preferences before super.onCreate.
		filterKey = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "key", String.class);
		toRegion = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "to_region", String.class);

		// The customer is the first element of the list in the 'another' extra, which CustomerList
		// fills with the tapped row; getServerUrl and the name lookup below both read it.
		ResourceHolder anotherHolder = (ResourceHolder) getIntent().getSerializableExtra("another");

		if(anotherHolder != null)
			customer = (HashMap) (List.class.cast(anotherHolder.value).get(0));

		setConfig(this);
		setItemClickListener(this);
        setItemBinder(this);
		super.onCreate(savedInstanceState);

		MainApplication app = ((MainApplication)getApplication());
		// Registered as current here, and again on every resume.
		app.setCurrentActivity(CustomerList2.this);

		TextView customerName = (TextView) findViewById(ViewResourceIds.label_customer_name);

		if(customer.get("name") != null)
			customerName.setText((String) customer.get("name"));

		// Same staggering as in CustomerList: position p maps to (p mod 24) * 200 ms.
		for(int i = 0; i < loadDelays.length; i++) {
			loadDelays[i] = i * 200;
		}

		View refreshButton = findViewById(ViewResourceIds.menu_logo_2);

		if(refreshButton != null) {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click already runs on the UI thread, so runOnUiThread executes the
					// reload at once.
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
		// Marks the screen inactive and drops the application's reference to it before the base
		// class tears down.
		active = false;

		MainApplication app = ((MainApplication)getApplication());
		app.setCurrentActivity(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		System.out.println("onPause 000");
		super.onPause();

		// Cleared after super.onPause, so the application has no current activity while this
		// screen is in the background.
		MainApplication app = ((MainApplication)getApplication());
		app.setCurrentActivity(null);
		active = false;
	}

	@Override
	protected void onResume() {
		System.out.println("onResume 000");
		super.onResume();

		MainApplication app = ((MainApplication)getApplication());
		app.setCurrentActivity(CustomerList2.this);
		// The list is fetched on every resume, including the first one after onCreate, which does
		// not load it itself; each reload resets offset and clears the image cache.
		reloadListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
