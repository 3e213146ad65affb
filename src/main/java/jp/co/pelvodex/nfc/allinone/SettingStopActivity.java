/*
 * Screen of nine on/off settings, each shown as a label and a Switch and each stored as a boolean
 * in the default SharedPreferences. onCreate loads every stored value, false when absent, into the
 * static switchStates array. It then writes each label's text and sets each switch before
 * attaching the listeners. Tapping a label toggles its switch, and the switch change reaches
 * onCheckedChanged. That handler updates the array slot, redraws the label's ON/OFF line and
 * commits the new value under the key it was read from. The up arrow in the action bar closes the
 * screen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
 * Acts as its own click listener for the labels and its own checked-change listener for the
 * switches, so both handlers branch on the view id.
 */
public class SettingStopActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the nine settings by fixed slot: 0 sales_dup, 1 station_dup, 2 estimation, 3 dup_card,
     * 4 bus_tekitou, 5 date_leap, 6 exic_desc, 7 nonfc_msg, 8 noappname. The preference keys are
     * these names with a setting_ prefix. Being static, the array outlives any one instance and
     * holds all false until onCreate reads the preferences.
     */
    static boolean[] switchStates = new boolean[9];

    /**
     * Runs for every switch change, whether from a tap on the switch itself or from a label tap
     * that toggled it in onClick. A view id not listed here falls through, and nothing is saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Fetched on each event. It is the same default preferences file that onCreate reads, so
        // each key written here must match the key read there.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Each case keeps three things in step for one setting: the array slot, the label text and
        // the stored preference.
        switch (buttonView.getId()) {
            case R.id.switch_setting_sales_dup :
                switchStates[0] = isChecked;
                TextView textView = (TextView) findViewById(R.id.text_setting_sales_dup);
                // The label shows the bold setting title, a line break and a small ON or OFF read
                // from the slot. That slot must be updated before this line, or the label shows
                // the old state.
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_sales_dup) + "</b><br><small>" + (switchStates[0] ? "ON" : "OFF") + "</small>"));
                // commit writes synchronously before returning, so the value is stored when the
                // handler ends. Its boolean result is not checked.
                pref.edit().putBoolean("setting_sales_dup", isChecked).commit();
                break;
            case R.id.switch_setting_station_dup :
                switchStates[1] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_station_dup);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_station_dup) + "</b><br><small>" + (switchStates[1] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_station_dup", isChecked).commit();
                break;
            case R.id.switch_setting_estimation :
                switchStates[2] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_estimation);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_estimation) + "</b><br><small>" + (switchStates[2] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_estimation", isChecked).commit();
                break;
            case R.id.switch_setting_dup_card :
                switchStates[3] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_dup_card);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_dup_card) + "</b><br><small>" + (switchStates[3] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_dup_card", isChecked).commit();
                break;
            case R.id.switch_setting_bus_tekitou :
                switchStates[4] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_bus_tekitou);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_bus_tekitou) + "</b><br><small>" + (switchStates[4] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_bus_tekitou", isChecked).commit();
                break;
            case R.id.switch_setting_date_leap :
                switchStates[5] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_date_leap);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_date_leap) + "</b><br><small>" + (switchStates[5] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_date_leap", isChecked).commit();
                break;
            case R.id.switch_setting_exic_desc :
                switchStates[6] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_exic_desc);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_exic_desc) + "</b><br><small>" + (switchStates[6] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_exic_desc", isChecked).commit();
                break;
            case R.id.switch_setting_nonfc_msg :
                switchStates[7] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_nonfc_msg);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_nonfc_msg) + "</b><br><small>" + (switchStates[7] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_nonfc_msg", isChecked).commit();
                break;
            case R.id.switch_setting_noappname :
                switchStates[8] = isChecked;
                textView = (TextView) findViewById(R.id.text_setting_noappname);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_noappname) + "</b><br><small>" + (switchStates[8] ? "ON" : "OFF") + "</small>"));
                pref.edit().putBoolean("setting_noappname", isChecked).commit();
                break;
        }
    }

    /**
     * Makes the whole label a tap target for its switch. toggle flips the switch, which fires
     * onCheckedChanged, and that handler does the saving and the label redraw.
     */
    @Override
    public void onClick(View view) {

        Switch sw_sales_dup = (Switch) findViewById(R.id.switch_setting_sales_dup);
        Switch sw_station_dup = (Switch) findViewById(R.id.switch_setting_station_dup);
        Switch sw_estimation = (Switch) findViewById(R.id.switch_setting_estimation);
        Switch sw_dup_card = (Switch) findViewById(R.id.switch_setting_dup_card);
        Switch sw_bus_tekitou = (Switch) findViewById(R.id.switch_setting_bus_tekitou);
        Switch sw_date_leap = (Switch) findViewById(R.id.switch_setting_date_leap);
        Switch sw_exic_desc = (Switch) findViewById(R.id.switch_setting_exic_desc);
        Switch sw_nonfc_msg = (Switch) findViewById(R.id.switch_setting_nonfc_msg);
        Switch sw_noappname = (Switch) findViewById(R.id.switch_setting_noappname);

        // Each label id maps one to one onto a switch id. A view with any other id leaves every
        // switch unchanged.
        switch (view.getId()) {
            case R.id.text_setting_sales_dup :
                sw_sales_dup.toggle();
                break;
            case R.id.text_setting_station_dup :
                sw_station_dup.toggle();
                break;
            case R.id.text_setting_estimation :
                sw_estimation.toggle();
                break;
            case R.id.text_setting_dup_card :
                sw_dup_card.toggle();
                break;
            case R.id.text_setting_bus_tekitou :
                sw_bus_tekitou.toggle();
                break;
            case R.id.text_setting_date_leap :
                sw_date_leap.toggle();
                break;
            case R.id.text_setting_exic_desc :
                sw_exic_desc.toggle();
                break;
            case R.id.text_setting_nonfc_msg :
                sw_nonfc_msg.toggle();
                break;
            case R.id.text_setting_noappname :
                sw_noappname.toggle();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every text_setting_ and switch_setting_ id used below.
        // findViewById returns null for a missing id, and the calls on that view would then throw.
        setContentView(R.layout.activity_setting_stop);

        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in dp, held under the name dpi. widthPixels is an int divided by the float
        // density, so the result is a float: 1080 px at density 2.625 gives about 411.4.
        float dpi = dm.widthPixels / dm.density;

        // Kept as a float, so at a scaledDensity of 2.625 a pad of 24 gives 63 px on each side.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // side padding grows on screens wider than 500dp, capped at 100
        int pad = 20;
        // For example, 800 dp gives 20 + 30 = 50. The compound assignment narrows the float sum to
        // int, so 505 dp gives 20.5 truncated to 20. At 1300 dp the pad is exactly 100, and at
        // 1400 dp it is 110, cut back to 100 below.
        if(dpi >= 500f)
            pad += (dpi - 500) / 10;
        if(pad > 100)
            pad = 100;

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_setting);
        // The pad is multiplied by scaledDensity rather than density, so the side margins also
        // follow the user's font-size setting. Top and bottom padding are set to zero.
        layout.setPadding((int) (pad * scaledDensity), 0, (int) (pad * scaledDensity), 0);

        // A missing key reads as false, so on a first run all nine settings show OFF.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        switchStates[0] = pref.getBoolean("setting_sales_dup", false);
        TextView textView = (TextView) findViewById(R.id.text_setting_sales_dup);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_sales_dup) + "</b><br><small>" + (switchStates[0] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        Switch switchView = (Switch) findViewById(R.id.switch_setting_sales_dup);
        // setChecked runs before the listener is attached. Restoring the stored state therefore
        // does not call onCheckedChanged and does not write the preference back.
        switchView.setChecked(switchStates[0]);
        switchView.setOnCheckedChangeListener(this);
        // The ripple background is set only from API level 21 on. Below that, both views keep the
        // background the layout gives them.
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        // Same steps as above for slot 1, and each block below repeats them for the next slot, key
        // and view pair. Adding a setting needs one more block here, one case in each handler and
        // a larger switchStates array.
        switchStates[1] = pref.getBoolean("setting_station_dup", false);
        textView = (TextView) findViewById(R.id.text_setting_station_dup);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_station_dup) + "</b><br><small>" + (switchStates[1] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_station_dup);
        switchView.setChecked(switchStates[1]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[2] = pref.getBoolean("setting_estimation", false);
        textView = (TextView) findViewById(R.id.text_setting_estimation);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_estimation) + "</b><br><small>" + (switchStates[2] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_estimation);
        switchView.setChecked(switchStates[2]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[3] = pref.getBoolean("setting_dup_card", false);
        textView = (TextView) findViewById(R.id.text_setting_dup_card);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_dup_card) + "</b><br><small>" + (switchStates[3] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_dup_card);
        switchView.setChecked(switchStates[3]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[4] = pref.getBoolean("setting_bus_tekitou", false);
        textView = (TextView) findViewById(R.id.text_setting_bus_tekitou);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_bus_tekitou) + "</b><br><small>" + (switchStates[4] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_bus_tekitou);
        switchView.setChecked(switchStates[4]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[5] = pref.getBoolean("setting_date_leap", false);
        textView = (TextView) findViewById(R.id.text_setting_date_leap);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_date_leap) + "</b><br><small>" + (switchStates[5] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_date_leap);
        switchView.setChecked(switchStates[5]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[6] = pref.getBoolean("setting_exic_desc", false);
        textView = (TextView) findViewById(R.id.text_setting_exic_desc);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_exic_desc) + "</b><br><small>" + (switchStates[6] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_exic_desc);
        switchView.setChecked(switchStates[6]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[7] = pref.getBoolean("setting_nonfc_msg", false);
        textView = (TextView) findViewById(R.id.text_setting_nonfc_msg);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_nonfc_msg) + "</b><br><small>" + (switchStates[7] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_nonfc_msg);
        switchView.setChecked(switchStates[7]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }

        switchStates[8] = pref.getBoolean("setting_noappname", false);
        textView = (TextView) findViewById(R.id.text_setting_noappname);
        textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_noappname) + "</b><br><small>" + (switchStates[8] ? "ON" : "OFF") + "</small>"));
        textView.setOnClickListener(this);
        switchView = (Switch) findViewById(R.id.switch_setting_noappname);
        switchView.setChecked(switchStates[8]);
        switchView.setOnCheckedChangeListener(this);
        if(Build.VERSION.SDK_INT >= 21) {
            textView.setBackgroundResource(R.drawable.background_ripple);
            switchView.setBackgroundResource(R.drawable.background_ripple);
        }
    }

    /**
     * Only the up arrow is handled here, by finishing this activity. Every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }
}
