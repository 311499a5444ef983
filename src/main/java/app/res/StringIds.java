/*
 * Keeps one string resource id, CTRL_ID_186, in a static int field.
 */
package app.res;

import com.ixsarix.R;

/**
 * String resource ids.
 */
public abstract class StringIds {
	public static int CTRL_ID_186 = R.string.CTRL_ID_186;
}
