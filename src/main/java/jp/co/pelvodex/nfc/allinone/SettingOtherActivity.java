/*
 * Shows a settings screen of eleven on/off options and one clear button, each option being a label
 * and a switch tied to a boolean in the default shared preferences. onCreate reads each stored
 * value into settingStates, draws the label as a bold title over a small ON or OFF, sets the
 * switch, and only then registers this activity as listener, so the initial setChecked does not
 * write back. After that, a tap on a label toggles its switch, the toggle runs onCheckedChanged,
 * and that handler updates the array, the label and the stored preference in one step. Some rows
 * are locked by device or premium checks, and changing the last option also enables or disables a
 * manifest component.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One instance handles every click and every switch change on the screen, dispatching on view id.
 * The static settingStates array holds one flag per switch, indexes 0 to 10 in the order the rows
 * are handled below; being static it is shared by all instances and lives as long as the process,
 * but onCreate reloads every index from preferences each time the screen opens.
 */
public class SettingOtherActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    //各スイッチの状態保持用
    static boolean[] settingStates = new boolean[11];

    //ダミーアクティビティの有効化設定
    public void setDummyActivityEnabled(boolean enabled_main) {
        // Enables or disables the component named by the package name plus ".DummyMainActivity";
        // the package manager keeps this state across restarts until it is changed again, and
        // DONT_KILL_APP keeps the running process alive while the change is applied.
        final Context app = getApplicationContext();
        final PackageManager aPM = app.getPackageManager() ;
        Log.i("AllInOne", "start on touch="+ enabled_main);
        // True selects the ENABLED state and false the DISABLED state; both branches build the
        // same ComponentName, so a rename of that class has to be made in both.
        if (enabled_main) aPM.setComponentEnabledSetting(new ComponentName(getApplicationContext(), getPackageName() + ".DummyMainActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        else              aPM.setComponentEnabledSetting(new ComponentName(getApplicationContext(), getPackageName() + ".DummyMainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    //設定変更時処理
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Fetched once per event; each case writes its own key with commit, which saves to storage
        // synchronously before the handler returns.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Each case follows the same three steps: store isChecked at the switch's array index,
        // redraw its label with ON or OFF, and persist the value; ids not listed here do nothing.
        // For example, turning the buzzer switch off sets index 1 to false, changes the label's
        // second line to OFF, and stores false under setting_buzzer_touch.
        switch (compoundButton.getId()) {
            case R.id.switch_setting_vib_after_read:                       //読み込み後のバイブ有無
                settingStates[0] = isChecked;
                ((TextView) findViewById(R.id.text_setting_vib_after_read)).setText(Html.fromHtml("<b>" + getString(R.string.setting_vib_after_read) + "</b><br><small>" + (settingStates[0] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_vib_after_read", isChecked).commit();
                break;
            case R.id.switch_setting_buzzer_touch:                       //読み込み時のブザー有無
                settingStates[1] = isChecked;
                ((TextView) findViewById(R.id.text_setting_buzzer_touch)).setText(Html.fromHtml("<b>" + getString(R.string.setting_buzzer_touch) + "</b><br><small>" + (settingStates[1] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_buzzer_touch", isChecked).commit();
                break;
            case R.id.switch_setting_priority_extnfc:                       //読み込み時の内部・外部NFC優先設定
                settingStates[2] = isChecked;
                ((TextView) findViewById(R.id.text_setting_priority_extnfc)).setText(Html.fromHtml("<b>" + getString(R.string.setting_priority_extnfc) + "</b><br><small>" + (settingStates[2] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_priority_extnfc", isChecked).commit();
                break;
            case R.id.switch_setting_save_already:                       //すでに読み込み済みのICカードを再保存する
                settingStates[3] = isChecked;
                ((TextView) findViewById(R.id.text_setting_save_already)).setText(Html.fromHtml("<b>" + getString(R.string.setting_save_already) + "</b><br><small>" + (settingStates[3] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_save_already", isChecked).commit();
                break;
            case R.id.switch_setting_redisplay_on_start:                         //起動時に再表示を行う
                settingStates[4] = isChecked;
                ((TextView) findViewById(R.id.text_setting_redisplay_on_start)).setText(Html.fromHtml("<b>" + getString(R.string.setting_redisplay_on_start) + "</b><br><small>" + (settingStates[4] ? "ON" : "OFF") + "</small>"));
                // Unlike the other cases, the key comes from a string resource; onCreate reads the
                // same resource, so both sides stay in step if the key text changes.
                sp.edit().putBoolean(getString(R.string.redisplay_on_start_key), isChecked).commit();
                break;
            case R.id.switch_setting_use_https:                       //外部URLとの通信はHTTPSを使用する
                settingStates[5] = isChecked;
                ((TextView) findViewById(R.id.text_setting_use_https)).setText(Html.fromHtml("<b>" + getString(R.string.setting_use_https) + "</b><br><small>" + (settingStates[5] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_use_https", isChecked).commit();
                break;
            case R.id.switch_setting_stationid_disp:                       //JREカードの駅コードを表示する
                settingStates[6] = isChecked;
                ((TextView) findViewById(R.id.text_setting_stationid_disp)).setText(Html.fromHtml("<b>" + getString(R.string.setting_stationid_disp) + "</b><br><small>" + (settingStates[6] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_stationid_disp", isChecked).commit();
                // The explanation dialog appears only when the option is turned on, including when
                // a label tap toggles it, and never when it is turned off.
                if (isChecked) {
                    String msg2 = getString(R.string.msg_stationid_disp2);
                    // The resource stores its HTML tags escaped, so "&lt;b&gt;" becomes "<b>"
                    // before Html.fromHtml renders it. A null string becomes an empty message.
                    CharSequence message = msg2 != null ? Html.fromHtml(msg2.replaceAll("&lt;", "<").replaceAll("&gt;", ">")) : "";
                    // The title view comes from the static MainActivity.nfcReader, so this dialog
                    // needs that object to be set before this screen runs; the OK button has no
                    // listener and just closes the dialog.
                    new AlertDialog.Builder(this).setCustomTitle(MainActivity.nfcReader.createTitleView(this, getString(R.string.msg_stationid_disp1))).setMessage(message).setPositiveButton("OK", null).show();
                }
                break;
            case R.id.switch_setting_alwaysads_disp:                       //手動広告表示の非表示設定
                settingStates[7] = isChecked;
                ((TextView) findViewById(R.id.text_setting_alwaysads_disp)).setText(Html.fromHtml("<b>" + getString(R.string.setting_alwaysads_disp) + "</b><br><small>" + (settingStates[7] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_alwaysads_disp", isChecked).commit();
                break;
            case R.id.switch_setting_usb_use_pasori:                       //USB接続のPaSoRiを使用する
                settingStates[8] = isChecked;
                ((TextView) findViewById(R.id.text_setting_usb_use_pasori)).setText(Html.fromHtml("<b>" + getString(R.string.setting_usb_use_pasori) + "</b><br><small>" + (settingStates[8] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_usb_use_pasori", isChecked).commit();
                break;
            case R.id.switch_setting_usb_use_acsreader:                       //USB接続のACS社リーダを使用する
                settingStates[9] = isChecked;
                ((TextView) findViewById(R.id.text_setting_usb_use_acsreader)).setText(Html.fromHtml("<b>" + getString(R.string.setting_usb_use_acsreader) + "</b><br><small>" + (settingStates[9] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_usb_use_acsreader", isChecked).commit();
                break;
            case R.id.switch_setting_start_on_touch:                       //Touch With NFCで起動させる
                settingStates[10] = isChecked;
                ((TextView) findViewById(R.id.text_setting_start_on_touch)).setText(Html.fromHtml("<b>" + getString(R.string.setting_start_on_touch) + "</b><br><small>" + (settingStates[10] ? "ON" : "OFF") + "</small>"));
                sp.edit().putBoolean("setting_start_on_touch", isChecked).commit();
                // Runs after the preference is written, so the stored flag and the component state
                // change together on each toggle.
                setDummyActivityEnabled(settingStates[10]);
                break;
        }
    }

    //タップした要素により動作変更
    @Override
    public void onClick(View view) {
        //TextViewがタップされたらスイッチを反転
        switch (view.getId()) {
            // Each label case toggles the matching switch instead of changing state itself, so the
            // change goes through onCheckedChanged and the array, label and preference are updated
            // in one place. A label that onCreate disabled does not deliver clicks, so rows locked
            // off there cannot be toggled this way.
            case R.id.text_setting_vib_after_read:
                ((Switch) findViewById(R.id.switch_setting_vib_after_read)).toggle();
                break;
            case R.id.text_setting_buzzer_touch:
                ((Switch) findViewById(R.id.switch_setting_buzzer_touch)).toggle();
                break;
            case R.id.text_setting_priority_extnfc:
                ((Switch) findViewById(R.id.switch_setting_priority_extnfc)).toggle();
                break;
            case R.id.text_setting_save_already:
                ((Switch) findViewById(R.id.switch_setting_save_already)).toggle();
                break;
            case R.id.text_setting_redisplay_on_start:
                ((Switch) findViewById(R.id.switch_setting_redisplay_on_start)).toggle();
                break;
            case R.id.text_setting_use_https:
                ((Switch) findViewById(R.id.switch_setting_use_https)).toggle();
                break;
            case R.id.text_setting_stationid_disp:
                ((Switch) findViewById(R.id.switch_setting_stationid_disp)).toggle();
                break;
            case R.id.text_setting_alwaysads_disp:
                ((Switch) findViewById(R.id.switch_setting_alwaysads_disp)).toggle();
                break;
            case R.id.text_setting_usb_use_pasori:
                ((Switch) findViewById(R.id.switch_setting_usb_use_pasori)).toggle();
                break;
            case R.id.text_setting_usb_use_acsreader:
                ((Switch) findViewById(R.id.switch_setting_usb_use_acsreader)).toggle();
                break;
            case R.id.text_setting_start_on_touch:
                ((Switch) findViewById(R.id.switch_setting_start_on_touch)).toggle();
                break;
            // The label and the button of the clear row share one path.
            case R.id.text_clear_redisplay_on_start:
            case R.id.button_clear_redisplay_on_start:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Removing the stored last-read data is exactly what onCreate's empty check looks
                // for, so after this the row also opens disabled next time; the redisplay switch
                // itself is left unchanged.
                editor.remove(getString(R.string.latest_read_data_key));
                editor.commit();
                TextView tv = (TextView) findViewById(R.id.text_clear_redisplay_on_start);
                Button button = (Button) findViewById(R.id.button_clear_redisplay_on_start);
                // Greys out both controls together so a second clear cannot be started from this
                // screen.
                tv.setEnabled(false);
                tv.setTextColor(Color.GRAY);
                button.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_setting_other);
        //ActionBarに「戻る」ボタン表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView resultText;
        Button button;
        Switch sw;

        //各レイアウトの左右余白を画面幅に応じて設定する(500dp以上の幅がある場合は太くしていく)
        // 横幅dp取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width in dp is pixels divided by density; the int cast truncates any fraction.
        int currentWidth_dp = (int) ((float) metrics.widthPixels / metrics.density);
        // 拡大するMargin幅dp算出
        int expandMargin_dp = 20;       //ベースの拡大幅
        // Integer division gives one extra dp of margin per full 10 dp of width beyond 500.
        // Example: 1080 px at density 2.0 is 540 dp, so 20 + 40 / 10 = 24 dp; a width of 509 dp
        // still gives 20.
        if (currentWidth_dp >= 500)     expandMargin_dp += (currentWidth_dp - 500) / 10;
        // 左右のpadding設定(単位DP)
        if (expandMargin_dp > 100)      expandMargin_dp = 100;
        // The cap of 100 is reached at 1300 dp and above. The dp value is multiplied by
        // scaledDensity, which also folds in the user's font scale, so 24 dp at density 2.0 and
        // normal font size gives 48 px on each side.
        int expandMargin_px = (int) (getResources().getDisplayMetrics().scaledDensity * expandMargin_dp);
        ((LinearLayout) findViewById(R.id.layout_setting)).setPadding(expandMargin_px, 0, expandMargin_px, 0);

        //設定読み込み
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //読み込み後のバイブレーションの有無
        settingStates[0] = preferences.getBoolean("setting_vib_after_read", false);                       //読み込み後のバイブ有無
        // Each row below repeats one pattern: read the stored value with its own default, draw the
        // label, set the switch, then attach the listeners. Setting the switch before attaching
        // its listener keeps this restore from calling onCheckedChanged.
        resultText = (TextView) findViewById(R.id.text_setting_vib_after_read);
        // Html.fromHtml renders the title in bold, a line break, then ON or OFF in small type;
        // with true stored, the second line reads ON.
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_vib_after_read) + "</b><br><small>" + (settingStates[0] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_vib_after_read));
        sw.setChecked(settingStates[0]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }
        // getSystemService may return null, so both a null service and a vibrator without hardware
        // count as no vibrator.
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Checked after the listener is attached: if the stored value was true, setChecked(false)
        // fires onCheckedChanged, which sets index 0 to false, writes false back to
        // setting_vib_after_read and redraws the label as OFF; if it was already false nothing
        // fires.
        if (vib==null || !vib.hasVibrator()) {//バイブレータがない(タブレット等)
            resultText.setEnabled(false);
            resultText.setTextColor(Color.GRAY);
            sw.setEnabled(false);
            sw.setChecked(false);
        }

        //読み込み時のブザーの有無
        settingStates[1] = preferences.getBoolean("setting_buzzer_touch", true);                       //読み込み時のブザー有無
        // Defaults differ by row: buzzer, HTTPS, the first USB reader and start-on-touch default
        // to true, the rest to false, and the default decides what a row shows before anything has
        // been stored.
        resultText = (TextView) findViewById(R.id.text_setting_buzzer_touch);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_buzzer_touch) + "</b><br><small>" + (settingStates[1] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_buzzer_touch));
        sw.setChecked(settingStates[1]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //読み込み時の内部・外部NFC優先設定
        settingStates[2] = preferences.getBoolean("setting_priority_extnfc", false);                       //読み込み時の内部・外部NFC優先設定 false = 内部優先
        resultText = (TextView) findViewById(R.id.text_setting_priority_extnfc);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_priority_extnfc) + "</b><br><small>" + (settingStates[2] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_priority_extnfc));
        sw.setChecked(settingStates[2]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //全てのICカードを登録して再読みに対応可能にする
        settingStates[3] = preferences.getBoolean("setting_save_already", false);                       //すでに読み込み済みのICカードを再保存する
        resultText = (TextView) findViewById(R.id.text_setting_save_already);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_save_already) + "</b><br><small>" + (settingStates[3] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_save_already));
        sw.setChecked(settingStates[3]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //起動時に再表示/再読み込み・再送信を行う
        settingStates[4] = preferences.getBoolean(getString(R.string.redisplay_on_start_key), false);                       //起動時に再表示を行う
        resultText = (TextView) findViewById(R.id.text_setting_redisplay_on_start);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_redisplay_on_start) + "</b><br><small>" + (settingStates[4] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_redisplay_on_start));
        sw.setChecked(settingStates[4]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //有料版チェック
        if (!MainActivity.nfcReader.isPremium()) {
            // resultText and sw still point at the redisplay row here, so a non-premium user gets
            // that row greyed out and forced off; as with the vibration row, a stored true is
            // written back as false through onCheckedChanged.
            resultText.setEnabled(false);
            resultText.setTextColor(Color.GRAY);
            sw.setEnabled(false);
            sw.setChecked(false);
        }
        // The clear row has no switch and no state index; its label is only a bold title.
        resultText = (TextView) findViewById(R.id.text_clear_redisplay_on_start);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.clear_redisplay_on_start) + "</b><br>"));
        resultText.setOnClickListener(this);
        //前回のカード情報をクリアしてreplyできなくするボタンの活性確認とON→OFFに対応
        button = (Button) findViewById(R.id.button_clear_redisplay_on_start);
        button.setOnClickListener(this);
        // An absent key returns the empty default, so a device that never stored read data opens
        // with the clear row disabled.
        String jsonStr = preferences.getString(getString(R.string.latest_read_data_key), "");
        if (jsonStr.isEmpty()) {//一度もカード読み込みしていない場合はインスタントリプレイできない
            resultText.setEnabled(false);
            resultText.setTextColor(Color.GRAY);
            button.setEnabled(false);
        }

        //https://を通信に付けるかどうか
        settingStates[5] = preferences.getBoolean("setting_use_https", true);                       //外部URLとの通信はHTTPSを使用する
        resultText = (TextView) findViewById(R.id.text_setting_use_https);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_use_https) + "</b><br><small>" + (settingStates[5] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_use_https));
        sw.setChecked(settingStates[5]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }
        //API21未満の端末では無効化
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // This block runs only below API level 21, where the ripple block just above is
            // skipped; a stored true for setting_use_https is turned into false through the
            // listener, so the saved value follows the locked switch.
            resultText.setEnabled(false);
            resultText.setTextColor(Color.GRAY);
            sw.setEnabled(false);
            sw.setChecked(false);
        }

        //JREカードの駅番号を表示するかどうか
        settingStates[6] = preferences.getBoolean("setting_stationid_disp", false);                       //JREカードの駅コードを表示する
        // Restoring before the listener is attached also means the explanation dialog is not shown
        // when the screen opens with this option already on.
        resultText = (TextView) findViewById(R.id.text_setting_stationid_disp);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_stationid_disp) + "</b><br><small>" + (settingStates[6] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_stationid_disp));
        sw.setChecked(settingStates[6]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //広告手動表示後も常に表示を継続する
        settingStates[7] = preferences.getBoolean("setting_alwaysads_disp", false);                       //手動広告表示の非表示設定
        resultText = (TextView) findViewById(R.id.text_setting_alwaysads_disp);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_alwaysads_disp) + "</b><br><small>" + (settingStates[7] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_alwaysads_disp));
        sw.setChecked(settingStates[7]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //USB接続のPaSoRiを使用するかどうか
        settingStates[8] = preferences.getBoolean("setting_usb_use_pasori", true);                       //USB接続のPaSoRiを使用する
        resultText = (TextView) findViewById(R.id.text_setting_usb_use_pasori);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_usb_use_pasori) + "</b><br><small>" + (settingStates[8] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_usb_use_pasori));
        sw.setChecked(settingStates[8]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //USB接続のACS社リーダを使用するかどうか
        settingStates[9] = preferences.getBoolean("setting_usb_use_acsreader", false);                       //USB接続のACS社リーダを使用する
        resultText = (TextView) findViewById(R.id.text_setting_usb_use_acsreader);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_usb_use_acsreader) + "</b><br><small>" + (settingStates[9] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_usb_use_acsreader));
        sw.setChecked(settingStates[9]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }

        //Touch With NFCでの起動有無変更
        settingStates[10] = preferences.getBoolean("setting_start_on_touch", true);                       //Touch With NFCで起動させる
        // The stored flag is restored here, but setDummyActivityEnabled is not called, so opening
        // the screen leaves the component state untouched.
        resultText = (TextView) findViewById(R.id.text_setting_start_on_touch);
        resultText.setText(Html.fromHtml("<b>" + getString(R.string.setting_start_on_touch) + "</b><br><small>" + (settingStates[10] ? "ON" : "OFF") + "</small>"));
        resultText.setOnClickListener(this);
        sw = ((Switch) findViewById(R.id.switch_setting_start_on_touch));
        sw.setChecked(settingStates[10]);
        sw.setOnCheckedChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//API21以上の場合のタップ時エフェクトを追加
            resultText.setBackgroundResource(R.drawable.background_ripple);
            sw.setBackgroundResource(R.drawable.background_ripple);
        }
    }

    //ActionBarの「戻る」処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        // The action bar's up arrow, enabled in onCreate, reports this id; finishing returns to
        // whatever activity is below in the back stack, while other items go to the superclass.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
