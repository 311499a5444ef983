/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Firebase starts this service with INSTANCE_ID_EVENT when the token changes; it then calls onTokenRefresh on a worker thread. */
public class FirebaseInstanceIdService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			public void run() {
				onTokenRefresh();
			}
		}).start();
		return START_NOT_STICKY;
	}

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
