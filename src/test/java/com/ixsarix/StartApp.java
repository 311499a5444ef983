/*
 * Starts the app at Logo, waits for the first screen Logo starts, and can swap it for a named
 * screen before building it with full setup. For each screen, show waits two seconds of real time
 * so background work can finish. It then advances the main looper three seconds of virtual time so
 * delayed posts run. Next it prints every visible text depth-first, draws the decor view into an
 * ARGB bitmap and saves it as a PNG.
 */
package com.ixsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Starts the app from Logo with the backend stand-in up, follows it to
 * the screen it opens (or to -Dscreen=ClassName, with -Dmember=ID stored as the logged-in member), prints the
 * texts each screen shows and writes its screenshot to target/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		if (System.getProperty("member") != null) {
			// The member property must be an integer, or parseInt throws NumberFormatException.
			logIn(Integer.parseInt(System.getProperty("member")));
		}
		Activity logo = show(Robolectric.buildActivity(Logo.class).setup().get());
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(logo)) != null);
		if (System.getProperty("screen") != null) {
			// The name is resolved inside com.ixsarix, and the new intent carries no extras, so a
			// screen that reads "another" gets nothing.
			next[0] = new Intent(context, Class.forName("com.ixsarix." + System.getProperty("screen")));
		}
		// The class is taken from the intent's component, so the started intent must name one
		// explicitly.
		show((Activity) Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get());
	}

	private Activity show(Activity activity) throws Exception {
		// Real time runs here for background threads, then idleFor moves the looper clock on so
		// timed callbacks fire.
		long settle = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > settle);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(decor);
		// The decor must already have a size from layout, since createBitmap rejects a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must exist; the file is named after the screen, so showing the same
		// screen twice overwrites it.
		try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Runs anything queued during the drawing before the screen is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its descendants.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// The instanceof test in the loop condition keeps leaf views out of the child walk.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
