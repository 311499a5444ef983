/*
 * Called with a row view, its data map and its position, so implementers can write the map's
 * values into the view.
 */
package app.res;

import android.view.View;

import java.util.HashMap;

/**
 * Fills one list row from its data.
 */
public interface ItemViewBinder {
	void bindItem(View view, HashMap item, int position);
}
