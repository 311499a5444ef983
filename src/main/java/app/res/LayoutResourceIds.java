/*
 * Gathers Android resource ids as public static int fields that other code reads through one
 * class. The first group holds literal values, one per layout_ field, and each field's decimal
 * value equals the hexadecimal number in its name. The second group copies values from the
 * generated R class (string, layout and id entries) when this class is initialized. No method is
 * declared, so the class is pure data. Since no field is final, any code may reassign one, and
 * every later reader then sees the new value.
 */
package app.res;

import com.ixsarix.R;

/**
 * Layout resource ids, each field named after its hexadecimal id.
 */
public abstract class LayoutResourceIds {
	/**
	 * Worked example of the naming rule: 0x7f0d0000 is 127 × 16,777,216 + 13 × 65,536 =
	 * 2,131,558,400, and adding 0x2a (42) gives 2,131,558,442. Nothing checks a name against its
	 * value, so any field added here must keep the two in step by hand. Because these fields are
	 * not final, they are not constant expressions and cannot serve as case labels in a switch.
	 */
	public static int layout_7f0d002a = 2131558442;
	/**
	 * Values follow the names, not a fixed step: 0x2c − 0x2a is 2, so this value is 2,131,558,444,
	 * two above the previous one. Ids that fall between two listed names have no field here.
	 */
	public static int layout_7f0d002c = 2131558444;
	public static int layout_7f0d0033 = 2131558451;
	public static int layout_7f0d0039 = 2131558457;
	public static int layout_7f0d003d = 2131558461;
	public static int layout_7f0d003f = 2131558463;
	public static int layout_7f0d0040 = 2131558464;
	public static int layout_7f0d0043 = 2131558467;
	public static int layout_7f0d0045 = 2131558469;
	public static int layout_7f0d0046 = 2131558470;
	public static int layout_7f0d004f = 2131558479;
	public static int layout_7f0d0055 = 2131558485;
	public static int layout_7f0d0057 = 2131558487;
	public static int layout_7f0d0059 = 2131558489;
	public static int layout_7f0d005a = 2131558490;
	public static int layout_7f0d005b = 2131558491;
	public static int layout_7f0d005d = 2131558493;
	public static int layout_7f0d0067 = 2131558503;
	public static int layout_7f0d0068 = 2131558504;
	public static int layout_7f0d0069 = 2131558505;
	public static int layout_7f0d006a = 2131558506;
	public static int layout_7f0d0070 = 2131558512;
	public static int layout_7f0d007f = 2131558527;
	public static int layout_7f0d0080 = 2131558528;
	public static int layout_7f0d0081 = 2131558529;
	public static int layout_7f0d0082 = 2131558530;
	public static int layout_7f0d0084 = 2131558532;
	public static int layout_7f0d0085 = 2131558533;
	public static int layout_7f0d0086 = 2131558534;
	public static int layout_7f0d0088 = 2131558536;
	public static int layout_7f0d0089 = 2131558537;
	public static int layout_7f0d008a = 2131558538;
	public static int layout_7f0d008c = 2131558540;
	public static int layout_7f0d0091 = 2131558545;
	public static int layout_7f0d0097 = 2131558551;
	public static int layout_7f0d0098 = 2131558552;
	public static int layout_7f0d00a7 = 2131558567;
	public static int layout_7f0d00ae = 2131558574;
	public static int layout_7f0d00af = 2131558575;
	public static int layout_7f0d00b0 = 2131558576;
	public static int layout_7f0d00b6 = 2131558582;
	public static int layout_7f0d00b8 = 2131558584;
	public static int layout_7f0d00b9 = 2131558585;
	public static int layout_7f0d00ba = 2131558586;
	public static int layout_7f0d00bb = 2131558587;
	public static int layout_7f0d00bd = 2131558589;
	public static int layout_7f0d00c5 = 2131558597;
	public static int layout_7f0d00c7 = 2131558599;
	public static int layout_7f0d00cd = 2131558605;
	public static int layout_7f0d00ce = 2131558606;
	public static int layout_7f0d00cf = 2131558607;
	public static int layout_7f0d00d3 = 2131558611;
	public static int layout_7f0d00dd = 2131558621;
	public static int layout_7f0d00df = 2131558623;
	public static int layout_7f0d00e0 = 2131558624;
	public static int layout_7f0d00ef = 2131558639;
	public static int layout_7f0d00f8 = 2131558648;
	public static int layout_7f0d00fe = 2131558654;
	public static int layout_7f0d00ff = 2131558655;
	/**
	 * Past 0xff the low part carries into the next hex digit: 0x0100 is 256, so the value is
	 * 2,131,558,400 + 256 = 2,131,558,656.
	 */
	public static int layout_7f0d0100 = 2131558656;
	public static int layout_7f0d0102 = 2131558658;
	public static int layout_7f0d0107 = 2131558663;
	public static int layout_7f0d0109 = 2131558665;
	public static int layout_7f0d0127 = 2131558695;
	public static int layout_7f0d012d = 2131558701;
	public static int layout_7f0d012e = 2131558702;
	public static int layout_7f0d0151 = 2131558737;
	public static int layout_7f0d0156 = 2131558742;
	public static int layout_7f0d015a = 2131558746;
	public static int layout_7f0d015b = 2131558747;
	public static int layout_7f0d015c = 2131558748;
	public static int layout_7f0d0165 = 2131558757;
	public static int layout_7f0d0170 = 2131558768;
	public static int layout_7f0d0186 = 2131558790;
	public static int layout_7f0d0188 = 2131558792;
	public static int layout_7f0d0189 = 2131558793;
	public static int layout_7f0d018f = 2131558799;
	public static int layout_7f0d0196 = 2131558806;
	public static int layout_7f0d0197 = 2131558807;
	public static int layout_7f0d0199 = 2131558809;
	public static int layout_7f0d01ad = 2131558829;
	public static int layout_7f0d01bc = 2131558844;
	public static int layout_7f0d01bd = 2131558845;
	public static int layout_7f0d01be = 2131558846;
	public static int layout_7f0d01bf = 2131558847;
	public static int layout_7f0d01c0 = 2131558848;
	public static int layout_7f0d01c1 = 2131558849;
	public static int layout_7f0d01ef = 2131558895;
	public static int layout_7f0d01f0 = 2131558896;
	public static int layout_7f0d01f3 = 2131558899;
	public static int layout_7f0d01f7 = 2131558903;
	public static int layout_7f0d0203 = 2131558915;
	public static int layout_7f0d020e = 2131558926;
	public static int layout_7f0d0212 = 2131558930;
	public static int layout_7f0d0218 = 2131558936;
	public static int layout_7f0d0223 = 2131558947;
	public static int layout_7f0d0224 = 2131558948;
	public static int layout_7f0d0236 = 2131558966;
	public static int layout_7f0d023c = 2131558972;
	public static int layout_7f0d0251 = 2131558993;
	/**
	 * From here through layout_7f0d026d the ids run without gaps, each value one above the
	 * previous. For example, 0x0253 is 595, giving 2,131,558,995, and 0x026d is 621, giving
	 * 2,131,559,021.
	 */
	public static int layout_7f0d0253 = 2131558995;
	public static int layout_7f0d0254 = 2131558996;
	public static int layout_7f0d0255 = 2131558997;
	public static int layout_7f0d0256 = 2131558998;
	public static int layout_7f0d0257 = 2131558999;
	public static int layout_7f0d0258 = 2131559000;
	public static int layout_7f0d0259 = 2131559001;
	public static int layout_7f0d025a = 2131559002;
	public static int layout_7f0d025b = 2131559003;
	public static int layout_7f0d025c = 2131559004;
	public static int layout_7f0d025d = 2131559005;
	public static int layout_7f0d025e = 2131559006;
	public static int layout_7f0d025f = 2131559007;
	public static int layout_7f0d0260 = 2131559008;
	public static int layout_7f0d0261 = 2131559009;
	public static int layout_7f0d0262 = 2131559010;
	public static int layout_7f0d0263 = 2131559011;
	public static int layout_7f0d0264 = 2131559012;
	public static int layout_7f0d0265 = 2131559013;
	public static int layout_7f0d0266 = 2131559014;
	public static int layout_7f0d0267 = 2131559015;
	public static int layout_7f0d0268 = 2131559016;
	public static int layout_7f0d0269 = 2131559017;
	public static int layout_7f0d026a = 2131559018;
	public static int layout_7f0d026b = 2131559019;
	public static int layout_7f0d026c = 2131559020;
	public static int layout_7f0d026d = 2131559021;
	/**
	 * A jump in the names is a jump of the same size in the values: 0x0289 − 0x026d = 28, and
	 * 2,131,559,049 − 2,131,559,021 = 28.
	 */
	public static int layout_7f0d0289 = 2131559049;
	public static int layout_7f0d028a = 2131559050;
	public static int layout_7f0d0291 = 2131559057;
	public static int layout_7f0d0293 = 2131559059;
	public static int layout_7f0d0296 = 2131559062;
	public static int layout_7f0d02b9 = 2131559097;
	public static int layout_7f0d02bb = 2131559099;
	public static int layout_7f0d02bd = 2131559101;
	public static int layout_7f0d02be = 2131559102;
	public static int layout_7f0d02e0 = 2131559136;
	public static int layout_7f0d02e1 = 2131559137;
	public static int layout_7f0d02e2 = 2131559138;
	public static int layout_7f0d02e3 = 2131559139;
	public static int layout_7f0d02e5 = 2131559141;
	public static int layout_7f0d02f0 = 2131559152;
	public static int layout_7f0d02f4 = 2131559156;
	public static int layout_7f0d02f6 = 2131559158;
	public static int layout_7f0d02f7 = 2131559159;
	public static int layout_7f0d02f8 = 2131559160;
	public static int layout_7f0d02f9 = 2131559161;
	public static int layout_7f0d02fa = 2131559162;
	public static int layout_7f0d02fb = 2131559163;
	public static int layout_7f0d0313 = 2131559187;
	public static int layout_7f0d0314 = 2131559188;
	public static int layout_7f0d0315 = 2131559189;
	public static int layout_7f0d0316 = 2131559190;
	public static int layout_7f0d0320 = 2131559200;
	public static int layout_7f0d0321 = 2131559201;
	public static int layout_7f0d0329 = 2131559209;
	public static int layout_7f0d032d = 2131559213;
	public static int layout_7f0d0331 = 2131559217;
	public static int layout_7f0d0332 = 2131559218;
	public static int layout_7f0d0334 = 2131559220;
	public static int layout_7f0d0335 = 2131559221;
	public static int layout_7f0d0339 = 2131559225;
	public static int layout_7f0d033c = 2131559228;
	public static int layout_7f0d033d = 2131559229;
	public static int layout_7f0d033e = 2131559230;
	public static int layout_7f0d033f = 2131559231;
	public static int layout_7f0d0340 = 2131559232;
	public static int layout_7f0d0341 = 2131559233;
	public static int layout_7f0d0343 = 2131559235;
	public static int layout_7f0d0344 = 2131559236;
	public static int layout_7f0d0347 = 2131559239;
	public static int layout_7f0d0348 = 2131559240;
	public static int layout_7f0d034a = 2131559242;
	public static int layout_7f0d034c = 2131559244;
	public static int layout_7f0d034d = 2131559245;
	public static int layout_7f0d034f = 2131559247;
	public static int layout_7f0d0350 = 2131559248;
	public static int layout_7f0d0352 = 2131559250;
	public static int layout_7f0d0354 = 2131559252;
	public static int layout_7f0d035a = 2131559258;
	public static int layout_7f0d035c = 2131559260;
	/**
	 * 0x0385 is 901, so this value is 2,131,559,301. The preceding 0x035c is 860, which leaves a
	 * gap of 41 ids with no field.
	 */
	public static int layout_7f0d0385 = 2131559301;
	public static int layout_7f0d0387 = 2131559303;
	public static int layout_7f0d0388 = 2131559304;
	public static int layout_7f0d0389 = 2131559305;
	public static int layout_7f0d038a = 2131559306;
	public static int layout_7f0d038c = 2131559308;
	public static int layout_7f0d038d = 2131559309;
	public static int layout_7f0d038e = 2131559310;
	public static int layout_7f0d0390 = 2131559312;
	public static int layout_7f0d0395 = 2131559317;
	public static int layout_7f0d0396 = 2131559318;
	public static int layout_7f0d0397 = 2131559319;
	public static int layout_7f0d0398 = 2131559320;
	public static int layout_7f0d039b = 2131559323;
	/**
	 * This is the last literal field. The literal values rise in step with the names, from
	 * 2,131,558,442 at 0x002a to 2,131,559,327 at 0x039f (927), and every one shares the 0x7f0d
	 * prefix.
	 */
	public static int layout_7f0d039f = 2131559327;
	/**
	 * From here on the values are not literals. Each field is set from the matching R field when
	 * this class is first initialized, in textual order, and keeps the int it read then. Although
	 * the class name speaks of layouts, these fields copy R.string, R.layout and R.id values
	 * alike, so only the right-hand side tells a field's kind.
	 */
	public static int agreement_required = R.string.agreement_required;
	public static int empty_country_code = R.string.empty_country_code;
	public static int empty_tel_no = R.string.empty_tel_no;
	public static int invalid_tel_no = R.string.invalid_tel_no;
	public static int login_failed = R.string.login_failed;
	public static int login_success = R.string.login_success;
	public static int login_title = R.string.login_title;
	public static int network_unavailable = R.string.network_unavailable;
	public static int no_network_message = R.string.no_network_message;
	public static int not_logged_in = R.string.not_logged_in;
	public static int share_subject = R.string.share_subject;
	public static int share_title = R.string.share_title;
	public static int verification_code_sent = R.string.verification_code_sent;
	public static int verification_failed = R.string.verification_failed;
	public static int version = R.string.version;
	/**
	 * These three fields take R.layout values, unlike the string fields around them.
	 */
	public static int activity_main = R.layout.activity_main;
	public static int drawer_list_item = R.layout.drawer_list_item;
	public static int product_list_item_2 = R.layout.product_list_item_2;
	/**
	 * noNetwork, notLoggedIn, shareSubject and shareTitle read the same R.string entries as
	 * no_network_message, not_logged_in, share_subject and share_title above. Each pair therefore
	 * starts equal, but as separate non-final fields the two can differ once either one is
	 * reassigned.
	 */
	public static int noNetwork = R.string.no_network_message;
	public static int notLoggedIn = R.string.not_logged_in;
	public static int shareSubject = R.string.share_subject;
	public static int shareTitle = R.string.share_title;
	/**
	 * Several names here resemble earlier ones, such as login_fail beside login_failed and
	 * tel_no_required beside empty_tel_no. Each still reads its own R.string entry, so none of
	 * them is an alias within this class.
	 */
	public static int account_title = R.string.account_title;
	public static int agree_terms_required = R.string.agree_terms_required;
	public static int country_code_required = R.string.country_code_required;
	public static int loading = R.string.loading;
	public static int login_fail = R.string.login_fail;
	public static int nickname_required = R.string.nickname_required;
	public static int nickname_too_long = R.string.nickname_too_long;
	public static int nickname_too_short = R.string.nickname_too_short;
	public static int register_fail = R.string.register_fail;
	public static int register_success = R.string.register_success;
	/**
	 * The digits in these two names belong only to the resource names. Nothing in this class ties
	 * either field to a length check.
	 */
	public static int tel_no_length_11 = R.string.tel_no_length_11;
	public static int tel_no_length_8 = R.string.tel_no_length_8;
	public static int tel_no_required = R.string.tel_no_required;
	public static int about_us_title = R.string.about_us_title;
	public static int contact_us_title = R.string.contact_us_title;
	/**
	 * Each short-named field copies the R.string entry of the identical name, and the name is the
	 * only link. If a resource is renamed, the field's reference here must be renamed too, or the
	 * reference to R will not compile.
	 */
	public static int E1 = R.string.E1;
	public static int S0 = R.string.S0;
	public static int d2 = R.string.d2;
	public static int w0 = R.string.w0;
	public static int A = R.string.A;
	public static int A2 = R.string.A2;
	public static int B = R.string.B;
	public static int B2 = R.string.B2;
	public static int C = R.string.C;
	public static int C2 = R.string.C2;
	public static int D = R.string.D;
	public static int D2 = R.string.D2;
	public static int E = R.string.E;
	public static int E2 = R.string.E2;
	public static int F2 = R.string.F2;
	public static int G2 = R.string.G2;
	public static int I2 = R.string.I2;
	public static int J2 = R.string.J2;
	public static int K2 = R.string.K2;
	public static int Y1 = R.string.Y1;
	public static int d0 = R.string.d0;
	public static int f = R.string.f;
	public static int g = R.string.g;
	public static int i0 = R.string.i0;
	public static int l0 = R.string.l0;
	public static int q0 = R.string.q0;
	public static int r0 = R.string.r0;
	public static int z = R.string.z;
	/**
	 * news_item and news_list are read from R.layout, as are the activity_jockey and horse_*
	 * fields that follow.
	 */
	public static int news_item = R.layout.news_item;
	public static int news_list = R.layout.news_list;
	public static int activity_jockey = R.layout.activity_jockey;
	public static int horse_data_header_row = R.layout.horse_data_header_row;
	public static int horse_data_list_item = R.layout.horse_data_list_item;
	public static int horse_list_header = R.layout.horse_list_header;
	public static int horse_list_row = R.layout.horse_list_row;
	/**
	 * j0 is the one short-named field read from R.layout rather than R.string.
	 */
	public static int j0 = R.layout.j0;
	public static int B0 = R.string.B0;
	public static int F = R.string.F;
	public static int K = R.string.K;
	public static int R0 = R.string.R0;
	public static int T1 = R.string.T1;
	public static int U1 = R.string.U1;
	public static int V1 = R.string.V1;
	public static int W1 = R.string.W1;
	public static int Z1 = R.string.Z1;
	public static int l = R.string.l;
	public static int m = R.string.m;
	public static int n = R.string.n;
	public static int o = R.string.o;
	public static int o0 = R.string.o0;
	public static int s0 = R.string.s0;
	public static int J0 = R.string.J0;
	public static int K0 = R.string.K0;
	public static int O = R.string.O;
	public static int P = R.string.P;
	public static int Q = R.string.Q;
	public static int p2 = R.string.p2;
	public static int y = R.string.y;
	/**
	 * insert_post and update_post return to R.layout after the run of R.string fields above.
	 */
	public static int insert_post = R.layout.insert_post;
	public static int update_post = R.layout.update_post;
	public static int A1 = R.string.A1;
	public static int B1 = R.string.B1;
	public static int CustomerOrderNotificationService_order = R.string.CustomerOrderNotificationService_order;
	public static int G1 = R.string.G1;
	public static int H1 = R.string.H1;
	public static int I1 = R.string.I1;
	public static int J1 = R.string.J1;
	public static int Q0 = R.string.Q0;
	public static int activity_customer_order_2 = R.layout.activity_customer_order_2;
	public static int activity_header_customer = R.layout.activity_header_customer;
	public static int activity_header_customer2 = R.layout.activity_header_customer2;
	/**
	 * These two *_empty fields are the only ones taken from R.id, so they hold view ids rather
	 * than string or layout ids. Every field is a plain int, so passing one where a layout id is
	 * expected is not caught at compile time.
	 */
	public static int activity_list_customer2_empty = R.id.activity_list_customer2_empty;
	public static int activity_list_customer_empty = R.id.activity_list_customer_empty;
	public static int customerFileTitle = R.string.customerFileTitle;
	public static int customerLabel = R.string.customerLabel;
	public static int customer_order = R.layout.customer_order;
	public static int fromLabel = R.string.fromLabel;
	public static int thirdPartyLabel = R.string.thirdPartyLabel;
	public static int toLabel = R.string.toLabel;
	public static int order_item = R.layout.order_item;
	public static int order_list = R.layout.order_list;
	public static int order_search_layout = R.layout.order_search_layout;
	/**
	 * activity_wxpay_entry is the last R.layout reference, and every field after it copies an
	 * R.string value.
	 */
	public static int activity_wxpay_entry = R.layout.activity_wxpay_entry;
	public static int order_statistics_title = R.string.order_statistics_title;
	public static int order_statistics_search_title = R.string.order_statistics_search_title;
	public static int payment_list_title = R.string.payment_list_title;
	public static int k0 = R.string.k0;
	public static int m0 = R.string.m0;
	public static int n0 = R.string.n0;
	/**
	 * The dialog-message fields and the label fields below form matching triples for three payment
	 * options, each read from its own R.string entry.
	 */
	public static int alipay_dialog_message = R.string.alipay_dialog_message;
	public static int payme_dialog_message = R.string.payme_dialog_message;
	public static int wechat_dialog_message = R.string.wechat_dialog_message;
	public static int alipay_label = R.string.alipay_label;
	public static int payme_label = R.string.payme_label;
	public static int wechat_label = R.string.wechat_label;
	public static int payment_title = R.string.payment_title;
	public static int q2 = R.string.q2;
	/**
	 * This is the last field. Textual initialization order would let an initializer read an
	 * earlier field of this class, but none here does, because every initializer reads R directly.
	 */
	public static int r = R.string.r;
}
