/*
 * Shows an editable form for one card history record's entry and exit stations and route details,
 * and posts the edited values as key=value strings through an asynchronous task. onCreate copies
 * Intent extras into the static HistoryData record and applies defaults. It then hides sections
 * based on the direction and card name, pre-fills each field, and attaches watchers and listeners
 * that are each given this activity and a view. Pressing Send disables the button, NFKC-normalizes
 * the romaji fields, builds an ordered field map and passes it to submit, which cleans every value
 * and hands the array to StationPostTask. The static fields are shared with those helper classes,
 * and onCreate must run before onClick because it creates history and sendState.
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
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class HistorySendActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Two flags that gate the Send button. updateSendButton enables it only while both are false,
	 * and the constructor starts both at false through reset.
	 */
	static class SendState {
		boolean busy;
		boolean done;
		SendState(){
			reset();
		}
		
		public void reset() {
			this.busy = false;
			this.done = false;
		}
	}
	
	/**
	 * Replaced with a new instance on every onCreate, so a new screen always starts with the
	 * button allowed.
	 */
	static SendState sendState;

	/**
	 * Holds every value the form shows and sends, read from the Intent in onCreate and read back
	 * field by field in onClick.
	 */
	static class HistoryData {
		/**
		 * One station's values. This is an inner, non-static class, so instances are created
		 * through a HistoryData, as its constructor does.
		 */
		class StationInfo {
			String time;
			String id1;
			String ent1;
			String id2;
			String ent2;
			String index;
			String area;
			String start;
			String end;
			String ekinum;
			String name1;
			String name1Kana;
			String name1Roma;
			/**
			 * Filled from the second item of the combined "sta_?_name1r" extra, and joined back
			 * after name1Roma with "|" when sent.
			 */
			String name1RomaSub;
			String name2;
			String name2Kana;
			String name2Roma;
			String name3;
			String name3Kana;
			String name3Roma;
			String addr;
			/**
			 * Multi-line text that onClick joins with "|" when sending. It is forced non-null in
			 * onCreate because onClick tokenizes it.
			 */
			String coord;
		}

		StationInfo fromStation;
		StationInfo toStation;
		
		String ioDir;
		String date;
		String company1;
		String company2;
		String office;
		String line;
		String lineType;
		String vehicle;
		String remarks;
		String data;
		
		/**
		 * Both stations are created here so onCreate can assign their fields directly without null
		 * checks.
		 */
		HistoryData() {
			this.fromStation = new StationInfo();
			this.toStation = new StationInfo();
		}
	}
	
	static HistoryData history;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to the instance being
	 * destroyed. onBackPressed uses it as the dialog context.
	 */
	static Activity activity;
	private static MainActivity mainActivity;
	/**
	 * Taken from MainActivity.nfcReader. onCreate kills the process if it is null, so later code
	 * can use it without a check.
	 */
	static AppHelper helper;

	/**
	 * Read from the "cardname" extra. It is compared against the card-name strings to hide form
	 * rows, and it is appended to the "appver" value.
	 */
	private static String cardName;
	
	/**
	 * Cleans each value in the map's iteration order and then starts StationPostTask with the
	 * results. onClick passes a LinkedHashMap, so the parameters keep the order they were put in.
	 * The return value is always null; the outcome is left to the task.
	 */
	public String submit(Map<String, String> send_data) {
		AsyncTask<String, Void, String> postTask;

		postTask = new StationPostTask(this);
		int i = 0;
		String[] param = new String[send_data.size()];

		Set<Map.Entry<String, String>> entrySet = send_data.entrySet();
		for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            
            //nullは空文字列に置き換える （"\0"の除去も）
            String s0 = entry.getValue();
            // A null value becomes "", so each parameter still has the form key=value.
            if(s0 == null) s0 = "";
            s0 = s0.replace("\0","").replace("\t","");
            
            //文字列処理 (trim, 空行除去)
            String s1;
            // Only "bikou" and "datas" keep their line breaks. For example, "  a \n\n b" becomes
            // "a\nb". Every other key has its newlines removed and is then trimmed, so "  a \n b "
            // becomes "a  b".
            if(entry.getKey().equals("bikou") || entry.getKey().equals("datas")) {
                StringTokenizer st = new StringTokenizer(s0, "\n");
                s1 = "";
                while(st.hasMoreTokens()) {
                    String s2 = st.nextToken().trim();
                    // Trimming turns a whitespace-only line into "", which isBlank treats as
                    // blank, so that line is dropped.
                    if(isBlank(s2)) continue;   //空行は除去
                    
                    // A separator goes in front of every kept line except the first one.
                    if(!isBlank(s1)) s1 += "\n";
                    s1 += s2.trim();
                }
            }
            else {
                s1 = s0.replace("\n","").trim();
            }
            
    		// The array was sized to the map, so i fills every slot exactly once.
    		param[i++] = entry.getKey() + "=" + s1;
        }

		// The array is passed as the varargs parameters to the background task.
		postTask.execute(param);

		return null;
	}
	
	/**
	 * Shows s1 followed by the send_msg0016 text, but only when the sub-name s2 is blank and s1 is
	 * one of the three listed names. In every other case it clears the text and uses GONE, so the
	 * row takes no space. s1 is dereferenced, so it must not be null.
	 */
	public void showNameWarning(String s1, String s2, TextView textInfo) {
		if(isBlank(s2) && (s1.equals("紙屋町") || s1.equals("八丁堀") || s1.equals("鹿児島空港"))) {
        	textInfo.setText(s1+getString(R.string.send_msg0016));
        	textInfo.setVisibility(View.VISIBLE);
		}
		else {
        	textInfo.setText("");
        	textInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Only null or "" count as blank. A string such as " " is not blank, which is why the callers
	 * trim before they check.
	 */
	public boolean isBlank(String s) {
		if(s == null || s.length() == 0) return true;
		
		return false;
	}

	/**
	 * Back does not close the screen directly. It asks for confirmation first: OK runs
	 * HistoryCloseClickListener, and Cancel has no listener, so it just dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
    	adb.setCustomTitle(helper.createTitleView(activity, getString(R.string.send_msg5000)))
    		.setMessage(R.string.send_msg5001)
    		.setPositiveButton("OK", new HistoryCloseClickListener(this))
    		.setNegativeButton(getString(R.string.text_cancel), null)
    		.show();
	}

	/**
	 * Handles only the Send button. The other controls have their own listeners, which are set in
	 * onCreate.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.buttonSend) {
	    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	// Hides the soft keyboard before sending so it does not cover any later dialog or
	    	// message.
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Button btn = (Button) findViewById(R.id.buttonSend);
			// Disabled at once so that a second tap cannot start another post. updateSendButton is
			// the method that can enable it again from sendState.
			btn.setEnabled(false);
			
			// Must run before the map is built, because the map reads the romaji fields that this
			// call rewrites.
			normalizeRomaji();

	        Map<String, String> map = new LinkedHashMap<String, String>();
	        PackageInfo packageInfo;
	        String packageName = this.getPackageName();
	        // Kept as the version text if the package lookup fails.
	        String versionName = "x.xx";
	        try{
	            packageInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	            versionName = packageInfo.versionName;
	        }catch(PackageManager.NameNotFoundException e){
	            e.printStackTrace();
	        }

			// Formed as the reporter's app name, a space, the version, " / ", and then the card
			// name.
			map.put("appver", MainActivity.nfcReader.reportAppName()+" "+versionName+" / "+cardName);
			map.put("iodir"   , history.ioDir);
			map.put("cardname", cardName);
			map.put("date"    , history.date);
			map.put("rcomp"   , history.company1);
			map.put("rcomp2"  , history.company2);
			map.put("eigyosyo", history.office);
			map.put("line"    , history.line);
			map.put("keito"   , history.lineType);
			map.put("vehicle" , history.vehicle);
			map.put("f_time"  , history.fromStation.time);
			map.put("_id10"   , history.fromStation.id1);
			map.put("entid10" , history.fromStation.ent1);
			map.put("_id11"   , history.fromStation.id2);
			map.put("entid11" , history.fromStation.ent2);
			map.put("index1"  , history.fromStation.index);
			map.put("area1"   , history.fromStation.area);
			map.put("start1"  , history.fromStation.start);
			map.put("end1"    , history.fromStation.end);
			map.put("ekinum1" , history.fromStation.ekinum);
			map.put("fname1"  , history.fromStation.name1);
			map.put("fname1k" , history.fromStation.name1Kana);
			// When the sub romaji is empty only the main romaji is sent. Otherwise both are
			// joined, so "Abc" and "Def" become "Abc|Def".
			map.put("fname1r" , history.fromStation.name1RomaSub.isEmpty() ? history.fromStation.name1Roma : history.fromStation.name1Roma+"|"+history.fromStation.name1RomaSub);
			map.put("fname2"  , history.fromStation.name2);
			map.put("fname2k" , history.fromStation.name2Kana);
			map.put("fname2r" , history.fromStation.name2Roma);
			map.put("fname3"  , history.fromStation.name3);
			map.put("fname3k" , history.fromStation.name3Kana);
			map.put("fname3r" , history.fromStation.name3Roma);
			map.put("addr1"   , history.fromStation.addr);
			
		    // Turns the newline-separated coordinate lines into one "|"-separated value. For
		    // example, "a\n\nb" becomes "a|b", because no empty token is kept.
		    StringTokenizer st = new StringTokenizer(history.fromStation.coord, "\n");
		    String s1 = "";
		    String s2;
		    while(st.hasMoreTokens()) {
		    	s2 = st.nextToken();
		    	if(isBlank(s2)) continue;   //空行は除去
		        
		    	if(!isBlank(s1)) s1 += "|";
		        s1 += s2;
		    }
			map.put("coord1", s1);

			// The exit station is sent in the same way as the entry station, using "t"/"2" keys in
			// place of "f"/"1".
			map.put("t_time"  , history.toStation.time);
			map.put("_id20"   , history.toStation.id1);
			map.put("entid20" , history.toStation.ent1);
			map.put("_id21"   , history.toStation.id2);
			map.put("entid21" , history.toStation.ent2);
			map.put("index2"  , history.toStation.index);
			map.put("area2"   , history.toStation.area);
			map.put("start2"  , history.toStation.start);
			map.put("end2"    , history.toStation.end);
			map.put("ekinum2" , history.toStation.ekinum);
			map.put("tname1"  , history.toStation.name1);
			map.put("tname1k" , history.toStation.name1Kana);
			map.put("tname1r" , history.toStation.name1RomaSub.isEmpty() ? history.toStation.name1Roma : history.toStation.name1Roma+"|"+history.toStation.name1RomaSub);
			map.put("tname2"  , history.toStation.name2);
			map.put("tname2k" , history.toStation.name2Kana);
			map.put("tname2r" , history.toStation.name2Roma);
			map.put("tname3"  , history.toStation.name3);
			map.put("tname3k" , history.toStation.name3Kana);
			map.put("tname3r" , history.toStation.name3Roma);
			map.put("addr2"   , history.toStation.addr);

		    st = new StringTokenizer(history.toStation.coord, "\n");
		    s1 = "";
		    while(st.hasMoreTokens()) {
		    	s2 = st.nextToken();
		    	if(isBlank(s2)) continue;   //空行は除去
		        
		    	if(!isBlank(s1)) s1 += "|";
		        s1 += s2;
		    }
			map.put("coord2", s1);

			// These are the two keys that submit sends with their line breaks kept.
			map.put("bikou", history.remarks);
			map.put("datas", history.data);

			// The returned value is not used, because the result is handled by StationPostTask.
			submit(map);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored first so that any dialog or listener that reads the static activity finds this
		// instance.
		activity = this;
        
        setContentView(R.layout.activity_history_send);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Without the main activity this screen cannot work. It finishes and kills the process,
		// and the endless sleep loop keeps onCreate from running any further while the kill takes
		// effect.
		mainActivity = MainActivity.instance;
		if(mainActivity == null) {
			finish();
			Process.killProcess(Process.myPid());
	        while (true) {
	            try { Thread.sleep(1000); } catch (InterruptedException e) { }
	        }
		}
		// The same shutdown is used when the reader helper is missing. It finishes the main
		// activity when there is one, and then kills the process.
		helper = MainActivity.nfcReader;
		if(helper == null) {
			if(mainActivity != null) {
				mainActivity.finish();
			}
			else {
				finish();
			}
			
			Process.killProcess(Process.myPid());
	        while (true) {
	            try { Thread.sleep(1000); } catch (InterruptedException e) { }
	        }
		}
		
		// A new state and a new record on each creation, so nothing carries over from an earlier
		// instance through the static fields.
		sendState = new SendState();
		history = new HistoryData();
		Intent intent = getIntent();
		
		history.ioDir    = intent.getStringExtra("iodir");
		history.date     = intent.getStringExtra("date");
		
		history.company1 = intent.getStringExtra("sta_rcomp1");
		history.company2 = intent.getStringExtra("sta_rcomp2");
		history.office   = intent.getStringExtra("sta_eigyosyo");
		history.line     = intent.getStringExtra("sta_line");
		// A missing or empty extra becomes "". Fields left unchecked here, such as area, name2 and
		// addr, can stay null.
		if(isBlank(history.line)) history.line = "";
		
		history.lineType = intent.getStringExtra("sta_keito");
		if(isBlank(history.lineType)) history.lineType = "";
		
		history.vehicle           = intent.getStringExtra("vehicle");
		history.fromStation.time  = intent.getStringExtra("f_time");
		if(isBlank(history.fromStation.time)) history.fromStation.time = "";
		history.fromStation.id1   = intent.getStringExtra("sta_f_id1");
		if(isBlank(history.fromStation.id1)) history.fromStation.id1 = "";
		history.fromStation.ent1  = intent.getStringExtra("sta_f_ent1");
		if(isBlank(history.fromStation.ent1)) history.fromStation.ent1 = "";
		history.fromStation.id2   = intent.getStringExtra("sta_f_id2");
		if(isBlank(history.fromStation.id2)) history.fromStation.id2 = "";
		history.fromStation.ent2  = intent.getStringExtra("sta_f_ent2");
		if(isBlank(history.fromStation.ent2)) history.fromStation.ent2 = "";
		history.fromStation.index = intent.getStringExtra("f_index");
		// A blank index becomes "0", and blank start and end values get the fixed defaults below.
		// Other fields default to "".
		if(isBlank(history.fromStation.index)) history.fromStation.index = "0";
		history.fromStation.area  = intent.getStringExtra("f_area");
		history.fromStation.start = intent.getStringExtra("f_start");
		if(isBlank(history.fromStation.start)) history.fromStation.start = "00000000";
		history.fromStation.end   = intent.getStringExtra("f_end");
		if(isBlank(history.fromStation.end)) history.fromStation.end = "99999999";
		history.fromStation.ekinum= intent.getStringExtra("sta_f_ekinum");
		if(isBlank(history.fromStation.ekinum)) history.fromStation.ekinum = "";
		history.fromStation.name1 = intent.getStringExtra("sta_f_name1");
		// A name equal to the text_noname string is cleared, so that string is neither pre-filled
		// nor sent as a name.
		if(history.fromStation.name1 == null || history.fromStation.name1.equals(getString(R.string.text_noname))) history.fromStation.name1 = "";
		history.fromStation.name1Kana = intent.getStringExtra("sta_f_name1k");
		// Splits the combined romaji extra. Item 0 is the main romaji and item 1 is the sub
		// romaji, and onClick joins them again with "|".
		AppHelper.FieldSplitter dlist = new AppHelper.FieldSplitter(intent.getStringExtra("sta_f_name1r"));
		history.fromStation.name1Roma = dlist.get(0);
		history.fromStation.name1RomaSub = dlist.get(1);
		history.fromStation.name2 = intent.getStringExtra("sta_f_name2");
		history.fromStation.name2Kana = intent.getStringExtra("sta_f_name2k");
		history.fromStation.name2Roma = intent.getStringExtra("sta_f_name2r");
		history.fromStation.name3 = intent.getStringExtra("sta_f_name3");
		history.fromStation.name3Kana = intent.getStringExtra("sta_f_name3k");
		history.fromStation.name3Roma = intent.getStringExtra("sta_f_name3r");
		history.fromStation.addr  = intent.getStringExtra("sta_f_addr");
		history.fromStation.coord = intent.getStringExtra("sta_f_coord");
		if(history.fromStation.coord == null) history.fromStation.coord = "";

		history.toStation.time    = intent.getStringExtra("t_time");
		if(isBlank(history.toStation.time)) history.toStation.time = "";
		history.toStation.id1     = intent.getStringExtra("sta_t_id1");
		if(isBlank(history.toStation.id1)) history.toStation.id1 = "";
		history.toStation.ent1    = intent.getStringExtra("sta_t_ent1");
		if(isBlank(history.toStation.ent1)) history.toStation.ent1 = "";
		history.toStation.id2     = intent.getStringExtra("sta_t_id2");
		if(isBlank(history.toStation.id2)) history.toStation.id2 = "";
		history.toStation.ent2    = intent.getStringExtra("sta_t_ent2");
		if(isBlank(history.toStation.ent2)) history.toStation.ent2 = "";
		history.toStation.index   = intent.getStringExtra("t_index");
		if(isBlank(history.toStation.index)) history.toStation.index = "0";
		history.toStation.area    = intent.getStringExtra("t_area");
		history.toStation.start   = intent.getStringExtra("t_start");
		if(isBlank(history.toStation.start)) history.toStation.start = "00000000";
		history.toStation.end     = intent.getStringExtra("t_end");
		if(isBlank(history.toStation.end)) history.toStation.end = "99999999";
		history.toStation.ekinum  = intent.getStringExtra("sta_t_ekinum");
		if(isBlank(history.toStation.ekinum)) history.toStation.ekinum = "";
		history.toStation.name1   = intent.getStringExtra("sta_t_name1");
		if(history.toStation.name1 == null || history.toStation.name1.equals(getString(R.string.text_noname))) history.toStation.name1 = "";
		history.toStation.name1Kana = intent.getStringExtra("sta_t_name1k");
		dlist = new AppHelper.FieldSplitter(intent.getStringExtra("sta_t_name1r"));
		history.toStation.name1Roma = dlist.get(0);
		history.toStation.name1RomaSub = dlist.get(1);
		history.toStation.name2 = intent.getStringExtra("sta_t_name2");
		history.toStation.name2Kana = intent.getStringExtra("sta_t_name2k");
		history.toStation.name2Roma = intent.getStringExtra("sta_t_name2r");
		history.toStation.name3 = intent.getStringExtra("sta_t_name3");
		history.toStation.name3Kana = intent.getStringExtra("sta_t_name3k");
		history.toStation.name3Roma = intent.getStringExtra("sta_t_name3r");
		history.toStation.addr    = intent.getStringExtra("sta_t_addr");
		history.toStation.coord   = intent.getStringExtra("sta_t_coord");
		if(history.toStation.coord == null) history.toStation.coord = "";
		history.data      = intent.getStringExtra("datas");
		cardName          = intent.getStringExtra("cardname");
		// Remarks always start empty and are not read from the Intent.
		history.remarks = "";

		// 横向きの大画面では左右に余白を付ける
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Width in dp. For example, 1440 px at density 2.0 gives 720 dp, which meets the 720
		// threshold.
		float width = metrics.widthPixels / metrics.density;
        Configuration conf = getResources().getConfiguration();
        // The side padding is applied only when both conditions hold: the screen is at least 720
        // dp wide and in landscape orientation.
        if(width >= 720f && (conf.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
        	// The cast applies after multiplying. At 2.0 the side padding is 200 px, and at 1.5
        	// it is 150 px.
        	float density = getResources().getDisplayMetrics().scaledDensity;
        	ScrollView svw = (ScrollView)findViewById(R.id.histsendscrollView);
        	int tx_padding = (int)(density * 100);

        	svw.setPadding(tx_padding, 0, tx_padding, 0);
        }

		// The resource holds escaped angle brackets. Turning them back into real tags lets
		// Html.fromHtml render the markup instead of showing it as text.
		TextView tv = (TextView)findViewById(R.id.textView2);
		String text = getString(R.string.send_msg0019);
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		tv.setText(Html.fromHtml(text));
		
		// 入場駅表示
		if(history.ioDir.equals(getString(R.string.text_op_out)) ||
           history.ioDir.equals(getString(R.string.text_op_io) ) && isBlank(history.fromStation.time) ) {
			// Reached when the direction equals the text_op_out string, or when it equals the
			// text_op_io string and no entry time was given. In those cases the entry section is
			// hidden and none of its listeners are attached. The && in that condition binds before
			// the ||.
			LinearLayout layout = (LinearLayout)findViewById(R.id.layoutStationFrom);
			layout.setVisibility(LinearLayout.GONE);
		}
		else {
			final EditText efns = (EditText)findViewById(R.id.editStationFromName);
			final TextView tfns = (TextView)findViewById(R.id.textStationFromNameMsg);
			// The warning is checked here for the pre-filled name because the watcher is added
			// only after setText, so this initial text does not trigger it.
			if(!isBlank(history.fromStation.name1)) {
				efns.setText(history.fromStation.name1);
                showNameWarning(history.fromStation.name1, history.fromStation.name2, tfns);
			}
			efns.addTextChangedListener(new HistorySendTextWatcher(this, efns, tfns));
			
			final EditText efnsk = (EditText)findViewById(R.id.editStationFromNameKana);
			if(!isBlank(history.fromStation.name1Kana))
				efnsk.setText(history.fromStation.name1Kana);
			// Both watchers receive every change, in the order they were added.
			efnsk.addTextChangedListener(new FromNameKanaWatcher(this, efnsk));
			efnsk.addTextChangedListener(new KanaTextWatcher6(this, efnsk));
			
			final EditText efnsr = (EditText)findViewById(R.id.editStationFromNameRoma);
			
			if(!isBlank(history.fromStation.name1Roma))
				efnsr.setText(history.fromStation.name1Roma);
			efnsr.addTextChangedListener(new FromNameRomaWatcher(this, efnsr));

			final Button btnrhfn = (Button) findViewById(R.id.buttonStationFromName);
			btnrhfn.setOnClickListener(new MacronPickerClickListener3(this, efnsr));

			final EditText efnssn = (EditText)findViewById(R.id.editStationFromSubName);
			if(!isBlank(history.fromStation.name2))
				efnssn.setText(history.fromStation.name2);
			efnssn.addTextChangedListener(new FromSubNameWatcher(this, efnssn));
			
			final EditText efnssnk = (EditText)findViewById(R.id.editStationFromSubNameKana);
			if(!isBlank(history.fromStation.name2Kana))
				efnssnk.setText(history.fromStation.name2Kana);
			efnssnk.addTextChangedListener(new FromSubNameKanaWatcher(this, efnssnk));
			efnssnk.addTextChangedListener(new KanaTextWatcher(this, efnssnk));
			
			final EditText efnssnr = (EditText)findViewById(R.id.editStationFromSubNameRoma);
			if(!isBlank(history.fromStation.name2Roma))
				efnssnr.setText(history.fromStation.name2Roma);
			efnssnr.addTextChangedListener(new FromSubNameRomaWatcher(this, efnssnr));

			final Button btnrhfs = (Button) findViewById(R.id.buttonStationFromSubName);
			btnrhfs.setOnClickListener(new MacronAlphabetClickListener(this, efnssnr));

			// For this card the five sub-name rows are only hidden. The fields are still
			// pre-filled and watched, and their values are still sent.
			if(cardName.equals(getString(R.string.card_nicepass))) {
				LinearLayout lefsnsn = (LinearLayout)findViewById(R.id.layoutStationFromSubNameJpn);
				LinearLayout lefsnsk = (LinearLayout)findViewById(R.id.layoutStationFromSubNameKana);
				LinearLayout lefsnsr = (LinearLayout)findViewById(R.id.layoutStationFromSubNameRoma);
				LinearLayout lefsnsb = (LinearLayout)findViewById(R.id.layoutStationFromSubNameButton);
				LinearLayout lefsnsi = (LinearLayout)findViewById(R.id.layoutStationFromSubNameRomaInfo);
				lefsnsn.setVisibility(View.GONE);
				lefsnsk.setVisibility(View.GONE);
				lefsnsr.setVisibility(View.GONE);
				lefsnsb.setVisibility(View.GONE);
				lefsnsi.setVisibility(View.GONE);
			}

			
			final EditText efnsen = (EditText)findViewById(R.id.editStationFromExtName);
			if(!isBlank(history.fromStation.name3))
				efnsen.setText(history.fromStation.name3);
			efnsen.addTextChangedListener(new FromExtNameWatcher(this, efnsen));
			final EditText efnsenk = (EditText)findViewById(R.id.editStationFromExtNameKana);
			if(!isBlank(history.fromStation.name3Kana))
				efnsenk.setText(history.fromStation.name3Kana);
			efnsenk.addTextChangedListener(new FromExtNameKanaWatcher(this, efnsenk));
			efnsenk.addTextChangedListener(new KanaTextWatcher2(this, efnsenk));

			// For these three cards only the extended-name Japanese and kana rows are hidden. The
			// extended-name data is still sent.
			if(cardName.equals(getString(R.string.card_rapica)) ||
			   cardName.equals(getString(R.string.card_iwasaki)) ||
			   cardName.equals(getString(R.string.card_ica))) {
				LinearLayout lefsnejn = (LinearLayout)findViewById(R.id.layoutStationFromExtNameJpn);
				LinearLayout lefsnejk = (LinearLayout)findViewById(R.id.layoutStationFromExtNameKana);
				lefsnejn.setVisibility(View.GONE);
				lefsnejk.setVisibility(View.GONE);
			}

			final EditText efekinum = (EditText)findViewById(R.id.editStationFromEkinum);
			if(!isBlank(history.fromStation.ekinum))
				efekinum.setText(history.fromStation.ekinum);
			efekinum.addTextChangedListener(new FromEkinumWatcher(this, efekinum));
			final EditText efaddr = (EditText)findViewById(R.id.editStationFromAddr);
			if(!isBlank(history.fromStation.addr))
				efaddr.setText(history.fromStation.addr);
			efaddr.addTextChangedListener(new FromAddrWatcher(this, efaddr));
			efaddr.setOnFocusChangeListener(new FromAddrFocusListener(this));
			final EditText efposition = (EditText)findViewById(R.id.editStationFromPosition);
			// Builds the editable text from the coordinate items, reading from item 0 and joining
			// with "\n" until the first blank item. Items "a", "b", "" give "a\nb", and any items
			// after a blank one are not shown.
			if(!isBlank(history.fromStation.coord)) {
			    dlist = new AppHelper.FieldSplitter(history.fromStation.coord);
			    String s1 = "";
			    int i = 0;
			    while(true) {
			    	String s2 = dlist.get(i++);
			    	if(isBlank(s2)) break;
			        
			    	if(!isBlank(s1)) s1 += "\n";
			        s1 += s2;
			    }
			    efposition.setText(s1);
			}
			efposition.addTextChangedListener(new FromPositionWatcher(this, efposition));
			final Button btnrhgfp = (Button) findViewById(R.id.buttonStationFromPosition);
			btnrhgfp.setOnClickListener(new HistorySendClickListener(this, efposition));
		}

		// 出場駅表示
		if(history.ioDir.equals(getString(R.string.text_op_in)) ||
		   history.ioDir.equals(getString(R.string.text_op_io)) && isBlank(history.toStation.time)) {
			// The exit section is hidden when the direction equals the text_op_in string, or when
			// it equals the text_op_io string and no exit time was given.
			LinearLayout layout = (LinearLayout)findViewById(R.id.layoutStationTo);
			layout.setVisibility(LinearLayout.GONE);
		}
		else {
			final EditText etns = (EditText)findViewById(R.id.editStationToName);
			final TextView ttns = (TextView)findViewById(R.id.textStationToNameMsg);
			// The warning is shown here for the same reason as on the entry side: the watcher that
			// would show it is attached after setText.
			if(!isBlank(history.toStation.name1)) {
				etns.setText(history.toStation.name1);
                showNameWarning(history.toStation.name1, history.toStation.name2, ttns);
			}
			etns.addTextChangedListener(new HistoryTextWatcher(this, etns, ttns));
			final EditText etnsk = (EditText)findViewById(R.id.editStationToNameKana);
			if(!isBlank(history.toStation.name1Kana))
				etnsk.setText(history.toStation.name1Kana);
			etnsk.addTextChangedListener(new ToNameKanaWatcher(this, etnsk));
			etnsk.addTextChangedListener(new KanaTextWatcher3(this, etnsk));
			final EditText etnsr = (EditText)findViewById(R.id.editStationToNameRoma);
			if(!isBlank(history.toStation.name1Roma))
				etnsr.setText(history.toStation.name1Roma);
			etnsr.addTextChangedListener(new ToNameRomaWatcher(this, etnsr));

			final Button btnrhtn = (Button) findViewById(R.id.buttonStationToName);
			btnrhtn.setOnClickListener(new MacronPickerListener(this, etnsr));

			final EditText etnssn = (EditText)findViewById(R.id.editStationToSubName);
			if(!isBlank(history.toStation.name2))
				etnssn.setText(history.toStation.name2);
			etnssn.addTextChangedListener(new ToSubNameWatcher(this, etnssn));
			final EditText etnssnk = (EditText)findViewById(R.id.editStationToSubNameKana);
			if(!isBlank(history.toStation.name2Kana))
				etnssnk.setText(history.toStation.name2Kana);
			etnssnk.addTextChangedListener(new ToSubNameKanaWatcher(this, etnssnk));
			etnssnk.addTextChangedListener(new KanaTextWatcher4(this, etnssnk));
			final EditText etnssnr = (EditText)findViewById(R.id.editStationToSubNameRoma);
			if(!isBlank(history.toStation.name2Roma))
				etnssnr.setText(history.toStation.name2Roma);
			etnssnr.addTextChangedListener(new ToSubNameRomaWatcher(this, etnssnr));

			final Button btnrhts = (Button) findViewById(R.id.buttonStationToSubName);
			btnrhts.setOnClickListener(new MacronAlphabetClickListener2(this, etnssnr));

			// This card hides the exit sub-name rows, just as it hides them on the entry side.
			if(cardName.equals(getString(R.string.card_nicepass))) {
				LinearLayout letsnsn = (LinearLayout)findViewById(R.id.layoutStationToSubNameJpn);
				LinearLayout letsnsk = (LinearLayout)findViewById(R.id.layoutStationToSubNameKana);
				LinearLayout letsnsr = (LinearLayout)findViewById(R.id.layoutStationToSubNameRoma);
				LinearLayout letsnsb = (LinearLayout)findViewById(R.id.layoutStationToSubNameButton);
				LinearLayout letsnsi = (LinearLayout)findViewById(R.id.layoutStationToSubNameRomaInfo);
				letsnsn.setVisibility(View.GONE);
				letsnsk.setVisibility(View.GONE);
				letsnsr.setVisibility(View.GONE);
				letsnsb.setVisibility(View.GONE);
				letsnsi.setVisibility(View.GONE);
			}
			
			final EditText etnsen = (EditText)findViewById(R.id.editStationToExtName);
			if(!isBlank(history.toStation.name3))
				etnsen.setText(history.toStation.name3);
			etnsen.addTextChangedListener(new ToExtNameWatcher(this, etnsen));
			final EditText etnsenk = (EditText)findViewById(R.id.editStationToExtNameKana);
			if(!isBlank(history.toStation.name3Kana))
				etnsenk.setText(history.toStation.name3Kana);
			etnsenk.addTextChangedListener(new ToExtNameKanaWatcher(this, etnsenk));
			etnsenk.addTextChangedListener(new KanaTextWatcher5(this, etnsenk));
			
			if(cardName.equals(getString(R.string.card_rapica)) ||
			   cardName.equals(getString(R.string.card_iwasaki)) ||
			   cardName.equals(getString(R.string.card_ica))) {
				LinearLayout letsnsen = (LinearLayout)findViewById(R.id.layoutStationToExtNameJpn);
				LinearLayout letsnsek = (LinearLayout)findViewById(R.id.layoutStationToExtNameKana);
				letsnsen.setVisibility(View.GONE);
				letsnsek.setVisibility(View.GONE);
			}

			final EditText etekinum = (EditText)findViewById(R.id.editStationToEkinum);
			if(!isBlank(history.toStation.ekinum))
				etekinum.setText(history.toStation.ekinum);
			etekinum.addTextChangedListener(new ToEkinumWatcher(this, etekinum));
			final EditText etaddr = (EditText)findViewById(R.id.editStationToAddr);
			if(!isBlank(history.toStation.addr))
				etaddr.setText(history.toStation.addr);
			etaddr.addTextChangedListener(new ToAddrWatcher(this, etaddr));
			etaddr.setOnFocusChangeListener(new StationAddressFocusListener(this));
			final EditText etposition = (EditText)findViewById(R.id.editStationToPosition);
			// Converts the exit coordinates for display the same way as the entry coordinates,
			// stopping at the first blank item.
			if(!isBlank(history.toStation.coord)) {
			    dlist = new AppHelper.FieldSplitter(history.toStation.coord);
			    String s1 = "";
			    int i = 0;
			    while(true) {
			    	String s2 = dlist.get(i++);
			    	if(isBlank(s2)) break;
			        
			    	if(!isBlank(s1)) s1 += "\n";
			        s1 += s2;
			    }
			    etposition.setText(s1);
			}
			etposition.addTextChangedListener(new ToPositionWatcher(this, etposition));
			final Button btnrhgtp = (Button) findViewById(R.id.buttonStationToPosition);
			btnrhgtp.setOnClickListener(new HistorySendClickListener2(this, etposition));
		}
		
		// The index array is used only to look up a position and is passed to the listener. The
		// spinner shows the labels from vehicle_type. The positions of the two arrays are treated
		// as matching.
		ArrayAdapter<CharSequence> adapterIndex = 
				ArrayAdapter.createFromResource(mainActivity, R.array.vehicle_type_idx, R.layout.activity_history_send_spinnter_item);
		ArrayAdapter<CharSequence> adapterVehicleType = 
				ArrayAdapter.createFromResource(mainActivity, R.array.vehicle_type, R.layout.activity_history_send_spinnter_dropdown);
		Spinner spinner = (Spinner)findViewById(R.id.spinnerVehicleType);
		spinner.setAdapter(adapterVehicleType);
		// ArrayAdapter.getPosition returns -1 when the vehicle is not in the index array, and that
		// case falls back to the first entry.
		int selPos = adapterIndex.getPosition(history.vehicle);
		if(selPos < 0) selPos = 0;
		// If setSelection throws IndexOutOfBoundsException for the chosen position, the first
		// entry is selected instead.
		try{
			spinner.setSelection(selPos);
		}catch(IndexOutOfBoundsException e){
			spinner.setSelection(0);
		}
		spinner.setOnItemSelectedListener(new HistorySpinnerListener(this, adapterIndex));
		

		final EditText erent1 = (EditText)findViewById(R.id.editRosenEnterprise1);
		if(!isBlank(history.company1))
			erent1.setText(history.company1);
		erent1.addTextChangedListener(new RosenEnterprise1Watcher(this, erent1));

		final EditText erent2 = (EditText)findViewById(R.id.editRosenEnterprise2);
		if(!isBlank(history.company2))
			erent2.setText(history.company2);
		erent2.addTextChangedListener(new RosenEnterprise2Watcher(this, erent2));

		final EditText erceigyosyo = (EditText)findViewById(R.id.editRosenEigyosyo);
		if(!isBlank(history.office))
			erceigyosyo.setText(history.office);
		erceigyosyo.addTextChangedListener(new RosenEigyosyoWatcher(this, erceigyosyo));

		final EditText ervline = (EditText)findViewById(R.id.editRosenLineName);
		if(!isBlank(history.line))
			ervline.setText(history.line);
		ervline.addTextChangedListener(new RosenLineWatcher(this, ervline));

		final EditText erkeito = (EditText)findViewById(R.id.editRosenKeito);
		if(!isBlank(history.lineType))
			erkeito.setText(history.lineType);
		erkeito.addTextChangedListener(new RosenKeitoWatcher(this, erkeito));

		final EditText eremarks = (EditText)findViewById(R.id.editBikou);
		if(!isBlank(history.remarks))
			eremarks.setText(history.remarks);
		eremarks.addTextChangedListener(new RemarksWatcher(this, eremarks));
		
		Button btnSend = (Button) findViewById(R.id.buttonSend);
		// The Send listener is attached last, after every field has been filled and watched.
		btnSend.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the screen directly, without the confirmation dialog that
        // onBackPressed shows.
        switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference in its own onCreate, so
		// it is cleared only when it still refers to this instance.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
    
    /**
     * Applies NFKC to each non-blank romaji field of both stations, which turns full-width letters
     * such as "ＡＢＣ" into "ABC". A NullPointerException stops the remaining steps, and the fields
     * already normalized keep their new values.
     */
    public void normalizeRomaji() {
        try {
	        if(!isBlank(history.fromStation.name1Roma)) history.fromStation.name1Roma = Normalizer.normalize(history.fromStation.name1Roma, Normalizer.Form.NFKC);
	        if(!isBlank(history.fromStation.name1RomaSub)) history.fromStation.name1RomaSub = Normalizer.normalize(history.fromStation.name1RomaSub, Normalizer.Form.NFKC);
	        if(!isBlank(history.fromStation.name2Roma)) history.fromStation.name2Roma = Normalizer.normalize(history.fromStation.name2Roma, Normalizer.Form.NFKC);
	        if(!isBlank(history.fromStation.name3Roma)) history.fromStation.name3Roma = Normalizer.normalize(history.fromStation.name3Roma, Normalizer.Form.NFKC);
	        if(!isBlank(history.toStation.name1Roma)) history.toStation.name1Roma = Normalizer.normalize(history.toStation.name1Roma, Normalizer.Form.NFKC);
	        if(!isBlank(history.toStation.name1RomaSub)) history.toStation.name1RomaSub = Normalizer.normalize(history.toStation.name1RomaSub, Normalizer.Form.NFKC);
	        if(!isBlank(history.toStation.name2Roma)) history.toStation.name2Roma = Normalizer.normalize(history.toStation.name2Roma, Normalizer.Form.NFKC);
	        if(!isBlank(history.toStation.name3Roma)) history.toStation.name3Roma = Normalizer.normalize(history.toStation.name3Roma, Normalizer.Form.NFKC);
        }
        catch (NullPointerException e) {
        	return;
        }
    }
    
	/**
	 * Enabled only when sendState is neither busy nor done. Once done is set, the button stays
	 * disabled until the state is reset.
	 */
	public void updateSendButton() {
		Button btnSend = (Button) findViewById(R.id.buttonSend);
		btnSend.setEnabled(!sendState.busy && !sendState.done);
	}
}
