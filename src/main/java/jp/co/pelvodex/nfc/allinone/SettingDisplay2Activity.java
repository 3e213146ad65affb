/*
 * Shows a settings screen of eight on/off switches and three list choices, each backed by a key in
 * the default SharedPreferences. onCreate reads every key into the static arrays mSettingFlags and
 * mSettingValues, writes a bold title and a small status line into each label, and attaches this
 * activity as the listener. Tapping a switch label toggles its switch, which leads into
 * onCheckedChanged; that method updates the array slot, redraws the label and commits the new
 * value. Tapping a list label or its icon opens a single-choice dialog whose picker listener
 * receives the preferences. The status text built in onCreate is built again in onCheckedChanged,
 * so the two must stay in step.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/** 表示設定画面クラス */
public class SettingDisplay2Activity extends AppCompatActivity
                                     implements CompoundButton.OnCheckedChangeListener,
                                                View.OnClickListener {
    /** 各スイッチのチェック状態保持用フラグ */
    static boolean[] mSettingFlags = new boolean[8];
    /** 各選択項目の設定値保持用 */
    static String[] mSettingValues = new String[3];

    /**
     * Fills both static arrays from preferences before drawing any label, because each label's
     * status text is read back from the slot just set. Flag indices don't follow screen order:
     * slot 3 belongs to the second block and slot 1 to the third. onCheckedChanged uses the same
     * slot-to-key pairing, so a new switch needs a free index in both places and a larger array.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_display2);

        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 画面サイズを取得
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in dp. For example, 1080px at density 2.625 gives about 411dp, which is
        // under 500, so the padding stays at 20.
        float dp = dm.widthPixels / dm.density;
        // scaledDensity includes the user's font scale, so a larger system font also widens the
        // side padding applied below.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        // Base padding unit. Beyond 500dp, every further 10dp adds one unit: 800dp gives 20 + 30 =
        // 50.
        int padding = 20;

        // パディングを調整
        if (dp >= 500) padding += (int)((dp - 500) / 10);
        // The cap of 100 is reached at 1300dp and above, where 20 + 80 = 100.
        if (padding > 100) padding = 100;
        LinearLayout linearPad = (LinearLayout)findViewById(R.id.layout_setting);
        // The padding is scaled by scaledDensity and cut to whole pixels. With 2.625, 50 becomes
        // 131px on each side.
        linearPad.setPadding((int)(sp * padding), 0, (int)(sp * padding), 0);

        // onCheckedChanged and the dialog listeners get the same default SharedPreferences, so
        // each key read here is the one written back there.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These locals are reused by every block below, and each block reassigns them before use.
        TextView textView;
        Switch sw;
        ImageView img;

        {
            // 乗車カード販売の設定
            mSettingFlags[0] = prefs.getBoolean("setting_traincard_sales", false);
            textView = (TextView) findViewById(R.id.text_setting_traincard_sales);
            // Html.fromHtml turns the bold title and small status into styled text. The ON/OFF
            // status here is a literal, while later blocks use string resources.
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_traincard_sales)
                    + "</b><br><small>" + (mSettingFlags[0] ? "ON" : "OFF") + "</small>"));
            // A tap on the label goes to onClick, which toggles the matching switch instead of
            // writing the preference itself.
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_traincard_sales);
            // setChecked runs before the listener is attached, so restoring the saved state does
            // not call onCheckedChanged. Otherwise it would recommit the value and, for this
            // switch, open the agreement dialog.
            sw.setChecked(mSettingFlags[0]);
            sw.setOnCheckedChangeListener(this);

            // Ripple backgrounds are applied only on API 21 and up; older devices keep the
            // backgrounds from the layout.
            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 読みやすいローマ字表記の設定
            mSettingFlags[3] = prefs.getBoolean("setting_easy_to_read_romaji", false);
            // This second switch on screen uses slot 3, not slot 1; onCheckedChanged uses the same
            // slot.
            textView = (TextView) findViewById(R.id.text_setting_easy_to_read_romaji);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_easy_to_read_romaji)
                    + "</b><br><small>" + (mSettingFlags[3] ? "ON" : "OFF") + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_easy_to_read_romaji);
            sw.setChecked(mSettingFlags[3]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // サブネームの利用
            mSettingFlags[1] = prefs.getBoolean("setting_use_subname", true);
            // setting_use_subname and setting_use_supplename default to true when nothing is
            // stored; every other switch defaults to false.
            textView = (TextView) findViewById(R.id.text_setting_use_subname);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_subname)
                    + "</b><br><small>" + (mSettingFlags[1] ? "ON" : "OFF") + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_use_subname);
            sw.setChecked(mSettingFlags[1]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 補足名称の利用
            mSettingFlags[2] = prefs.getBoolean("setting_use_supplename", true);
            textView = (TextView) findViewById(R.id.text_setting_use_supplename);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_supplename)
                    + "</b><br><small>" + (mSettingFlags[2] ? "ON" : "OFF") + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_use_supplename);
            sw.setChecked(mSettingFlags[2]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 梅田表記の利用
            mSettingFlags[4] = prefs.getBoolean("setting_use_umeda", false);
            // From this block on, the status text comes from the text_yes and text_no resources
            // instead of ON/OFF.
            textView = (TextView) findViewById(R.id.text_setting_use_umeda);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_umeda)
                    + "</b><br><small>" + (mSettingFlags[4] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_use_umeda);
            sw.setChecked(mSettingFlags[4]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 吉野家表記の利用（タイトルに「𠮷」を含む）
            mSettingFlags[5] = prefs.getBoolean("setting_use_yoshinoya", false);
            textView = (TextView) findViewById(R.id.text_setting_use_yoshinoya);
            // The 𠮷 character is joined between two string resources rather than held in one. It
            // lies outside the Basic Multilingual Plane, so it takes two UTF-16 chars in the Java
            // string.
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_kanji1)
                    + "𠮷"+ getString(R.string.setting_use_kanji2)
                    + "</b><br><small>" + (mSettingFlags[5] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_use_yoshinoya);
            sw.setChecked(mSettingFlags[5]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 金曜日の設定
            mSettingFlags[6] = prefs.getBoolean("setting_friday", false);
            textView = (TextView) findViewById(R.id.text_setting_friday);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_friday)
                    + "</b><br><small>" + (mSettingFlags[6] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_friday);
            sw.setChecked(mSettingFlags[6]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 簡易改札の数え方（個別／セット）
            mSettingFlags[7] = prefs.getBoolean("setting_num_simple_gate", false);
            textView = (TextView) findViewById(R.id.text_setting_num_simple_gate);
            // This status shows text_individual when the flag is true and text_set when it is
            // false, rather than yes or no.
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_num_simple_gate)
                    + "</b><br><small>" + getString(mSettingFlags[7] ? R.string.text_individual : R.string.text_set) + "</small>"));
            textView.setOnClickListener(this);
            sw = (Switch) findViewById(R.id.switch_setting_num_simple_gate);
            sw.setChecked(mSettingFlags[7]);
            sw.setOnCheckedChangeListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                sw.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 表示駅数の設定
            String str[] = getResources().getStringArray(R.array.entries_list_ekinum);
            // The value is stored as a string, and the label turns it into an index into
            // entries_list_ekinum with MainActivity.nfcReader.toInt. The stored value must
            // therefore be a valid position in that array; the default "1" selects the second
            // entry.
            mSettingValues[0] = prefs.getString("setting_ekinum", "1");
            textView = (TextView) findViewById(R.id.text_setting_ekinum);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_dispekinum)
                    + "</b><br><small>" + str[MainActivity.nfcReader.toInt(mSettingValues[0])] + "</small>"));

            textView.setOnClickListener(this);

            // The icon beside the label shares the label's case in onClick, so either one opens
            // the same dialog.
            img = (ImageView) findViewById(R.id.image_setting_ekinum);
            img.setOnClickListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                img.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 年表示の選択（範囲外は先頭項目）
            mSettingValues[1] = prefs.getString("setting_year", "0");
            String years[] = getResources().getStringArray(R.array.entries_list_year);
            int year = MainActivity.nfcReader.toInt(mSettingValues[1]);
            // Any index at or past the end of the array shows the first entry. For example, a
            // stored "5" with four entries displays entry 0.
            if (year >= years.length) year = 0;
            textView =  (TextView) findViewById(R.id.text_setting_dispyear);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_dispyear)
                    + "</b><br><small>" + years[year] + "</small>"));
            textView.setOnClickListener(this);

            img = (ImageView) findViewById(R.id.image_setting_dispyear);
            img.setOnClickListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                img.setBackgroundResource(R.drawable.background_ripple);
            }
        }

        {
            // 店舗距離の設定（未登録の値は先頭項目）
            mSettingValues[2] = prefs.getString("setting_distanceshop", "1500");
            // entries_distanceshop_idx holds the stored values and entries_distanceshop holds the
            // display strings at the same positions. The two arrays must match in length and
            // order.
            String distanceValues[] = getResources().getStringArray(R.array.entries_distanceshop_idx);
            String distances[] = getResources().getStringArray(R.array.entries_distanceshop);
            List<String> dvl = Arrays.asList(distanceValues);
            // The stored value is matched by string equality. A value not in the list gives -1,
            // which falls back to position 0 on the next line.
            int distance = dvl.indexOf(mSettingValues[2]);
            if (distance < 0) distance = 0;
            textView =  (TextView) findViewById(R.id.text_setting_distanceshop);
            textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_distanceshop)
                    + "</b><br><small>" + distances[distance] + "</small>"));
            textView.setOnClickListener(this);

            img = (ImageView) findViewById(R.id.image_setting_distanceshop);
            img.setOnClickListener(this);

            if (Build.VERSION.SDK_INT >= 21) {
                textView.setBackgroundResource(R.drawable.background_ripple);
                img.setBackgroundResource(R.drawable.background_ripple);
            }
        }
    }

    /** 画面上部ActionBarの戻るボタンを処理する */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the up arrow goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Nothing is saved on leaving, because onCheckedChanged has already committed each change.
        finish();
        return true;
    }

    /**
     * Runs for direct taps on a switch, for toggle() from onClick, and for any setChecked after
     * onCreate attached the listener. Each case sets one flag slot, rebuilds the label with the
     * same markup as onCreate, then commits the boolean under its key. Ids not listed fall through
     * with no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit;
        switch (compoundButton.getId()) {
            case R.id.switch_setting_traincard_sales:
                // Only turning the switch on shows the agreement dialog, which is handed the
                // switch. The new state is still stored below at once, without waiting for the
                // dialog. If anything later unchecks the switch, this method runs again with b
                // false and stores false.
                if (b) new TrainCardSalesDialog(this).showAgreementDialog(compoundButton);
                mSettingFlags[0] = b;
                // textView is declared in the first case but is visible in later cases, because a
                // switch body is one scope in Java; later cases only reassign it.
                TextView textView =  (TextView)findViewById(R.id.text_setting_traincard_sales);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_traincard_sales) + "</b><br><small>" + (mSettingFlags[0] ? "ON" : "OFF") + "</small>"));
                edit = settings.edit();
                // commit() writes the change synchronously before returning, so the value is on
                // disk before the label's next update.
                edit.putBoolean("setting_traincard_sales", b).commit();
                break;
            case R.id.switch_setting_easy_to_read_romaji:
                mSettingFlags[3] = b;
                textView =  (TextView)findViewById(R.id.text_setting_easy_to_read_romaji);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_easy_to_read_romaji) + "</b><br><small>" + (mSettingFlags[3] ? "ON" : "OFF") + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_easy_to_read_romaji", b).commit();
                break;
            case R.id.switch_setting_use_subname:
                mSettingFlags[1] = b;
                textView =  (TextView)findViewById(R.id.text_setting_use_subname);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_subname) + "</b><br><small>" + (mSettingFlags[1] ? "ON" : "OFF") + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_use_subname", b).commit();
                break;
            case R.id.switch_setting_use_supplename:
                mSettingFlags[2] = b;
                textView =  (TextView)findViewById(R.id.text_setting_use_supplename);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_supplename) + "</b><br><small>" + (mSettingFlags[2] ? "ON" : "OFF") + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_use_supplename", b).commit();
                break;
            case R.id.switch_setting_use_umeda:
                mSettingFlags[4] = b;
                textView =  (TextView)findViewById(R.id.text_setting_use_umeda);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_umeda) + "</b><br><small>" + (mSettingFlags[4] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_use_umeda", b).commit();
                break;
            case R.id.switch_setting_use_yoshinoya:
                mSettingFlags[5] = b;
                textView =  (TextView)findViewById(R.id.text_setting_use_yoshinoya);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_kanji1) + "𠮷"+ getString(R.string.setting_use_kanji2) + "</b><br><small>" + (mSettingFlags[5] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_use_yoshinoya", b).commit();
                break;
            case R.id.switch_setting_friday:
                mSettingFlags[6] = b;
                textView =  (TextView)findViewById(R.id.text_setting_friday);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_friday) + "</b><br><small>" + (mSettingFlags[6] ? getString(R.string.text_yes) : getString(R.string.text_no)) + "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_friday", b).commit();
                break;
            case R.id.switch_setting_num_simple_gate:
                mSettingFlags[7] = b;
                textView =  (TextView)findViewById(R.id.text_setting_num_simple_gate);
                textView.setText(Html.fromHtml("<b>" + getString(R.string.setting_num_simple_gate) + "</b><br><small>" + getString(mSettingFlags[7] ? R.string.text_individual : R.string.text_set)+ "</small>"));
                edit = settings.edit();
                edit.putBoolean("setting_num_simple_gate", b).commit();
                break;
        }
    }

    /**
     * Handles label and icon taps. The three list settings open single-choice dialogs seeded from
     * mSettingValues, and the eight switch labels toggle their switch.
     */
    @Override
    public void onClick(View view) {
        Switch sw;
        String flags[];
        AlertDialog.Builder builder;
        switch (view.getId()) {
            case R.id.text_setting_ekinum:
            case R.id.image_setting_ekinum:
                // 表示駅数をタップ
                flags = getResources().getStringArray(R.array.entries_list_ekinum);
                builder = new AlertDialog.Builder(this);
                // The preselected row is the stored value converted with toInt, the same index the
                // label shows. Cancel has no listener, so it only closes the dialog.
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(this, getString(R.string.setting_dispekinum)))
                        .setSingleChoiceItems(flags, MainActivity.nfcReader.toInt(mSettingValues[0]), new EkinumPickListener(this, PreferenceManager.getDefaultSharedPreferences(this)))
                        .setNegativeButton(getString(R.string.text_cancel), null)
                        .show();
                break;
            case R.id.text_setting_dispyear:
            case R.id.image_setting_dispyear:
                // 年表示をタップ
                flags = getResources().getStringArray(R.array.entries_list_year);
                builder = new AlertDialog.Builder(this);
                // The preselected row is taken straight from toInt of the stored value, without
                // the end-of-array check that onCreate applies to the label.
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(this, getString(R.string.setting_dispyear)))
                        .setSingleChoiceItems(flags, MainActivity.nfcReader.toInt(mSettingValues[1]), new YearPickerListener(this, PreferenceManager.getDefaultSharedPreferences(this)))
                        .setNegativeButton(getString(R.string.text_cancel), null)
                        .show();
                break;
            case R.id.text_setting_distanceshop:
            case R.id.image_setting_distanceshop:
                // 店舗距離の設定をタップ
                String valueStr[] = getResources().getStringArray(R.array.entries_distanceshop_idx);
                String displayedStr[] = getResources().getStringArray(R.array.entries_distanceshop);
                List<String> distances = Arrays.asList(valueStr);
                // This repeats the lookup in onCreate: the stored string's position in
                // entries_distanceshop_idx picks the row, and -1 becomes 0.
                int i = distances.indexOf(mSettingValues[2]);
                if (i < 0) i = 0;
                builder = new AlertDialog.Builder(this);
                // The dialog lists displayedStr, while its picker listener is given the value
                // array, its list form and the preferences.
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(this, getString(R.string.setting_distanceshop)))
                        .setSingleChoiceItems(displayedStr, i, new DistanceShopPickerListener(this, valueStr, distances, PreferenceManager.getDefaultSharedPreferences(this)))
                        .setNegativeButton(getString(R.string.text_cancel), null)
                        .show();
                break;
            // Label taps toggle the switch rather than writing preferences, so saving and
            // redrawing the label happen once, in onCheckedChanged.
            case R.id.text_setting_traincard_sales:
                sw = (Switch)findViewById(R.id.switch_setting_traincard_sales);
                sw.toggle();
                break;
            case R.id.text_setting_use_subname:
                sw = (Switch)findViewById(R.id.switch_setting_use_subname);
                sw.toggle();
                break;
            case R.id.text_setting_use_supplename:
                sw = (Switch)findViewById(R.id.switch_setting_use_supplename);
                sw.toggle();
                break;
            case R.id.text_setting_easy_to_read_romaji:
                sw = (Switch)findViewById(R.id.switch_setting_easy_to_read_romaji);
                sw.toggle();
                break;
            case R.id.text_setting_use_umeda:
                sw = (Switch)findViewById(R.id.switch_setting_use_umeda);
                sw.toggle();
                break;
            case R.id.text_setting_use_yoshinoya:
                sw = (Switch)findViewById(R.id.switch_setting_use_yoshinoya);
                sw.toggle();
                break;
            case R.id.text_setting_friday:
                sw = (Switch)findViewById(R.id.switch_setting_friday);
                sw.toggle();
                break;
            case R.id.text_setting_num_simple_gate:
                sw = (Switch)findViewById(R.id.switch_setting_num_simple_gate);
                sw.toggle();
                break;
        }
    }
}
