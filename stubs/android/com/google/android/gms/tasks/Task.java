/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task already completed with its result; listeners run on the activity's UI thread. */
public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
		// Unlike the library, the listener is never unregistered when the activity stops.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}
}
