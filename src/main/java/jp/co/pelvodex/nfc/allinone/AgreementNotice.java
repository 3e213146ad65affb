/*
 * Decides whether an agreement notice is due and shows it as a modal AlertDialog. needsDisplay
 * relies on a counter in the default shared preferences: it returns true for the first five calls,
 * then only when the stored agreed key equals the notice id string. showDialog builds a custom
 * title and scrollable HTML text. It offers agree and later buttons when agreement is needed,
 * otherwise a single OK. The listeners it installs receive this instance. saveAgreedKey writes the
 * value that needsDisplay later compares.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AgreementNotice {
  Activity activity = null;
  /**
   * Static, so each showDialog call replaces the one dialog reference shared by every instance.
   */
  static AlertDialog dialog;

  public AgreementNotice(Activity activity) {
    this.activity = activity;
  }

  /**
   * Reads the counter, defaulting to 0 when absent. While it is below 5 it stores the counter plus
   * one and returns true: a stored 4 becomes 5 and returns true, and the next call reads 5 and
   * returns false. It also returns false with no activity or no preferences.
   */
  private boolean incrementAppearanceCounter() {
    if (this.activity != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        int appearanceCounter = preferences.getInt(this.activity.getString(R.string.oshirase06_appearance_counter), 0);
        if (appearanceCounter < 5) {
          editor.putInt(this.activity.getString(R.string.oshirase06_appearance_counter), appearanceCounter + 1);
          editor.commit();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Does nothing for a null context. Otherwise it commits synchronously under the same key that
   * needsDisplay reads, so a later check sees the new value at once.
   */
  public void saveAgreedKey(Context context, String agreedKey) {
    if (context == null) {
      return;
    }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (preferences == null) {
      return;
    }
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(context.getString(R.string.oshirase06_agreed_key), agreedKey);
    editor.commit();
  }

  /**
   * The counter is tried first, so the agreed-key comparison only decides the result once five
   * appearances have been counted. A missing key reads as empty and is compared against the notice
   * id.
   */
  public boolean needsDisplay() {
    if (incrementAppearanceCounter()) {
      return true;
    }
    if (this.activity != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
      if (preferences == null) {
        return false;
      }
      if (preferences.getString(this.activity.getString(R.string.oshirase06_agreed_key), "").equals(this.activity.getString(R.string.oshirase06_id))) {
        return true;
      }
    }
    return false;
  }

  public boolean showDialog(boolean buttonsEnabled, boolean needsAgreement) {
    Activity activity = this.activity;
    // Without an activity the process is killed and the loop blocks until it ends, so nothing
    // below runs with a null activity.
    if (activity == null) {
      android.os.Process.killProcess(android.os.Process.myPid());
      while (true) {}
    }
    ((NotificationManager) activity.getSystemService("notification")).cancel(1000);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    AppHelper appHelper = MainActivity.nfcReader;
    Activity titleActivity = this.activity;
    builder.setCustomTitle(appHelper.createTitleView(titleActivity,
        appHelper.formatTitle(titleActivity.getString(needsAgreement ? R.string.oshirase06_title1 : R.string.oshirase06_title2))));
    ScrollToBottomView scrollView = new ScrollToBottomView(this.activity);
    LinearLayout layout = new LinearLayout(this.activity);
    // Orientation 1 is LinearLayout.VERTICAL.
    layout.setOrientation(1);
    String message = this.activity.getString(needsAgreement ? R.string.oshirase06_msg1 : R.string.oshirase06_msg2);
    // marker characters become line breaks and coloured text
    String html = message == null ? ""
        : message.replaceAll("\u23ce", "<br>").replaceAll("\u226a", "<font color=\"#ff0000\"><big>")
        .replaceAll("\u226b", "</big></font>").replaceAll("\uff1c", "<font color=\"#ee7800\"><b>")
        .replaceAll("\uff1e", "</b></font>");
    TextView textView = new TextView(this.activity);
    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so size 20 follows the user's font scale.
    textView.setTextSize(2, 20.0F);
    textView.setTextColor(-16777216);
    // Padding scales with font density: at scaledDensity 2.0 this gives 20 px left and right and
    // 10 px top and bottom.
    int horizontalPadding = (int) (this.activity.getResources().getDisplayMetrics().scaledDensity * 10.0F);
    int verticalPadding = (int) (this.activity.getResources().getDisplayMetrics().scaledDensity * 5.0F);
    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    textView.setText(Html.fromHtml(html));
    if (textView.getParent() != null) {
      ((ViewGroup) textView.getParent()).removeView(textView);
    }
    layout.addView(textView);
    if (layout.getParent() != null) {
      ((ViewGroup) layout.getParent()).removeView(layout);
    }
    scrollView.addView(layout);
    builder.setView(scrollView);
    // The listener receives needsAgreement, so it can tell which button set the dialog was built
    // with.
    scrollView.setScrollToBottomListener(new NoticeScrollListener(this, needsAgreement));
    if (needsAgreement) {
      builder.setPositiveButton(R.string.premium_pre_msg_200, new NoticeAgreeListener(this));
      builder.setNegativeButton(R.string.text_atode, new NoticeClickListener3(this));
    } else {
      builder.setPositiveButton("OK", new NoticeOkListener(this));
    }
    dialog = builder.create();
    // Only a button press can close the dialog, because a tap outside it is ignored.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new ShowScrollResetListener(this, scrollView));
    dialog.show();
    // getButton only returns the buttons after show(), so disabling must come after it. -1 is
    // BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
    if (!buttonsEnabled) {
      dialog.getButton(-1).setEnabled(false);
      dialog.getButton(-2).setEnabled(false);
    }
    // Every call that gets this far returns true.
    return true;
  }
}
