package jp.co.pelvodex.nfc.allinone;

class ShowViewRunnable implements Runnable {
    final PostUpdateTask task;

    ShowViewRunnable(PostUpdateTask task) {
        this.task = task;
    }

    public void run() {
        // adView may be null; skip the update then. Visibility 0 is VISIBLE.
        if (this.task.controller.adView != null) {
            this.task.controller.adView.setVisibility(0);
            this.task.controller.adView.invalidate();
        }
    }
}
