package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class GateSendActivity extends AppCompatActivity
	implements View.OnClickListener
{
	static class StationInfo {
		String stationId;
		String enterprise;
		String stationName;
		String rcomp;
		String line;
		String date;
		String pareaJa;
		String pareaEn;
		String gateName;
		String gateNumber;
		String gateStatus;
		String datas;
	}
	private static StationInfo stationInfo;
	private Activity activity;
	private static String cardName;

	public String submitForm(Map<String, String> formMap) {
		StationPostTask2 task = new StationPostTask2(this);

		String[] formItems = new String[formMap.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : formMap.entrySet()) {
			String key = entry.getKey();
			StringTokenizer st;
			String value = entry.getValue();

			if (value == null)
				value = "";

			// NULを除去する。
			value = value.replace("\u0000", "");

			// タブを除去する。
			value = value.replace("\t", "");

			if (!key.equals("bikou") && !key.equals("datas")) {
				value = value.replace("\n", "").trim();
			} else {
				// 空行は無視する
				st = new StringTokenizer(value, "\n");
				value = "";
				while (st.hasMoreTokens()) {
					String tmp = st.nextToken().trim();
					if (!isNullOrEmpty(tmp)) {
						if (!isNullOrEmpty(value))
							value += "\n";
						value += tmp.trim();
					}
				}
			}

			formItems[i++] = key + "=" + value;
		}
		task.execute(formItems);
		return null;
	}

	public boolean isNullOrEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public void collectAndSend() {
		CheckBox optIn = (CheckBox) findViewById(R.id.chkboxIn);
		CheckBox optOut = (CheckBox) findViewById(R.id.chkboxOut);
		CheckBox optIc = (CheckBox) findViewById(R.id.chkboxIc);
		CheckBox optInIc = (CheckBox) findViewById(R.id.chkboxInIc);
		CheckBox optOutIc = (CheckBox) findViewById(R.id.chkboxOutIc);
		Button buttonSend = (Button) findViewById(R.id.buttonSend);

		buttonSend.setEnabled(false);

		Map<String, String> formMap = new LinkedHashMap<String, String>();
		String packageName = getPackageName();
		PackageInfo packageInfo;
		String versionName = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "x.xx";
		}
		formMap.put("soft", MainActivity.nfcReader.reportAppName() + " " + versionName + " / " + cardName);
		formMap.put("date", stationInfo.date);
		formMap.put("id", stationInfo.stationId);
		formMap.put("ent", stationInfo.enterprise);
		formMap.put("miss", stationInfo.stationName);
		formMap.put("name", ((EditText) findViewById(R.id.editStationName)).getText().toString());
		formMap.put("bikou", ((EditText) findViewById(R.id.editBikou)).getText().toString());
		formMap.put("rcomp", ((EditText) findViewById(R.id.editEnterpriseName)).getText().toString());
		formMap.put("line", ((EditText) findViewById(R.id.editLineName)).getText().toString());
		formMap.put("parea", ((EditText)findViewById(R.id.editPaidAreaNameJa)).getText().toString());
		formMap.put("parea_en", ((EditText)findViewById(R.id.editPaidAreaNameEn)).getText().toString());

		String gateName = ((EditText)findViewById(R.id.editGateName)).getText().toString();
		String gateStr = ((EditText)findViewById(R.id.editTotalGates)).getText().toString();
		gateName = gateName + " (?/" + gateStr + ")";

		if (((CheckBox)findViewById(R.id.chkboxKani)).isChecked()) {
			gateName += " [簡易]";
		}
		if (((CheckBox)findViewById(R.id.chkboxWide)).isChecked()) {
			gateName += " [幅広]";
		}
		if (optIc.isChecked()) {
			if (optInIc.isChecked() && !optIn.isChecked())
				gateName += " [入IC専]";
			else if (optOutIc.isChecked() && !optOut.isChecked())
				gateName += " [出IC専]";
			else
				gateName += " [IC専]";
		}
		if (optIn.isEnabled()) {
			if (optIn.isChecked())
				gateName += " [入専]";
		}
		if (optOut.isEnabled()) {
			if (optOut.isChecked())
				gateName += " [出専]";
		}
		if (((CheckBox) findViewById(R.id.chkboxMan)).isChecked()) {
			gateName += " [有人]";
		}
		formMap.put("gate", gateName);
		formMap.put("datas", stationInfo.datas);

		submitForm(formMap);
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
				.setCustomTitle(MainActivity.nfcReader.createTitleView(activity,
						getString(R.string.send_msg5000)))
				.setMessage(R.string.send_msg5001)
				.setPositiveButton("OK", new GateSendFinishListener(this))
				.setNegativeButton(getString(R.string.text_cancel), null);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		CheckBox optIn = (CheckBox)findViewById(R.id.chkboxIn);
		CheckBox optOut = (CheckBox)findViewById(R.id.chkboxOut);
		CheckBox optIc = (CheckBox)findViewById(R.id.chkboxIc);
		CheckBox optInIc = (CheckBox)findViewById(R.id.chkboxInIc);
		CheckBox optOutIc = (CheckBox)findViewById(R.id.chkboxOutIc);
		CheckBox chkOneGate = (CheckBox)findViewById(R.id.chkboxOneGate);
		CheckBox chkKani = (CheckBox)findViewById(R.id.chkboxKani);

		switch (v.getId()) {
			case R.id.chkboxIc:
				if (optIc.isChecked()) {
					if (!optIn.isChecked() && !optOut.isChecked()) {
						optInIc.setEnabled(true);
						optOutIc.setEnabled(true);
					} else {
						return;
					}
				} else {
					optInIc.setEnabled(false);
					optOutIc.setEnabled(false);
				}
				break;

			case R.id.chkboxIn:
				optOut.setChecked(false);

				if (optIn.isChecked()) {
					optInIc.setEnabled(false);
					optOutIc.setEnabled(false);
				} else {
					optInIc.setEnabled(true);
					optOutIc.setEnabled(true);
				}
				break;

			case R.id.chkboxOut:
				optIn.setChecked(false);

				if (optOut.isChecked()) {
					optInIc.setEnabled(false);
					optOutIc.setEnabled(false);
				} else {
					optInIc.setEnabled(true);
					optOutIc.setEnabled(true);
				}
				break;

			case R.id.chkboxInIc:
				if (optIc.isChecked()) {
					optOutIc.setChecked(false);
				}

				if (optInIc.isChecked()) {
					optIn.setEnabled(false);
					optOut.setEnabled(false);
				} else {
					optIn.setEnabled(true);
					optOut.setEnabled(true);
				}
				break;

			case R.id.chkboxOutIc:
				if (optIc.isChecked()) {
					optInIc.setChecked(false);
				}

				if (optOutIc.isChecked()) {
					optIn.setEnabled(false);
					optOut.setEnabled(false);
				} else {
					optIn.setEnabled(true);
					optOut.setEnabled(true);
				}
				break;

			case R.id.chkboxOneGate:
				EditText editAreaJa = (EditText)findViewById(R.id.editPaidAreaNameJa);
				EditText editAreaEn = (EditText)findViewById(R.id.editPaidAreaNameEn);
				if (chkOneGate.isChecked()) {
					editAreaJa.setText(getString(R.string.text_gatearea));
					editAreaJa.setEnabled(false);

					editAreaEn.setEnabled(false);
				} else {
					editAreaJa.setEnabled(true);

					editAreaEn.setEnabled(true);
				}
				break;

			case R.id.chkboxKani:
				CheckBox chkMan = (CheckBox)findViewById(R.id.chkboxMan);
				CheckBox chkWide = (CheckBox)findViewById(R.id.chkboxWide);
				EditText editGateName = (EditText)findViewById(R.id.editGateName);
				String gateNameStr = editGateName.getText().toString();
				if (chkKani.isChecked()) {
					chkMan.setChecked(false);
					chkMan.setEnabled(false);
					chkWide.setChecked(false);
					chkWide.setEnabled(false);
					if (isNullOrEmpty(gateNameStr)) {
						editGateName.setText(getString(R.string.gate_kani));
					}
				} else {
					chkMan.setEnabled(true);
					chkWide.setEnabled(true);
				}
				break;

			case R.id.buttonSend:
				final Button buttonSend = (Button) findViewById(R.id.buttonSend);
				buttonSend.setEnabled(false);

				collectAndSend();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gate_send);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		activity = this;

		if (savedInstanceState == null || stationInfo == null) {
			stationInfo = new StationInfo();
			Intent intent = getIntent();
			stationInfo.stationId = intent.getStringExtra("sta_id");
			stationInfo.enterprise = intent.getStringExtra("sta_ent");
			stationInfo.rcomp = intent.getStringExtra("sta_rcomp");
			stationInfo.line = intent.getStringExtra("sta_line");
			stationInfo.stationName = intent.getStringExtra("sta_name");
			stationInfo.date = intent.getStringExtra("date");
			stationInfo.pareaJa = intent.getStringExtra("sta_parea_ja");
			stationInfo.pareaEn = intent.getStringExtra("sta_parea_en");
			stationInfo.gateName = intent.getStringExtra("sta_gatename");
			stationInfo.gateNumber = intent.getStringExtra("sta_gatenum");
			stationInfo.gateStatus = intent.getStringExtra("sta_gatestat");
			stationInfo.datas = intent.getStringExtra("datas");

			cardName = intent.getStringExtra("cardname");

			if (stationInfo.gateNumber == null)
				stationInfo.gateNumber = "";
		}

		TextView textStationName = (TextView)findViewById(R.id.textStationName);
		if (isNullOrEmpty(stationInfo.stationName))
			stationInfo.stationName = getString(R.string.text_noname);
		textStationName.setText(stationInfo.stationName);
		((EditText)findViewById(R.id.editStationName)).requestFocus();

		if (!isNullOrEmpty(stationInfo.rcomp))
			((EditText)findViewById(R.id.editEnterpriseName)).setText(stationInfo.rcomp);
		if (!isNullOrEmpty(stationInfo.line))
			((EditText)findViewById(R.id.editLineName)).setText(stationInfo.line);
		if (!isNullOrEmpty(stationInfo.pareaJa))
			((EditText)findViewById(R.id.editPaidAreaNameJa)).setText(stationInfo.pareaJa);
		if (!isNullOrEmpty(stationInfo.pareaEn))
			((EditText)findViewById(R.id.editPaidAreaNameEn)).setText(stationInfo.pareaEn);
		if (!isNullOrEmpty(stationInfo.gateName))
			((EditText)findViewById(R.id.editGateName)).setText(stationInfo.gateName);
		CheckBox optIn = (CheckBox)findViewById(R.id.chkboxIn);
		CheckBox optOut = (CheckBox)findViewById(R.id.chkboxOut);
		CheckBox optIc = (CheckBox)findViewById(R.id.chkboxIc);
		CheckBox optInIc = (CheckBox)findViewById(R.id.chkboxInIc);
		CheckBox optOutIc = (CheckBox)findViewById(R.id.chkboxOutIc);
		CheckBox chkOneGate = (CheckBox)findViewById(R.id.chkboxOneGate);
		CheckBox chkKani = (CheckBox)findViewById(R.id.chkboxKani);

		optIn.setOnClickListener(this);
		optOut.setOnClickListener(this);
		optIc.setOnClickListener(this);
		optInIc.setOnClickListener(this);
		optOutIc.setOnClickListener(this);
		chkOneGate.setOnClickListener(this);
		chkKani.setOnClickListener(this);

		int index = stationInfo.gateNumber.indexOf("/");
		if (index != -1) {
			((EditText)findViewById(R.id.editTotalGates)).setText(stationInfo.gateNumber.substring(index + 1));
		}

		if (!isNullOrEmpty(stationInfo.gateStatus)) {
			CheckBox chkWide = (CheckBox)findViewById(R.id.chkboxWide);
			if (stationInfo.gateStatus.indexOf("[幅広]") != -1 || stationInfo.gateStatus.indexOf("[幅広*]") != -1) {
				chkWide.setChecked(true);
			} else {
				chkWide.setChecked(false);
			}

			if (stationInfo.gateStatus.indexOf("[入専]") != -1 || stationInfo.gateStatus.indexOf("[入専*]") != -1
					|| stationInfo.gateStatus.indexOf("[入専*!]") != -1 || stationInfo.gateStatus.indexOf("[入専!]") != -1) {
				optIn.setChecked(true);
			} else {
				optIn.setChecked(false);
			}

			if (stationInfo.gateStatus.indexOf("[出専]") != -1 || stationInfo.gateStatus.indexOf("[出専*]") != -1
					|| stationInfo.gateStatus.indexOf("[出専*!]") != -1 || stationInfo.gateStatus.indexOf("[出専!]") != -1) {
				optOut.setChecked(true);
			} else {
				optOut.setChecked(false);
			}

			if (stationInfo.gateStatus.indexOf("[IC専]") != -1 || stationInfo.gateStatus.indexOf("[IC専*]") != -1
					|| stationInfo.gateStatus.indexOf("[IC専!]") != -1) {
				optIc.setChecked(true);
			} else {
				optIc.setChecked(false);
				optInIc.setOnClickListener(this);
				if (stationInfo.gateStatus.indexOf("[入IC専]") != -1) {
					optIc.setChecked(true);
					optInIc.setChecked(true);
				} else {
					optInIc.setChecked(false);
				}
				optOutIc.setOnClickListener(this);
				if (stationInfo.gateStatus.indexOf("[出IC専]") != -1) {
					optIc.setChecked(true);
					optOutIc.setChecked(true);
				} else {
					optOutIc.setChecked(false);
				}
			}

			if ((stationInfo.gateStatus.indexOf("[IC専]") != -1
					|| stationInfo.gateStatus.indexOf("[IC専*]") != -1
					|| stationInfo.gateStatus.indexOf("[IC専!]") != -1
					|| stationInfo.gateStatus.indexOf("[入IC専]") != -1
					|| stationInfo.gateStatus.indexOf("[出IC専]") != -1)
					&& stationInfo.gateStatus.indexOf("[入専]") == -1
					&& stationInfo.gateStatus.indexOf("[入専*]") == -1
					&& stationInfo.gateStatus.indexOf("[入専*!]") == -1
					&& stationInfo.gateStatus.indexOf("[入専!]") == -1
					&& stationInfo.gateStatus.indexOf("[出専]") == -1
					&& stationInfo.gateStatus.indexOf("[出専*]") == -1
					&& stationInfo.gateStatus.indexOf("[出専*!]") == -1
					&& stationInfo.gateStatus.indexOf("[出専!]") == -1) {
				optInIc.setEnabled(true);
				optOutIc.setEnabled(true);
			}

			CheckBox chkMan = (CheckBox)findViewById(R.id.chkboxMan);
			if (stationInfo.gateStatus.indexOf("[有人]") != -1) {
				chkMan.setChecked(true);
			} else {
				chkMan.setChecked(false);
			}

			if (stationInfo.gateStatus.indexOf("[簡易]") != -1
					|| stationInfo.gateStatus.indexOf("[簡易P]") != -1
					|| stationInfo.gateStatus.indexOf("[簡易無扉]") != -1
					|| stationInfo.gateStatus.indexOf("[簡易運用]") != -1) {
				chkKani.setChecked(true);
				optIc.setChecked(true);
				optInIc.setEnabled(false);
				optOutIc.setEnabled(false);
				chkMan.setChecked(false);
				chkMan.setEnabled(false);
				chkWide.setChecked(false);
				chkWide.setEnabled(false);
			} else {
				chkKani.setChecked(false);
			}
		}

		((Button)findViewById(R.id.buttonSend)).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gate_send_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_sendgateinfo:
				collectAndSend();
				return true;

			case R.id.action_gateinfoeditor:
				startActivity(new Intent(this, GateInfoEditorList.class));
				break;

			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}
}
