package app.res;

import com.ixsarix.R;

/**
 * String resource id, the field named after its hexadecimal id.
 */
public abstract class StringResourceIds {
	/**
	 * 0x7f0e0000 is 2131623936, and adding entry 0xa2 (162) gives 2131624098.
	 */
	public static int string_7f0e00a2 = 2131624098;
	public static int aboutUs = R.string.aboutUs;
	public static int account = R.string.account;
	public static int contactUs = R.string.contactUs;
	public static int history = R.string.history;
	public static int logout = R.string.logout;
	public static int news = R.string.news;
	public static int open = R.string.open;
	public static int order = R.string.order;
	public static int product_list_item_website = R.string.product_list_item_website;
	public static int share = R.string.share;
	public static int share_to = R.string.share_to;
	public static int share_via = R.string.share_via;
	public static int terms = R.string.terms;
	public static int alarm_error = R.string.alarm_error;
	public static int alarm_message = R.string.alarm_message;
	public static int booking_time_default = R.string.booking_time_default;
	public static int booking_time_unset = R.string.booking_time_unset;
	public static int cancel_confirm_message = R.string.cancel_confirm_message;
	public static int collect_title = R.string.collect_title;
	public static int collect_title_other = R.string.collect_title_other;
	public static int customer_blocked_message = R.string.customer_blocked_message;
	public static int customer_list_redirect = R.string.customer_list_redirect;
	public static int customer_order_title = R.string.customer_order_title;
	public static int customer_type_address_delivery = R.string.customer_type_address_delivery;
	public static int customer_type_buyer_order = R.string.customer_type_buyer_order;
	public static int customer_type_buyer_order_finished = R.string.customer_type_buyer_order_finished;
	public static int customer_type_buyer_return = R.string.customer_type_buyer_return;
	public static int customer_type_call_taxi = R.string.customer_type_call_taxi;
	public static int customer_type_payment = R.string.customer_type_payment;
	public static int customer_type_seller_order = R.string.customer_type_seller_order;
	public static int customer_type_seller_order_finished = R.string.customer_type_seller_order_finished;
	public static int customer_type_seller_return = R.string.customer_type_seller_return;
	public static int customer_type_taxi_hint = R.string.customer_type_taxi_hint;
	public static int department_type_0 = R.string.department_type_0;
	public static int department_type_1 = R.string.department_type_1;
	public static int enquire_done_message = R.string.enquire_done_message;
	public static int general_error_message = R.string.general_error_message;
	public static int merchant_status_0 = R.string.merchant_status_0;
	public static int merchant_status_1 = R.string.merchant_status_1;
	public static int merchant_status_2 = R.string.merchant_status_2;
	public static int merchant_status_3 = R.string.merchant_status_3;
	public static int merchant_status_closed = R.string.merchant_status_closed;
	public static int merchant_status_open = R.string.merchant_status_open;
	public static int merchant_status_preparing = R.string.merchant_status_preparing;
	public static int merchant_status_stop = R.string.merchant_status_stop;
	public static int order_error = R.string.order_error;
	public static int order_label = R.string.order_label;
	public static int order_status_error = R.string.order_status_error;
	public static int order_status_message = R.string.order_status_message;
	public static int pickup_confirm_message = R.string.pickup_confirm_message;
	public static int retry_error_message = R.string.retry_error_message;
	public static int text_send_to = R.string.text_send_to;
	public static int third_party_error_message = R.string.third_party_error_message;
}
