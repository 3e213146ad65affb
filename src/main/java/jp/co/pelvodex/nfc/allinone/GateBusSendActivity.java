/*
 * Shows a form of bus stop and vehicle details taken from intent extras and posts their values
 * through BusGateTask. onCreate copies the extras into the static StationInfo, CarInfo and string
 * fields, fills each EditText and the vehicle-type spinner from them, and attaches a watcher to
 * each field. Because the state is static, it outlasts activity recreation, and onCreate reloads
 * it from the intent only on a fresh start or when a holder is null. The send button runs
 * normalizeRomaNames, then onClick copies every static value into an ordered map for postData.
 * updateSendButton enables that button only while no flag in sendState is set.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.pelvodex.nfc.allinone.AppHelper.FieldSplitter;
import jp.co.pelvodex.nfc.allinone.AppHelper.LabeledValue;

public class GateBusSendActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the three busy flags that updateSendButton checks; each one being true keeps the send
	 * button disabled.
	 */
	static class SendButtonState {
		boolean nameBusy;
		boolean kanaBusy;
		boolean romaBusy;
		/**
		 * Starts with every flag false, so a new state allows sending until something sets a flag.
		 */
		SendButtonState() {
			reset();
		}
		public void reset() {
			nameBusy = false;
			kanaBusy = false;
			romaBusy = false;
		}
	}

	/**
	 * Static so it outlives activity recreation; onCreate creates a new one when it is null or on
	 * a fresh start.
	 */
	static GateBusSendActivity.SendButtonState sendState;

	/**
	 * Stop values read from the intent in onCreate and sent back by onClick under keys prefixed
	 * sta_.
	 */
	static class StationInfo {
		String index;			// 停留所IDインデックス
		String start;			// 設定開始日
		String end;				// 設定終了日
		String vehicle;			// 車両種別
		String enterprise1;		// 企業名
		String enterprise2;		// 企業名2
		String eigyosyo;		// 営業所
		String line;			// 系統名
		String keito;			// 系統番号
		String ekiNum;			// 駅番号
		String name1;			// 停留所名
		String name1Kana;		// 停留所名かな
		String name1Roma;		// 停留所名ローマ字
		String name1RomaSub;	// 停留所名ローマ字（副）
		String name2;			// 停留所副名
		String name2Kana;		// 停留所副名かな
		String name2Roma;		// 停留所副名ローマ字
		String name3;			// 停留所拡張名
		String name3Kana;		// 停留所拡張名かな
		String name3Roma;		// 停留所拡張名ローマ字
		String address;			// 住所
		String coordinates;		// 座標
	}

	/**
	 * Static, like car and remarks, so a recreated activity with saved state keeps the values
	 * instead of reloading the intent.
	 */
	static StationInfo station;
	/**
	 * Reset to "" only when onCreate reloads from the intent; sent under the key bikou, where
	 * postData keeps its line breaks.
	 */
	static String remarks;

	/**
	 * Vehicle values read from the intent in onCreate and sent back by onClick under keys prefixed
	 * car_.
	 */
	static class CarInfo {
		String enterprise;		// 企業ID
		String carId;			// 車両ID
		String index;			// 車両IDインデックス
		String lastCheck;		// 最終車両確認日
		String start;			// 設定開始日
		String end;				// 設定終了日
		String vehicle;			// 車両種別
		String enterprise1;		// 運行企業名
		String enterprise2;		// 運行企業名2
		String eigyosyo;		// 営業所
		String line;			// 系統名
		String keito;			// 系統番号
		String code;			// 記号
		String number;			// 番号
		String chassisMaker;	// 車体製造会社（シャーシメーカー）
		String chassisType;		// 型式
		String modelName;		// 車名
		String bodyType;		// ボディータイプ
		String bodyMaker;		// 車体製造会社（ボディメーカー）
		String bodyManuYear;	// 車体製造年
	}
	static GateBusSendActivity.CarInfo car;

	/**
	 * These come only from the intent and are sent unchanged; the form never shows them in a
	 * field.
	 */
	private static String stationEnterprise;	// 企業ID
	private static String stationId;			// 停留所ID
	private static String stationIoDir;			// 停留所の乗降方向
	private static String travelDate;			// 乗客データ記録日
	private static String travelTime;			// 乗客データ記録時刻
	private static String dataStr;				// 元のデータ
	/**
	 * Also picks which caption onCreate shows and which sections it hides, so it must be non-null
	 * when onCreate reaches those checks.
	 */
	private static String cardName;				// カード名称
	static Activity activity;

	/**
	 * Turns each map entry into a "key=value" string, in the map's iteration order, and hands the
	 * whole array to BusGateTask in one execute call.
	 */
	public String postData(Map<String, String> data) {
		AsyncTask<String, Void, String> task = new BusGateTask(this);
		String[] keyval = new String[data.size()];
		int i = 0;
		for (Map.Entry<String, String> e : data.entrySet()) {
			String val = e.getValue();
			if (val == null) {
				val = "";
			}
			// NUL and tab characters are removed from every value before line handling, whatever
			// the key.
			val = val.replace("\0", "");
			val = val.replace("\t", "");
			String s;
			// Only these two keys keep several lines: each line is trimmed and empty lines are
			// dropped, so " a \n\n b " becomes "a\nb".
			if (e.getKey().equals("bikou") || e.getKey().equals("datastr")) {
				StringTokenizer st = new StringTokenizer(val, "\n");
				s = "";
				while (st.hasMoreTokens()) {
					String t = st.nextToken().trim();
					if (!isNullOrEmpty(t)) {
						if (!isNullOrEmpty(s)) {
							s += "\n";
						}
						s += t.trim();
					}
				}
			} else {
				// Every other value is flattened to one line, so "Kamiya\ncho " becomes
				// "Kamiyacho".
				s = val.replace("\n", "").trim();
			}
			// Nothing is escaped here; a value containing "=" is passed through as it is.
			keyval[i++] = e.getKey() + "=" + s;
		}
		task.execute(keyval);
		// The result comes from the task, not from this method, which returns null every time.
		return null;
	}

	/**
	 * Shows the hint only when there is no sub-name and name1 is one of the three listed names;
	 * otherwise it clears and hides the TextView. name1 must be non-null, because equals is called
	 * on it.
	 */
	public void showStationHint(String name1, String name2, TextView tv) {
		if (isNullOrEmpty(name2) &&
				(name1.equals("紙屋町") || name1.equals("八丁堀") || name1.equals("鹿児島空港"))) {
			tv.setText(name1 + getString(R.string.send_msg0016));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setText("");
			tv.setVisibility(View.GONE);
		}
	}

	public boolean isNullOrEmpty(String text) {
		return (text == null || text.length() == 0 ? true : false);
	}

	/**
	 * Asks for confirmation before leaving; OK goes to FinishClickListener, and Cancel has no
	 * listener, so it only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(activity)
		.setCustomTitle(
				MainActivity.nfcReader.createTitleView(activity, getString(R.string.send_msg5000)))
		.setMessage(R.string.send_msg5001)
		.setPositiveButton("OK", new FinishClickListener(this))
		.setNegativeButton(getString(R.string.text_cancel), null)
		.show();
	}

	/**
	 * Only the send button is handled; other views that share this listener are ignored.
	 */
	@Override
	public void onClick (View v){
		switch(v.getId()) {
		case R.id.buttonSend:
			((Button)findViewById(R.id.buttonSend)).setEnabled(false);
			// The button is disabled first so a second tap can't start another post, and the
			// romaji is normalized before its values are copied into the map.
			normalizeRomaNames();

			// A LinkedHashMap keeps insertion order, so the pairs reach BusGateTask in the order
			// they are put here.
			Map<String, String> data = new LinkedHashMap <String, String> ();

			// アプリ名 / バージョン / カードの種類
			String appname = this.getPackageName();
			// Sent when the package lookup fails, so appver still has a value.
			String appver = "x.xx";
			try {
				PackageManager pm = getPackageManager();
				PackageInfo info = pm.getPackageInfo(appname, PackageManager.GET_ACTIVITIES);
				appver = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			data.put("appver", MainActivity.nfcReader.reportAppName() + " " + appver + " / " + cardName);
			data.put("cardname", cardName);
			data.put("date", travelDate);
			data.put("time", travelTime);

			// 停留所
			data.put("sta_index", station.index);
			data.put("sta_ent", stationEnterprise);
			data.put("sta_id", stationId);
			data.put("sta_iodir", stationIoDir);
			data.put("sta_start", station.start);
			data.put("sta_end", station.end);
			data.put("sta_vehicle", station.vehicle);
			data.put("sta_enterprise1", station.enterprise1);
			data.put("sta_enterprise2", station.enterprise2);
			data.put("sta_eigyosyo", station.eigyosyo);
			data.put("sta_line", station.line);
			data.put("sta_keito", station.keito);
			data.put("sta_ekinum", station.ekiNum);
			data.put("sta_name1", station.name1);
			data.put("sta_name1k", station.name1Kana);
			// Joins the main and sub romaji with "|" only when the sub part is present:
			// "Kamiyacho" with "" gives "Kamiyacho", and with "X" gives "Kamiyacho|X". This
			// matches the split done in onCreate.
			data.put("sta_name1r", station.name1RomaSub.isEmpty() ? station.name1Roma : (station.name1Roma + "|" + station.name1RomaSub));
			data.put("sta_name2", station.name2);
			data.put("sta_name2k", station.name2Kana);
			data.put("sta_name2r", station.name2Roma);
			data.put("sta_name3", station.name3);
			data.put("sta_name3k", station.name3Kana);
			data.put("sta_name3r", station.name3Roma);
			data.put("sta_addr", station.address);
			data.put("sta_coord", station.coordinates);

			// 車両情報
			data.put("car_ent", car.enterprise);
			data.put("car_id", car.carId);
			data.put("car_index", car.index);
			data.put("car_start", car.start);
			data.put("car_end", car.end);
			data.put("car_lastchk", car.lastCheck);
			data.put("car_vehicle", car.vehicle);
			data.put("car_enterprise1", car.enterprise1);
			data.put("car_enterprise2", car.enterprise2);
			data.put("car_eigyosyo", car.eigyosyo);
			data.put("car_line", car.line);
			data.put("car_keito", car.keito);
			data.put("car_code", car.code);
			data.put("car_number", car.number);
			data.put("car_model_chassis_maker", car.chassisMaker);
			data.put("car_model_chassis_type", car.chassisType);
			data.put("car_model_modelname", car.modelName);
			data.put("car_model_body_maker", car.bodyMaker);
			data.put("car_model_body_type", car.bodyType);
			data.put("car_model_body_manuyear", car.bodyManuYear);
			data.put("bikou", remarks);
			data.put("datastr", dataStr);

			// The send button is not re-enabled here; it stays disabled until updateSendButton
			// enables it.
			postData(data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically so onBackPressed and other code can reach the current instance;
		// onDestroy clears it.
		activity = this;

		setContentView(R.layout.activity_gate_bus);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Reloads from the intent only on a fresh start or when any static holder is missing;
		// after a recreation with saved state, the values held in the statics are kept.
		if (savedInstanceState == null || station == null || car == null ||
				sendState == null) {
			station = new StationInfo();
			car = new CarInfo();
			sendState = new SendButtonState();
		Intent intent = getIntent();
		// 停留所情報
		stationEnterprise = intent.getStringExtra("sta_ent");
		stationId = intent.getStringExtra("sta_id");
		stationIoDir = intent.getStringExtra("sta_iodir");
		travelDate = intent.getStringExtra("date"); // 乗客データ記録日
		travelTime = intent.getStringExtra("time"); // 乗客データ記録時刻
		dataStr = intent.getStringExtra("datastr");
		cardName = intent.getStringExtra("cardname");
		station.index = intent.getStringExtra("sta_index");
		station.start = intent.getStringExtra("sta_start");
		station.end = intent.getStringExtra("sta_end");
		station.vehicle = intent.getStringExtra("sta_vehicle");
		station.enterprise1 = intent.getStringExtra("sta_enterprise1");
		station.enterprise2 = intent.getStringExtra("sta_enterprise2");
		station.eigyosyo = intent.getStringExtra("sta_eigyosyo");
		station.line = intent.getStringExtra("sta_line");
		station.keito = intent.getStringExtra("sta_keito");
		station.ekiNum = intent.getStringExtra("sta_ekinum");
		station.name1 = intent.getStringExtra("sta_name1");
		// A placeholder "no name" value becomes "", so the name field starts empty and no hint is
		// shown.
		if (station.name1.equals(getString(R.string.text_noname))) {
			station.name1 = "";
		}
		station.name1Kana = intent.getStringExtra("sta_name1k");

		// The combined romaji extra holds the main name at index 0 and the sub name at index 1,
		// the reverse of the "|" join in onClick.
		FieldSplitter linfo = new FieldSplitter(intent.getStringExtra("sta_name1r"));
		station.name1Roma = linfo.get(0);
		station.name1RomaSub = linfo.get(1);

		station.name2 = intent.getStringExtra("sta_name2");
		station.name2Kana = intent.getStringExtra("sta_name2k");
		station.name2Roma = intent.getStringExtra("sta_name2r");
		station.name3 = intent.getStringExtra("sta_name3");
		station.name3Kana = intent.getStringExtra("sta_name3k");
		station.name3Roma = intent.getStringExtra("sta_name3r");
		station.address = intent.getStringExtra("sta_addr");
		station.coordinates = intent.getStringExtra("sta_coord");
		// 車両情報
		car.enterprise = intent.getStringExtra("car_ent");
		car.carId = intent.getStringExtra("car_id");
		car.index = intent.getStringExtra("car_index");
		car.start = intent.getStringExtra("car_start");
		car.end = intent.getStringExtra("car_end");
		car.lastCheck = intent.getStringExtra("car_lastchk");
		car.vehicle = intent.getStringExtra("car_vehicle");
		car.enterprise1 = intent.getStringExtra("car_enterprise1");
		car.enterprise2 = intent.getStringExtra("car_enterprise2");
		car.eigyosyo = intent.getStringExtra("car_eigyosyo");
		car.line = intent.getStringExtra("car_line");
		car.keito = intent.getStringExtra("car_keito");
		car.code = intent.getStringExtra("car_code");
		car.number = intent.getStringExtra("car_number");
		// The model extra is read by position, and the order differs from the field order: 0
		// chassis maker, 1 model name, 2 chassis type, 3 body type, 4 body maker, 5 manufacturing
		// year.
		LabeledValue modelinfo = new LabeledValue(intent.getStringExtra("car_model"));
		car.chassisMaker = modelinfo.get(0);
		car.modelName = modelinfo.get(1);
		car.chassisType = modelinfo.get(2);
		car.bodyType = modelinfo.get(3);
		car.bodyMaker = modelinfo.get(4);
		car.bodyManuYear = modelinfo.get(5);

		// 備考
		remarks = "";
		// An empty vehicle type on the car falls back to the stop's type, so the spinner below can
		// still select it.
		if (isNullOrEmpty(car.vehicle)) {
			car.vehicle = station.vehicle;
		}

		}

		// タブレット端末でscrollViewの左右にマージンを設ける
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Despite its name, this is the screen width in dp (pixels divided by density), so the 720
		// test means a width of at least 720 dp.
		final float densityDpi = metrics.widthPixels / metrics.density;
		final Configuration conf = getResources().getConfiguration();
		if (densityDpi >= 720.0f) {
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Cut to a whole number after multiplying. A scaledDensity of 2.0 gives 200 px of
				// side padding, and 1.5 gives 150 px.
				float px = getResources().getDisplayMetrics().scaledDensity;
				ScrollView sv = (ScrollView)findViewById(R.id.gatebussendscrollView);
				sv.setPadding((int)(px * 100), 0, (int)(px * 100), 0);
			}
		}
		// An empty index becomes "0", so onClick always sends a value for sta_index and car_index.
		if (isNullOrEmpty(station.index)) {
			station.index = "0";
		}
		if (isNullOrEmpty(car.index)) {
			car.index = "0";
		}

		// 停留所欄
		TextView tv = (TextView)findViewById(R.id.textStationNameCaption2);
		// True when one of the three captions applies; in that case the station name layout is set
		// to GONE below.
		boolean stationNameCaption = true;
		final String caption;
		// カードや事業者名に応じて注釈を切り替える
		if (cardName.equals(getString(R.string.card_sapica)) || station.name1.equals(getString(R.string.text_nndata)) || station.name1.equals("\0")) {
			// The resource text holds escaped angle brackets, which are turned back into "<" and
			// ">" so Html.fromHtml reads them as markup.
			caption = getString(R.string.send_msg0320).replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		} else if (cardName.equals(getString(R.string.card_okica))) {
			caption = new String("<font color=\"#ff0000\">" + getString(R.string.send_msg0321) + "</font>");
		} else if (getString(R.string.epriz_iwasaki).equals(station.enterprise1)) {
			caption = new String("<font color=\"#ff0000\">" + getString(R.string.send_msg0322) + "</font>");
		} else {
			caption = "";
			stationNameCaption = false;
		}
		// An empty caption renders as blank text; the layout stays visible in that case.
		tv.setText(Html.fromHtml(caption));
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutStationName);
		if (stationNameCaption) { layout.setVisibility(View.GONE); }

		// 停留所名１欄
		final EditText etStationName = (EditText)findViewById(R.id.editStationName);
		final TextView tvStationNameMsg = (TextView)findViewById(R.id.textStationNameMsg);
		// 既に停留所情報にあるときは停留所名１欄に入れる
		if (!isNullOrEmpty(station.name1)) {
			etStationName.setText(station.name1);
			showStationHint(station.name1, station.name2, tvStationNameMsg);
		}
		// Each field gets its text before its watcher is attached, so the initial fill does not
		// fire the watcher; the same order is used for every field below.
		etStationName.addTextChangedListener(new GateBusSearchWatcher(this, etStationName, tvStationNameMsg));

		// 停留所名１かな欄
		EditText etStationNameKana = (EditText)findViewById(R.id.editStationNameKana);
		if (!isNullOrEmpty(station.name1Kana)) {
			etStationNameKana.setText(station.name1Kana);
		}
		etStationNameKana.addTextChangedListener(new StationNameKanaWatcher(this, etStationNameKana));
		// The kana fields get two watchers each, and both run on every change in the order they
		// were added.
		etStationNameKana.addTextChangedListener(new KanaTextWatcher7(this, etStationNameKana));

		// 停留所名１ローマ字欄
		final EditText etStationNameRoma = (EditText)findViewById(R.id.editStationNameRoma);
		if (!isNullOrEmpty(station.name1Roma)) {
			etStationNameRoma.setText(station.name1Roma);
		}
		etStationNameRoma.addTextChangedListener(new StationNameRomaWatcher(this, etStationNameRoma));

		// マクロン記号クリックリスナ
		Button macronStationNameRoma = (Button)findViewById(R.id.buttonStationName);
		macronStationNameRoma.setOnClickListener(new MacronAlphabetClickListener3(this, etStationNameRoma));

		// 停留所副名欄
		EditText etStationSubName = (EditText)findViewById(R.id.editStationSubName);
		if (!isNullOrEmpty(station.name2)) {
			etStationSubName.setText(station.name2);
		}
		etStationSubName.addTextChangedListener(new StationSubNameWatcher(this, etStationSubName));

		// 停留所副名かな欄
		EditText etStationSubNameKana = (EditText)findViewById(R.id.editStationSubNameKana);
		if (!isNullOrEmpty(station.name2Kana)) {
			etStationSubNameKana.setText(station.name2Kana);
		}
		etStationSubNameKana.addTextChangedListener(new StationSubNameKanaWatcher(this, etStationSubNameKana));
		etStationSubNameKana.addTextChangedListener(new StationKanaWatcher2(this, etStationSubNameKana));

		// 停留所副名ローマ字欄
		EditText etStationSubNameRoma = (EditText)findViewById(R.id.editStationSubNameRoma);
		if (!isNullOrEmpty(station.name2Roma)) {
			etStationSubNameRoma.setText(station.name2Roma);
		}
		etStationSubNameRoma.addTextChangedListener(new StationSubNameRomaWatcher(this, etStationSubNameRoma));

		// マクロン記号ピッカー
		Button macronStationSubNameRoma = (Button)findViewById(R.id.buttonStationSubName);
		macronStationSubNameRoma.setOnClickListener(new MacronPickerClickListener(this, etStationSubNameRoma));

		// NiCE-PASSでは停留所副名欄をGONE状態にする
		if (cardName.equals(getString(R.string.card_nicepass))) {
			((LinearLayout)findViewById(R.id.layoutStationSubName)).setVisibility(View.GONE);
		}

		// 停留所拡張名欄
		EditText etStationExtName = (EditText)findViewById(R.id.editStationExtName);
		if (!isNullOrEmpty(station.name3)) {
			etStationExtName.setText(station.name3);
		}
		etStationExtName.addTextChangedListener(new StationExtNameWatcher(this, etStationExtName));

		// 停留所拡張名かな欄
		EditText etStationExtNameKana = (EditText)findViewById(R.id.editStationExtNameKana);
		if (!isNullOrEmpty(station.name3Kana)) {
			etStationExtNameKana.setText(station.name3Kana);
		}
		etStationExtNameKana.addTextChangedListener(new StationExtNameKanaWatcher(this, etStationExtNameKana));
		etStationExtNameKana.addTextChangedListener(new StationKanaWatcher(this, etStationExtNameKana));

		// RapiCa・岩崎のカードではExtName欄をGONE状態にしておく
		if (cardName.equals(getString(R.string.card_rapica)) || cardName.equals(getString(R.string.card_iwasaki))) {
			((LinearLayout)findViewById(R.id.layoutStationExtName)).setVisibility(View.GONE);
		}

		// 企業名欄
		EditText etEnterprise1 = (EditText)findViewById(R.id.editStationEnterprise1);
		if (!isNullOrEmpty(station.enterprise1)) {
			etEnterprise1.setText(station.enterprise1);
		}
		etEnterprise1.addTextChangedListener(new SendTextWatcher(this, etEnterprise1));

		// 企業名2欄
		EditText etEnterprise2 = (EditText)findViewById(R.id.editStationEnterprise2);
		if (!isNullOrEmpty(station.enterprise2)) {
			etEnterprise2.setText(station.enterprise2);
		}
		etEnterprise2.addTextChangedListener(new StationEnterprise2Watcher(this, etEnterprise2));


		// 営業所名欄
		EditText etEigyosyoName = (EditText)findViewById(R.id.editStationEigyosyoName);
		if (!isNullOrEmpty(station.eigyosyo)) {
			etEigyosyoName.setText(station.eigyosyo);
		}
		etEigyosyoName.addTextChangedListener(new EigyosyoWatcher(this, etEigyosyoName));

		// 系統名欄
		EditText etLineName = (EditText)findViewById(R.id.editStationLineName);
		if (!isNullOrEmpty(station.line)) {
			etLineName.setText(station.line);
		}
		etLineName.addTextChangedListener(new LineNameWatcher(this, etLineName));

		// 系統番号欄
		EditText etKeito = (EditText)findViewById(R.id.editStationKeito);
		if (!isNullOrEmpty(station.keito)) {
			etKeito.setText(station.keito);
		}
		etKeito.addTextChangedListener(new KeitoWatcher(this, etKeito));

		EditText etEkinum = (EditText)findViewById(R.id.editStationEkinum);
		if (!isNullOrEmpty(station.ekiNum)) {
			etEkinum.setText(station.ekiNum);
		}
		etEkinum.addTextChangedListener(new EkiNumWatcher(this, etEkinum));

		// 住所
		final EditText addrView = (EditText)findViewById(R.id.editStationAddr);
		if (!isNullOrEmpty(station.address)) {
			addrView.setText(station.address);
		}
		addrView.addTextChangedListener(new StationAddrWatcher(this, addrView));
		addrView.setOnFocusChangeListener(new StationAddrFocusListener(this));

		// 座標（1行に1件ずつ表示する）
		final EditText stationPositionView = (EditText)findViewById(R.id.editStationPosition);
		// Shows one coordinate per line. Entries are read until the first null or empty one, so
		// entries "a", "b", "" give "a\nb".
		String listText = "";
		if (!isNullOrEmpty(station.coordinates)) {
			FieldSplitter dl = new FieldSplitter(station.coordinates);
			for(int i=0;;i++) {
				String s = dl.get(i);
				if (isNullOrEmpty(s)) {
					break;
				} else if (isNullOrEmpty(listText)) {
					listText += s;
				} else {
					listText += "\n" + s;
				}
			}
			stationPositionView.setText(listText);
		}
		stationPositionView.addTextChangedListener(new StationPositionWatcher(this, stationPositionView));

		Button showMapButton = (Button)findViewById(R.id.buttonStationPosition);
		showMapButton.setOnClickListener(new SendButtonClickListener(this, stationPositionView));

		// 車両種別スピナー用のアダプタ
		ArrayAdapter<CharSequence> statypeidx = ArrayAdapter.createFromResource(MainActivity.instance, R.array.vehicle_type_idx, R.layout.activity_history_send_spinnter_item);
		ArrayAdapter<CharSequence> vehicleSpinnerAdapter = ArrayAdapter.createFromResource(MainActivity.instance,
				R.array.vehicle_type, R.layout.activity_history_send_spinnter_dropdown);


		// 車両種別スピナー
		Spinner spinBusType = (Spinner)findViewById(R.id.spinnerVehicleType);
		spinBusType.setAdapter(vehicleSpinnerAdapter);

		// statypeidx holds the vehicle codes and vehicleSpinnerAdapter the labels shown, so their
		// positions must line up. A code that is not found gives -1, which becomes position 0.
		int vvv = statypeidx.getPosition(car.vehicle);
		if (vvv < 0) {
			vvv = 0;
		}
		// A position past the end of the shown list falls back to the first item.
		try {
			spinBusType.setSelection(vvv); // 現在の車両種別を選択
		}
		catch (IndexOutOfBoundsException e) {
			spinBusType.setSelection(0);
		}
		// The listener gets the same code adapter, so it reads the selected position against the
		// code list used above.
		spinBusType.setOnItemSelectedListener(new BusTypeSelectedListener(this, statypeidx));

		// 運行事業者
		EditText etCarEnterprise1 = (EditText)findViewById(R.id.editBusCarEnterprise1);
		if (!isNullOrEmpty(car.enterprise1)) {
			etCarEnterprise1.setText(car.enterprise1);
		}
		etCarEnterprise1.addTextChangedListener(new GateBusTextWatcher(this, etCarEnterprise1));

		// 運行事業者2
		EditText etCarEnterprise2 = (EditText)findViewById(R.id.editBusCarEnterprise2);
		if (!isNullOrEmpty(car.enterprise2)) {
			etCarEnterprise2.setText(car.enterprise2);
		}
		etCarEnterprise2.addTextChangedListener(new BusCarEnterprise2Watcher(this, etCarEnterprise2));

		// 営業所
		EditText etCarEigyosyo = (EditText)findViewById(R.id.editBusCarEigyosyo);
		if (!isNullOrEmpty(car.eigyosyo)) {
			etCarEigyosyo.setText(car.eigyosyo);
		}
		etCarEigyosyo.addTextChangedListener(new BusCarEigyosyoWatcher(this, etCarEigyosyo));

		// 系統
		EditText etCarLine = (EditText)findViewById(R.id.editBusCarLineName);
		if (!isNullOrEmpty(car.line)) {
			etCarLine.setText(car.line);
		}
		etCarLine.addTextChangedListener(new BusCarLineWatcher(this, etCarLine));

		// 系統番号
		EditText etCarKeito = (EditText)findViewById(R.id.editBusCarKeito);
		if (!isNullOrEmpty(car.keito)) {
			etCarKeito.setText(car.keito);
		}
		etCarKeito.addTextChangedListener(new BusCarKeitoWatcher(this, etCarKeito));

		// 記号
		EditText etCarCode = (EditText)findViewById(R.id.editBusCarSerialNumber);
		if (!isNullOrEmpty(car.code)) {
			etCarCode.setText(car.code);
		}
		etCarCode.addTextChangedListener(new BusCarSerialWatcher(this, etCarCode));

		// 車両番号
		EditText etCarNum = (EditText)findViewById(R.id.editBusCarNumberPlate);
		if (!isNullOrEmpty(car.number)) {
			etCarNum.setText(car.number);
		}
		etCarNum.addTextChangedListener(new BusCarNumberPlateWatcher(this, etCarNum));

		// 車体製造会社（シャーシメーカー）
		EditText etCarChassisMaker = (EditText)findViewById(R.id.editBusCarChassisMaker);
		if (!isNullOrEmpty(car.chassisMaker)) {
			etCarChassisMaker.setText(car.chassisMaker);
		}
		etCarChassisMaker.addTextChangedListener(new BusCarChassisMakerWatcher(this, etCarChassisMaker));

		// 車台の型式
		EditText etCarChassisType = (EditText)findViewById(R.id.editBusCarChassisType);
		if (!isNullOrEmpty(car.chassisType)) {
			etCarChassisType.setText(car.chassisType);
		}
		etCarChassisType.addTextChangedListener(new BusCarChassisTypeWatcher(this, etCarChassisType));

		// 車名
		EditText etCarModelName = (EditText)findViewById(R.id.editBusCarModelName);
		if (!isNullOrEmpty(car.modelName)) {
			etCarModelName.setText(car.modelName);
		}
		etCarModelName.addTextChangedListener(new BusCarModelNameWatcher(this, etCarModelName));

		// 車体製造会社（ボディーメーカー）
		EditText etCarBodyMaker = (EditText)findViewById(R.id.editBusCarBodyMaker);
		if (!isNullOrEmpty(car.bodyMaker)) {
			etCarBodyMaker.setText(car.bodyMaker);
		}
		etCarBodyMaker.addTextChangedListener(new BusCarBodyMakerWatcher(this, etCarBodyMaker));

		// 車体の型式（ボディータイプ）
		EditText etCarBodyType = (EditText)findViewById(R.id.editBusCarBodyType);
		if (!isNullOrEmpty(car.bodyType)) {
			etCarBodyType.setText(car.bodyType);
		}
		etCarBodyType.addTextChangedListener(new BusCarBodyTypeWatcher(this, etCarBodyType));

		// 車体製造年
		EditText etCarManuYear = (EditText)findViewById(R.id.editBusCarManuYear);
		if (!isNullOrEmpty(car.bodyManuYear)) {
			etCarManuYear.setText(car.bodyManuYear);
		}
		etCarManuYear.addTextChangedListener(new BusCarManuYearWatcher(this, etCarManuYear));

		// 備考
		EditText etBikou = (EditText)findViewById(R.id.editBikou);
		if (!isNullOrEmpty(remarks)) {
			etBikou.setText(remarks);
		}
		etBikou.addTextChangedListener(new BikouWatcher(this, etBikou));

		Button b = (Button)findViewById(R.id.buttonSend);
		b.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// このアクティビティを終了することで前のアクティビティに戻る
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points at this instance, so a newer instance set in
		// its own onCreate is not cleared when an older one is destroyed.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * NFKC turns full-width letters into plain ones, so "Ｋａｍｉｙａ" becomes "Kamiya". Only the main,
	 * sub and sub-name romaji are normalized. A NullPointerException is swallowed, which leaves
	 * any fields already done normalized.
	 */
	public void normalizeRomaNames() {
		try {
			if (!isNullOrEmpty(station.name1Roma)) {
				station.name1Roma = Normalizer.normalize(station.name1Roma, Normalizer.Form.NFKC);
			}
			if (!isNullOrEmpty(station.name1RomaSub)) {
				station.name1RomaSub = Normalizer.normalize(station.name1RomaSub, Normalizer.Form.NFKC);
			}
			if (!isNullOrEmpty(station.name2Roma)) {
				station.name2Roma = Normalizer.normalize(station.name2Roma, Normalizer.Form.NFKC);
			}
		} catch (NullPointerException e) {}
	}

	public void updateSendButton() {
		Button sendButton = (Button)findViewById(R.id.buttonSend);
		// Any one busy flag disables the button; it is enabled only when all three are false.
		if (sendState.nameBusy || sendState.kanaBusy || sendState.romaBusy) {
			sendButton.setEnabled(false);
		} else {
			sendButton.setEnabled(true);
		}
	}

}
