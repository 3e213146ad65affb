/*
 * Lists industries from the industry database in a dialog, for filling the shop's category field.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ShopSangyoClickListener implements View.OnClickListener {

    final SalesSendActivity activity;
    final EditText text;

    ShopSangyoClickListener(SalesSendActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }
    @Override
    public void onClick(View v) {
        final int dbversion = activity.getResources().getInteger(R.integer.db_industry_version);
        // The helper is built on MainActivity.instance with the db_industry_version resource as
        // its version, and it is kept for the item listener.
        IndustryDatabaseHelper loader = new IndustryDatabaseHelper(MainActivity.instance, dbversion);
        // With all three arguments null, this reads the first list shown. ShopItemClickListener
        // receives the same items and loader to act on the pick.
        final String[] items = loader.listChildren(null, null, null);
        new AlertDialog.Builder(SalesSendActivity.activity)
                .setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, activity.getString(R.string.send_msg0820)))
                .setItems(items, new ShopItemClickListener(this, items, loader))
                .setNegativeButton(activity.getString(R.string.text_cancel), null).show();
    }
}
