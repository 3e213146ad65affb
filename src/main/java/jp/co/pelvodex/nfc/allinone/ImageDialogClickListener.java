/*
 * Reacts to a pick in an item list dialog by showing the chosen item's icon, stretched to fit, in
 * a second AlertDialog with OK and Cancel buttons. OK passes this listener and the picked index to
 * SelectionConfirmListener. Cancel passes this listener to RetryClickListener, so both follow-ups
 * can read the stored parent, items, callback and label from here. All views use the static
 * ItemDialogHelper.context, which must be set before a click arrives.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

// 詳細画像表示処理
class ImageDialogClickListener implements DialogInterface.OnClickListener {

    ImageDialogClickListener(ItemDialogHelper parent, ItemDialogHelper.DialogItem[] items,
            ItemDialogHelper.ItemChosenListener selectedItem, String label) {
        this.parent = parent;
        this.items = items;
        this.selectedItem = selectedItem;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ビュー構築
        ImageView imageView = new ImageView(ItemDialogHelper.context);
        // リソースを設定
        imageView.setImageResource(this.items[which].iconRes);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        // ダイアログ構築
        AlertDialog.Builder builder = new AlertDialog.Builder(ItemDialogHelper.context);
        builder.setView(imageView);

        // which is the index of the tapped entry in items, and it travels on to the confirm
        // listener.
        builder.setPositiveButton(ItemDialogHelper.context.getString(R.string.text_ok), new SelectionConfirmListener(this, which));
        builder.setNegativeButton(ItemDialogHelper.context.getString(R.string.text_cancel), new RetryClickListener(this));

        builder.show();
    }

    final ItemDialogHelper parent;

    final ItemDialogHelper.DialogItem[] items;

    final ItemDialogHelper.ItemChosenListener selectedItem;

    final String label;
}
