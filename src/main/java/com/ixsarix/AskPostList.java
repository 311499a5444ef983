/*
 * Shows one product's discussion thread, lets a logged-in member post to it, and sells access to
 * the product for coins. onCreate reads the product and customer maps from the Intent, wires the
 * buttons, loads the posts, starts a thread that reloads them every five seconds, and calls
 * checkPurchase. The reply to checkPurchase sets purchased and then runs loadDescription, which
 * replaces product with the server copy and shows its description. Buying goes through
 * transferCoins, whose reply opens a confirm or recharge dialog. Actions that need a member start
 * Login with request code 9999, and resumePendingAction then finishes an interrupted buy.
 */
package com.ixsarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import dialog.DialogBase;

import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ColorRes;
import app.res.DrawableResourceIds;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ListViewProvider;
import app.res.ResourceHolder;
import app.res.ViewResourceIds;
import app.res.RequestSigner;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate passes this same instance to setConfig, setItemClickListener, setItemBinder and
 * setListener, so the list base class calls back into the methods below.
 */
public class AskPostList extends ListBaseActivity implements ListViewProvider, BetActionListener, ItemClickListener, ItemViewBinder
{
	static AskPostList instance;
	
	/**
	 * Set from the first item of the SelectOrderServlet reply in checkPurchase and
	 * resumePendingAction, and by ConfirmDialog after a successful transfer; loadDescription sends
	 * it as paid=1 or paid=0.
	 */
	boolean purchased = false;
	
	/**
	 * -1 means nothing is pending; 0 is set by the buy button before its login check, so
	 * resumePendingAction can continue the buy once Login returns.
	 */
	int pendingAction = -1;

	/**
	 * Taken from the "another" extra and later replaced by the first item of the loadDescription
	 * reply; its id keys every request made here.
	 */
	HashMap product = null; 
	/**
	 * Taken from the "customer" extra; transferCoins reads its merchant_id and merchant_tel_no,
	 * and the post button forwards it to InsertPost.
	 */
	HashMap customer = null; 
	
	Bitmap placeholderImage = null;

	PostRefreshThread refreshThread = null;
	boolean running = true;
	
	private AdView adView;
	
	/**
	 * Shown after a coin transfer succeeds; confirming marks the product purchased and refreshes
	 * member info.
	 */
	class ConfirmDialog extends DialogBase {

		@SuppressWarnings("synthetic-access")
		public ConfirmDialog() {
			super(AskPostList.this);
		}
		
		@Override
		public String getMessage() {
			return AskPostList.this.getString(LayoutResourceIds.K);
		}
		

		@Override
		public String getTitle() {
			return "";
		}
		

		@Override
		public void onConfirm() {
			purchased = true;
			refreshMemberInfo();
			dismiss();
		}	
	}
	
	/**
	 * Shown when a transfer reply is not success 1; confirming opens RechargeListActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is reused and the activities
	 * above it are closed.
	 */
	class RechargeDialog extends DialogBase {

		@SuppressWarnings("synthetic-access")
		public RechargeDialog() {
			super(AskPostList.this);
		}
		
		@Override
		public String getMessage() {
			return AskPostList.this.getString(LayoutResourceIds.F);
		}
		
		@Override
		public String getTitle() {
			return "";
		}
		

		@Override
		public void onConfirm() {
			dismiss();
			Intent intent = new Intent(AskPostList.this, com.ixsarix.RechargeListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AskPostList.this.startActivity(intent);
			AskPostList.this.overridePendingTransition(AnimIds.k, AnimIds.j);
		}	
	}
	
	/**
	 * Shown when the buy button is pressed for a product already purchased; confirming only closes
	 * it.
	 */
	class MessageDialog extends DialogBase {

		@SuppressWarnings("synthetic-access")
		public MessageDialog() {
			super(AskPostList.this);
		}
		
		@Override
		public String getMessage() {
			return AskPostList.this.getString(LayoutResourceIds.l);
		}
		

		@Override
		public String getTitle() {
			return "";
		}
		

		@Override
		public void onConfirm() {
			dismiss();
		}	
	}
	
	/**
	 * Sends a signed coin transfer for the current member and product, with coinDelta as the
	 * amount (the buy button passes -30). Nothing is sent when no member is logged in or the
	 * customer's merchant_id is -1. In the reply, success 1 on the first item opens ConfirmDialog
	 * and any other value opens RechargeDialog; an empty list, an HTTP failure or a parse error
	 * shows nothing.
	 */
	public void transferCoins(int coinDelta) {
		HashMap member = getMember();

		String memberName = "";
		int memberId;
		String matchName = null;

		if (member != null) {
			memberId = (Integer) member.get("id");
			memberName = (String) member.get("name");

			String userId = "" + memberId;

			int departmentType = 0;
			try {
				// department_type 0, 1 or 2 picks the prefix for the URL-encoded match name. Any
				// other value leaves departmentType 0 and matchName null, and so does a missing
				// value, which throws into the catch.
				if (((Integer) product.get("department_type")).intValue() == 0) {
					matchName = java.net.URLEncoder.encode(getString(LayoutResourceIds.q0) + " " + product.get("name"));

					departmentType = 0;
				} else if (((Integer) product.get("department_type")).intValue() == 1) {
					departmentType = 1;

					matchName = java.net.URLEncoder.encode(getString(LayoutResourceIds.r0) + " " + product.get("name"));
				} else if (((Integer) product.get("department_type")).intValue() == 2) {
					departmentType = 2;

					matchName = java.net.URLEncoder.encode(getString(LayoutResourceIds.s0) + " " + product.get("name"));
				}
			} catch (Exception ex) {
				// keep the defaults when the department type is missing
			}

			// the request is signed over member, match and the amount sent
			String data = userId + memberName + product.get("id") + matchName + coinDelta;
			// A null matchName becomes the text "null" in the signed string, e.g. member 12, name
			// "ab", product 7 and delta -30 sign "12ab7null-30". A signing failure is only logged,
			// and the request is still sent.
			String key = "";
			try {
				key = RequestSigner.sign(data);
			} catch (Exception e) {
				e.printStackTrace();

			}

			String merchantName = "";

			try {
				// The merchant phone number is sent as merchant_name, UTF-8 encoded; a failure is
				// only logged.
				merchantName = URLEncoder.encode((String) customer.get("merchant_tel_no"), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			int merchantId = (Integer) customer.get("merchant_id");

			if (merchantId != -1) {
				String url = "https://www.service.example/main/TransferMemberCoinServlet?member_type=0&device_type=0&service_type=1&department_type="
						+ departmentType
						+ "&id="
						+ memberId
						+ "&name="
						+ memberName
						+ "&merchant_id="
						+ merchantId
						+ "&merchant_name="
						+ merchantName
						+ "&match_id="
						+ product.get("id")
						+ "&match_name="
						+ matchName
						+ "&coin="
						+ coinDelta
						+ "&key="
						+ key;

				System.out.println("url = " + url);

				MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							List list = MediaHelper.parseJsonList(response, "data");

							if (!list.isEmpty()) {
								HashMap result = (HashMap) list.get(0);

								int success = (Integer) result.get("success");

								if (success == 1) {
									ConfirmDialog messageDialog = new ConfirmDialog();

									messageDialog.show();

								} else {
									RechargeDialog messageDialog = new RechargeDialog();

									messageDialog.show();
								}
							}

						} catch (Exception ex) {

						}
					}
				});
			}
		}
	}

	/**
	 * Fetches the product again with the paid flag from purchased, so it is called once purchased
	 * is settled, as checkPurchase and resumePendingAction do. The first reply item replaces
	 * product entirely, and its description is rendered as compact HTML on the UI thread. An empty
	 * reply leaves product and the text as they were.
	 */
	public void loadDescription() {

		String url = "https://www.service.example/main/SelectCustomerServlet2?id=" + product.get("id") + "&paid="
				+ (purchased ? 1 : 0);

		System.out.println("url = " + url);

		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					List list = MediaHelper.parseJsonList(response, "data");

					if (!list.isEmpty()) {
						product = (HashMap) list.get(0);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView textView = (TextView) findViewById(DrawableResourceIds.q);

								textView.setText(Html.fromHtml((String) product.get("description"),
										Html.FROM_HTML_MODE_COMPACT));
							}
						});
					}

				} catch (Exception ex) {

				}
			}
		});
	}
	
	/**
	 * Clears purchased, then asks SelectOrderServlet whether this member has an order for the
	 * product. Success 1 in the first reply item sets the flag true, while an empty list or any
	 * other value leaves it false, and an HTTP failure sets it false. After a parsed reply it
	 * calls loadDescription so the paid flag matches. With no member logged in, no request is sent
	 * and the description is not loaded.
	 */
	public void checkPurchase() {
		purchased = false;

		HashMap member = getMember();

		String memberName = "";
		int memberId;

		if (member != null) {
			memberId = (Integer) member.get("id");
			memberName = (String) member.get("name");

			String url = "";

			url = "https://www.service.example/main/SelectOrderServlet?member_type=0&device_type=0&service_type=1&user_id=" + memberId
					+ "&product_id=" + product.get("id");

			System.out.println("url = " + url);

			MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

					purchased = false;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						List list = MediaHelper.parseJsonList(response, "data");

						if (!list.isEmpty()) {
							HashMap result = (HashMap) list.get(0);

							int success = (Integer) result.get("success");

							if (success == 1) {
								purchased = true;

							} else {
								purchased = false;
							}
						} else {
							purchased = false;
						}

						loadDescription();

					} catch (Exception ex) {

					}

				}
			});
		}
	}
	
	/**
	 * Runs when Login returns with request code 9999. It repeats the checkPurchase query, and its
	 * finally block runs even when the reply cannot be parsed. There, a pending buy continues: an
	 * already-purchased product shows MessageDialog, and otherwise transferCoins(-10) is sent. An
	 * HTTP failure continues nothing.
	 */
	public void resumePendingAction() {
		purchased = false;

		HashMap member = getMember();

		String memberName = "";
		int memberId;

		if (member != null) {
			memberId = (Integer) member.get("id");
			memberName = (String) member.get("name");

			String url = "";

			url = "https://www.service.example/main/SelectOrderServlet?member_type=0&device_type=0&service_type=1&user_id=" + memberId
					+ "&product_id=" + product.get("id");

			System.out.println("url = " + url);

			MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						List list = MediaHelper.parseJsonList(response, "data");

						if (!list.isEmpty()) {
							HashMap result = (HashMap) list.get(0);

							int success = (Integer) result.get("success");

							if (success == 1) {
								purchased = true;

							} else {
								purchased = false;
							}
						} else {
							purchased = false;
						}

						loadDescription();

					} catch (Exception ex) {

					} finally {
						// continue the buy action that was interrupted by the login
						if (pendingAction == 0) {
							if (purchased) {
								new MessageDialog().show();
							} else {
								transferCoins(-10);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Sleeps five seconds, then posts loadPosts to the UI thread, and repeats until its own
	 * running flag is cleared; onDestroy clears it and interrupts the sleep.
	 */
	class PostRefreshThread extends Thread
	{
		boolean running = true;
		
		public PostRefreshThread()
		{
		}
		
		@Override
		public void run()
		{
			while (running)
			{
				try {
					Thread.sleep(5000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				AskPostList.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadPosts();
					}
				});
			}
		}
	}
	
	/**
	 * Requests the post list from getServerUrl and hands the JSON reply to loadListView; parse
	 * errors are only logged, and failures are not handled here.
	 */
	public void loadPosts()
	{
		String url = getServerUrl();

		System.out.println("url = " + url);

		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					loadListView(response);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Every Login launch here uses code 9999 and UpdatePost uses 1100. Both are handled whatever
	 * resultCode is, so a cancelled login still calls resumePendingAction, which does nothing
	 * while getMember returns null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		System.out.println("onActivityResult request = " + requestCode);

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9999) {
			resumePendingAction();
		}
		
		if (requestCode == 1100) {
			reloadListView();
		}
	}

	/**
	 * These three return the ids the list base class uses for the list view, the screen layout and
	 * each row layout.
	 */
	@Override
	public int getListViewId() {
		return DrawableResourceIds.Q2;
	}

	@Override
	public int getContentLayout() {
		return ViewResourceIds.o;
	}

	@Override
	public int getItemLayout() {
		return ViewResourceIds.n;
	}
	
	/**
	 * PostImageTouchListener calls this when a post image is pressed; it does nothing.
	 */
	public void onPostImageTouch(PostViewHolder holder, HashMap listData, int index)
	{
		
	}
	
	/**
	 * Caches a row's views. bindItem builds one the first time a view is bound and stores it as
	 * the view's tag, so a reused row skips the findViewById lookups.
	 */
	static class PostViewHolder
	{
		TextView nameView;
		TextView dateView;
		TextView subtitleView;
		
		View ownerLayout;
		View otherLayout;
		
		TextView contentView;
		ImageView imageView;
		TextView statusView;
		
		SquareImageView2 avatarView; 
		View editButton;
		View deleteButton;
	}

	/**
	 * Fills one post row. A post belongs to the viewer when the member's name equals the post's
	 * user_name: owners get the owner layout and the edit and delete buttons, while everyone else,
	 * including a logged-out user, gets the other layout. Visibility, text and listeners are set
	 * on every call because a recycled row keeps the state of the post it showed last.
	 */
	@Override
	public void bindItem(View view, final HashMap listData, final int index)
	{
		System.out.println("PageListActivity:setListItemView: listData = " + listData.toString());
		
		PostViewHolder holder = (PostViewHolder) view.getTag();
		
		if (holder == null)
		{
			holder = new PostViewHolder();
			
			holder.avatarView = (SquareImageView2) view.findViewById(DrawableResourceIds.s5);
			
			holder.nameView = (TextView) view.findViewById(DrawableResourceIds.b3);
			holder.dateView = (TextView) view.findViewById(DrawableResourceIds.d1);
			holder.subtitleView = (TextView) view.findViewById(DrawableResourceIds.l);
			holder.editButton = view.findViewById(DrawableResourceIds.C1);
			holder.deleteButton = view.findViewById(DrawableResourceIds.r1);
			
			int id = (Integer) product.get("id");
			
			holder.contentView = (TextView) view.findViewById(DrawableResourceIds.w0);
			
			holder.imageView = (ImageView) view.findViewById(DrawableResourceIds.v0);
		
			holder.statusView = (TextView) view.findViewById(DrawableResourceIds.j5);
			
			holder.ownerLayout = view.findViewById(DrawableResourceIds.E2);
			holder.otherLayout = view.findViewById(DrawableResourceIds.S4);
			
		}
		
		// create_date is read as epoch milliseconds and shown in the device's default time zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		HashMap member = getMember();
		
		// the owner of a post may edit and delete it
		if (member != null )
		{
			String memberName = (String) member.get("name");
			if (memberName.equals(listData.get("user_name")))
			{
				holder.ownerLayout.setVisibility(View.VISIBLE);
				holder.otherLayout.setVisibility(View.GONE);
				
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				
				holder.nameView.setTextColor(this.getResources().getColor(ColorRes.b));
			}
			else
			{
				holder.ownerLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.VISIBLE);
										
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				
				holder.nameView.setTextColor(this.getResources().getColor(ColorRes.e));
			}
		}
		else
		{
			holder.ownerLayout.setVisibility(View.GONE);
			holder.otherLayout.setVisibility(View.VISIBLE);
			
			holder.editButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			
			holder.nameView.setTextColor(this.getResources().getColor(ColorRes.e));
		}
		
		String text = "";
		
		// names are shown with their last four characters hidden
		if (listData.get("user_name") != null)
		{
			try
			{
				text = (String) listData.get("user_name");
				
				// Spaces are removed before masking, e.g. "0912 345 678" becomes "0912345678" and
				// then "091234xxxx". A name shorter than four characters makes substring throw,
				// and the catch shows it unmasked.
				text = text.replaceAll(" ", "");
				
				int lenMinus = 4;
				
				text = text.substring(0, text.length() - lenMinus) + "xxxx";
				
				holder.nameView.setText(text);
			}
			catch (Exception ex)
			{
				text = (String) listData.get("user_name");
				holder.nameView.setText(text);
			}
		}
		
		// When merchant_name is present it is masked the same way and replaces the name just set.
		if (listData.get("merchant_name") != null)
		{
			try
			{
				text = (String) listData.get("merchant_name");
				
				text = text.replaceAll(" ", "");
				
				int lenMinus = 4;
				
				text = text.substring(0, text.length() - lenMinus) + "xxxx";
				
				holder.nameView.setText(text);
			}
			catch (Exception ex)
			{
				text = (String) listData.get("merchant_name");
				holder.nameView.setText(text);
			}
		}
		
		holder.dateView.setText(formatter.format(new Date( (Long) listData.get("create_date") )));
		
		if (placeholderImage != null)
		{	
			holder.avatarView.setImageBitmap(placeholderImage);
		}	
		
		holder.avatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
			}
			
		});
		
		// A missing content value throws on toString and is treated as empty text.
		try
		{
			text = listData.get("content").toString();
		}
		catch (Exception ex)
		{
			text = "";
		}
		
		holder.contentView.setText(text);
		
		// a reused row may still show the picture of the post it held before
		holder.imageView.setVisibility(View.GONE);

		// image posts show the uploaded picture instead of the text
		if (text.equals("image"))
		{	
			// PostImageLoadCallback caches decoded images under "<post id>_image", so a cached
			// image is shown without a new request.
			Object object = imageCache.get(listData.get("id") + "_image");

			if (object == null)
			{
				// On a cache miss the image is requested, and PostImageLoadCallback fills this
				// holder when it decodes; until then the image view stays hidden.
				String url = "https://www.service.example/forum/image/forum/" + listData.get("id") + "/0/0.jpg";

				if (url != null) {
					MediaHelper.sendSharedRequest(url, new PostImageLoadCallback(this, listData, holder));
				}
			} 
			else
			{
				Bitmap bitmap = (Bitmap) object;
				
				holder.imageView.setImageBitmap(bitmap);
				holder.imageView.setVisibility(View.VISIBLE);
			}
			
			holder.contentView.setVisibility(View.GONE);
		}
		else
		{
			holder.contentView.setVisibility(View.VISIBLE);
		}
				
		// The listeners act on ACTION_DOWN and return true, so the action fires when the finger
		// goes down and the rest of the gesture is consumed.
		holder.editButton.setClickable(true);
		holder.editButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					openEditPost(listData);
				}
				
				return true;
			}
		});
		
		holder.deleteButton.setClickable(true);
		holder.deleteButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					// Deletes by post id and reloads the list once the reply item is parsed; no
					// confirmation is asked.
					String url = "https://www.service.example/forum/DeletePostServlet?id=" + listData.get("id");
					
					System.out.println("PageListActivity:setListItemView url=" + url);
					
					MediaHelper.sendRequest(url, new JsonResponseHandler("data")
					{
						@Override
						public void onItemParsed(HashMap parsedData)
				    	{
							super.onItemParsed(parsedData);
							
							reloadListView();
				    	}
					});
				}
				
				return true;
			}
		});
		
		view.setTag(holder);
	}
	
	/**
	 * Opens UpdatePost with the post wrapped as a one-item list in a ResourceHolder under "data".
	 * Request code 1100 makes onActivityResult reload the list when the editor returns.
	 */
	public void openEditPost(final HashMap item)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{		
				Intent intent = new Intent(AskPostList.this, com.ixsarix.UpdatePost.class);
				
				ResourceHolder holder = new ResourceHolder();
				List data = new ArrayList();
				
				data.add(item);
				holder.value = data;
				
				intent.putExtra("data", holder);		
				
				startActivityForResult(intent, 1100);
				overridePendingTransition(AnimIds.k, AnimIds.j);
			}
		});	
	}
	
	/**
	 * The order is queried again only when purchased is already true; checkPurchase clears the
	 * flag first, so the server reply sets the final value.
	 */
	@Override
	public void onMemberRefreshed()
	{
		if (purchased)
		{
			checkPurchase();
		}
	}

	@Override
	public void onItemClick(View v, Activity activity, int position, HashMap item)
	{
	}
	
	/**
	 * Uses the same k/j transition pair as every screen change in this class.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		this.overridePendingTransition(AnimIds.k, AnimIds.j);
	}
	
	/**
	 * Builds the screen from the Intent extras, wires every button, then starts the post polling,
	 * the purchase check and the ad setup.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		instance = this;
		
		System.out.println("PageListActivity:onCreate 000");
		
		// These are set before super.onCreate so they are already in place during the base class's
		// creation.
		setConfig(this);
		setItemClickListener(this);
		setItemBinder(this);
		
		super.onCreate(savedInstanceState);
		
		setupClickListeners();
		
		// Both extras hold a ResourceHolder wrapping a list whose first item is the map, which is
		// the same shape this class builds for InsertPost and UpdatePost. product is used below
		// without a null check, so the "another" extra is required.
		ResourceHolder holder = (ResourceHolder) getIntent().getSerializableExtra("another");
		
		if (holder != null)
		{
			product = (HashMap) ((List) holder.value).get(0);
		}
		
		ResourceHolder holder2 = (ResourceHolder) getIntent().getSerializableExtra("customer");
		
		if (holder2 != null)
		{
			customer = (HashMap) ((List) holder2.value).get(0);
		}

		((TextView) findViewById(DrawableResourceIds.K5)).setText(getString(LayoutResourceIds.Z1));
		
		setListener(this);
		
		((TextView) findViewById(DrawableResourceIds.b3)).setText((String) product.get("name"));

		// merchant_status 0 to 3 each pick a status string; any other value leaves the text as
		// inflated.
		int status = (Integer) product.get("merchant_status");

		if (status == 0) {
			((TextView) findViewById(DrawableResourceIds.j5)).setText(getString(LayoutResourceIds.T1));
		} else if (status == 1) {
			((TextView) findViewById(DrawableResourceIds.j5)).setText(getString(LayoutResourceIds.U1));
		} else if (status == 2) {
			((TextView) findViewById(DrawableResourceIds.j5)).setText(getString(LayoutResourceIds.V1));
		} else if (status == 3) {
			((TextView) findViewById(DrawableResourceIds.j5)).setText(getString(LayoutResourceIds.W1));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		((TextView) findViewById(DrawableResourceIds.C)).setText(sdf.format(new Date((Long) product.get("create_date"))));
		((TextView) findViewById(DrawableResourceIds.D)).setText(LayoutResourceIds.o0);
		( (TextView) findViewById(DrawableResourceIds.E)).setVisibility(View.GONE);

		String po = (String) product.get("po");

		System.out.println("po = " + po);

		// With a member logged in, this opens InsertPost with product and customer wrapped like
		// the incoming extras; otherwise it starts Login without touching pendingAction.
		View poView = findViewById(DrawableResourceIds.F3);

		poView.setClickable(true);
		poView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (getMember() != null) {
						if (product != null) {
							
							Intent intent = new Intent(AskPostList.this, com.ixsarix.InsertPost.class);
							
							ResourceHolder holder = new ResourceHolder();
							List data = new ArrayList();
							
							data.add(product);
							holder.value = data;
							
							intent.putExtra("another", holder);
							
							holder = new ResourceHolder();
							data = new ArrayList();
							
							data.add(customer);
							holder.value = data;
							
							intent.putExtra("customer", holder);
							
							startActivity(intent);
				        
							overridePendingTransition(AnimIds.k, AnimIds.j);
						} 
					} else {
						Intent intent = new Intent(AskPostList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 9999);

						overridePendingTransition(AnimIds.k, AnimIds.j);
					}
				}

				return true;
			}
		});

		// Checks the typed text before posting. Empty text, fewer than 4 characters and more than
		// 2000 characters each show their own alert and return without a request; e.g. "abc" (3)
		// stops at the second check, and exactly 2000 characters is accepted.
		View sendView = findViewById(DrawableResourceIds.i);

		sendView.setClickable(true);
		sendView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (getMember() != null) {
						if (product != null) {

							String text = ( (EditText) findViewById(DrawableResourceIds.t0)).getText().toString();

							if (text == null || "".equals(text)) {
								new AlertDialog.Builder(AskPostList.this)
										.setTitle(getString(LayoutResourceIds.B0))
										.setMessage(getString(LayoutResourceIds.m))
										.setNegativeButton(LayoutResourceIds.R0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								return true;
							}

							if (text.length() < 4) {
								new AlertDialog.Builder(AskPostList.this)
										.setTitle(getString(LayoutResourceIds.B0))
										.setMessage(getString(LayoutResourceIds.o))
										.setNegativeButton(LayoutResourceIds.R0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								return true;
							}

							if (text.length() > 2000) {
								new AlertDialog.Builder(AskPostList.this)
										.setTitle(getString(LayoutResourceIds.B0))
										.setMessage(getString(LayoutResourceIds.n))
										.setNegativeButton(LayoutResourceIds.R0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								return true;
							}

							String content = text;

							// If encoding fails the raw text is sent.
							try {
								content = java.net.URLEncoder.encode(content, "UTF-8");
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							AppUtils.getMemberTypeCode(AskPostList.this);

							int merchantId = (Integer) product.get("merchant_id");
							String merchantName = (String) product.get("merchant_tel_no");

							int userId = (Integer) getMember().get("id");
							String userName =  (String) getMember().get("name");

							String url = "https://www.service.example/forum/CreatePostServlet?type_id=0&" + "customer_id=" + product.get("id") + "&merchant_id=" + merchantId + "&merchant_name=" + merchantName + "&user_id="+  userId + "&user_name=" + userName + "&title=&content=" + content;
									
							System.out.println("url = " + url);

							// A reply item with success 1 reloads the list so the new post
							// appears; other values change nothing.
							MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
								@Override
								public void onItemParsed(HashMap parsedData) {

									if ((Integer) parsedData.get("success") == 1) {
										int id = (Integer) parsedData.get("id");
										
										reloadListView();
									}
								}
							});
						} 
					} else {
						Intent intent = new Intent(AskPostList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 9999);

						overridePendingTransition(AnimIds.k, AnimIds.j);
					}
				}

				return true;
			}
		});

		// This view and the s4 view below both only reload the list.
		View refreshView = findViewById(DrawableResourceIds.r4);

		refreshView.setClickable(true);
		refreshView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					reloadListView();
				}

				return true;
			}
		});

		View back4View = findViewById(DrawableResourceIds.s4);

		back4View.setClickable(true);
		back4View.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					reloadListView();
				}

				return true;
			}
		});
				
		// pendingAction is set before the login check so the buy can resume after Login. A member
		// who already purchased sees MessageDialog; otherwise transferCoins(-30) is sent.
		View buyView = findViewById(DrawableResourceIds.z3);

		buyView.setClickable(true);
		buyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					
					pendingAction = 0;

					if (getMember() != null) {
						if (purchased) {
							new MessageDialog().show();
						} else {
							transferCoins(-30);
						}
					} else {
						Intent intent = new Intent(AskPostList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 9999);

						overridePendingTransition(AnimIds.k, AnimIds.j);
					}
				}

				return true;
			}
		});
		
		// swallows touches on the progress view
		findViewById(DrawableResourceIds.J2).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

				}

				return true;
			}
		});
		
		// Posts load once now, and the thread started next repeats the load every five seconds
		// until onDestroy.
		reloadListView();
		
		running = true;
		
		refreshThread = new PostRefreshThread();
		refreshThread.start();
		
		
		checkPurchase();
		
		// Registers these device ids as test devices for ad requests before the ads SDK starts;
		// the banner is loaded only after initialization completes.
		List testDeviceIds = new ArrayList();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
		testDeviceIds.add("063285507442BDE0589C52752F04E89E");
		testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");
		RequestConfiguration configuration =
			new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				adView = (AdView) findViewById(DrawableResourceIds.g);

				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);

			}
		});
	}
	
	/**
	 * Clears the thread's own flag and interrupts it, so a sleeping loop wakes at once instead of
	 * waiting out its five seconds.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		running = false;
		
		if (refreshThread != null)
		{
			refreshThread.running = false;
			refreshThread.interrupt();
		}
	}
	
	/**
	 * Builds the post list URL for the current product id; loadPosts reads it through this
	 * override.
	 */
	@Override
	public String getServerUrl()
	{
		String url = "https://www.service.example/forum/SelectPostServlet?customer_id=" + product.get("id");
		
		System.out.println("url = " + url);
		
		return url;
	}
}
