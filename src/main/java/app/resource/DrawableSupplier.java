/*
 * Single-method interface that returns a Drawable on each call to get.
 */
package app.resource;

import android.graphics.drawable.Drawable;

/**
 * Hands out a drawable.
 */
public interface DrawableSupplier {
	Drawable get();
}
