/*
 * Runnable that rebuilds MainActivity's tab list and only then sets up the tabs, passing on the
 * force flag given at construction.
 */
package jp.co.pelvodex.nfc.allinone;

class DeferredRefreshTask implements Runnable {
    final MainActivity activity;

    final boolean force;

    DeferredRefreshTask(MainActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    public void run() {
        activity.buildTabList();
        activity.setupTabs(force);
    }
}
