package app.res;

import com.ixsarix.R;

/**
 * Resource id, the field named after its hexadecimal id.
 */
public abstract class DimenResourceIds {
	/**
	 * This is entry zero of type 0x0c: 2130706432 + 786432 = 2131492864.
	 */
	public static int dimen_7f0c0000 = 2131492864;
}
