/* Stand-in for Firebase and Play services tasks, which are not served here: a token for this device, no push server. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	public static FirebaseApp initializeApp(Context context) {
		return new FirebaseApp();
	}
}
