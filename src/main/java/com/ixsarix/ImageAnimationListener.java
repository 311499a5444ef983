/*
 * Installs HorseImageClickListener on the photo once its fade-in ends, but only if the row still
 * shows the item that was fetched.
 */
package com.ixsarix;

import android.view.animation.Animation;

class ImageAnimationListener implements Animation.AnimationListener {

    final ImageBitmapCallback callback;

    ImageAnimationListener(ImageBitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A row reused during the fade keeps its current listener.
        if (callback.fetchTask.id == callback.fetchTask.loader.viewHolder.horseImage.boundId) {
            callback.fetchTask.loader.viewHolder.horseImage.setOnClickListener(new HorseImageClickListener(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
