/*
 * Opens the license screen on a click, after first showing a long toast with the premium message.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class PremiumInfoClickListener implements View.OnClickListener {

    final NdefListFragment host;

    PremiumInfoClickListener(NdefListFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        //  ライセンス表示Activityを起動
        Intent intent
                = new Intent(NdefListFragment.mainActivity, LicenseViewActivity.class);

        // The toast and the intent both use the static NdefListFragment.mainActivity as context,
        // while the message string is read through the fragment itself.
        Toast.makeText(NdefListFragment.mainActivity,
                host.getString(R.string.premium_pre_msg_900),
                Toast.LENGTH_LONG).show();

        host.startActivity(intent);
    }
}
