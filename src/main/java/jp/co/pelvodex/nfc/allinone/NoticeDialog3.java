/*
 * Shows a notice dialog built from a string resource whose custom markers are turned into HTML.
 * show() cancels notification 1000, nests a padded TextView in a LinearLayout inside a
 * ScrollToBottomView, and hands this object to the scroll-to-bottom and key listeners. The dialog
 * is kept in a static field, ignores outside touches and has its button disabled once shown.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NoticeDialog3 {

	boolean cancelled;
	private Activity activity = null;
	static AlertDialog dialog;

	public NoticeDialog3(Activity activity) {
		this.activity = activity;
	}

	public boolean show() {
		// With no activity the process is killed, and the loop sleeps until that takes effect, so
		// show() never returns in that case.
		if (this.activity == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
			for (;;)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
		}
		this.cancelled = false;
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1000);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setCustomTitle(MainActivity.nfcReader
				.createTitleView(activity, activity.getString(R.string.oshirase08_title)));
		ScrollToBottomView addView = new ScrollToBottomView(this.activity);
		LinearLayout layout = new LinearLayout(this.activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		String replaceAll = this.activity.getString(R.string.oshirase08_msg);
		if (replaceAll == null) {
			replaceAll = "";
		} else {
			// Markers in the message are swapped for HTML before Html.fromHtml: the return mark
			// becomes a line break and each bracket pair becomes the opening and closing font tags
			// shown.
			replaceAll = replaceAll.replaceAll("⏎", "<br>");
			replaceAll = replaceAll.replaceAll("≪", "<font color=\"#ff0000\"><big>");
			replaceAll = replaceAll.replaceAll("≫", "</big></font>");
			replaceAll = replaceAll.replaceAll("＜", "<font color=\"#ee7800\">");
			replaceAll = replaceAll.replaceAll("＞", "</font>");
		}
		TextView textView = new TextView(this.activity);
		textView.setTextSize(2, 20.0f);
		textView.setTextColor(-16777216);
		// Horizontal padding is 10 and vertical padding 5, scaled by font density and truncated to
		// int; at scaledDensity 2.0 that gives 20 and 10 pixels.
		int scaledDensity = (int) (activity.getResources().getDisplayMetrics().scaledDensity * 10.0f);
		int scaledDensity2 = (int) (activity.getResources().getDisplayMetrics().scaledDensity * 5.0f);
		textView.setPadding(scaledDensity, scaledDensity2, scaledDensity,
				scaledDensity2);
		textView.setText(Html.fromHtml(replaceAll));
		if (textView.getParent() != null) {
			((ViewGroup) textView.getParent()).removeView(textView);
		}
		layout.addView(textView);
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		addView.addView(layout);
		builder.setView(addView);
		addView.setScrollToBottomListener(new ProgressDialogReadyListener(this));
		builder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
		builder.setOnKeyListener(new ProgressDialogKeyListener(this));
		NoticeDialog3.dialog = builder.create();
		NoticeDialog3.dialog.setCanceledOnTouchOutside(false);
		NoticeDialog3.dialog.setOnShowListener(new ShowScrollResetListener(this, addView));
		NoticeDialog3.dialog.show();
		// getButton only finds the button once the dialog has been shown, so this call must follow
		// show().
		NoticeDialog3.dialog.getButton(-1).setEnabled(false);
		return true;
	}
}
