/*
 * Shows an AlertDialog list in which each row displays a DialogItem's text beside its icon scaled
 * to a fixed width. showItemDialog wraps the items in an ItemAdapter and hands taps to an
 * ImageDialogClickListener together with the caller's ItemChosenListener. The context lives in a
 * static field set by the constructor and is read by the inner ItemAdapter, so every helper and
 * adapter uses whichever context was passed to the most recently built helper.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// アイテムアイコン付きのダイアログを生成・表示するヘルパークラス
public class ItemDialogHelper {
    /**
     * Static, so constructing another helper replaces the context seen by all existing helpers and
     * adapters.
     */
    static Context context = null;

    // コンストラクタ
    ItemDialogHelper(Context context){
        this.context = context;
    }

    // ダイアログを表示
    // title: ダイアログのタイトル
    // items: 選択肢
    // listener: 選択時のリスナー
    public void showItemDialog(String title, final DialogItem[] items, final ItemChosenListener listener) {

        ItemAdapter dialog_adapter = new ItemAdapter(items);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);        // ダイアログ生成
        // The title view is built against MainActivity.instance rather than the stored context.
        dialog.setCustomTitle(MainActivity.nfcReader.createTitleView(MainActivity.instance, title));
        dialog.setAdapter(dialog_adapter, new ImageDialogClickListener(this, items, listener, title));// adapterを指定
        // A null listener makes Cancel just dismiss the dialog.
        dialog.setNegativeButton(context.getString(R.string.text_cancel),null);
        dialog.show();
    }

    ////////////////////////////////////////////////
    // リストアイテム
    public static class DialogItem {
        public final String name;   // アイテムの名前
        public final String detail; // アイテムの詳細
        public final String note;   // アイテムの注釈
        public final int iconRes;   // アイテムのアイコン画像のリソースID

        /**
         * iconRes is unboxed on assignment, so passing a null Integer throws NullPointerException.
         */
        public DialogItem(String name, String detail, String note, Integer iconRes) {
            this.name = name;
            this.detail = detail;
            this.note = note;
            this.iconRes = iconRes;
        }

        /**
         * ArrayAdapter puts this text into text1; name "A", detail "B" and note "C" give "A", a
         * blank line, "B", then "C".
         */
        public String toString() {
            return name + "\n\n" + detail + "\n" + note;
        }
    }

    ////////////////////////////////////////////////
    // リストをタップ(選択)時のリスナー
    public interface ItemChosenListener {
        public void onItemChosen(DialogItem[] items, int which);
    }

    ////////////////////////////////////////////////
    // ダイアログを表示させるためのアダプタ
    public class ItemAdapter extends ArrayAdapter<DialogItem> {
        // コンストラクタ
        public ItemAdapter(DialogItem[] items) {
            // Uses the platform select_dialog_item layout and writes each item's toString into its
            // text1 view.
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        }

        // リストの中身を作成・設定し、リストアイテムのビューを返す
        public View getView(int position, View convertView, ViewGroup parent) {
            // リストのアイテムから、元となるデータを取得
            final DialogItem item = getItem(position);
            // リストのアイテムViewを取得(今回はandroid標準のリストのデフォルト設定)
            View itemView = super.getView(position, convertView, parent);
            // TextViewを取得
            TextView detailsText = (TextView) itemView.findViewById(android.R.id.text1);
            // フォントサイズ変更
            detailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // パディング(padding)設定
            // dpからpxへの変換
            int dp_padding = 5; // パディング (dp)
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to px with rounding: at density 2.0, 5 * 2.0 + 0.5 = 10.5 truncates to
            // 10 px; at density 1.5 it gives 8 px.
            int px_padding = (int)(dp_padding * density + 0.5f);
            // パディング設定
            detailsText.setPadding(px_padding, px_padding, px_padding, px_padding);
            // アイコン画像を設定
            Drawable icon = ContextCompat.getDrawable(MainActivity.instance, item.iconRes);
            // 画像サイズを変更(アイコンサイズ, 原寸大の画像から計算)
            int image_width = icon.getIntrinsicWidth();
            // Intrinsic size is the drawable's natural pixel size, used below to keep the aspect
            // ratio.
            int image_height = icon.getIntrinsicHeight();
            int icon_width = 100; // アイコン横幅 (sp)
            float scaledDencity = context.getResources().getDisplayMetrics().scaledDensity;
            // The compound assignment truncates to int: with scaledDensity 2.0 the width becomes
            // 200 px.
            icon_width *= scaledDencity; // 解像度による補正 (sp to dp(px))
            // Height follows the aspect ratio: a 64 by 32 icon scaled to width 200 gets height 32
            // * (200 / 64) = 100.
            icon.setBounds(0, 0, icon_width, (int)((double)image_height * ((double)icon_width / image_width)));
            // 画像を設定
            detailsText.setCompoundDrawables(icon, null, null, null);
            // 画像とテキストの間にスペースを設定
            int dp_space = 10;
            // The same dp-to-px rounding as the padding: 10 dp at density 2.0 gives 20 px between
            // icon and text.
            detailsText.setCompoundDrawablePadding((int)(dp_space * context.getResources().getDisplayMetrics().density + 0.5f));
            return itemView;
        }
    }
}
