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
	public static int newsTitle = R.string.newsTitle;
	public static int jockey_profile = R.string.jockey_profile;
	public static int F = R.string.F;
	public static int F1 = R.string.F1;
	public static int K = R.string.K;
	public static int W = R.string.W;
	public static int W0 = R.string.W0;
	public static int X = R.string.X;
	public static int Z = R.string.Z;
	public static int b = R.string.b;
	public static int expired_label = R.string.expired_label;
	public static int ghost_match_prefix = R.string.ghost_match_prefix;
	public static int ghost_order_prefix = R.string.ghost_order_prefix;
	public static int h = R.string.h;
	public static int i0 = R.string.i0;
	public static int j0 = R.string.j0;
	public static int l = R.string.l;
	public static int length_unit = R.string.length_unit;
	public static int match_prefix = R.string.match_prefix;
	public static int no_position = R.string.no_position;
	public static int no_rank = R.string.no_rank;
	public static int not_available = R.string.not_available;
	public static int order_prefix = R.string.order_prefix;
	public static int p0 = R.string.p0;
	public static int purchase_success = R.string.purchase_success;
	public static int purchased = R.string.purchased;
	public static int recharge = R.string.recharge;
	public static int recharge_prompt = R.string.recharge_prompt;
	public static int trend_0 = R.string.trend_0;
	public static int trend_1 = R.string.trend_1;
	public static int trend_2 = R.string.trend_2;
	public static int trend_3 = R.string.trend_3;
	public static int trend_4 = R.string.trend_4;
	public static int trend_unknown = R.string.trend_unknown;
	public static int u0 = R.string.u0;
	public static int unlocked_free = R.string.unlocked_free;
	public static int z2 = R.string.z2;
	public static int X0 = R.string.X0;
	public static int Y0 = R.string.Y0;
	public static int j1 = R.string.j1;
	public static int q1 = R.string.q1;
	public static int r1 = R.string.r1;
	public static int s1 = R.string.s1;
	public static int t1 = R.string.t1;
	public static int u1 = R.string.u1;
	public static int v1 = R.string.v1;
	public static int w1 = R.string.w1;
	public static int Z0 = R.string.Z0;
	public static int a1 = R.string.a1;
	public static int b1 = R.string.b1;
	public static int c1 = R.string.c1;
	public static int d1 = R.string.d1;
	public static int e1 = R.string.e1;
	public static int f1 = R.string.f1;
	public static int g1 = R.string.g1;
	public static int h1 = R.string.h1;
	public static int i1 = R.string.i1;
	public static int k1 = R.string.k1;
	public static int l1 = R.string.l1;
	public static int m1 = R.string.m1;
	public static int n1 = R.string.n1;
	public static int o1 = R.string.o1;
	public static int p1 = R.string.p1;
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
