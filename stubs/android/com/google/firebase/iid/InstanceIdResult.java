/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
