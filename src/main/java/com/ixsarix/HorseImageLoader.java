/*
 * Runs on its own thread for one runner photo. It waits a delay chosen by list position, then
 * posts an ImageFetchTask to the activity's root view, but only if the row still shows the same
 * item.
 */
package com.ixsarix;

class HorseImageLoader implements Runnable {

    final AnalystList2 activity;
    final int itemId;
    final int position;
    final AnalystList2.ViewHolder viewHolder;
    final String imageUrl;
    final String horseCode;

    HorseImageLoader(AnalystList2 activity, int itemId, int position, AnalystList2.ViewHolder viewHolder, String imageUrl, String horseCode) {
        this.activity = activity;
        this.itemId = itemId;
        this.position = position;
        this.viewHolder = viewHolder;
        this.imageUrl = imageUrl;
        this.horseCode = horseCode;
    }

    @Override
    public void run() {
        // staggers the downloads by list position
        try {
            // For example, position 30 uses loadDelays[6], which is 1200 ms.
            Thread.sleep(activity.loadDelays[position % 24]);
        }
        catch (Exception ignored) {
        }

        if (itemId == viewHolder.horseImage.boundId) {
            activity.rootView.post(new ImageFetchTask(this, itemId));
        }
    }
}
