/*
 * Holds one non-null Drawable and hands out a new copy of it on each get call, built from the held
 * drawable's constant state.
 */
package app.drawables;

import android.graphics.drawable.Drawable;

import app.resource.DrawableSupplier;

public abstract class DrawableHolder implements DrawableSupplier {
    protected final Drawable drawable;

    public DrawableHolder(Drawable drawable) {
        // Rejecting null here means get only has to handle a held drawable whose constant state
        // may still be missing.
        if (drawable == null)
            throw new NullPointerException("Drawable must not be null!");
        this.drawable = drawable;
    }

    public final Drawable get() {
        return drawable.getConstantState().newDrawable();
    }

}
