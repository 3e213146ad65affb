/*
 * Shows a notice dialog until the user has agreed to the notice with the current id, and records
 * that agreement in default shared preferences. showNotice checks isAgreed unless forced, then
 * builds a scrolling styled message; saveAgreement stores the id under the same preference key
 * that isAgreed reads.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class NoticeAgreementHelper {

    // アクティビティ
    Activity activity = null;

    public NoticeAgreementHelper(Activity activity) {
        this.activity = activity;
    }

    // お知らせに同意しているか？
    // id … お知らせID
    // return … true 同意済み/false 未同意
    public boolean isAgreed(Context context, String id) {

        // 設定を読み込む
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                // 同意済みフラグ
                String keAgreed = preferences.getString(context.getString(R.string.oshirase04_agreed_key), "");
                // Only an exact match with the stored id counts, so giving the notice a new id
                // makes an earlier agreement no longer apply.
                if (keAgreed.equals(id))
                    return true;
            }
        }

        // A null context or null preferences also gives false, so the notice is shown again.
        return false;
    }

    // お知らせを表示する
    // isForce … true 強制表示/false 通常
    // return … true 表示/false 未表示
    public boolean showNotice(boolean isForce) {

        // A forced display skips the agreement check and always shows the dialog.
        if (!isForce) {
            String id = activity.getString(R.string.oshirase04_id);

            // 同意済み状態を確認する
            if (isAgreed(activity, id))
                return false;
        }

        // お知らせの表示処理
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity,activity.getString(R.string.oshirase04_title)));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.VERTICAL);

        // The resource text uses marker characters that are turned into HTML before Html.fromHtml
        // renders it.
        String note = activity.getString(R.string.oshirase04_msg);
        if (note == null)
            note = "";
        // 改行コード「⏎」を置換する
        note = note.replaceAll("⏎", "<br>");
        // 注意指定文字「≪≫」を置換する
        note = note.replaceAll("≪", "<font color=\"#ff0000\"><big>");
        // For example, "≪注意≫" becomes "<font color=\"#ff0000\"><big>注意</big></font>", shown as
        // large red text.
        note = note.replaceAll("≫", "</big></font>");
        // 注釈指定文字「＜＞」を置換する
        note = note.replaceAll("＜", "<font color=\"#ee7800\">");
        // "＜注＞" becomes "<font color=\"#ee7800\">注</font>", shown as orange annotation text.
        note = note.replaceAll("＞", "</font>");

        TextView message = new TextView(activity);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message.setTextColor(Color.BLACK);
        // Padding is given in scaled pixels: with a scaledDensity of 2.0, pad1 is 20 px and pad2
        // is 10 px.
        int pad1 = (int) (10 * activity.getResources().getDisplayMetrics().scaledDensity);
        int pad2 = (int) (5 * activity.getResources().getDisplayMetrics().scaledDensity);
        message.setPadding(pad1, pad2, pad1, pad2);
        message.setText(Html.fromHtml(note));

        // すでに別の親クラスに入っているので親子関係をクリアしておく
        if (message.getParent() != null) {
            ((ViewGroup) message.getParent()).removeView(message);
        }
        linear.addView(message);
        // すでに別の親クラスに入っているので親子関係をクリアしておく
        if (linear.getParent() != null) {
            ((ViewGroup) linear.getParent()).removeView(linear);
        }
        scroll.addView(linear);
        builder.setView(scroll);

        // OKボタン
        builder.setPositiveButton("OK", new NoticeDialogClickListener(this));
        builder.create();
        builder.show();

        // True means the dialog was shown, not that the user agreed.
        return true;
    }

    // 同意をユーザ設定に保存する
    // id … お知らせID
    public void saveAgreement(Context context, String id) {

        // 設定を読み込む
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {

                // 同意済みフラグ
                SharedPreferences.Editor editor = preferences.edit();
                // Only one id is kept under this key, so saving a new id replaces the agreement
                // for the previous notice.
                editor.putString(context.getString(R.string.oshirase04_agreed_key), id);
                // commit writes synchronously before returning, so an isAgreed call made right
                // afterwards sees the new id.
                editor.commit();
            }
        }
    }

}
