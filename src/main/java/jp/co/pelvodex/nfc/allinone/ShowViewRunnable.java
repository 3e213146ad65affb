/*
 * Runs on the controller's handler after PostUpdateTask fires, making the ad view visible and
 * invalidating it so it is redrawn.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final PostUpdateTask task;

    ShowViewRunnable(PostUpdateTask task) {
        this.task = task;
    }

    public void run() {
        // adView may be null; skip the update then.
        if (this.task.controller.adView != null) {
            this.task.controller.adView.setVisibility(View.VISIBLE);
            this.task.controller.adView.invalidate();
        }
    }
}
