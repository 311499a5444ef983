/*
 * Abstract Drawable that also implements Animatable, adding selection of a frame by index and a
 * query for whether it is active.
 */
package app.drawables;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatableDrawable extends Drawable implements Animatable {

    public abstract void setFrameIndex(int index);

    public abstract boolean isActive();
}
