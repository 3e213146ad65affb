/*
 * Runnable for MainActivity that shows the text_nurupo message and then sets a fixed background
 * colour on the view pager.
 */
package jp.co.pelvodex.nfc.allinone;

class ShowNurupoMessageTask implements Runnable {
    final MainActivity activity;

    ShowNurupoMessageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showMessage(this.activity.getString(R.string.text_nurupo));
        this.activity.viewPager.setBackgroundColor(0xFFE8FFFF);
    }
}
