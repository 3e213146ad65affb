/*
 * Opens a dialog of macron letters for the third shop name. A pick goes to MacronInsertListener,
 * which receives this listener and the same items array.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ShopName3RomanClickListener implements View.OnClickListener {
    final SalesSendActivity activity;

    final EditText editText;

    ShopName3RomanClickListener(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        final String[] items = activity.getResources().getStringArray(R.array.macron_alphabet);
        AlertDialog.Builder builder = new AlertDialog.Builder(SalesSendActivity.activity);

        builder.setCustomTitle(SalesSendActivity.helper.createTitleView(
                SalesSendActivity.activity,
                activity.getString(R.string.send_msg0005)));
        // The array is passed along because the item listener receives only the index of the
        // picked entry.
        builder.setItems(items, new MacronInsertListener(this, items));
        // A null listener makes Cancel just close the dialog.
        builder.setNegativeButton(activity.getString(R.string.text_cancel), null);
        builder.show();
    }
}
