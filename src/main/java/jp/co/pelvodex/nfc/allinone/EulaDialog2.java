/*
 * Shows a licence-agreement dialog and records acceptance in the default shared preferences under
 * one key, as the agreed id string. show consults isAgreed, which also deletes any boolean value
 * stored under that key, so only a stored string equal to the current id counts as agreement.
 * isAgreementOutdated detects a different non-empty stored id, and show then prepends a red update
 * notice. The built dialog is kept in a static field shared by every instance, and saveAgreement
 * writes the id for later checks to find.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EulaDialog2 {
    static AlertDialog dialog = null;
    MainActivity activity = null;

    public EulaDialog2(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when a string stored under the agreement key equals str; a null context or
     * null preferences object gives false.
     */
    public boolean isAgreed(Context context, String str) {
        if (context != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                try {
                    // A value stored as boolean is dropped; a string value throws and is kept
                    defaultSharedPreferences.getBoolean(context.getString(R.string.eula_is_agreed_key), false);
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.remove(context.getString(R.string.eula_is_agreed_key));
                    edit.commit();
                } catch (ClassCastException e) {
                }
                if (defaultSharedPreferences.getString(context.getString(R.string.eula_is_agreed_key), "").equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When z is true the dialog is shown even after agreement and the agree button stays enabled.
     * When z is false, the method returns false without showing anything if the user has already
     * agreed; otherwise it shows the dialog with the agree button disabled. Returns true whenever
     * a dialog is shown.
     */
    public boolean show(boolean z) {
        if (!z && isAgreed(this.activity, this.activity.getString(R.string.eula_is_agreed_id))) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(this.activity, this.activity.getString(R.string.eula_title)));
        ScrollToBottomView asyncDialog = new ScrollToBottomView(this.activity);
        LinearLayout linearLayout = new LinearLayout(this.activity);
        // Orientation 1 is vertical.
        linearLayout.setOrientation(1);
        String string = this.activity.getString(R.string.eula_message);
        if (string == null) {
            string = "";
        }
        // For a stale agreement the two red notice lines come first, then a blank line, then the
        // message; ⏎ marks line breaks.
        String string2 = isAgreementOutdated(this.activity, this.activity.getString(R.string.eula_is_agreed_id)) ? "<font color=\"#ff0000\">" + this.activity.getString(R.string.eula_update1) + "</font>⏎<font color=\"#ff0000\">" + this.activity.getString(R.string.eula_update2) + "</font>⏎⏎" + string : string;
        // Example: "A⏎B" becomes "A<br>B", which Html.fromHtml renders as two lines.
        String replaceAll = string2.replaceAll("⏎", "<br>");
        TextView textView = new TextView(this.activity);
        // Unit 2 is scaled pixels, so the size follows the user's font-size setting.
        textView.setTextSize(2, 20.0f);
        // Horizontal padding is 10 and vertical padding is 5 scaled units; at scaledDensity 2.0
        // that gives 20 px left and right and 10 px top and bottom.
        int i = (int) (this.activity.getResources().getDisplayMetrics().scaledDensity * 10.0f);
        int i2 = (int) (this.activity.getResources().getDisplayMetrics().scaledDensity * 5.0f);
        textView.setPadding(i, i2, i, i2);
        textView.setText(Html.fromHtml(replaceAll));
        textView.setTextColor(Color.BLACK);
        if (textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
        linearLayout.addView(textView);
        if (linearLayout.getParent() != null) {
            ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
        }
        asyncDialog.addView(linearLayout);
        builder.setView(asyncDialog);
        asyncDialog.setScrollToBottomListener(new EnableOkButtonListener(this));
        builder.setPositiveButton(R.string.eula_agree, new EulaConfirmClickListener(this));
        builder.setNegativeButton(R.string.eula_disagree, new DialogFinishListener(this));
        builder.setOnKeyListener(new BackKeyListener(this));
        // Stored statically, so each call to show replaces the reference held for all instances.
        dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new ShowScrollResetListener(this, asyncDialog));
        dialog.show();
        if (!z) {
            // Button -1 is the positive (agree) button. It is fetched only after show(), because
            // the dialog creates its buttons when shown.
            dialog.getButton(-1).setEnabled(false);
            return true;
        }
        return true;
    }

    public void saveAgreement(Context context, String str) {
        if (context != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                // Stored as a string, which is the form isAgreed and isAgreementOutdated read;
                // commit writes synchronously.
                edit.putString(context.getString(R.string.eula_is_agreed_key), str);
                edit.commit();
            }
        }
    }

    /**
     * True only when a non-empty id is stored and it differs from str, for example "v1" stored
     * against "v2". No stored value, a matching id or a non-string value (the ClassCastException)
     * gives false.
     */
    public boolean isAgreementOutdated(Context context, String str) {
        if (context != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                try {
                    String string = defaultSharedPreferences.getString(context.getString(R.string.eula_is_agreed_key), "");
                    if (string.length() > 0 && !string.equals(str)) {
                        return true;
                    }
                } catch (ClassCastException e) {
                }
            }
        }
        return false;
    }
}
