/*
 * Starts the launcher's intent for a result with request code 1, from the activity reached through
 * the launcher's owner chain.
 */
package jp.co.pelvodex.nfc.allinone;

class ActivityLaunchTask implements Runnable {
    final IntentPostRunnable launcher;

    ActivityLaunchTask(IntentPostRunnable launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.owner.shopList.host.activity.startActivityForResult(launcher.intent, 1);
    }
}
