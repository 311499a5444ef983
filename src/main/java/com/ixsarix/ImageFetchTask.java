/*
 * Posted to the main thread by HorseImageLoader, it requests the photo URL and hands the response
 * to ImageBitmapCallback.
 */
package com.ixsarix;

import app.media.MediaHelper;

class ImageFetchTask implements Runnable {

    final HorseImageLoader loader;
    final int id;

    ImageFetchTask(HorseImageLoader loader, int id) {
        this.loader = loader;
        this.id = id;
    }

    @Override
    public void run() {
        MediaHelper.sendSharedRequest(loader.imageUrl, new ImageBitmapCallback(this));
    }
}
