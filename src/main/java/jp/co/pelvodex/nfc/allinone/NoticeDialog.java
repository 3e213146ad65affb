/*
 * Shows a scrollable notice dialog built from a string resource and records the user's agreement
 * in the default shared preferences. showNotice cancels notification 1101, turns bracketed icon
 * tags and marker characters in the message into HTML, and shows the result with an OK button
 * whose listener gets this object. isAgreed is true only when the stored agreement key equals the
 * oshirase01_id string, so the notice counts as accepted only if saveAgreement was given that id.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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

public final class NoticeDialog {
	
	Activity activity = null;
	
	// コンストラクタ
	public NoticeDialog(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * commit writes synchronously; with a null context or no preferences nothing is saved.
	 */
	public void saveAgreement(Context context, String id_tag) {
		if (context == null) return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp == null) return;
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(context.getString(R.string.oshirase_agreed_key), id_tag);
		ed.commit();
	}
	
	/**
	 * Returns false when there is no activity or no preferences.
	 */
	public boolean isAgreed() {
		if (activity == null) return false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (sp == null) return false;
		if (sp.getString(activity.getString(R.string.oshirase_agreed_key), "").equals(activity.getString(R.string.oshirase01_id))) return true;
		return false;
	}

	
	public boolean showNotice() {
		
		String str = null;
		// No dialog can be built without an activity, so the process is killed; the empty loop
		// keeps execution from going any further.
		if(activity == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
			while(true) {		// ここに来ることは絶対にない
			}
		}
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1101);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, MainActivity.nfcReader.formatTitle(activity.getString(R.string.oshirase01_title))));
		ScrollView scrollContainer = new ScrollView(activity);
		LinearLayout linear = new LinearLayout(activity);
		linear.setOrientation(LinearLayout.VERTICAL);
		int place = -1;
		str = activity.getString(R.string.oshirase01_msg);
		// [コード] をアイコン文字に置き換える
		while((place = str.indexOf("[")) >= 0) {
			// Each pass replaces the first "[...]" tag with its icon, or with nothing for an
			// unknown tag. For example, "X[999999]Y" gives place 1, closePlace 7 and end 8; the
			// tag "999999" is unknown, so the result is "XY". The loop stops at a '[' within the
			// last seven characters, at a missing ']' or at an empty "[]".
			if(place < str.length() - 7) {
				int closePlace = str.substring(place).indexOf("]");
				if(closePlace > 0) {
					int end = place + closePlace;
					String closeTag = str.substring(place + 1, end);
					String iconTag = "";
					if(closeTag.equals("128643")) iconTag = "🚃";
					else if(closeTag.equals("128652")) iconTag = "🚌";
					else if(closeTag.equals("128077")) iconTag = "👍";
					else if(closeTag.equals("128712")) iconTag = "🛈";
					str = str.substring(0, place) + iconTag + str.substring(end + 1);
				} else break;
			} else break;
		}
		// Marker characters become HTML only after the icon pass, and Html.fromHtml below renders
		// them as line breaks, colours, sizes and bold.
		str = str.replaceAll("\u23ce", "<br>");		// Return Mark
		str = str.replaceAll("\u226a", "<font color=\"#ff0000\"><big>");		// <<
		str = str.replaceAll("\u226b", "</big></font>");						// >>
		str = str.replaceAll("\uff1c", "<font color=\"#ee7800\"><b>");			// <
		str = str.replaceAll("\uff1e", "</b></font>");							// >
		str = str.replaceAll("\uff5b", "<font color=\"#69adf7\"><b>");			// {
		str = str.replaceAll("\uff5d", "</b></font>");							// }
		str = str.replaceAll("\u25bd", "<small><small>");
		str = str.replaceAll("\u25b3", "</small></small>");
		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		text.setTextColor(Color.BLACK);
		int space_h = (int) (10.0F * activity.getResources().getDisplayMetrics().scaledDensity);
		int space_v = (int) (5.0F * activity.getResources().getDisplayMetrics().scaledDensity);
		text.setPadding(space_h, space_v, space_h, space_v);
		text.setText(Html.fromHtml(str));
		// addView rejects a child that already has a parent, so any parent is detached first.
		if(text.getParent() != null) ((ViewGroup)text.getParent()).removeView(text);
		linear.addView(text);
		if(linear.getParent() != null) ((ViewGroup)linear.getParent()).removeView(linear);
		scrollContainer.addView(linear);
		dialog.setView(scrollContainer);
		dialog.setPositiveButton("OK", new NoticeClickListener(this));
		dialog.create();
		// A failure to show is swallowed, and showNotice still returns true.
		try {
			dialog.show();
		} catch (Exception e) {
			// 表示できなかった場合は何もしない
		}
		return true;
	}
}
