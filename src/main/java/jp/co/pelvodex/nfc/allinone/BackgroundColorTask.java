/*
 * Runnable that, when run, shows the text_nurupo string through the activity's showMessage and
 * then fills its view pager with one fixed opaque background color.
 */
package jp.co.pelvodex.nfc.allinone;

class BackgroundColorTask implements Runnable {

    final MainActivity activity;

    BackgroundColorTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMessage(activity.getString(R.string.text_nurupo));
        activity.viewPager.setBackgroundColor(0xFFE8FFFF);
    }
}
