/*
 * Shows a notice in an AlertDialog and records in the default SharedPreferences which notice id
 * the user accepted. showNotice cancels notification 1105, sets a custom title, turns marker
 * characters in the message resource into HTML tags, and puts the styled text in a scrolling view.
 * Its OK button goes to AgreeClickListener, which calls saveAgreement with the notice id. isAgreed
 * compares the stored value with a given id, so a different id counts as not yet agreed.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class NoticeDialog2
{
    /**
     * Set by the constructor; AgreeClickListener reads it for both the context and the id string.
     */
    Activity activity = null;
    
    public NoticeDialog2(Activity activity)
    {
        this.activity = activity;
    }
    
    /**
     * @return true after the dialog is shown
     */
    public boolean showNotice()
    {
        // With a null activity the app kills its own process and spins, so the method never
        // returns in that case.
        if (activity == null) {
            Process.killProcess(Process.myPid());
            while (true);
        }

        // キャンセル
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1105);

        // ダイアログの作成
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // タイトル設定
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, activity.getString(R.string.oshirase07_title)));
        // メッセージ設定
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        String msg = activity.getString(R.string.oshirase07_msg);
        if (msg == null) msg = "";
        else {
            // Each marker character becomes an HTML tag: one a line break, one pair opening and
            // closing enlarged #ff0000 text, another pair opening and closing #ee7800 text.
            msg = msg.replaceAll("\u23ce", "<br>")
                     .replaceAll("\u226a", "<font color=\"#ff0000\"><big>")
                     .replaceAll("\u226b", "</big></font>")
                     .replaceAll("\uff1c", "<font color=\"#ee7800\">")
                     .replaceAll("\uff1e", "</font>");
        }
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setTextColor(Color.BLACK);
        // Padding scales with scaledDensity and the cast truncates, e.g. at 2.0 the sides get 20
        // px and top and bottom 10 px.
        int padding = (int) (10.0f * activity.getResources().getDisplayMetrics().scaledDensity);
        int vpadding = (int) (5.0f * activity.getResources().getDisplayMetrics().scaledDensity);
        text.setPadding(padding, vpadding, padding, vpadding);
        text.setText(Html.fromHtml(msg));
        if (text.getParent() != null) ((ViewGroup) text.getParent()).removeView(text);
        linearLayout.addView(text);
        if (linearLayout.getParent() != null) ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
        scrollView.addView(linearLayout);
        builder.setView(scrollView);
        // OKボタン設定
        builder.setPositiveButton("OK", new AgreeClickListener(this));
        // ダイアログの描画
        builder.create();
        builder.show();
        return true;
    }

    public boolean isAgreed(Context context, String id) {
        if (context == null) return false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref == null) return false;
        // False for a null context, null preferences, or a stored value that differs from id,
        // including a null id.
        return pref.getString(context.getString(R.string.oshirase07_agreed_key), "")
            .equals(id);
    }

    public void saveAgreement(Context context, String id) {
        if (context == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref == null) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.oshirase07_agreed_key), id);
        // commit writes synchronously, so a later isAgreed call sees the new id.
        editor.commit();
    }
}
