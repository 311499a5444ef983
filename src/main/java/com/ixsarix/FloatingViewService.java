/*
 * Shows an order in a movable window drawn over other apps, and lets the member report on that
 * order or open the full order screen. onCreate inflates the view, builds the window layout and
 * wires the close, report and drag handlers, then calls updateCustomerOrder. updateCustomerOrder
 * fetches the customer's order and, on the main thread, fills the view and then either adds the
 * overlay or hands off to CustomerOrder and stops. The report button reads the stored member
 * record through getMe and the orderData set by that fetch, sends an update request and shows
 * status views from the reply; requestPending, hideThread, layoutParams and orderData are shared
 * between these callbacks.
 */
package com.ixsarix;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FloatingViewService extends Service {

	/**
	 * Pattern "0.0" prints at least one integer digit and exactly one decimal, with half-even
	 * rounding, so 0.25 becomes "0.2" and 12.566 becomes "12.6".
	 */
	public static final DecimalFormat durationFormat = new DecimalFormat("0.0");
	
	private WindowManager windowManager;
	private View floatingView;
	TextToSpeech textToSpeech = null;
	
	/**
	 * These are copied from the stored member record just before a report request and sent in its
	 * URL; merchantId is -1 until then.
	 */
	int merchantId = -1;
	String merchantName = null;
	String merchantTelNo = null;
	String merchantLicense = null;
    
    /**
     * Holds the last started thread that hides a status view after two seconds; onDestroy
     * interrupts it.
     */
    Thread hideThread;
    
    /**
     * Created in onCreate and changed in place by the drag handler, then handed to WindowManager
     * when the view is added or moved.
     */
    WindowManager.LayoutParams layoutParams = null;
    
    boolean requestPending = false;
    int port = -1;
    
    /**
     * Sent as last_merchant_status in the order query; this class never assigns it, so the query
     * carries -1.
     */
    int lastMerchantStatus = -1;

    /**
     * The service is only started, never bound: returning null means no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        requestPending = false;
        
        // Inflated with no parent, so the view is attached nowhere until updateCustomerOrder adds
        // it to the window manager.
        floatingView = LayoutInflater.from(this).inflate(ViewResourceIds.C, null);
        
        // TYPE_APPLICATION_OVERLAY draws above other apps and needs API 26 and the
        // draw-over-other-apps permission; without that permission addView fails.
        int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        layoutParams = new WindowManager.LayoutParams( // Shrink the window to wrap the content rather
                // than filling the screen
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, // Display it on top of other application windows
                type, // Don't let it grab the input focus
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Make the underlying application window visible
                // through any transparent parts
                PixelFormat.TRANSLUCENT);
        
        // With CENTER gravity, x and y are offsets from the screen centre, so y = -40 puts the
        // window 40 px above centre; the drag handler changes these same fields.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = -40;
        
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        
        // Close button: finishes the Transparent activity if there is one, detaches the overlay
        // and stops the service. removeView is wrapped because the view may never have been added,
        // and WindowManager throws in that case.
        ImageView okButton = (ImageView) floatingView.findViewById(DrawableResourceIds.i0);
        okButton.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		if (Transparent.instance != null) Transparent.instance.finish();
        		try { if (floatingView != null) windowManager.removeView(floatingView); } catch (Exception ex) {}
        		stopSelf();
        	} 
        });

        View reportButton = floatingView.findViewById(DrawableResourceIds.a);
        if (reportButton != null) reportButton.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		
        		// Members whose stored verified value isn't 1 get the K and J views instead of a
        		// request. A background thread hides J again two seconds later by posting back to
        		// the view, since views may only change on the UI thread.
        		if ((Integer) getMe().get("verified") != 1) {
        			floatingView.findViewById(DrawableResourceIds.K).setVisibility(View.VISIBLE);
        			floatingView.findViewById(DrawableResourceIds.J).setVisibility(View.VISIBLE);
        			hideThread = new Thread(new Runnable() {
        				@Override
        				public void run() {
        					try { Thread.sleep(2000); } catch (Exception ex) {}
        					floatingView.post(new Runnable() {
        						
        						@Override
        						public void run() {
        							floatingView.findViewById(DrawableResourceIds.J).setVisibility(View.GONE);
        						}
        					});
        				}
        			});
                	hideThread.start();
        			
        			return;
        		}
        		
        		// requestPending lets only one report request run at a time. It is set before the
        		// port and encoding checks. The port check, a parsed reply and onFailure clear it;
        		// after an encoding failure further taps do nothing.
        		if (!requestPending) {
    				requestPending = true;
        			floatingView.findViewById(DrawableResourceIds.H).setVisibility(View.VISIBLE);
        		} else {
        			return;
        		}
        		
        		// A port of -1 stops here and lets the next tap try again.
        		if ((Integer) getMe().get("port") == -1) {
        			requestPending = false;
        			floatingView.findViewById(DrawableResourceIds.H).setVisibility(View.GONE);
        			return;
        		}
        		
        		// The telephone number is the country code followed directly by the number, so
        		// "852" and "1234" give "8521234".
        		merchantId = (Integer) getMe().get("id");
        		merchantName = (String) getMe().get("nickname");
        		merchantTelNo = (String) getMe().get("country_code") + (String) getMe().get("tel_no");
        		merchantLicense = (String) getMe().get("license");
        		
        		String encodedMerchantName = null;
        		String encodedMerchantTelNo = null;
        		String encodedMerchantLicense = null;

        		// Each value is encoded on its own; a failure leaves that local null, and the
        		// checks below return without sending.
        		try { encodedMerchantName = URLEncoder.encode(merchantName, "UTF-8"); } catch (Exception ex) { ex.printStackTrace(); }
        		try { encodedMerchantTelNo = URLEncoder.encode(merchantTelNo, "UTF-8"); } catch (Exception ex) { ex.printStackTrace(); }
        		try { encodedMerchantLicense = URLEncoder.encode(merchantLicense, "UTF-8"); } catch (Exception ex) { ex.printStackTrace(); }
        		
        		if (encodedMerchantName == null) return;
        		if (encodedMerchantTelNo == null) return;
        		if (encodedMerchantLicense == null) return;
        		

        		int deviceType = 0;
        		int memberType = 1;
                // The URL combines the fixed member and device types, the id and user_id of the
                // order last loaded into orderData, the member fields and status=0.
                String url = "https://www.ride-service.example/service/UpdateCustomerMerchantStatusServlet?member_type=" + memberType + "&device_type=" + deviceType +
                		"&id=" + orderData.get("id") + "&user_id=" + orderData.get("user_id") + 
                		"&merchant_id=" + merchantId + "&merchant_name=" + encodedMerchantName + 
                		"&merchant_tel_no=" + encodedMerchantTelNo + "&merchant_license=" + encodedMerchantLicense + "&status=0";
                
                System.out.println("url = " + url);
                
                // Both overrides below clear requestPending, so whichever one runs lets the next
                // tap send again.
                MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

                	@Override
                	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                		super.onFailure(statusCode, headers, throwable, errorResponse);
                		floatingView.findViewById(DrawableResourceIds.I).setVisibility(View.VISIBLE);
        				requestPending = false;
                	}
                	
        			@Override
        			public void onItemParsed(HashMap item) {
        				
        				requestPending = false;
        				floatingView.findViewById(DrawableResourceIds.H).setVisibility(View.GONE);
        				try {
        					
        					String errorCode = (String) item.get("error_code");
        					

        					System.out.println("UpdateCustomerMerchantStatusServlet error_code = " + errorCode);
        				
                            if ("004".equals(errorCode)) {
                            } else if ("006".equals(errorCode)) {
                            	floatingView.findViewById(DrawableResourceIds.I).setVisibility(View.VISIBLE);
                    			floatingView.findViewById(DrawableResourceIds.J).setVisibility(View.VISIBLE);
                    			hideThread = new Thread(new Runnable() {
                    				@Override
                    				public void run() {
                    					try { Thread.sleep(2000); } catch (Exception ex) {}
                    					floatingView.post(new Runnable() {
                    						
                    						@Override
                    						public void run() {
                    							floatingView.findViewById(DrawableResourceIds.J).setVisibility(View.GONE);
                    						}
                    					});
                    				}
                    			});
                            	hideThread.start();
                            } else if ("005".equals(errorCode)) {
                            }
        					
        				} catch (Exception ex) {
        					
        				}

        			}
        		});
        		
        	}
        
        });
        
        // Drag handle: DOWN records where the window and the finger started, and MOVE sets the
        // window to its start plus the finger's travel. For example, a start of (0, -40) and a
        // move of (30, -15) gives (30, -55). DOWN must return true, or Android sends no MOVE and
        // UP events to this listener.
        floatingView.findViewById(DrawableResourceIds.T4).setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX;
            private int startLayoutY;
            private float startRawX;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Remember the initial position.
                    	startLayoutX = layoutParams.x;
                    	startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                    	int affectedX = (int) (event.getRawX() - startRawX);
                    	int affectedY = (int) (event.getRawY() - startRawY);
                        // Compares the raw deltas' sizes against 10 px to tell a tap, which opens
                        // CustomerList, from a drag in any direction.
                        if (Math.abs(affectedX) < 10 && Math.abs(affectedY) < 10) {
                    		Intent intent = new Intent(getApplicationContext(), CustomerList.class);
                    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		startActivity(intent);
                        }
                    	return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                    	// Offsets are measured from the DOWN position, not from the previous
                    	// event, so the int truncation doesn't build up over a long drag.
                    	layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                    	layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        return true;
                }
                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });
        
        // The window isn't shown yet; it appears only if the order fetch below chooses to add it.
        updateCustomerOrder();
        
    }
    
    /**
     * Reads the customer id saved under floating_service_customer_id, queries the order for it and
     * hands the reply to the main thread. With no saved id the service stops at once. A
     * non-numeric id still goes into the URL as the raw string, while cid stays -1 and is the
     * value later passed to CustomerOrder.
     */
    public void updateCustomerOrder() {
    	
    	String customerId = (String) MediaHelper.loadObjectPreference(this, "floating_service_customer_id", "floating_service_customer_id", String.class);
    	if (customerId == null) {
    		stopSelf();
    		return;
    	}

    	int cid = -1;
    	try { cid = Integer.parseInt(customerId); } catch (Exception ex) {}
    	
		int memberType = 1;
		int deviceType = 0;
		int serviceType = (Integer) getMe().get("service_type");
		
    	String url = "https://www.ride-service.example/service/SelectCustomerServlet?member_type=" + memberType + "&device_type=" + deviceType 
    			+ "&id=" + customerId + "&last_merchant_status=" + lastMerchantStatus;
        System.out.println("updateCustomerOrder url = " + url);
    	
        final int capturedCid = cid;
        
    	MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					
					final List data = MediaHelper.parseJsonList(response, "data");
					
					System.out.println("updateCustomerOrder data.size() = " + data.size());
					
		    		// Posting to the main looper puts all the view updates on the UI thread,
		    		// whatever thread delivered the reply; data is final so the Runnable can read
		    		// it.
		    		Handler handler = new Handler(Looper.getMainLooper()); 
		    		handler.post(new Runnable() {
		    			public void run() { 
		    		
							// An empty list changes nothing and leaves the overlay unadded.
							// Otherwise only the first row is used, and it is kept in orderData,
							// which the report URL reads.
							if (!data.isEmpty()) {
								
								orderData = (HashMap) data.get(0);
								
								orderId = String.valueOf(orderData.get("id"));
								
								{ 
									int thirdPartyId = (Integer) orderData.get("third_party_id");
								}
			    				
								String errorCode = (String) orderData.get("error_code");
								
								// For error code "004" or "005" nothing is filled or added; every
								// other code, including none, goes on to fill the view.
								boolean takenByOthers = "004".equals(errorCode) || "005".equals(errorCode);
								
								if (takenByOthers) {
									
								} else {
									
									System.out.println("updateCustomerOrder 002");
									
									int userId = (Integer) orderData.get("user_id");
									String userName = (String) orderData.get("user_name");
									String userTelNo = (String) orderData.get("user_tel_no");
									
									// This local merchantId comes from the order, hides the field
									// of the same name, and chooses the branch at the end.
									int merchantId = (Integer) orderData.get("merchant_id");
	        						String merchantName = (String) orderData.get("merchant_name");
	        						String merchantTelNo = (String) orderData.get("merchant_tel_no");
									
									int fixedMerchantId = (Integer) orderData.get("fixed_merchant_id");
									String merchantThirdPartyName = (String) orderData.get("third_party_name");
									double merchantThirdPartyProfit = Double.parseDouble((String) orderData.get("third_party_profit"));
	        						String merchantThirdPartyTelNo = (String) orderData.get("third_party_tel_no");
									
	        						int serviceType = (Integer) orderData.get("service_type");
									
									String fromRegion = (String) orderData.get("from_region");
									String fromAddress = (String) orderData.get("from_address");
									String toRegion = (String) orderData.get("to_region");
									String toAddress = (String) orderData.get("to_address");
	        						
									int orderPort = (Integer) orderData.get("port");
									int stop = (Integer) orderData.get("stop");
									
									System.out.println("updateCustomerOrder 003");
									
									String bookingTime = (String) orderData.get("booking_time");
									// A missing or empty booking time is shown as the Q0 string; a
									// missing return time becomes an empty string.
									if (bookingTime == null || "".equals(bookingTime)) bookingTime = getString(LayoutResourceIds.Q0);
									
									String returnTime = (String) orderData.get("return_time");
									if (returnTime == null || "".equals(returnTime)) returnTime = "";
	
									String remark = (String) orderData.get("remark");
									
									String price = (String) orderData.get("price");
	        						String priceCNY = (String) orderData.get("price_rmb");
	        						String merchantProfit = (String) orderData.get("merchant_profit");
									
									String distance = (String) orderData.get("road_distance");
									String durationStr = (String) orderData.get("duration");
									
        							// A missing or non-numeric duration prints its stack trace and
        							// stays 0, shown as "0.0". Otherwise the shown value is the
        							// duration divided by 60: "754" gives 12.566…, shown as
        							// "12.6".
        							double durationInDouble = 0;
        							try {
        								durationInDouble = Double.parseDouble(durationStr);
        							} catch (Exception ex) {
        								ex.printStackTrace();
        							}
	        						
									System.out.println("updateCustomerOrder 004");
	
									String pricePerKm = (String) orderData.get("price_per_km");
									String pricePerKmNight = (String) orderData.get("price_per_km_night");
									int passengerAmount = (Integer) orderData.get("passenger_amount");
        							
									int orderId = (Integer) orderData.get("id");
	        						long createDate = (Long) orderData.get("create_date");
	        						
	    							// create_date is read as epoch milliseconds and printed in the
	    							// device's default time zone.
	    							SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    							String createDateStr = formatter.format(new Date(createDate));
	        						
	        						((TextView) floatingView.findViewById(DrawableResourceIds.s2)).setText(String.valueOf(orderId));
	        						((TextView) floatingView.findViewById(DrawableResourceIds.d1)).setText(createDateStr);
	        						
	        						System.out.println("updateCustomerOrder 005");
	        						
	        						// Service types 0 to 3 each pick a label string; any other
	        						// value leaves d5 unchanged.
	        						if (serviceType == 0) ((TextView) floatingView.findViewById(DrawableResourceIds.d5)).setText(getString(LayoutResourceIds.G1));
	    							else if (serviceType == 1) ((TextView) floatingView.findViewById(DrawableResourceIds.d5)).setText(getString(LayoutResourceIds.H1));
	    							else if (serviceType == 2) ((TextView) floatingView.findViewById(DrawableResourceIds.d5)).setText(getString(LayoutResourceIds.I1));
	    							else if (serviceType == 3) ((TextView) floatingView.findViewById(DrawableResourceIds.d5)).setText(getString(LayoutResourceIds.J1));

	        						View testSymbol = floatingView.findViewById(DrawableResourceIds.E5);
	    							
	        						// If the from address starts with the bracketed marker, every
	        						// occurrence of the marker is removed and the E5 view is
	        						// shown; for other addresses it is hidden.
	        						if (fromAddress.startsWith("[測試]")) {
	        							fromAddress = fromAddress.replace("[測試]", "");
	        							testSymbol.setVisibility(View.VISIBLE);
	        						} else {
	        							testSymbol.setVisibility(View.GONE);
	        						}
	        						
	        						((TextView) floatingView.findViewById(DrawableResourceIds.W1)).setText(fromRegion + " " + fromAddress);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.M5)).setText(toRegion + " " + toAddress);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.k5)).setText(String.valueOf(stop));
	        						
	        						// The passenger count goes into u3, which is made visible
	        						// while v3 is hidden.
	        						TextView amount = (TextView) floatingView.findViewById(DrawableResourceIds.u3);
	        						amount.setVisibility(View.VISIBLE);
	        						amount.setText(String.valueOf(passengerAmount));
	        						((TextView) floatingView.findViewById(DrawableResourceIds.v3)).setVisibility(View.GONE);
	        						
	        						System.out.println("updateCustomerOrder 006");
	        						
	        						((TextView) floatingView.findViewById(DrawableResourceIds.C)).setText(bookingTime);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.R4)).setText(returnTime);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.y4)).setText(remark);
	        						
	        						((TextView) floatingView.findViewById(DrawableResourceIds.V3)).setText(price);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.W3)).setText(priceCNY);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.X3)).setText(merchantProfit);
	        						
	        						((TextView) floatingView.findViewById(DrawableResourceIds.x1)).setText(distance);
	        						((TextView) floatingView.findViewById(DrawableResourceIds.B1)).setText(durationFormat
	
	        								.format(durationInDouble / 60.0));
	        						
	        						System.out.println("updateCustomerOrder 007");
	        						
	        						// An empty per-km price shows the A1 text and hides I5, U3 and
	        						// T3. Otherwise U3 and T3 get the day and night rates; for
	        						// service type 2 the B1 text is shown and I5 and T3 are
	        						// hidden, though T3 still receives its text.
	        						if ("".equals(pricePerKm)) {
	        							((TextView) floatingView.findViewById(DrawableResourceIds.J5)).setText(LayoutResourceIds.A1);
	        							((TextView) floatingView.findViewById(DrawableResourceIds.I5)).setVisibility(View.GONE);
	        							((TextView) floatingView.findViewById(DrawableResourceIds.U3)).setVisibility(View.GONE);
	        							((TextView) floatingView.findViewById(DrawableResourceIds.T3)).setVisibility(View.GONE);
	        						} else {
	        							if (serviceType == 2) {
	        								((TextView) floatingView.findViewById(DrawableResourceIds.J5)).setText(LayoutResourceIds.B1);
		        							((TextView) floatingView.findViewById(DrawableResourceIds.I5)).setVisibility(View.GONE);
		        							((TextView) floatingView.findViewById(DrawableResourceIds.T3)).setVisibility(View.GONE);
	        							}
	        							((TextView) floatingView.findViewById(DrawableResourceIds.U3)).setText(pricePerKm);
	        							((TextView) floatingView.findViewById(DrawableResourceIds.T3)).setText(pricePerKmNight);
	        						} 
	        						
	        						System.out.println("merchant_id 000 = " + merchantId);
	        						// An order whose merchant_id is -1 is shown by adding the
	        						// overlay. An order with a merchant instead opens
	        						// CustomerOrder for this customer, removes the overlay, stops
	        						// the service and finishes Transparent.
	        						if (merchantId == -1) {
	            						windowManager.addView(floatingView, layoutParams);
	                            	} else {
		        						Intent intent = new Intent(getApplicationContext(), CustomerOrder.class);
		        						// NEW_TASK is required when starting an activity from a
		        						// service context; CLEAR_TOP brings an existing
		        						// CustomerOrder forward by clearing the activities above
		        						// it.
		        						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        						intent.putExtra("customer_id", String.valueOf(capturedCid));
		        						startActivity(intent);
		        	        			
		        						try { if (floatingView != null) windowManager.removeView(floatingView); } catch (Exception ex) {}
		        						stopSelf();
		        						if (Transparent.instance != null) Transparent.instance.finish();
	                            	}
	                            	
								}
								
							}

		    			}
		    		});
                		
				} catch (Exception ex) {
					
					ex.printStackTrace();
					
				}
				
			}
		});
    }
    
    /**
     * Loads the member record saved under "me" once and keeps it in meCache; while nothing is
     * stored it returns null and reads again on the next call. Double values are truncated to int,
     * for example 3.0 → 3 and 2.9 → 2, so callers can cast them to Integer; other values fail the
     * cast and stay as they are. Replacing the value of an existing key isn't a structural change,
     * so calling put while iterating the key set is allowed.
     */
    public HashMap getMe() {
    	if (meCache == null) {
    		meCache = (HashMap) MediaHelper.loadObjectPreference(this, "me", "me", (new HashMap()).getClass());
    		if (meCache != null) {
    			// Stored numbers come back as doubles; turn them into ints
    			Set set = meCache.keySet();
    			Iterator it = set.iterator();
    			while (it.hasNext()) {
    				String key = (String) it.next();
    				Object value = null;
    				try { value = meCache.get(key); } catch (Exception ex) { ex.printStackTrace(); continue; }
    				try { int valueInt = (int) (double) ((Double) value); meCache.put(key, valueInt); } catch (Exception ex) {}
    			}
    		}
    	}
    	return meCache;
    }
	private HashMap meCache = null;

    /**
     * Interrupting wakes hideThread from its sleep; its catch ignores the interrupt, so it still
     * posts the hide. The removal is wrapped because the overlay may already be gone, or may never
     * have been added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
		if (hideThread != null) hideThread.interrupt();
		if (Transparent.instance != null) Transparent.instance.finish();
        try { if (floatingView != null) windowManager.removeView(floatingView); } catch (Exception ex) {}
    }
    
    /**
     * Both are set from the first order row in updateCustomerOrder; orderData supplies id and
     * user_id for the report URL.
     */
    String orderId = null;
	HashMap orderData = null;

}
