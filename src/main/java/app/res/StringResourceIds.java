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
	public static int coinSuffix = R.string.coinSuffix;
	public static int earnedPrefix = R.string.earnedPrefix;
	public static int friendsTab = R.string.friendsTab;
	public static int myOrdersTab = R.string.myOrdersTab;
	public static int orderTitle = R.string.orderTitle;
	public static int refreshLabel = R.string.refreshLabel;
	public static int spentPrefix = R.string.spentPrefix;
	public static int searchTitle = R.string.searchTitle;
	public static int buy_coin = R.string.buy_coin;
	public static int coins = R.string.coins;
	public static int money_unit = R.string.money_unit;
	public static int purchase_fail = R.string.purchase_fail;
	public static int purchase_success = R.string.purchase_success;
	public static int recharge2 = R.string.recharge2;
}
