/*
 * Activity that keeps itself in the static instance field while it is alive, so other code can
 * reach it and finish it.
 */
package com.ixsarix;

import android.app.Activity;
import android.os.Bundle;

/** See-through activity kept while the floating order card shows; FloatingViewService finishes it. */
public class Transparent extends Activity {
	public static Transparent instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so instance never points at a destroyed activity.
		instance = null;
		super.onDestroy();
	}
}
