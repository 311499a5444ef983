/*
 * Public static int fields holding anim and drawable resource ids, so other packages read them by
 * name here. Several names point at the same resource: enterAnim, enter_anim and transition_enter
 * all equal enter, and exitAnim, exit_anim and transition_exit all equal exit. The fields are not
 * final, so any assignment changes what every reader sees.
 */
package app.res;

import com.ixsarix.R;

/**
 * Animation, drawable and other resource ids used by the screens.
 */
public abstract class AnimIds {
	public static int enter = R.anim.enter;
	public static int exit = R.anim.exit;
	public static int transition_in = R.anim.transition_in;
	public static int transition_out = R.anim.transition_out;
	public static int checkbox_checked = R.drawable.checkbox_checked;
	public static int checkbox_unchecked = R.drawable.checkbox_unchecked;
	public static int info_icon = R.drawable.info_icon;
	public static int race_info_icon = R.drawable.race_info_icon;
	public static int slide_in = R.anim.slide_in;
	public static int slide_out = R.anim.slide_out;
	public static int k = R.anim.k;
	public static int j = R.anim.j;
	/**
	 * The same drawables as checkbox_checked and checkbox_unchecked, under a second name.
	 */
	public static int check_on = R.drawable.checkbox_checked;
	public static int check_off = R.drawable.checkbox_unchecked;
	public static int fade_in = R.anim.fade_in;
	public static int fade_out = R.anim.fade_out;
	public static int slide_in_right = R.anim.slide_in_right;
	public static int slide_out_left = R.anim.slide_out_left;
	public static int animation_left_leave = R.anim.animation_left_leave;
	public static int animation_right_enter = R.anim.animation_right_enter;
	public static int enterAnim = R.anim.enter;
	public static int enter_anim = R.anim.enter;
	public static int exitAnim = R.anim.exit;
	public static int exit_anim = R.anim.exit;
	public static int transition_enter = R.anim.enter;
	public static int transition_exit = R.anim.exit;
	public static int back_enter = R.anim.back_enter;
	public static int back_exit = R.anim.back_exit;
	public static int slide_right_in = R.anim.slide_right_in;
	public static int slide_right_out = R.anim.slide_right_out;
	public static int alipay_qr = R.drawable.alipay_qr;
	public static int wechat_qr = R.drawable.wechat_qr;
	public static int payme_qr = R.drawable.payme_qr;
	public static int m = R.drawable.m;
}
