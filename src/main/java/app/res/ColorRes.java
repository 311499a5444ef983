/*
 * Static colour ids. link_text_color is a second name for link_text, so both hold the same id
 * unless one is reassigned.
 */
package app.res;

import com.ixsarix.R;

/**
 * Colour resource ids.
 */
public abstract class ColorRes {
	public static int link_text = R.color.link_text;
	public static int link = R.color.link;
	public static int b = R.color.b;
	public static int e = R.color.e;
	public static int link_text_color = R.color.link_text;
}
