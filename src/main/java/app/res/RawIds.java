/*
 * Keeps the wallet_inout raw resource id in a static int field.
 */
package app.res;

import com.ixsarix.R;

/**
 * Raw resource ids.
 */
public abstract class RawIds {
	public static int wallet_inout = R.raw.wallet_inout;
}
