/*
 * Builds two dialogs for transit IC card sales and stores agreement to them. The notice dialog
 * cancels notification 1003, turns the marked-up message into styled HTML and offers OK through an
 * OpenSettingClickListener or a dismissing later button. The agreement dialog puts the terms in a
 * ScrollToBottomView, creates the dialog into the static field and starts with the agree button
 * disabled. It hands this instance to DialogReadyCallback, SalesIdClickListener,
 * UncheckOnClickListener and SettingsKeyListener. Agreement is one IDm string in the default
 * SharedPreferences, so saving another IDm replaces the previous one.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TrainCardSalesDialog {

    Activity activity = null;
    CompoundButton checkBox = null;
    static AlertDialog dialog;

    public TrainCardSalesDialog(Activity activity2) {
        activity = activity2;
    }
    
    /** 交通系IC販売制限のお知らせダイアログの表示 */
    public void showSalesLimitDialog() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1003);
        String message = activity.getString(R.string.traincard_sales_limit);
        CharSequence text;
        if (message != null) {
            // Markers become HTML: ⏎ a line break, ≪…≫ large red text and ＜…＞ orange text. For
            // example "≪注意≫" renders "注意" large and red. None of the markers is a regex
            // metacharacter, so replaceAll treats them literally.
            message = message.replaceAll("⏎", "<br>");
            message = message.replaceAll("≪", "<font color=\"#ff0000\"><big>");
            message = message.replaceAll("≫", "</big></font>");
            message = message.replaceAll("＜", "<font color=\"#ee7800\">");
            message = message.replaceAll("＞", "</font>");
            text = Html.fromHtml(message);
        } else {
            text = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity,activity.getString(R.string.traincard_sales_title)));
        builder.setMessage(text);
        builder.setPositiveButton("OK",new OpenSettingClickListener(this));
        builder.setNegativeButton(R.string.text_atode, null);    // View dismiss
        builder.show();
    }
    
    /**
     * 交通系IC販売利用同意ダイアログの表示
     * @param button 
     * @return 常にtrue
     */
    public boolean showAgreementDialog(CompoundButton button) {
    	// Kept in a field so the listeners given this instance can reach the toggled button.
    	checkBox = button;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity,activity.getString(R.string.traincard_sales_title)));
        final ScrollToBottomView scrollView = new ScrollToBottomView(activity);
        final LinearLayout layout = new LinearLayout(activity);
        String message;
        layout.setOrientation(LinearLayout.VERTICAL);   
        message = activity.getString(R.string.traincard_sales_msg);
        if (message != null) {
            message = message.replaceAll("⏎", "<br>");
            message = message.replaceAll("≪", "<font color=\"#ff0000\"><big>");
            message = message.replaceAll("≫", "</big></font>");
            message = message.replaceAll("＜", "<font color=\"#ee7800\">");
            message = message.replaceAll("＞", "</font>");
        } else {
            message = "";
        }
        final TextView textview = new TextView(activity);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        textview.setTextColor(Color.BLACK);
        // Padding is 10 by 5 in scaled pixels; with scaledDensity 2.0 that is 20 px sideways and
        // 10 px vertically.
        final int horz = (int) (10.0f * (float)activity.getResources().getDisplayMetrics().scaledDensity);
        final int vert = (int) (5.0f * (float)activity.getResources().getDisplayMetrics().scaledDensity);
        textview.setPadding(horz, vert, horz, vert);
        textview.setText(Html.fromHtml(message));
        // addView throws IllegalStateException when the child already has a parent, so any parent
        // is detached first.
        if (textview.getParent() != null) {
        	((ViewGroup)textview.getParent()).removeView(textview);
        }
        layout.addView(textview);
        if (layout.getParent() != null) {
            ((ViewGroup)layout.getParent()).removeView(layout);
        }
        scrollView.addView(layout);
        builder.setView(scrollView);
        scrollView.setScrollToBottomListener(new DialogReadyCallback(this));
        builder.setPositiveButton(R.string.eula_agree,new SalesIdClickListener(this));
        builder.setNegativeButton(R.string.eula_disagree, new UncheckOnClickListener(this));
        builder.setOnKeyListener(new SettingsKeyListener(this));
        dialog = builder.create();
        // Outside taps do not dismiss, so the dialog closes only through its buttons or the key
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new ShowScrollResetListener(this, scrollView));
        dialog.show();
        // getButton returns the button only after show has created the dialog's views, so
        // disabling must follow show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    	// Always returns true.
    	return true;
    }

    /**
     * 交通系IC販売利用同意を確認
     * @param idm 
     * @return 同意が記録されていればtrue
     */
    public boolean isAgreed(Context context, String idm) {
		String value;
		SharedPreferences pref;

		if (context != null) {
			pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (pref != null) {
				// With no stored value the default "" is compared. A null idm never matches, and
				// neither does a null context.
				value = pref.getString(context.getString(R.string.traincard_sales_agreed_key), "");
				if(value.equals(idm)) {
					return true;
				}
			}
		}
        
    	return false;
    }
    
    /**
     * 交通系IC販売利用同意を記録
     * @param idm 
     */
	public void saveAgreed(Context context, String idm) {
		SharedPreferences.Editor editor;
    	SharedPreferences pref;
		if (context != null) {
    		pref = PreferenceManager.getDefaultSharedPreferences(context);
    		if (pref != null) {
    			editor = pref.edit();
    			// commit writes synchronously and overwrites any earlier IDm under the same key.
    			editor.putString(context.getString(R.string.traincard_sales_agreed_key), idm);
    			editor.commit();
    		}
    	}
	}
}
