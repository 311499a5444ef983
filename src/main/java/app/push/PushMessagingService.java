/*
 * Base service that turns each start intent into a subclass callback. The new-token action calls
 * onNewToken, and any other action is treated as a message and calls onMessageReceived. The work
 * runs off the main thread, and the service stops itself per start.
 */
package app.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push service base. The push host starts it with an intent: MESSAGING_EVENT carries a message whose
 * extras are its data ("from" is the sender), NEW_TOKEN carries a new "token".
 * One worker thread handles them in the order they arrive.
 */
public class PushMessagingService extends Service {
	public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	/**
	 * Static, so every instance shares one thread and jobs never overlap.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		worker.execute(new Runnable() {
			public void run() {
				// A start without extras still yields a message with empty data.
				Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
				if (NEW_TOKEN.equals(intent.getAction())) {
					onNewToken(extras.getString("token"));
				} else {
					Map<String, String> data = new HashMap<String, String>();
					for (String key : extras.keySet()) {
						// Every extra is turned into text, so a null extra becomes the string
						// null; the from key also stays in the map.
						data.put(key, String.valueOf(extras.get(key)));
					}
					onMessageReceived(new PushMessage(extras.getString("from"), data));
				}
				// stopSelf(startId) stops the service only if no later start has arrived, so
				// queued jobs keep it alive.
				stopSelf(startId);
			}
		});
		// If the process is killed, the service is not restarted and the jobs still queued are
		// lost.
		return START_NOT_STICKY;
	}

	public void onMessageReceived(PushMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
