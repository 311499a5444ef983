/*
 * Shows a list of customers fetched from the portal's customer list servlet, narrowed by a filter
 * key kept in preferences. A tapped row opens ArticleList or CustomerList2, depending on its
 * service type. The base list activity calls back into getServerUrl, bindItem and the layout
 * getters. bindItem fills a per-row ItemHolder and, when a row's image has no cached bitmap,
 * starts a ThumbnailLoader thread that waits a delay staggered by row position, then posts to the
 * UI thread to request the image. The image callback stores the bitmap in imageCache and shows it
 * only if the row still belongs to the same customer. onCreate also starts and binds the
 * notification service and sets up a banner ad.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.media.ImageResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own config, item click listener and item binder; onCreate registers it for all three
 * before the base onCreate runs.
 */
public class CustomerList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {
	private AdView adView;

	private int offset = 0;

	int selectedId = -1;
	int selectedType = -1;
	Thread loaderThread = null;

	@Override
	public String getServerUrl() {
		// Returns the base query ending in '&', adding 'filter_key=<key>&' only when the stored
		// key is non-empty; for key abc the result ends in 'device_type=0&filter_key=abc&'.
		String url = "https://www.listing-portal.example/portal/SelectCustomerListServlet?device_type=0&";

		if(filterKey != null && !"".equals(filterKey)) {
			url += "filter_key="+filterKey+"&";
		}

		System.out.println("url = "+url);

		return url;
	}

	@Override
	public void loadListView(JSONObject jsonObject) throws JSONException {
		super.loadListView(jsonObject);
	}

    @Override
    public void reloadListView() {
        // A full reload goes back to page 1 and drops every cached thumbnail keyed by customer id
        // before the base class reloads the rows.
        this.startPage = 1;
        offset = 0;
        imageCache.clear();
        super.reloadListView();
    }

	@Override
	public void updateListView(List array) {
		super.updateListView(array);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Each connection asks the binder to restart polling, so every successful bind from
		// onCreate restarts it; disconnection needs no handling here.
		public void onServiceConnected(ComponentName className, IBinder service) {
			((CustomerListNotificationService.ServiceBinder) service).restartPolling();
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/* ---------------------------------- Get View Overriding Members ------------------------------------ */

	int[] loadDelays = new int[24];

	/**
	 * Read from the customer_filter preference in onCreate, before the first URL is built.
	 */
	String filterKey = "";

    /**
     * Keeps the row's child views in the row's tag, so findViewById runs only the first time a row
     * view is bound.
     */
    static class ItemHolder {
        RoundedImageView image;

        TextView serviceTypeLabel;
        TextView title;
        TextView nameLabel;
        TextView merchantNameLabel;
    }

    @Override
    public void bindItem(View convertView, final HashMap item, final int position) {
        ItemHolder holder = (ItemHolder)convertView.getTag();

        if(holder == null) {
            holder = new ItemHolder();

            holder.image = (RoundedImageView) convertView.findViewById(ViewResourceIds.image_customer);

            holder.serviceTypeLabel = (TextView) convertView.findViewById(ViewResourceIds.label_service_type);
            holder.title = (TextView) convertView.findViewById(ViewResourceIds.label_title);
            holder.nameLabel = (TextView) convertView.findViewById(ViewResourceIds.label_name);
            holder.merchantNameLabel = (TextView) convertView.findViewById(ViewResourceIds.label_merchant_name);
        }

        // The item map must hold boxed Integers under these keys; the casts unbox them, and the
        // click listener below captures the values.
        final int id = Integer.class.cast(item.get("id"));
        final int merchantId = Integer.class.cast(item.get("merchant_id"));
        final int serviceType = Integer.class.cast(item.get("service_type"));

        // Service types 0, 1 and 2 choose the label text; the same value also chooses the next
        // screen in the click handler.
        if(serviceType == 0) {
            holder.serviceTypeLabel.setText(StringResourceIds.customer_type_call_taxi);
        } else if(serviceType == 1) {
            holder.serviceTypeLabel.setText(StringResourceIds.customer_type_payment);
        } else if(serviceType == 2) {
            holder.serviceTypeLabel.setText(StringResourceIds.customer_type_address_delivery);
        }

        String name = String.class.cast(item.get("name"));
        holder.nameLabel.setText(name);

        String merchantName = String.class.cast(item.get("merchant_name"));
        holder.merchantNameLabel.setText(merchantName);

        // Type 2 opens ArticleList, every other type opens CustomerList2; both receive the tapped
        // item as the only element of a list inside a ResourceHolder under 'another', which
        // CustomerList2 unpacks with get(0) as its customer.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(serviceType == 2) {
                    Intent intent = new Intent(CustomerList.this, ArticleList.class);

                    ResourceHolder holder = new ResourceHolder();

                    List list = new ArrayList<HashMap>();
                    list.add(item);
                    holder.value = list;

                    intent.putExtra("another", holder);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                } else {
                    Intent intent = new Intent(CustomerList.this, CustomerList2.class);

                    ResourceHolder holder = new ResourceHolder();

                    List list = new ArrayList<HashMap>();
                    list.add(item);
                    holder.value = list;

                    intent.putExtra("another", holder);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
            }
        };

        convertView.setOnClickListener(onClickListener);

        // The image is touched only when the row view switches to another customer, so rebinding
        // the same customer keeps the bitmap it already shows; pending loaders compare against
        // currentId to detect a recycled row.
        if(holder.image.currentId != id) {
            holder.image.currentId = id;

            // Thumbnails are cached under the customer id as a string, the same key the load
            // callback writes.
            Bitmap bitmap = (Bitmap) imageCache.get(String.valueOf(id));

            if(bitmap != null) {
                holder.image.setImageBitmap(bitmap);
                holder.image.setVisibility(View.VISIBLE);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("setListItemView: listData = "+item.toString());
                    }
                });
            } else {
                // Kept hidden until the load callback shows it, so a recycled row does not display
                // the previous customer's picture meanwhile.
                holder.image.setVisibility(View.INVISIBLE);
                // The view may have shown this customer before; this load's bitmap is shown again.
                holder.image.loadedIds.remove(id);

                // The path depends on the customer id alone; for example, id 42 gives
                // .../image/customer/42/0/0.png.
                String url = "https://www.listing-portal.example/portal/image/customer/" + id + "/0/0.png";

                System.out.println("url = "+url);

                // Each cache miss starts its own thread; that thread only sleeps and then hands
                // the request to the UI thread.
                new Thread(new ThumbnailLoader(CustomerList.this, id, position, holder, url, item)).start();
            }
        }

        convertView.setTag(holder);
    }

    @Override
    public int getItemLayout() {
        return ViewResourceIds.service_list_row_active;
    }

	@Override
	public int getContentLayout() {
		return LayoutResourceIds.activity_header_customer;
	}

    @Override
    public void onItemClick(View view, Activity activity, int index, HashMap data) {
    }

	@Override
	public int getListViewId() {
		return LayoutResourceIds.activity_list_customer_empty;
	}

	/* ---------------------------------- Get View Overriding Members ------------------------------------ */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read first, so the key is in place before any URL is built, including by the reload at
		// the end of onCreate.
		filterKey = (String) MediaHelper.loadObjectPreference(this, "customer_filter", "key", String.class);

		setConfig(this);
		setItemClickListener(this);
        setItemBinder(this);
		super.onCreate(savedInstanceState);

		// Row position p waits (p mod 24) * 200 ms, so positions 0 to 23 wait 0 to 4600 ms and
		// position 30 waits 1200 ms; the table is filled before the reload below binds the first
		// rows.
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

		// CustomerFilter returns here, so the list's filter button opens it.
		findViewById(R.id.customer_filter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CustomerList.this, CustomerFilter.class));
			}
		});

        reloadListView();

		// The notification service watches this list's entries and polls while bound.
		startService(new Intent(this, CustomerListNotificationService.class));
		// Starting the service as well as binding it keeps the service alive independently of this
		// binding; the bind calls restartPolling through serviceConnection.
		bindService(new Intent(this, CustomerListNotificationService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Any failure during ad setup, such as a missing ad view, is dropped, so the list keeps
        // working without a banner.
        try {
            List testDeviceIds = new ArrayList();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
            testDeviceIds.add("063285507442BDE0589C52752F04E89E");
            testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds).build();
            // The test device list is applied before the SDK is initialized, so matching devices
            // get test ads.
            MobileAds.setRequestConfiguration(configuration);

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(getApplicationContext());

            // Gets a reference to the AdView defined in the layout.
            adView = (AdView) findViewById(ViewResourceIds.ad_view);

            // Creates a new AdRequest instance using the AdRequest.Builder class.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Starts loading an ad within the AdView.
            adView.loadAd(adRequest);
        } catch(Exception e) {
        }
	}

	/**
	 * Runs on a background thread: it sleeps for the row's staggered delay, then posts a
	 * ThumbnailPoster to rootView so the request starts on the UI thread. If the row was recycled
	 * to another customer during the sleep, the load is dropped.
	 */
	class ThumbnailLoader implements Runnable {
		final CustomerList owner;
        final int customerId;
        final int position;
        final ItemHolder holder;
        final String url;
        final HashMap data;

        ThumbnailLoader(CustomerList owner, int customerId, int position, ItemHolder holder, String url, HashMap data) {
			this.owner = owner;
            this.customerId = customerId;
            this.position = position;
            this.holder = holder;
            this.url = url;
            this.data = data;
		}

		public void run() {
			// An interruption just ends the sleep early; position 25, for example, sleeps
			// loadDelays[1] = 200 ms.
			try { Thread.sleep(loadDelays[position%24]); } catch(Exception e) { }

			if(customerId == holder.image.currentId)
				rootView.post(new ThumbnailPoster(customerId));
		}

		/**
		 * Carries the customer id through to its callback and reads url from the enclosing loader.
		 */
		class ThumbnailPoster implements Runnable {
			final ThumbnailLoader loader = ThumbnailLoader.this;
			final int customerId;

			ThumbnailPoster(int customerId) {
				this.customerId = customerId;
			}

			public void run() {
				MediaHelper.sendSharedRequest(url, new ThumbnailCallback(this));
			}

			/**
			 * Receives the decoded bitmap from MediaHelper and decides whether the row should show
			 * it.
			 */
			class ThumbnailCallback extends ImageResponseHandler {
				final ThumbnailPoster poster;

				ThumbnailCallback(ThumbnailPoster poster) {
					this.poster = poster;
				}

				@Override
				public void onImageDecoded(final Bitmap bitmap) {
                    try {
                        // The bitmap is cached even if the row has moved on, so the next bind for
                        // this customer finds it without a new request; cache errors are ignored.
                        owner.imageCache.put(String.valueOf(poster.loader.customerId), bitmap);
                    } catch(Exception e) { }

                    // The bitmap is shown only if the view still belongs to this customer and has
                    // not shown it since the load began. A second decode for the same id is
                    // ignored.
                    if(poster.customerId == poster.loader.holder.image.currentId && null == poster.loader.holder.image.loadedIds.get(poster.customerId)) {
                        // The mark keeps a later decode for the same customer from showing and
                        // fading the image again, until bindItem removes it on the next cache
                        // miss.
                        poster.loader.holder.image.loadedIds.put(poster.customerId, poster.customerId);

                        // 顯示圖片
                        poster.loader.holder.image.setImageBitmap(bitmap);
                        poster.loader.holder.image.setVisibility(View.VISIBLE);

                        // The image is made visible before the fade starts; its click listener is
                        // attached only after the fade ends, and only if the row still holds this
                        // customer.
                        MediaHelper.fadeIn(poster.loader.holder.image, new Animation.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(poster.customerId == poster.loader.holder.image.currentId) {
                                    poster.loader.holder.image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            System.out.println("setListItemView: listData = "+data.toString());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                    }
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// These lifecycle overrides only log and delegate to the base class.
		System.out.println("onDestroy 000");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		System.out.println("onPause 000");
		super.onPause();
	}

	@Override
	protected void onResume() {
		System.out.println("onResume 000");
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
