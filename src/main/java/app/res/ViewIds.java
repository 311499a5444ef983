/*
 * Static ids for the header's account, back, coin count, member name and share views, stored under
 * field names shorter than the ids.
 */
package app.res;

import com.ixsarix.R;

/**
 * View ids of the member header.
 */
public abstract class ViewIds {
	public static int account = R.id.account_button;
	public static int back = R.id.back_button;
	public static int coin = R.id.coin_count;
	public static int memberName = R.id.member_name;
	public static int share = R.id.share_button;
}
