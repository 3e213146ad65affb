/*
 * Handles the second-level choice in the sales-code picker. The clicked entry is split at spaces
 * and its first field is passed, with the two codes chosen above it, to the loader's listChildren.
 * The result is shown in a new dialog titled with the entry's second field, and
 * SalesCodeItemListener handles its items.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;

class RouteOptionListener implements DialogInterface.OnClickListener {
    final RouteSelectListener outer;
    final String[] entries;
    final String[] codes;

    RouteOptionListener(RouteSelectListener outer, String[] entries, String[] codes) {
        this.outer  = outer;
        this.entries = entries;
        this.codes = codes;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each entry needs at least two space-separated fields: field 0 is the lookup key and
        // field 1 the title. Fewer fields make entries[1] throw ArrayIndexOutOfBoundsException.
        String[] entries = this.entries[which].split(" ", 0);
        // this.codes holds the split fields of the entry picked one level up, because
        // RouteSelectListener passes them in that slot. The lookup therefore combines the
        // top-level code, that entry's first field and this entry's first field.
        String[] codes = outer.outer.loader.listChildren(outer.codes[0], this.codes[0], entries[0]);
        new AlertDialog.Builder(SalesSendActivity.activity)
                .setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, entries[1]))
                .setItems(codes, new SalesCodeItemListener(this, codes))
                .setNegativeButton(outer.outer.parent.activity.getString(R.string.text_cancel), null)
                .show();
    }

}
