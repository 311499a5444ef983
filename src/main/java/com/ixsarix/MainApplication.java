/*
 * Application subclass that only holds a reference to the Activity most recently passed to
 * setCurrentActivity.
 */
package com.ixsarix;

import android.app.Activity;
import android.app.Application;

public class MainApplication extends Application {
	private Activity currentActivity = null;
	
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
