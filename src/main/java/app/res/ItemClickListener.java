/*
 * Receives the tapped row's view, the activity, the row's position and its data map;
 * FriendPaymentList implements it.
 */
package app.res;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/**
 * Handles a tap on one list row.
 */
public interface ItemClickListener {
	void onItemClick(View view, Activity activity, int position, HashMap item);
}
