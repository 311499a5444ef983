/*
 * Receives the decoded runner photo and stores it in the activity's imageCache under the item id.
 * It then shows the photo with a fade-in if the row is still bound to that item.
 */
package com.ixsarix;

import android.graphics.Bitmap;
import android.view.View;

import app.media.ImageResponseHandler;
import app.media.MediaHelper;

class ImageBitmapCallback extends ImageResponseHandler {

    final ImageFetchTask fetchTask;

    ImageBitmapCallback(ImageFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onImageDecoded(Bitmap bitmap) {
        try {
            HorseImageLoader loader = fetchTask.loader;
            loader.activity.imageCache.put(String.valueOf(loader.itemId), bitmap);
        }
        catch (Exception ignored) {
        }

        // only show the image if the view is still bound to this item
        if (fetchTask.id == fetchTask.loader.viewHolder.horseImage.boundId) {
            // The cache write above happens even when the row has moved on, so a later bind finds
            // the bitmap. shownIds keeps a row from showing and fading in the same item twice.
            if (fetchTask.loader.viewHolder.horseImage.shownIds.get(fetchTask.id) == null) {
                fetchTask.loader.viewHolder.horseImage.shownIds.put(fetchTask.id, fetchTask.id);
                fetchTask.loader.viewHolder.horseImage.setImageBitmap(bitmap);
                fetchTask.loader.viewHolder.horseImage.setVisibility(View.VISIBLE);
                MediaHelper.fadeIn(fetchTask.loader.viewHolder.horseImage, new ImageAnimationListener(this));
            }
        }
    }
}
