/*
 * Handles the first-level choice in the sales-code picker. It splits the clicked entry, asks the
 * shop listener's loader for the children of this.codes[0] and the entry's first field, and opens
 * a dialog of those children titled with the entry's second field.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;

class RouteSelectListener implements DialogInterface.OnClickListener {
    final ShopItemClickListener outer;
    final String[] entries;
    final String[] codes;
    RouteSelectListener(ShopItemClickListener outer, String[] entries, String[] codes) {
        this.outer  = outer;
        this.entries = entries;
        this.codes = codes;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Entries are space-separated strings; with fewer than two fields, entries[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] entries = this.entries[which].split(" ", 0);
        String[] codes = this.outer.loader.listChildren(this.codes[0], entries[0], null);
        // The child list goes to RouteOptionListener as its entries and this choice's split fields
        // as its codes, so the next level can build the full key.
        new AlertDialog.Builder(SalesSendActivity.activity)
                .setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, entries[1]))
                .setItems(codes, new RouteOptionListener(this, codes, entries))
                .setNegativeButton(this.outer.parent.activity.getString(R.string.text_cancel), null)
                .show();
    }

}
