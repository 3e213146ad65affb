package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class HeaderClickListener implements View.OnClickListener {
    final ManacaInfoFragment owner;

    HeaderClickListener(ManacaInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Builds an intent for LicenseViewActivity and shows a long toast before handing the
        // intent on.
        Intent intent = new Intent(ManacaInfoFragment.activity, LicenseViewActivity.class);
        Toast.makeText(ManacaInfoFragment.activity, owner.getString(R.string.premium_pre_msg_900), 1).show();
        owner.startActivity(intent);
    }
}
