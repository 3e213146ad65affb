/*
 * Handles a pick in an industry list by opening a second dialog with that entry's child items,
 * which IndustryDatabaseHelper loads. Picks in the second dialog go to RouteSelectListener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ShopItemClickListener implements DialogInterface.OnClickListener {

    final ShopSangyoClickListener parent;
    final String[] items;
    final IndustryDatabaseHelper loader;

    ShopItemClickListener(ShopSangyoClickListener parent,String[] items,IndustryDatabaseHelper loader) {
        this.parent = parent;
        this.items = items;
        this.loader = loader;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the first two space-separated parts are used. For "12 Retail", ss[0] "12" is the
        // lookup key and ss[1] "Retail" is the dialog title.
        final String[] ss = items[which].split(" ", 0);
        // This local array hides the field, so the new dialog and RouteSelectListener receive the
        // children, not the parent list.
        final String[] items = loader.listChildren(ss[0], null, null);
        new AlertDialog.Builder(SalesSendActivity.activity)
                .setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, ss[1]))
                .setItems(items, new RouteSelectListener(this, items, ss))
                .setNegativeButton(parent.activity.getString(R.string.text_cancel), null).show();
    }
}
