package app.res;

import com.ixsarix.R;

/**
 * View resource ids, each field named after its hexadecimal id.
 */
public abstract class ViewResourceIds {
	/**
	 * Each value is 0x7f0a0000 (2131361792) plus the entry in the name, and type byte 0x0a is
	 * shared by every field here. The first entry, 0x1c, is 28, giving 2131361820. The fields are
	 * static but not final, so they are read at run time and cannot be used as case labels.
	 */
	public static int view_7f0a001c = 2131361820;
	public static int view_7f0a001d = 2131361821;
	public static int view_7f0a0021 = 2131361825;
	public static int view_7f0a0022 = 2131361826;
	public static int view_7f0a0023 = 2131361827;
	public static int view_7f0a0024 = 2131361828;
	public static int view_7f0a0025 = 2131361829;
	public static int view_7f0a0026 = 2131361830;
	public static int view_7f0a0027 = 2131361831;
	public static int view_7f0a0028 = 2131361832;
	public static int view_7f0a0029 = 2131361833;
	public static int view_7f0a002a = 2131361834;
	public static int view_7f0a002b = 2131361835;
	public static int view_7f0a002d = 2131361837;
	public static int view_7f0a002e = 2131361838;
	public static int view_7f0a0035 = 2131361845;
	public static int view_7f0a0036 = 2131361846;
	public static int view_7f0a0037 = 2131361847;
	public static int view_7f0a0038 = 2131361848;
	public static int view_7f0a003a = 2131361850;
	public static int view_7f0a003b = 2131361851;
	public static int view_7f0a003c = 2131361852;
	public static int view_7f0a003e = 2131361854;
	public static int view_7f0a003f = 2131361855;
	public static int view_7f0a0041 = 2131361857;
	public static int view_7f0a0042 = 2131361858;
	public static int view_7f0a0043 = 2131361859;
	public static int view_7f0a0044 = 2131361860;
	public static int view_7f0a0048 = 2131361864;
	public static int view_7f0a004a = 2131361866;
	public static int view_7f0a004b = 2131361867;
	public static int view_7f0a004c = 2131361868;
	public static int view_7f0a004d = 2131361869;
	public static int view_7f0a0051 = 2131361873;
	public static int view_7f0a0052 = 2131361874;
	public static int view_7f0a0056 = 2131361878;
	public static int view_7f0a0057 = 2131361879;
	public static int view_7f0a0058 = 2131361880;
	public static int view_7f0a0059 = 2131361881;
	public static int view_7f0a005a = 2131361882;
	public static int view_7f0a005b = 2131361883;
	public static int view_7f0a005c = 2131361884;
	public static int view_7f0a005d = 2131361885;
	public static int view_7f0a005e = 2131361886;
	public static int view_7f0a005f = 2131361887;
	public static int view_7f0a0060 = 2131361888;
	public static int view_7f0a0061 = 2131361889;
	public static int view_7f0a0062 = 2131361890;
	/**
	 * The name steps from 0x62 to 0x6c, a step of ten, and the value steps the same way, from
	 * 2131361890 to 2131361900.
	 */
	public static int view_7f0a006c = 2131361900;
	public static int view_7f0a006d = 2131361901;
	public static int view_7f0a006e = 2131361902;
	public static int view_7f0a006f = 2131361903;
	public static int view_7f0a0070 = 2131361904;
	public static int view_7f0a0071 = 2131361905;
	public static int view_7f0a0072 = 2131361906;
	public static int view_7f0a0073 = 2131361907;
	public static int view_7f0a0074 = 2131361908;
	public static int view_7f0a0075 = 2131361909;
	public static int view_7f0a0077 = 2131361911;
	public static int view_7f0a0078 = 2131361912;
	public static int view_7f0a0079 = 2131361913;
	public static int view_7f0a007a = 2131361914;
	public static int view_7f0a007b = 2131361915;
	public static int view_7f0a007e = 2131361918;
	public static int view_7f0a007f = 2131361919;
	public static int view_7f0a0084 = 2131361924;
	public static int view_7f0a0085 = 2131361925;
	public static int view_7f0a0086 = 2131361926;
	public static int view_7f0a0087 = 2131361927;
	public static int view_7f0a0089 = 2131361929;
	public static int view_7f0a008a = 2131361930;
	public static int view_7f0a008b = 2131361931;
	public static int view_7f0a008c = 2131361932;
	/**
	 * This is the highest entry, 0x8d (141): 2131361792 + 141 = 2131361933.
	 */
	public static int view_7f0a008d = 2131361933;
	public static int logo = R.layout.logo;
	public static int adView = R.id.adView;
	public static int base_layout = R.id.base_layout;
	public static int download = R.id.download;
	public static int drawer_layout = R.id.drawer_layout;
	public static int left_drawer = R.id.left_drawer;
	public static int link = R.id.link;
	public static int list = R.id.list;
	public static int login = R.id.login;
	public static int logout = R.id.logout;
	public static int menu = R.id.menu;
	public static int news = R.id.news;
	public static int order = R.id.order;
	public static int overlay = R.id.overlay;
	public static int overlay_menu = R.id.overlay_menu;
	public static int preview = R.id.preview;
	public static int product_icon = R.id.product_icon;
	public static int product_name = R.id.product_name;
	public static int reload = R.id.reload;
	public static int share = R.id.share;
	public static int title = R.id.title;
	public static int contentLayout = R.id.contentLayout;
	public static int contentView = R.id.contentView;
	public static int dateView = R.id.dateView;
	public static int emptyView = R.id.emptyView;
	public static int listViewId = R.id.listViewId;
	public static int loadingView = R.id.loadingView;
	public static int tab1View = R.id.tab1View;
	public static int tab2View = R.id.tab2View;
	public static int tab3View = R.id.tab3View;
	public static int titleView = R.id.titleView;
	public static int clearEndButton = R.id.clearEndButton;
	public static int clearKeywordButton = R.id.clearKeywordButton;
	public static int clearStartButton = R.id.clearStartButton;
	public static int emailField = R.id.emailField;
	public static int endDateView = R.id.endDateView;
	public static int keywordField = R.id.keywordField;
	public static int searchButton = R.id.searchButton;
	public static int startDateView = R.id.startDateView;
	public static int coin_tv = R.id.coin_tv;
	public static int price_tv = R.id.price_tv;
	public static int rl_back = R.id.rl_back;
	public static int rl_pay11 = R.id.rl_pay11;
	public static int rl_pay3 = R.id.rl_pay3;
	public static int rl_pay6 = R.id.rl_pay6;
	public static int rl_pay7 = R.id.rl_pay7;
	public static int rl_pay8 = R.id.rl_pay8;
	public static int rl_pay9 = R.id.rl_pay9;
	public static int tap_pay = R.id.tap_pay;
	public static int title_tv = R.id.title_tv;
	public static int webView1 = R.id.webView1;
	public static int order_statistics = R.layout.order_statistics;
	public static int order_statistics_search = R.layout.order_statistics_search;
	public static int payment_list = R.layout.payment_list;
	public static int payment_list_item = R.layout.payment_list_item;
	public static int l0 = R.layout.l0;
	public static int m0 = R.layout.m0;
	public static int china_payment = R.layout.china_payment;
	public static int k0 = R.layout.k0;
}
