/*
 * Base class for the Robolectric screen tests. Before each test it starts BackendStub, resets
 * Store and takes the application context. After each test it stops the app's own threads and
 * drains AsyncTask's serial executor, so no work reaches the next test. The static helpers idle
 * the main looper after clicks, poll with waitFor for results produced off the main thread, and
 * read texts, dialogs and started intents through Robolectric shadows. logIn copies a Store member
 * into the "me" preference, which is what the screens read as the logged-in user.
 */
package com.ixsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.media.MediaHelper;

import com.ixsarix.stub.BackendStub;
import com.ixsarix.stub.Store;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the backend stand-in runs with a fresh store for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public abstract class AppTest {

	protected Context context;

	@Before
	public void startBackend() {
		// Store.reset runs for every test, so each test sees the initial rows whatever an earlier
		// test wrote.
		BackendStub.start();
		Store.reset();
		context = RuntimeEnvironment.getApplication();
	}

	/** Stops the screens' polling threads, so that none of them reaches into the next test. */
	@After
	public void stopScreenThreads() throws Exception {
		// One 10 s deadline covers all threads, so this cleanup waits about 10 s at most in total.
		long end = System.currentTimeMillis() + 10000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is in the app package are touched; their "running" field is
			// cleared by reflection where it exists, and a class without that field is only
			// interrupted.
			if (thread.getClass().getName().startsWith("com.ixsarix.")) {
				try {
					Field running = thread.getClass().getDeclaredField("running");
					running.setAccessible(true);
					running.setBoolean(thread, false);
				} catch (NoSuchFieldException e) {
				}
				// A thread in the middle of a request may lose the interrupt and go back to sleep.
				while (thread.isAlive() && System.currentTimeMillis() < end) {
					// The interrupt is repeated every 10 ms until the thread dies or the deadline
					// passes, which covers a thread that lost an earlier interrupt.
					thread.interrupt();
					thread.join(10);
				}
			}
		}
	}

	/** Lets the tasks still queued on AsyncTask's serial executor end, cutting their waits short, so none delays the next test. */
	@After
	public void finishQueuedTasks() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		// The serial executor runs tasks in order, so countDown runs only after every task queued
		// before it; until then the AsyncTask threads are interrupted every 10 ms to cut their
		// waits short.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		while (!drained.await(10, TimeUnit.MILLISECONDS)) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("AsyncTask #")) {
					thread.interrupt();
				}
			}
		}
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the callbacks posted to the main thread, such as UI updates from
			// finished work, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// Past the deadline the test fails with an AssertionError instead of hanging.
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores the stand-in's member as "me", the way Login does after a validated code. */
	protected HashMap logIn(int memberId) {
		// The Store row is copied into a new HashMap, so putting keys into the returned map leaves
		// the Store row as it was.
		HashMap member = new HashMap(Store.find("members", memberId));
		MediaHelper.saveObjectPreference(context, "me", "me", member);
		return member;
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call takes one intent off the queue, so a second call returns the next start or
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message (or else the title) of the dialog shown last. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// When the message text is empty, the title text is returned instead.
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		return message.getText().length() > 0 ? message.getText().toString() : ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	/** Clicks a button of the dialog shown last. */
	protected static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling runs whatever the click handler posted to the main looper before the test reads
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Same idle as in clickDialog, so a click's posted work has run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
