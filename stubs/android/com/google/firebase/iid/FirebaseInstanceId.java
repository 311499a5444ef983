/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** One token for this device, made at first use. */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	/**
	 * A new random token each process, while the library persists its token.
	 */
	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			public String getToken() {
				return token;
			}
		});
	}
}
