/*
 * Opens the horse's large photo page in a browser when a loaded runner photo is tapped. The horse
 * code and the activity are read through the listener, callback, task and loader chain.
 */
package com.ixsarix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class HorseImageClickListener implements View.OnClickListener {

    final ImageAnimationListener animationListener;

    HorseImageClickListener(ImageAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void onClick(View view) {
        String url = "https://racing.hkjc.com/racing/chinese/horse_img.asp?filename="
                + animationListener.callback.fetchTask.loader.horseCode + "_l.jpg";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        animationListener.callback.fetchTask.loader.activity.startActivity(intent);
    }
}
