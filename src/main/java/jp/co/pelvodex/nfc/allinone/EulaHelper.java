/*
 * Stores and checks agreement to a notice in the default shared preferences, and builds the
 * scrollable notice dialog that asks for that agreement. showEulaDialog needs the MainActivity
 * passed to the constructor; it turns marker characters in the message into HTML, places the text
 * in a scroll view and shows the dialog with its agree button disabled. Pressing agree runs
 * EulaAgreeClickListener, which calls saveAgreement with the current notice id; isAgreed later
 * compares the stored value with that same id.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 利用規約の読み込みと表示を行うためのユーティリティクラス
 */
public final class EulaHelper {
    /**
     * Source of resources, preferences and the dialog context; isAgreed returns false and
     * showEulaDialog ends the process when it is null.
     */
    MainActivity activity = null;

    /**
     * ユーザが現在表示している利用規約のダイアログ
     */
    static AlertDialog eulaDialog;

    /**
     * コンストラクタ
     */
    public EulaHelper(MainActivity context) {
        activity = context;
    }

    /**
     * 利用規約に同意済みとする。
     *
     * @param context
     */
    public void saveAgreement(Context context, String id) {
        // Writes the given id under oshirase10_agreed_key and replaces any earlier value; a null
        // context writes nothing.
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(context.getString(R.string.oshirase10_agreed_key), id);
                // commit() writes synchronously before it returns, so an isAgreed call made right
                // after sees the new id.
                editor.commit();
            }
        }
    }

    /**
     * 利用規約に同意済みの場合は true を返す。
     *
     * @return 同意済みの場合に true、未同意の場合に false
     */
    public boolean isAgreed() {
        if (activity != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sp != null) {
                // Agreement counts only if the stored id equals the current oshirase10_id
                // resource; any other stored id gives false, so changing that resource makes
                // earlier agreements stop counting.
                String fileId = sp.getString(activity.getString(R.string.oshirase10_agreed_key), "");

                // 利用規約のIDを比較
                if (fileId.equals(activity.getString(R.string.oshirase10_id))) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * お知らせのダイアログを表示する。
     *
     * @param url メッセージの前半と後半の間に挿入する文字列
     * @return 常に true
     */
    public boolean showEulaDialog(String url) {
        // The dialog cannot be built without the constructor's activity; in that case the process
        // is killed, and the loop keeps this thread from continuing until the process stops.
        if (activity == null) {
            // NOTE: EulaHelper オブジェクトの生成とインスタンスの設定が必要です。
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {
            }
        }

        // ここでダイアログの生成しOK ボタンが押下された場合の仕事を追加する。
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is a custom view that nfcReader builds from the oshirase10_title text.
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, activity.getString(R.string.oshirase10_title)));
        ScrollToBottomView scrollView = new ScrollToBottomView(activity);
        LinearLayout dialogView = new LinearLayout(activity);
        dialogView.setOrientation(LinearLayout.VERTICAL);

        StringBuilder message = new StringBuilder();

        // The url argument goes between the two halves, giving oshirase10_msg1 + url +
        // oshirase10_msg2.
        message.append(activity.getString(R.string.oshirase10_msg1)).append(url).append(activity.getString(R.string.oshirase10_msg2));

        String strMessage = message.toString();

        if (strMessage == null) {
            strMessage = "";
        }

        // Marker characters become HTML before parsing: ⏎ becomes a line break, ≪A≫ becomes red
        // enlarged A, and ＜A＞ becomes orange A. None of them is a regex metacharacter, so
        // replaceAll matches each one literally.
        strMessage = strMessage.replaceAll("⏎", "<br>");
        strMessage = strMessage.replaceAll("≪", "<font color=\"#ff0000\"><big>");
        strMessage = strMessage.replaceAll("≫", "</big></font>");
        strMessage = strMessage.replaceAll("＜", "<font color=\"#ee7800\">");
        strMessage = strMessage.replaceAll("＞", "</font>");

        TextView htmlView = new TextView(activity);
        htmlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        htmlView.setTextColor(Color.BLACK);

        // Padding scales with font density and is truncated to whole pixels; at scaledDensity 2.0
        // this gives 20 px left and right and 10 px top and bottom.
        int padding = (int) (activity.getResources().getDisplayMetrics().scaledDensity * 10);
        int vpadding = (int) (activity.getResources().getDisplayMetrics().scaledDensity * 5);
        htmlView.setPadding(padding, vpadding, padding, vpadding);
        htmlView.setText(Html.fromHtml(strMessage));

        if (htmlView.getParent() != null) {
            ((ViewGroup) htmlView.getParent()).removeView(htmlView);
        }
        dialogView.addView(htmlView);

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        scrollView.addView(dialogView);
        builder.setView(scrollView);
        // Reaching the bottom of the scroll view notifies a DialogEnableListener that is built
        // with this helper.
        scrollView.setScrollToBottomListener(new DialogEnableListener(this));
        builder.setPositiveButton(R.string.eula_agree, new EulaAgreeClickListener(this));
        builder.setNeutralButton(R.string.text_about_pasori, new AdsUrlClickListener(this));

        // ダイアログの生成
        eulaDialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        eulaDialog.setCanceledOnTouchOutside(false);
        eulaDialog.setOnShowListener(new ShowScrollResetListener(this, scrollView));
        // getButton returns the buttons only once the dialog has been shown, which is why the
        // agree button is disabled after this call.
        eulaDialog.show();
        // 同意ボタンは最初は無効にしておく。
        eulaDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        // Always true, so the result does not tell the caller whether the user agreed.
        return true;
    }
}
