package app.res;

import com.ixsarix.R;

/**
 * Drawable resource ids, each field named after its hexadecimal id.
 */
public abstract class DrawableResourceIds {
	/**
	 * Every value is the id in the field name read as hexadecimal, laid out as package byte, type
	 * byte, then a 16-bit entry number. All fields here share package 0x7f and type 0x08, so each
	 * value is 0x7f080000 (2131230720) plus its entry. For this first field that is 2131230720 + 6
	 * = 2131230726. Renaming a field or changing its value alone breaks that match, and the
	 * compiler will not notice, so change both together. The fields are static but not final, so
	 * they are not compile-time constants. Callers read them at run time, and an assignment
	 * anywhere is seen by every later reader. They also cannot serve as switch case labels or
	 * annotation values.
	 */
	public static int drawable_7f080006 = 2131230726;
	/**
	 * Entry numbers are not contiguous: after 0x0006 the next entry is 0x0029 (41), so 2131230720
	 * + 41 = 2131230761. A field's position in this class says nothing about its entry number;
	 * only the hex in the name does.
	 */
	public static int drawable_7f080029 = 2131230761;
	public static int drawable_7f08002a = 2131230762;
	public static int drawable_7f08002b = 2131230763;
	public static int drawable_7f08002c = 2131230764;
	public static int drawable_7f08002d = 2131230765;
	public static int drawable_7f080042 = 2131230786;
	public static int drawable_7f080045 = 2131230789;
	public static int drawable_7f080046 = 2131230790;
	public static int drawable_7f08004a = 2131230794;
	public static int drawable_7f080054 = 2131230804;
	public static int drawable_7f080059 = 2131230809;
	public static int drawable_7f08005a = 2131230810;
	public static int drawable_7f08005b = 2131230811;
	public static int drawable_7f080060 = 2131230816;
	public static int drawable_7f080061 = 2131230817;
	public static int drawable_7f080062 = 2131230818;
	public static int drawable_7f080066 = 2131230822;
	public static int drawable_7f080068 = 2131230824;
	public static int drawable_7f08006a = 2131230826;
	public static int drawable_7f08006c = 2131230828;
	public static int drawable_7f08006d = 2131230829;
	public static int drawable_7f080070 = 2131230832;
	public static int drawable_7f080072 = 2131230834;
	public static int drawable_7f080076 = 2131230838;
	public static int drawable_7f08007a = 2131230842;
	public static int drawable_7f08007c = 2131230844;
	public static int drawable_7f08007d = 2131230845;
	public static int drawable_7f08007f = 2131230847;
	public static int drawable_7f080080 = 2131230848;
	public static int drawable_7f080081 = 2131230849;
	public static int drawable_7f080082 = 2131230850;
	public static int drawable_7f080084 = 2131230852;
	public static int drawable_7f080085 = 2131230853;
	public static int drawable_7f080086 = 2131230854;
	public static int drawable_7f080087 = 2131230855;
	public static int drawable_7f080088 = 2131230856;
	public static int drawable_7f080089 = 2131230857;
	public static int drawable_7f08008a = 2131230858;
	public static int drawable_7f08008b = 2131230859;
	public static int drawable_7f08008c = 2131230860;
	/**
	 * The name jumps from 0x8c to 0x93, and the value jumps by the same seven, from 2131230860 to
	 * 2131230867.
	 */
	public static int drawable_7f080093 = 2131230867;
	public static int drawable_7f080094 = 2131230868;
	public static int drawable_7f080097 = 2131230871;
	public static int drawable_7f080099 = 2131230873;
	public static int drawable_7f08009a = 2131230874;
	public static int drawable_7f08009c = 2131230876;
	public static int drawable_7f0800a0 = 2131230880;
	public static int drawable_7f0800a1 = 2131230881;
	public static int drawable_7f0800a2 = 2131230882;
	public static int drawable_7f0800a3 = 2131230883;
	public static int drawable_7f0800a4 = 2131230884;
	public static int drawable_7f0800a5 = 2131230885;
	public static int drawable_7f0800a6 = 2131230886;
	public static int drawable_7f0800a7 = 2131230887;
	public static int drawable_7f0800a8 = 2131230888;
	public static int drawable_7f0800ad = 2131230893;
	public static int drawable_7f0800ae = 2131230894;
	public static int drawable_7f0800af = 2131230895;
	public static int drawable_7f0800b0 = 2131230896;
	public static int drawable_7f0800ba = 2131230906;
	public static int drawable_7f0800bb = 2131230907;
	public static int drawable_7f0800bc = 2131230908;
	public static int drawable_7f0800bd = 2131230909;
	public static int drawable_7f0800bf = 2131230911;
	public static int drawable_7f0800c6 = 2131230918;
	public static int drawable_7f0800c7 = 2131230919;
	public static int drawable_7f0800c8 = 2131230920;
	public static int drawable_7f0800ca = 2131230922;
	public static int drawable_7f0800cc = 2131230924;
	public static int drawable_7f0800cd = 2131230925;
	public static int drawable_7f0800d0 = 2131230928;
	public static int drawable_7f0800d1 = 2131230929;
	public static int drawable_7f0800d2 = 2131230930;
	public static int drawable_7f0800d3 = 2131230931;
	public static int drawable_7f0800d4 = 2131230932;
	public static int drawable_7f0800d6 = 2131230934;
	public static int drawable_7f0800da = 2131230938;
	public static int drawable_7f0800dc = 2131230940;
	public static int drawable_7f0800dd = 2131230941;
	public static int drawable_7f0800de = 2131230942;
	public static int drawable_7f0800e0 = 2131230944;
	public static int drawable_7f0800e2 = 2131230946;
	public static int drawable_7f0800e4 = 2131230948;
	public static int drawable_7f0800e6 = 2131230950;
	public static int drawable_7f0800e8 = 2131230952;
	public static int drawable_7f0800ea = 2131230954;
	public static int drawable_7f0800ec = 2131230956;
	public static int drawable_7f0800ee = 2131230958;
	public static int drawable_7f0800f0 = 2131230960;
	public static int drawable_7f0800f2 = 2131230962;
	public static int drawable_7f0800f4 = 2131230964;
	public static int drawable_7f0800f6 = 2131230966;
	public static int drawable_7f0800f7 = 2131230967;
	public static int drawable_7f0800f8 = 2131230968;
	public static int drawable_7f0800fa = 2131230970;
	public static int drawable_7f0800fc = 2131230972;
	public static int drawable_7f0800fe = 2131230974;
	/**
	 * Entries past 0xff carry into the third hex digit. 0x100 is 256, so the value is 2131230720 +
	 * 256 = 2131230976, not 2131230720 + 100.
	 */
	public static int drawable_7f080100 = 2131230976;
	public static int drawable_7f080102 = 2131230978;
	public static int drawable_7f080104 = 2131230980;
	public static int drawable_7f080106 = 2131230982;
	public static int drawable_7f080108 = 2131230984;
	public static int drawable_7f08010a = 2131230986;
	public static int drawable_7f08010c = 2131230988;
	public static int drawable_7f08010e = 2131230990;
	/**
	 * From 0x112 to 0x11d the entries run without gaps, so each value in this run is exactly one
	 * more than the value above it. 0x11d is 285, giving 2131231005.
	 */
	public static int drawable_7f080112 = 2131230994;
	public static int drawable_7f080113 = 2131230995;
	public static int drawable_7f080114 = 2131230996;
	public static int drawable_7f080115 = 2131230997;
	public static int drawable_7f080116 = 2131230998;
	public static int drawable_7f080117 = 2131230999;
	public static int drawable_7f080118 = 2131231000;
	public static int drawable_7f080119 = 2131231001;
	public static int drawable_7f08011a = 2131231002;
	public static int drawable_7f08011b = 2131231003;
	public static int drawable_7f08011c = 2131231004;
	public static int drawable_7f08011d = 2131231005;
	/**
	 * Here the run breaks: 0x11e is skipped, so this value is two above the previous one,
	 * 2131231007.
	 */
	public static int drawable_7f08011f = 2131231007;
	public static int drawable_7f080122 = 2131231010;
	public static int drawable_7f080123 = 2131231011;
	public static int drawable_7f080124 = 2131231012;
	public static int drawable_7f080125 = 2131231013;
	public static int drawable_7f080127 = 2131231015;
	public static int drawable_7f08012a = 2131231018;
	public static int drawable_7f08012b = 2131231019;
	public static int drawable_7f08012c = 2131231020;
	public static int drawable_7f080130 = 2131231024;
	public static int drawable_7f080133 = 2131231027;
	public static int drawable_7f080134 = 2131231028;
	public static int drawable_7f080135 = 2131231029;
	public static int drawable_7f080137 = 2131231031;
	public static int drawable_7f080138 = 2131231032;
	public static int drawable_7f08013b = 2131231035;
	public static int drawable_7f08013e = 2131231038;
	public static int drawable_7f08013f = 2131231039;
	public static int drawable_7f080141 = 2131231041;
	public static int drawable_7f080148 = 2131231048;
	public static int drawable_7f080149 = 2131231049;
	public static int drawable_7f08014a = 2131231050;
	public static int drawable_7f08014b = 2131231051;
	public static int drawable_7f08014e = 2131231054;
	public static int drawable_7f080150 = 2131231056;
	public static int drawable_7f080151 = 2131231057;
	public static int drawable_7f080152 = 2131231058;
	public static int drawable_7f080153 = 2131231059;
	public static int drawable_7f080154 = 2131231060;
	public static int drawable_7f080155 = 2131231061;
	public static int drawable_7f080156 = 2131231062;
	public static int drawable_7f08015c = 2131231068;
	public static int drawable_7f08015d = 2131231069;
	public static int drawable_7f08015e = 2131231070;
	public static int drawable_7f080161 = 2131231073;
	public static int drawable_7f080162 = 2131231074;
	public static int drawable_7f080166 = 2131231078;
	public static int drawable_7f08016c = 2131231084;
	public static int drawable_7f08016e = 2131231086;
	public static int drawable_7f080170 = 2131231088;
	public static int drawable_7f080173 = 2131231091;
	public static int drawable_7f080174 = 2131231092;
	public static int drawable_7f080175 = 2131231093;
	public static int drawable_7f080177 = 2131231095;
	public static int drawable_7f080179 = 2131231097;
	public static int drawable_7f08017b = 2131231099;
	public static int drawable_7f08017c = 2131231100;
	public static int drawable_7f08017e = 2131231102;
	public static int drawable_7f08017f = 2131231103;
	public static int drawable_7f080181 = 2131231105;
	public static int drawable_7f080182 = 2131231106;
	public static int drawable_7f080184 = 2131231108;
	public static int drawable_7f080185 = 2131231109;
	public static int drawable_7f080188 = 2131231112;
	public static int drawable_7f080189 = 2131231113;
	public static int drawable_7f08018b = 2131231115;
	public static int drawable_7f080192 = 2131231122;
	public static int drawable_7f080193 = 2131231123;
	public static int drawable_7f080195 = 2131231125;
	public static int drawable_7f080198 = 2131231128;
	public static int drawable_7f080199 = 2131231129;
	public static int drawable_7f08019f = 2131231135;
	public static int drawable_7f0801a0 = 2131231136;
	public static int drawable_7f0801a1 = 2131231137;
	public static int drawable_7f0801a7 = 2131231143;
	public static int drawable_7f0801a9 = 2131231145;
	public static int drawable_7f0801aa = 2131231146;
	public static int drawable_7f0801ac = 2131231148;
	public static int drawable_7f0801ad = 2131231149;
	public static int drawable_7f0801ae = 2131231150;
	public static int drawable_7f0801b1 = 2131231153;
	public static int drawable_7f0801b4 = 2131231156;
	public static int drawable_7f0801b6 = 2131231158;
	/**
	 * Names and values ascend together throughout the class. 0x1be is 446, giving 2131231166.
	 */
	public static int drawable_7f0801be = 2131231166;
	public static int drawable_7f0801c2 = 2131231170;
	public static int drawable_7f0801c3 = 2131231171;
	public static int drawable_7f0801c6 = 2131231174;
	public static int drawable_7f0801c7 = 2131231175;
	public static int drawable_7f0801c8 = 2131231176;
	public static int drawable_7f0801c9 = 2131231177;
	public static int drawable_7f0801cc = 2131231180;
	public static int drawable_7f0801d0 = 2131231184;
	public static int drawable_7f0801d2 = 2131231186;
	public static int drawable_7f0801d4 = 2131231188;
	public static int drawable_7f0801d5 = 2131231189;
	public static int drawable_7f0801d6 = 2131231190;
	public static int drawable_7f0801d8 = 2131231192;
	public static int drawable_7f0801d9 = 2131231193;
	public static int drawable_7f0801db = 2131231195;
	public static int drawable_7f0801dc = 2131231196;
	public static int drawable_7f0801dd = 2131231197;
	public static int drawable_7f0801df = 2131231199;
	public static int drawable_7f0801e1 = 2131231201;
	public static int drawable_7f0801e3 = 2131231203;
	public static int drawable_7f0801e4 = 2131231204;
	public static int drawable_7f0801eb = 2131231211;
	public static int drawable_7f0801ef = 2131231215;
	public static int drawable_7f0801f0 = 2131231216;
	public static int drawable_7f0801f2 = 2131231218;
	public static int drawable_7f0801f3 = 2131231219;
	public static int drawable_7f0801f4 = 2131231220;
	public static int drawable_7f0801f5 = 2131231221;
	public static int drawable_7f0801f7 = 2131231223;
	public static int drawable_7f0801f8 = 2131231224;
	public static int drawable_7f0801fa = 2131231226;
	public static int drawable_7f0801fb = 2131231227;
	public static int drawable_7f0801fd = 2131231229;
	public static int drawable_7f0801fe = 2131231230;
	public static int drawable_7f080200 = 2131231232;
	public static int drawable_7f080203 = 2131231235;
	public static int drawable_7f080205 = 2131231237;
	public static int drawable_7f080206 = 2131231238;
	public static int drawable_7f080207 = 2131231239;
	public static int drawable_7f080208 = 2131231240;
	public static int drawable_7f08020c = 2131231244;
	public static int drawable_7f08020d = 2131231245;
	public static int drawable_7f080211 = 2131231249;
	public static int drawable_7f080212 = 2131231250;
	public static int drawable_7f080213 = 2131231251;
	public static int drawable_7f080214 = 2131231252;
	public static int drawable_7f080215 = 2131231253;
	public static int drawable_7f080216 = 2131231254;
	public static int drawable_7f080218 = 2131231256;
	public static int drawable_7f08021a = 2131231258;
	public static int drawable_7f08021b = 2131231259;
	public static int drawable_7f08021d = 2131231261;
	public static int drawable_7f08021f = 2131231263;
	public static int drawable_7f080220 = 2131231264;
	public static int drawable_7f080222 = 2131231266;
	public static int drawable_7f080223 = 2131231267;
	public static int drawable_7f080224 = 2131231268;
	public static int drawable_7f080226 = 2131231270;
	public static int drawable_7f080227 = 2131231271;
	public static int drawable_7f080229 = 2131231273;
	public static int drawable_7f08022a = 2131231274;
	public static int drawable_7f080231 = 2131231281;
	public static int drawable_7f080232 = 2131231282;
	public static int drawable_7f080233 = 2131231283;
	public static int drawable_7f080234 = 2131231284;
	public static int drawable_7f080237 = 2131231287;
	public static int drawable_7f080238 = 2131231288;
	public static int drawable_7f08023b = 2131231291;
	public static int drawable_7f08023c = 2131231292;
	public static int drawable_7f08023d = 2131231293;
	public static int drawable_7f08023e = 2131231294;
	public static int drawable_7f08023f = 2131231295;
	public static int drawable_7f080240 = 2131231296;
	public static int drawable_7f080242 = 2131231298;
	public static int drawable_7f080244 = 2131231300;
	public static int drawable_7f080245 = 2131231301;
	public static int drawable_7f080247 = 2131231303;
	public static int drawable_7f080248 = 2131231304;
	public static int drawable_7f08024a = 2131231306;
	public static int drawable_7f08024b = 2131231307;
	public static int drawable_7f08024d = 2131231309;
	public static int drawable_7f08024e = 2131231310;
	public static int drawable_7f080250 = 2131231312;
	public static int drawable_7f080252 = 2131231314;
	public static int drawable_7f080255 = 2131231317;
	public static int drawable_7f080256 = 2131231318;
	public static int drawable_7f080257 = 2131231319;
	public static int drawable_7f080258 = 2131231320;
	public static int drawable_7f08025a = 2131231322;
	public static int drawable_7f08025c = 2131231324;
	public static int drawable_7f08025d = 2131231325;
	public static int drawable_7f08025e = 2131231326;
	public static int drawable_7f080261 = 2131231329;
	public static int drawable_7f080262 = 2131231330;
	public static int drawable_7f080268 = 2131231336;
	public static int drawable_7f080269 = 2131231337;
	public static int drawable_7f08026b = 2131231339;
	public static int drawable_7f08026d = 2131231341;
	public static int drawable_7f080271 = 2131231345;
	public static int drawable_7f080275 = 2131231349;
	public static int drawable_7f080276 = 2131231350;
	public static int drawable_7f080279 = 2131231353;
	public static int drawable_7f08027a = 2131231354;
	public static int drawable_7f08027b = 2131231355;
	public static int drawable_7f08027d = 2131231357;
	public static int drawable_7f08027e = 2131231358;
	public static int drawable_7f080286 = 2131231366;
	public static int drawable_7f08028e = 2131231374;
	public static int drawable_7f080291 = 2131231377;
	public static int drawable_7f080299 = 2131231385;
	public static int drawable_7f08029a = 2131231386;
	public static int drawable_7f08029c = 2131231388;
	public static int drawable_7f08029d = 2131231389;
	public static int drawable_7f0802a1 = 2131231393;
	public static int drawable_7f0802a3 = 2131231395;
	public static int drawable_7f0802a4 = 2131231396;
	public static int drawable_7f0802a5 = 2131231397;
	public static int drawable_7f0802a6 = 2131231398;
	public static int drawable_7f0802a7 = 2131231399;
	public static int drawable_7f0802ac = 2131231404;
	public static int drawable_7f0802ad = 2131231405;
	public static int drawable_7f0802ae = 2131231406;
	public static int drawable_7f0802b1 = 2131231409;
	public static int drawable_7f0802bd = 2131231421;
	public static int drawable_7f0802be = 2131231422;
	public static int drawable_7f0802bf = 2131231423;
	public static int drawable_7f0802c5 = 2131231429;
	public static int drawable_7f0802c6 = 2131231430;
	/**
	 * The step from 0x2c6 to 0x2d9 is nineteen, in both the name and the value: 2131231430 to
	 * 2131231449.
	 */
	public static int drawable_7f0802d9 = 2131231449;
	public static int drawable_7f0802da = 2131231450;
	public static int drawable_7f0802dc = 2131231452;
	public static int drawable_7f0802dd = 2131231453;
	public static int drawable_7f0802de = 2131231454;
	public static int drawable_7f0802df = 2131231455;
	public static int drawable_7f0802e0 = 2131231456;
	public static int drawable_7f0802e1 = 2131231457;
	public static int drawable_7f0802e2 = 2131231458;
	public static int drawable_7f0802e3 = 2131231459;
	/**
	 * From 0x2e3 (739) to 0x2f5 (757) is a step of eighteen, so the value moves from 2131231459 to
	 * 2131231477.
	 */
	public static int drawable_7f0802f5 = 2131231477;
	public static int drawable_7f0802f6 = 2131231478;
	public static int drawable_7f0802f8 = 2131231480;
	public static int drawable_7f0802f9 = 2131231481;
	public static int drawable_7f0802fb = 2131231483;
	public static int drawable_7f0802fd = 2131231485;
	public static int drawable_7f0802ff = 2131231487;
	public static int drawable_7f080301 = 2131231489;
	public static int drawable_7f080303 = 2131231491;
	public static int drawable_7f080305 = 2131231493;
	public static int drawable_7f080307 = 2131231495;
	public static int drawable_7f080308 = 2131231496;
	public static int drawable_7f08030a = 2131231498;
	public static int drawable_7f080311 = 2131231505;
	public static int drawable_7f08032a = 2131231530;
	public static int drawable_7f08032c = 2131231532;
	public static int drawable_7f080334 = 2131231540;
	public static int drawable_7f080335 = 2131231541;
	public static int drawable_7f080346 = 2131231558;
	public static int drawable_7f080349 = 2131231561;
	public static int drawable_7f080356 = 2131231574;
	public static int drawable_7f080358 = 2131231576;
	public static int drawable_7f08035e = 2131231582;
	public static int drawable_7f080360 = 2131231584;
	public static int drawable_7f080362 = 2131231586;
	public static int drawable_7f080364 = 2131231588;
	public static int drawable_7f080365 = 2131231589;
	public static int drawable_7f080367 = 2131231591;
	public static int drawable_7f080369 = 2131231593;
	public static int drawable_7f08036b = 2131231595;
	public static int drawable_7f08036c = 2131231596;
	public static int drawable_7f08036e = 2131231598;
	public static int drawable_7f08036f = 2131231599;
	public static int drawable_7f080371 = 2131231601;
	public static int drawable_7f080372 = 2131231602;
	public static int drawable_7f080374 = 2131231604;
	public static int drawable_7f080375 = 2131231605;
	public static int drawable_7f080379 = 2131231609;
	public static int drawable_7f08037c = 2131231612;
	public static int drawable_7f08037d = 2131231613;
	public static int drawable_7f080380 = 2131231616;
	public static int drawable_7f080382 = 2131231618;
	public static int drawable_7f080385 = 2131231621;
	public static int drawable_7f080386 = 2131231622;
	public static int drawable_7f080388 = 2131231624;
	public static int drawable_7f08038a = 2131231626;
	public static int drawable_7f08038c = 2131231628;
	public static int drawable_7f08038d = 2131231629;
	public static int drawable_7f08038e = 2131231630;
	public static int drawable_7f080391 = 2131231633;
	/**
	 * This is the last and highest entry, 0x393 (915): 2131230720 + 915 = 2131231635. An entry is
	 * at most 0xffff, so every value here stays below 0x7f090000 (2131296256), where type byte
	 * 0x09 begins. The package byte 0x7f keeps the sign bit clear, so all values are positive ints
	 * below 2147483647.
	 */
	public static int drawable_7f080393 = 2131231635;
	public static int account_button = R.id.account_button;
	public static int agree_check = R.id.agree_check;
	public static int agreement = R.id.agreement;
	public static int back_button = R.id.back_button;
	public static int clear_parent_name = R.id.clear_parent_name;
	public static int clear_password = R.id.clear_password;
	public static int clear_tel_no = R.id.clear_tel_no;
	public static int coin_count = R.id.coin_count;
	public static int coin_count_secondary = R.id.coin_count_secondary;
	public static int contact_us = R.id.contact_us;
	public static int country_code = R.id.country_code;
	public static int login_button = R.id.login_button;
	public static int logo_view = R.id.logo_view;
	public static int member_name = R.id.member_name;
	public static int member_name_secondary = R.id.member_name_secondary;
	public static int menu_button = R.id.menu_button;
	public static int parent = R.id.parent;
	public static int parent_name = R.id.parent;
	public static int password = R.id.password;
	public static int password_confirm = R.id.password_confirm;
	public static int progress = R.id.progress;
	public static int qr_code_button = R.id.qr_code_button;
	public static int seconds_left = R.id.seconds_left;
	public static int share_button = R.id.share_button;
	public static int tel_no = R.id.tel_no;
	public static int title_text = R.id.title_text;
	public static int verification_code = R.id.verification_code;
	public static int version_name = R.id.version_name;
	public static int action_button = R.id.action_button;
	public static int statistics_button = R.id.statistics_button;
	public static int average_distance_text = R.id.average_distance_text;
	public static int average_order_text = R.id.average_order_text;
	public static int average_price_text = R.id.average_price_text;
	public static int average_profit_text = R.id.average_profit_text;
	public static int date_text = R.id.date_text;
	public static int days_text = R.id.days_text;
	public static int total_distance_text = R.id.total_distance_text;
	public static int total_order_text = R.id.total_order_text;
	public static int total_price_text = R.id.total_price_text;
	public static int total_profit_text = R.id.total_profit_text;
	public static int email_edit = R.id.email_edit;
	public static int end_date_clear_button = R.id.end_date_clear_button;
	public static int end_date_text = R.id.end_date_text;
	public static int start_date_clear_button = R.id.start_date_clear_button;
	public static int start_date_text = R.id.start_date_text;
	public static int header_view = R.id.header_view;
	public static int list_view = R.id.list_view;
	public static int more_button = R.id.more_button;
	public static int refresh_button = R.id.refresh_button;
	public static int K5 = R.id.K5;
	public static int Q2 = R.id.Q2;
	public static int v = R.id.v;
	public static int v0 = R.id.v0;
	public static int w0 = R.id.w0;
	public static int payment_label = R.id.payment_label;
	public static int qr_image = R.id.qr_image;
	public static int save_button = R.id.save_button;
	public static int b4 = R.id.b4;
	public static int c4 = R.id.c4;
	public static int e5 = R.id.e5;
	public static int z1 = R.id.z1;
}
