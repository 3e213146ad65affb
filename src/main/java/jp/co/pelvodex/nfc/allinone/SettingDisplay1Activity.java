/*
 * Settings screen with six on/off options. Each option is a label and a switch, and both are
 * backed by the static settingStates array and a boolean in the default SharedPreferences.
 * onCreate loads each stored value into the array, the label text and the switch, and only then
 * attaches the listeners. Tapping a label toggles its switch, so label taps and switch taps both
 * reach onCheckedChanged. That method updates the array, rebuilds the label's ON/OFF line and
 * commits the new value. Turning the same-station option off also shows an explanatory dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The activity is its own click listener for the six labels and its own checked-change listener
 * for the six switches, so both handlers tell the rows apart only by view id.
 */
public class SettingDisplay1Activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Static, so the values outlive this activity instance within the process; onCreate reloads
	 * all six from preferences each time the screen opens.
	 */
	static boolean[] settingStates = new boolean[6];	// 0:design_1line, 1:top_cardinfo, 2:before_after, 3:use_seqno, 4:image_alt, 5:same_station

	@Override
	public void onClick(View view) {
		// Each label id maps to its matching switch. toggle() flips the checked state and fires
		// onCheckedChanged, so a label tap is saved exactly like a switch tap.
		switch (view.getId()) {
		case R.id.text_setting_design_1line:
			((Switch) findViewById(R.id.switch_setting_design_1line)).toggle();
			break;
		case R.id.text_setting_top_cardinfo:
			((Switch) findViewById(R.id.switch_setting_top_cardinfo)).toggle();
			break;
		case R.id.text_setting_before_after:
			((Switch) findViewById(R.id.switch_setting_before_after)).toggle();
			break;
		case R.id.text_setting_use_seqno:
			((Switch) findViewById(R.id.switch_setting_use_seqno)).toggle();
			break;
		case R.id.text_setting_image_alt:
			((Switch) findViewById(R.id.switch_setting_image_alt)).toggle();
			break;
		case R.id.text_setting_same_station:
			((Switch) findViewById(R.id.switch_setting_same_station)).toggle();
			break;
		// Ids other than the six labels are ignored.
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

		// Every case follows the same order: array slot first, then the label, which reads that
		// slot for its ON/OFF text, then the preference write.
		switch (compoundButton.getId()) {
		case R.id.switch_setting_design_1line:
			settingStates[0] = isChecked;
			((TextView) findViewById(R.id.text_setting_design_1line))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_design_1line)
							+ "</b><br><small>" + (!settingStates[0] ? "OFF" : "ON") + "</small>"));
			// commit() writes synchronously, so the value is on disk before the handler returns.
			preference.edit().putBoolean("setting_design_1line", isChecked).commit();
			break;
		case R.id.switch_setting_top_cardinfo:
			settingStates[1] = isChecked;
			((TextView) findViewById(R.id.text_setting_top_cardinfo))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_top_cardinfo)
							+ "</b><br><small>" + (!settingStates[1] ? "OFF" : "ON") + "</small>"));
			preference.edit().putBoolean("setting_top_cardinfo", isChecked).commit();
			break;
		case R.id.switch_setting_before_after:
			settingStates[2] = isChecked;
			((TextView) findViewById(R.id.text_setting_before_after))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_before_after)
							+ "</b><br><small>" + (!settingStates[2] ? "OFF" : "ON") + "</small>"));
			preference.edit().putBoolean("setting_before_after", isChecked).commit();
			break;
		case R.id.switch_setting_use_seqno:
			settingStates[3] = isChecked;
			((TextView) findViewById(R.id.text_setting_use_seqno))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_seqno)
							+ "</b><br><small>" + (!settingStates[3] ? "OFF" : "ON") + "</small>"));
			preference.edit().putBoolean("setting_use_seqno", isChecked).commit();
			break;
		case R.id.switch_setting_image_alt:
			settingStates[4] = isChecked;
			((TextView) findViewById(R.id.text_setting_image_alt))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_image_alt)
							+ "</b><br><small>" + (!settingStates[4] ? "OFF" : "ON") + "</small>"));
			preference.edit().putBoolean("setting_image_alt", isChecked).commit();
			break;
		case R.id.switch_setting_same_station:
			settingStates[5] = isChecked;
			((TextView) findViewById(R.id.text_setting_same_station))
					.setText(Html.fromHtml("<b>" + getString(R.string.setting_same_station)
							+ "</b><br><small>" + (!settingStates[5] ? "OFF" : "ON") + "</small>"));
			preference.edit().putBoolean("setting_same_station", isChecked).commit();
			// Only switching same-station off shows the dialog, and it does so whether the change
			// came from the switch or from its label.
			if (!isChecked) {
				String message = getString(R.string.msg_same_station2);
				final CharSequence html;
				// The message resource holds escaped angle brackets. They are turned back into
				// real tags so Html.fromHtml renders them as markup; for example "&lt;b&gt;"
				// becomes "<b>".
				if (message != null)
					html = Html.fromHtml(message.replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
				else
					html = "";
				// The title view is built through the static MainActivity.nfcReader, so that field
				// must already be set when this dialog opens.
				new AlertDialog.Builder(this)
						.setCustomTitle(MainActivity.nfcReader.createTitleView(this, getString(R.string.msg_same_station1)))
						.setMessage(html)
						.setPositiveButton("OK", null)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_display1);

		final ActionBar actionBar = getSupportActionBar();
		// The up arrow's press arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float width = metrics.widthPixels / metrics.density;	// 端末の幅[dp]
		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;	// 文字の拡大・縮小率を考慮
		// Side padding starts at 20, grows by 1 for every 10 dp of width beyond 500 dp, and is
		// capped at 100. A width of 800 dp gives 20 + 30 = 50, and a width of 1400 dp gives 110,
		// which is capped to 100.
		int padding = 20;
		if (width >= 500.0f)
			padding += (int) ((width - 500.0f) / 10.0f);
		if (padding > 100)
			padding = 100;
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_setting);
		// The product is cut to whole pixels, so at 2.625 a padding of 50 gives 131 px.
		layout.setPadding((int) (scaledDensity * padding), 0, (int) (scaledDensity * padding), 0);

		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

		// These two locals are reused for each of the six rows below.
		TextView text = null;
		Switch zwitch = null;

		// The stored value goes into the array first because the label text built next reads the
		// array. The first four options default to false.
		settingStates[0] = preference.getBoolean("setting_design_1line", false);
		text = (TextView) findViewById(R.id.text_setting_design_1line);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_design_1line)
				+ "</b><br><small>" + (!settingStates[0] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_design_1line);
		// The checked state is set before the listener is attached, so restoring it does not
		// trigger a commit or, for same-station, the dialog.
		zwitch.setChecked(settingStates[0]);
		zwitch.setOnCheckedChangeListener(this);
		// Ripple backgrounds are applied only on API 21 and later, where ripple drawables are
		// supported; older devices keep the layout's default background.
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

		settingStates[1] = preference.getBoolean("setting_top_cardinfo", false);
		text = (TextView) findViewById(R.id.text_setting_top_cardinfo);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_top_cardinfo)
				+ "</b><br><small>" + (!settingStates[1] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_top_cardinfo);
		zwitch.setChecked(settingStates[1]);
		zwitch.setOnCheckedChangeListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

		settingStates[2] = preference.getBoolean("setting_before_after", false);
		text = (TextView) findViewById(R.id.text_setting_before_after);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_before_after)
				+ "</b><br><small>" + (!settingStates[2] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_before_after);
		zwitch.setChecked(settingStates[2]);
		zwitch.setOnCheckedChangeListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

		settingStates[3] = preference.getBoolean("setting_use_seqno", false);
		text = (TextView) findViewById(R.id.text_setting_use_seqno);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_seqno)
				+ "</b><br><small>" + (!settingStates[3] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_use_seqno);
		zwitch.setChecked(settingStates[3]);
		zwitch.setOnCheckedChangeListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

		// Unlike the four rows above, this option defaults to true.
		settingStates[4] = preference.getBoolean("setting_image_alt", true);		// 画像の代替テキスト
		text = (TextView) findViewById(R.id.text_setting_image_alt);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_image_alt)
				+ "</b><br><small>" + (!settingStates[4] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_image_alt);
		zwitch.setChecked(settingStates[4]);
		zwitch.setOnCheckedChangeListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

		// Same-station also defaults to true. Because its listener is attached only after
		// setChecked, a stored false does not open the dialog when the screen opens.
		settingStates[5] = preference.getBoolean("setting_same_station", true);
		text = (TextView) findViewById(R.id.text_setting_same_station);
		text.setText(Html.fromHtml("<b>" + getString(R.string.setting_same_station)
				+ "</b><br><small>" + (!settingStates[5] ? "OFF" : "ON") + "</small>"));
		text.setOnClickListener(this);
		zwitch = (Switch) findViewById(R.id.switch_setting_same_station);
		zwitch.setChecked(settingStates[5]);
		zwitch.setOnCheckedChangeListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			text.setBackgroundResource(R.drawable.background_ripple);
			zwitch.setBackgroundResource(R.drawable.background_ripple);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The home (up) item closes this screen and returns true to mark the event handled; any
		// other item is passed to the superclass.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

}
