/*
 * Public static copies of two array resource ids, for reading outside R.
 */
package app.res;

import com.ixsarix.R;

/**
 * Array resource ids.
 */
public abstract class ArrayIds {
	public static int country_codes = R.array.country_codes;
	public static int a = R.array.a;
}
