/*
 * Shows the license agreement in a modal dialog and records which agreement version the user
 * accepted. showEula builds a scrolling text view from a string resource, wires agree, disagree,
 * back-key, show and scroll-to-bottom listeners that each receive this object, and leaves the
 * agree button disabled after showing. isAgreed and saveAgreed keep the accepted version as a
 * string in the default shared preferences under one resource key.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EulaDialog {

	MainActivity activity = null;
	/**
	 * Static: one dialog reference shared by every EulaDialog, replaced on each call to showEula.
	 */
	static AlertDialog dialog = null;

	public EulaDialog( MainActivity activity_ ){
		activity = activity_;
	}

	public boolean showEula() {

		// Without an activity nothing can be shown, so the process is killed; the sleep loop only
		// blocks until the kill takes effect.
		if (activity == null) {
			Process.killProcess(Process.myPid());
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		// 免責事項表示

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(
				MainActivity.nfcReader.createTitleView(activity,
						activity.getString(R.string.oshirase09_title)));
		ScrollToBottomView sv = new ScrollToBottomView(activity);
		LinearLayout ll = new LinearLayout(activity);

		ll.setOrientation(LinearLayout.VERTICAL);

		String eulaString = activity.getString(R.string.oshirase09_msg);
		String htmlString = "";

		if (eulaString == null) {
			htmlString = "";
		} else {
			// Marker characters in the message are rewritten to HTML before parsing: one becomes a
			// line break, one pair wraps text in red enlarged font, another pair in orange font.
			htmlString = eulaString
					.replaceAll("\u23ce", "<br>")
					.replaceAll("\u226a",
							"<font color=\"#ff0000\"><big>")
					.replaceAll("\u226b", "</big></font>")
					.replaceAll("\uff1c",
							"<font color=\"#ee7800\">")
					.replaceAll("\uff1e", "</font>");
		}

		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		text.setTextColor(Color.BLACK);
		// Converts 10 by 5 sp of padding to pixels, e.g. a scaledDensity of 2.0 gives 20 px on the
		// sides and 10 px top and bottom.
		int w = (int)(10f * activity.getResources().getDisplayMetrics().scaledDensity);
		int h = (int)(5f * activity.getResources().getDisplayMetrics().scaledDensity);
		text.setPadding(w, h, w, h);
		text.setText(Html.fromHtml(htmlString));
		if (text.getParent() != null) {
			((ViewGroup) text.getParent()).removeView(text);
		}
		ll.addView(text);

		if (ll.getParent() != null) {
			((ViewGroup) ll.getParent()).removeView(ll);
		}
		sv.addView(ll);
		builder.setView(sv);
		sv.setScrollToBottomListener( new EnableButtonCallback(this) );
		builder.setPositiveButton(R.string.eula_agree, new ConfirmDialogListener(this));
		builder.setNegativeButton(R.string.eula_disagree, new FinishDialogListener(this));	
		builder.setOnKeyListener(new BackKeyDismissListener(this) );

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new ShowScrollResetListener(this,sv) );

		dialog.show();
		// getButton returns the button only after show, so the disable must come after it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		return true;
	}
	
	public boolean isAgreed( Context context, String eulaVersion ) {

		boolean result = false;

		if (context != null) {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	
			if (pref != null) {

				String oldVersion = pref.getString(context.getString(R.string.oshirase09_agreed_key), "");

				// Agreement holds only for the exact version string saved, so a different
				// eulaVersion makes this false again.
				if (oldVersion.equals( eulaVersion ) == true) {
					result = true;
				}
			}
		}

		return result;
	}

	public void saveAgreed( Context context, String eulaVersion ) {

		if (context != null) {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(context.getString(R.string.oshirase09_agreed_key), eulaVersion);
				// commit writes synchronously, so the choice is stored when this returns.
				editor.commit();
			}
		}
	}
}
