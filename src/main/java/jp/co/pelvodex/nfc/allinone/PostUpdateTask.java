/*
 * Timer task that posts a runnable to the controller's handler; the runnable then shows and
 * redraws the ad view.
 */
package jp.co.pelvodex.nfc.allinone;

import java.util.TimerTask;

class PostUpdateTask extends TimerTask {
    final AdsController controller;

    PostUpdateTask(AdsController controller) {
        this.controller = controller;
    }

    public void run() {
        this.controller.handler.post(new ShowViewRunnable(this));
    }
}
