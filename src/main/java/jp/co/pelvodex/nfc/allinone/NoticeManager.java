/*
 * Decides whether to show a notice dialog and builds that dialog from a string resource.
 * shouldShowNotice first counts appearances in the default SharedPreferences and returns true for
 * the first three calls. After that, it returns true only when the stored agreement value equals
 * the notice's id string. showNotice cancels notification 1102, turns the resource text into HTML
 * and shows it in a scrolling dialog whose OK button is handled by NoticeClickListener2.
 * saveAgreement stores a value under the agreement key.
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

public final class NoticeManager {

	Activity activity = null;

	public NoticeManager(Activity a) {
		activity = a;
	}

	/**
	 * Reads the stored count and, while it is below 3, stores count + 1 and returns true. Counts
	 * 0, 1 and 2 give true, and from the fourth call on it returns false without writing.
	 */
	private boolean incrementAppearanceCount() {
		boolean ret = false;
		if (activity != null) {
			SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(activity);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				int stop_visible =
						sp.getInt(activity.getString(R.string.oshirase02_appearance_counter), 0);
				if (stop_visible < 3) {
					ret = true;
					editor.putInt(activity.getString(R.string.oshirase02_appearance_counter), stop_visible + 1);
					editor.commit();
				}
			}
		}
		return ret;
	}

	public void saveAgreement(Context c, String s) {
		if (c != null) {
			SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(c);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				String key = c.getString(R.string.oshirase02_agreed_key);
				editor.putString(key, s);
				editor.commit();
			}
		}
	}

	/**
	 * Calling this has a side effect: each of the first three calls uses up one appearance.
	 */
	public boolean shouldShowNotice() {
		if (incrementAppearanceCount())
			return true;
		if (activity != null) {
			SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(activity);
			if (sp != null) {
				String key = activity.getString(R.string.oshirase02_agreed_key);
				String default_value = "";
				String v = sp.getString(key, default_value);
				String id = activity.getString(R.string.oshirase02_id);
				if (v.equals(id))
					return true;
			}
		}
		return false;
	}

	public boolean showNotice() {

		if (activity == null) {
			// Without an activity the process is killed, and the loop keeps this thread from going
			// on until it dies.
			android.os.Process.killProcess(android.os.Process.myPid());
			while (true);
		}

		((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1102);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, MainActivity.nfcReader.formatTitle(activity.getString(R.string.oshirase02_title))));
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		String msg = activity.getString(R.string.oshirase02_msg);

		// Replace [codepoint] tags with the matching emoji
		int pos;
		while ((pos = msg.indexOf("[")) >= 0) {

			// At least 7 characters must follow the bracket, as with a six-digit tag plus its
			// closing bracket. A shorter tail, or a bracket with no closing one, ends the loop and
			// leaves the rest unchanged.
			if (pos < msg.length() - 7) {

				int pos2 = msg.substring(pos).indexOf("]");
				if (pos2 > 0) {

					pos2 += pos;

					String ret_str;
					String str = msg.substring(pos + 1, pos2);

					if (str.equals(("128643")) == true)
						ret_str = "\uD83D\uDE83";
					else if (str.equals(("128652")) == true)
						ret_str = "\uD83D\uDE8C";
					else if (str.equals(("128077")) == true)
						ret_str = "\uD83D\uDC4D";
					else if (str.equals(("128712")) == true)
						ret_str = "\uD83D\uDEC8";
					else
						ret_str = "";

					// Unknown tags are replaced by nothing, and since no replacement contains a
					// bracket, each pass removes one bracket and the loop ends.
					msg = msg.substring(0, pos) + ret_str + msg.substring(pos2 + 1);

				} else
					break;

			} else
				break;

		}

		// Turn the marker characters into HTML markup
		msg = msg.replaceAll("\u23CE", "<br>");
		msg = msg.replaceAll("\u226A", "<font color=\"#ff0000\"><big>");
		msg = msg.replaceAll("\u226B", "</big></font>");
		msg = msg.replaceAll("\uFF1C", "<font color=\"#ee7800\">");
		msg = msg.replaceAll("\uFF1E", "</font>");
		msg = msg.replaceAll("\u25BD", "<small><small>");
		msg = msg.replaceAll("\u25B3", "</small></small>");

		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView.setTextColor(Color.BLACK);
		// Padding is 10 by 5 sp converted to pixels; for example, scaledDensity 2.0 gives 20 px at
		// the sides and 10 px at top and bottom.
		int px_h = (int)(10 * activity.getResources().getDisplayMetrics().scaledDensity);
		int px_v = (int)(5 * activity.getResources().getDisplayMetrics().scaledDensity);
		textView.setPadding(px_h, px_v, px_h, px_v);
		textView.setText(Html.fromHtml(msg));
		if (textView.getParent() != null)
			((ViewGroup)textView.getParent()).removeView(textView);
		layout.addView(textView);

		if (layout.getParent() != null)
			((ViewGroup)layout.getParent()).removeView(layout);
		scrollView.addView(layout);

		builder.setView(scrollView);
		builder.setPositiveButton("OK", new NoticeClickListener2(this));
		builder.create();
		builder.show();

		return true;
	}

}
