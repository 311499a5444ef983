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
	public static int title_info = R.string.title_info;
	public static int contentEmpty = R.string.contentEmpty;
	public static int checkContentLength = R.string.checkContentLength;
	public static int textareaError3 = R.string.textareaError3;
	public static int confirmButton = R.string.confirmButton;
	public static int select_photo_source = R.string.select_photo_source;
	public static int update_post_title = R.string.update_post_title;
	public static int alert_title = R.string.alert_title;
	public static int content_too_short = R.string.content_too_short;
	public static int content_too_long = R.string.content_too_long;
	public static int ok_button = R.string.ok_button;
	public static int content_empty = R.string.content_empty;
	public static int pick_picture_title = R.string.pick_picture_title;
}
