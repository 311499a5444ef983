/*
 * Holds the notification drawable id in a static int field.
 */
package app.res;

import com.ixsarix.R;

/**
 * Drawable resource ids.
 */
public abstract class DrawableIds {
	public static int notification = R.drawable.notification;
}
