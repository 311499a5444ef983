/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
