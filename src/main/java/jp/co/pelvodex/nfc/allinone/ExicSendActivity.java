/*
 * Shows an editable form prefilled from intent extras describing a train ride (stations, train
 * name and number, car, seat row and letter), and on Send builds an ordered map of report fields
 * and posts it. onCreate copies the extras into trainInfo and the views. onClick reads the views
 * back and maps radio selections to text, then hands the map to submit, which cleans each value
 * and runs StationPostTask2 with "key=value" strings. Every sent field except datas comes from the
 * views, not from trainInfo.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ExicSendActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the extras read in onCreate; only datas is sent as is, the other fields just prefill
	 * the form.
	 */
	class TrainInfo {
		String datas;
		String stationFrom;		// 乗車駅
		String stationTo;		// 降車駅
		String trainName;		// 列車名
		String trainNo;			// 列車番号
		String carNo;			// 号車
		String seatLine;		// 座席行
		String seatPos;			// 座席位置
	}

	private TrainInfo trainInfo;
	/**
	 * Card name from the cardname extra, appended to the soft field.
	 */
	private String cardName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exic_send);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		// The up arrow's android.R.id.home click goes to onOptionsItemSelected, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);

		trainInfo = new TrainInfo();

		Intent intent = getIntent();
		trainInfo.stationFrom = intent.getStringExtra("sta_from");
		trainInfo.stationTo = intent.getStringExtra("sta_to");
		trainInfo.trainName = intent.getStringExtra("train_name");
		trainInfo.trainNo = intent.getStringExtra("train_no");
		trainInfo.carNo = intent.getStringExtra("train_carno");
		trainInfo.seatLine = intent.getStringExtra("train_seatline");
		trainInfo.seatPos = intent.getStringExtra("train_seatpos");
		trainInfo.datas = intent.getStringExtra("datas");

		cardName = intent.getStringExtra("cardname");

		{
			EditText from = (EditText)findViewById(R.id.editStationFrom);
			from.setText(trainInfo.stationFrom);
			from.requestFocus();

			EditText to = (EditText)findViewById(R.id.editStationTo);
			to.setText(trainInfo.stationTo);

			// Stays -1 when trainName matches none of the six names, leaving the group unchecked;
			// generated resource ids are positive, so -1 cannot collide. The trainName and seatPos
			// extras must be non-null, since equals is called on them.
			int rbn = -1;

			if (trainInfo.trainName.equals(getString(R.string.shinkansen_kodama))) {
				rbn = R.id.radiobutton_kodama;
			} else if (trainInfo.trainName.equals(getString(R.string.shinkansen_hikari))) {
				rbn = R.id.radiobutton_hikari;
			} else if (trainInfo.trainName.equals(getString(R.string.shinkansen_nozomi))) {
				rbn = R.id.radiobutton_nozomi;
			} else if (trainInfo.trainName.equals(getString(R.string.shinkansen_tsubame))) {
				rbn = R.id.radiobutton_tsubame;
			} else if (trainInfo.trainName.equals(getString(R.string.shinkansen_sakura))) {
				rbn = R.id.radiobutton_sakura;
			} else if (trainInfo.trainName.equals(getString(R.string.shinkansen_mizuho))) {
				rbn = R.id.radiobutton_mizuho;
			}
			if (rbn >= 0) {
				RadioGroup rb = (RadioGroup) findViewById(R.id.radiogroup_name);
				rb.check(rbn);
			}

			EditText train_no = (EditText)findViewById(R.id.editTrainNo);
			train_no.setText(trainInfo.trainNo);

			EditText train_car = (EditText)findViewById(R.id.editCarNo);
			train_car.setText(trainInfo.carNo);

			EditText train_seat = (EditText)findViewById(R.id.editTrainSeatLine);
			train_seat.setText(trainInfo.seatLine);

			int rbn2 = -1;

			// Only the single uppercase letters A to E select a seat button; any other value
			// leaves the seat group unchecked.
			if (trainInfo.seatPos.equals("A")) {
				rbn2 = R.id.radiobutton_seat_a;
			} else if (trainInfo.seatPos.equals("B")) {
				rbn2 = R.id.radiobutton_seat_b;
			} else if (trainInfo.seatPos.equals("C")) {
				rbn2 = R.id.radiobutton_seat_c;
			} else if (trainInfo.seatPos.equals("D")) {
				rbn2 = R.id.radiobutton_seat_d;
			} else if (trainInfo.seatPos.equals("E")) {
				rbn2 = R.id.radiobutton_seat_e;
			}
			if (rbn2 >= 0) {
				RadioGroup rb = (RadioGroup) findViewById(R.id.radiogroup_seat);
				rb.check(rbn2);
			}

		}

		Button btnSend = (Button)findViewById(R.id.buttonSend);
		btnSend.setOnClickListener(this);
	}

	/**
	 * Turns each entry into "key=value" in map iteration order and starts StationPostTask2 on them
	 * asynchronously; the return value is always null. Null values become empty, and NUL and tab
	 * characters are removed.
	 */
	public String submit(Map<String,String> map) {
		AsyncTask<String, Void, String> task = new StationPostTask2(this);

		int i = 0;
		String[] strParams = new String[map.size()];
		for (Map.Entry<String, String> e : map.entrySet()) {
			String istr = e.getValue();
			if (istr == null) istr = "";
			istr = istr.replace("\0", "");
			istr = istr.replace("\t", "");
			String ostr = "";
			// Multi-line keys keep their line structure: lines are trimmed and blank ones dropped,
			// e.g. " a \n\n b " becomes "a\nb". Other keys lose all newlines and are trimmed, so "
			// x\ny " becomes "xy".
			if (e.getKey().equals("bikou") || e.getKey().equals("datas")) {
				StringTokenizer st = new StringTokenizer(istr, "\n");
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					if (!MainActivity.nfcReader.isNullOrEmpty(token)) {
						// Adds a separator only once ostr holds text, so the result has no leading
						// newline.
						if (!MainActivity.nfcReader.isNullOrEmpty(ostr)) ostr += "\n";
						ostr += token.trim();
					}
				}
			} else {
				ostr = istr.replace("\n", "");
				ostr = ostr.trim();
			}
			strParams[i++] = e.getKey() + "=" + ostr;
		}
		task.execute(strParams);

		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSend) {

			Button btnSend = (Button) findViewById(R.id.buttonSend);
			// Disabled before sending so further taps do not start another post.
			btnSend.setEnabled(false);

			// LinkedHashMap keeps insertion order, which fixes the order of the posted parameters.
			Map<String, String> map = new LinkedHashMap<String, String>();

			String packageName = getPackageName();
			String version;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				version = "x.xx";
			}
			String cardname = cardName;
			// E.g. app name "App", version "1.2" and card "C" give "App 1.2 / C".
			String soft = MainActivity.nfcReader.reportAppName() + " " + version + " / " + cardname;
			map.put("soft", soft);

			map.put("miss", ((EditText) findViewById(R.id.editStationFrom)).getText().toString());
			map.put("name", ((EditText) findViewById(R.id.editStationTo)).getText().toString());

			int rbn = ((RadioGroup) findViewById(R.id.radiogroup_name)).getCheckedRadioButtonId();
			String str = "";
			// With no train selected str stays empty, so train number 123 gives "-123"; with a
			// selection it becomes the name followed by "-123".
			switch (rbn) {
			case R.id.radiobutton_kodama:
				str = getString(R.string.shinkansen_kodama);
				break;
			case R.id.radiobutton_hikari:
				str = getString(R.string.shinkansen_hikari);
				break;
			case R.id.radiobutton_nozomi:
				str = getString(R.string.shinkansen_nozomi);
				break;
			case R.id.radiobutton_tsubame:
				str = getString(R.string.shinkansen_tsubame);
				break;
			case R.id.radiobutton_sakura:
				str = getString(R.string.shinkansen_sakura);
				break;
			case R.id.radiobutton_mizuho:
				str = getString(R.string.shinkansen_mizuho);
				break;
			}

			str += "-";
			str += ((EditText) findViewById(R.id.editTrainNo)).getText().toString();

			map.put("rcomp", str);

			str = ((EditText) findViewById(R.id.editCarNo)).getText().toString();
			str += "-";
			str += ((EditText) findViewById(R.id.editTrainSeatLine)).getText().toString();

			// Car 7, row 12 and seat D give "7-12 D"; with no seat selected the value ends in a
			// space, "7-12 ".
			rbn = ((RadioGroup) findViewById(R.id.radiogroup_seat)).getCheckedRadioButtonId();
			switch (rbn) {
			case R.id.radiobutton_seat_a:
				str += " A";
				break;
			case R.id.radiobutton_seat_b:
				str += " B";
				break;
			case R.id.radiobutton_seat_c:
				str += " C";
				break;
			case R.id.radiobutton_seat_d:
				str += " D";
				break;
			case R.id.radiobutton_seat_e:
				str += " E";
				break;
			default:
				str += " ";
				break;
			}


			map.put("line", str);

			// Taken from the intent extra, not from the form; submit keeps its line structure.
			map.put("datas", trainInfo.datas);

			submit(map);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
