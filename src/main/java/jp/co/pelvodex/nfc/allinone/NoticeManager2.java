/*
 * Decides whether the current notice counts as handled and shows it in a scrollable dialog. State
 * lives in default shared preferences under two keys: a counter bumped by shouldShowAgain and the
 * agreed notice ID written by saveAgreement. isAgreed reports true for its first 10 calls, as each
 * call bumps the counter, or once the stored ID matches oshirase05_id. showNotice clears
 * notification 1105 and builds the dialog, whose buttons go to LicenseNoticeClickListener and
 * NoticeLaterListener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

//=============================================================================================
/// お知らせを表示する
/// 使い方：1.コンストラクタで親アクティビティを設定する
///         2.showNotice()を呼び出す
//=============================================================================================
public final class NoticeManager2 {

    /// 親activity
    Activity activity = null;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    /// @param    actv   親activity
    //------------------------------------------------------------------------------------------
    public NoticeManager2(Activity actv) {
        activity = actv;
    }

    //------------------------------------------------------------------------------------------
    /// 再表示判定
    /// @return             再表示するならtrue
    //------------------------------------------------------------------------------------------
    private boolean shouldShowAgain() {
        // Without an activity there are no preferences to read, so it returns false.
        if (activity != null) {
            // 表示回数を確認する
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

                // 現在の表示回数を取得
                int appearanceCounter = preferences.getInt(activity.getString(R.string.oshirase05_appearance_counter), 0);
                // Each call under the limit uses up one showing: a counter of 9 is saved as 10 and
                // returns true, and the next call sees 10 and returns false. A missing counter
                // counts as 0.
                if (appearanceCounter < 10) {
                    // 再表示した回数を保存しておく
                    editor.putInt(activity.getString(R.string.oshirase05_appearance_counter), appearanceCounter + 1);
                    // commit writes synchronously, so the new count is stored before returning.
                    editor.commit();

                    return true;
                }
            }
        }
        return false;
    }

    //------------------------------------------------------------------------------------------
    /// お知らせに同意した
    //------------------------------------------------------------------------------------------
    public void saveAgreement(Context context, String oid) {
        // A null context saves nothing; oid replaces any earlier agreed ID.
        if (context != null) {
            // 現在のIDを覚えてもらう
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

                // 同意したお知らせのID
                editor.putString(context.getString(R.string.oshirase05_agreed_key), oid);
                editor.commit();
            }
        }
    }

    //------------------------------------------------------------------------------------------
    /// お知らせ済みか判断する
    /// @return	再表示対象または同意済みならtrue
    //------------------------------------------------------------------------------------------
    public boolean isAgreed() {
        // The counter check runs first and bumps the count, so each isAgreed call spends one
        // showing even when the saved ID already matches.
        if (shouldShowAgain()) {
            return true;
        }

        if (activity != null) {
            // 項番を設定しているか確認する
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (preferences != null) {
                // Only an exact match with the current oshirase05_id counts; any other saved ID
                // returns false.
                if (preferences.getString(activity.getString(R.string.oshirase05_agreed_key), "").
                        equals(activity.getString(R.string.oshirase05_id))) {
                    return true;
                }
            }
        }
        return false;
    }

    //------------------------------------------------------------------------------------------
    /// お知らせを表示する
    //------------------------------------------------------------------------------------------
    public boolean showNotice() {
        if (activity == null) {
            // Without an activity no dialog can be shown; the process is killed and the loop keeps
            // the method from returning.
            Process.killProcess(Process.myPid());
            while (true) {
                ;
            }
        }

        // ノーティフィケーションを消す
        NotificationManager manager =
                (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1105);

        // ダイアログの表示
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(
                MainActivity.nfcReader.createTitleView(
                        activity,
                        MainActivity.nfcReader.formatTitle(activity.getString(R.string.oshirase05_title))));

        // メッセージ表示部分を整形する

        // スクロール表示に変更
        ScrollView noticeScrollView = new ScrollView(activity);

        // 縦スクロール
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // HTML形式に変換する
        String message = activity.getString(R.string.oshirase05_msg);
        if (message == null) {
            message = "";
        }
        // replaceAll takes a regex; these markers aren't regex metacharacters, so they are
        // replaced literally, and any new marker must be regex-safe or quoted.
        message = message.replaceAll("⏎", "<br>");
        // Markers must come in pairs, since each opening one only starts a tag that its partner
        // closes.
        message = message.replaceAll("≪", "<font color=\"#ff0000\"><big>");
        message = message.replaceAll("≫", "</big></font>");
        message = message.replaceAll("＜", "<font color=\"#ee7800\">");
        message = message.replaceAll("＞", "</font>");

        // テキスト表示
        TextView orderTextView = new TextView(activity);
        orderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        orderTextView.setTextColor(Color.BLACK);
        final float scale = activity.getResources().getDisplayMetrics().scaledDensity;
        // Padding scales with scaledDensity: at 2.0 it is 20 px left and right and 10 px top and
        // bottom.
        int px1 = (int)(scale * 10.0f);
        int px2 = (int)(scale *  5.0f);
        orderTextView.setPadding(px1, px2, px1, px2);
        orderTextView.setText(Html.fromHtml(message));

        // テキストを提示する
        View child = orderTextView;
        if (child.getParent() != null) {
            ViewGroup parent = (ViewGroup)child.getParent();
            parent.removeView(child);
        }
        linearLayout.addView(child);

        // 縦スクロールを提示する
        child = linearLayout;
        if (child.getParent() != null) {
            ViewGroup parent = (ViewGroup)child.getParent();
            parent.removeView(child);
        }
        noticeScrollView.addView(child);

        // The dialog content is ScrollView, then LinearLayout, then TextView, so long messages
        // scroll.
        builder.setView(noticeScrollView);

        // The positive button goes to LicenseNoticeClickListener and the negative one to
        // NoticeLaterListener, which saves the current ID as agreed.
        builder.setPositiveButton(R.string.premium_pre_msg_200,
                new LicenseNoticeClickListener(this));

        builder.setNegativeButton(R.string.text_atode,
                new NoticeLaterListener(this));
        builder.create();

        builder.show();

        // Returns true whenever a dialog has been shown.
        return true;
    }

}
