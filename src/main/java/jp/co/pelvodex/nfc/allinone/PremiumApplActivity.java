/*
 * Application form screen. onCreate sizes the side padding from the screen width, fills an
 * ApplForm from the starting intent's extras, shows the order number row only when a number was
 * passed, and sets up the email watcher and the length spinner. The send button starts disabled
 * and is enabled only if the passed email passes isMailValid. On click the button is disabled
 * again, and the name, stored email, order number, type, length and memo are turned into key=value
 * strings and handed to a FormSubmitTask.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.LinkedHashMap;
import java.util.Map;

public class PremiumApplActivity extends AppCompatActivity implements View.OnClickListener {

	// 申請フォームの入力項目
	ApplForm form;
	/**
	 * Values taken from the intent extras. After onCreate mailAddr is never null, but the others
	 * may be. onClick reads mailAddr, orderType and orderLength from this object, not from views.
	 */
	class ApplForm{
		String mailAddr;
		String orderNumber;
		String orderType;
		String orderLength;
		String memo;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_appl);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 送信ボタンはすぐに無効化
		Button button = (Button)findViewById(R.id.buttonSend);
		button.setEnabled(false);

        // レイアウト調整
        DisplayMetrics disp = getResources().getDisplayMetrics();
        // Screen width in density-independent units, compared against useWidth below.
        float dpi = disp.widthPixels / disp.density;

        final float useWidth = 500;

        // Kept as a float, so at 2.625 a margin of 50 gives 131 px.
        float scale = getResources().getDisplayMetrics().scaledDensity;

        int margin = 0;
        if(dpi >= useWidth){
        	// Starts at 20 and grows by 1 for every 10 units beyond 500: 800 units gives (300 /
        	// 10) + 20 = 50, and below 500 the margin stays 0.
        	margin = (int)(((double)dpi - useWidth) / 10) + 20;
        }

        // Capped at 100, which is reached from 1300 units up.
        if(margin > 100){
        	margin = 100;
        }

    	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_preappl);
    	linearLayout.setPadding((int)(scale * margin), 0, (int)(scale * margin), 0);

        // メールアドレスの入力をチェック
        form = new ApplForm();
        Intent intent = getIntent();
        form.mailAddr = intent.getStringExtra("mailaddr");
        form.orderNumber = intent.getStringExtra("ordernumber");
        form.orderType = intent.getStringExtra("ordertype");
        form.orderLength = intent.getStringExtra("orderlen");
        form.memo = intent.getStringExtra("memo");

        // Defaulted to empty so that setText and isMailValid never see null; the other extras stay
        // null when absent.
        if(form.mailAddr == null) {
            form.mailAddr = "";
        }
        final EditText editMail = (EditText)findViewById(R.id.editPreApplMail);
        editMail.setText(form.mailAddr);
        // The initial state depends only on the passed address; the field and button are then
        // handed to a ShopNameWatcher.
        button.setEnabled(isMailValid());
        editMail.addTextChangedListener(new ShopNameWatcher(this, editMail, button));

        // 注文番号のチェック
        boolean hasOrderNumber = false;
        LinearLayout linearOrderNumber = (LinearLayout)findViewById(R.id.linearPreApplOrderNo);
        // The row appears only for a non-empty number. The field is then read-only, but onClick
        // still reads and sends it.
        if(form.orderNumber != null){
        	if(form.orderNumber.length() > 0){
        		hasOrderNumber = true;
        	}
        }
        if(hasOrderNumber){
        	// 注文番号の表示
        	EditText editOrderNumber = (EditText)findViewById(R.id.editPreApplOrderNo);
            editOrderNumber.setText(form.orderNumber);
            editOrderNumber.setEnabled(false);

            // 注文番号の行を表示状態にする
            linearOrderNumber.setVisibility(View.VISIBLE);
        } else {
        	// 注文番号の行を非表示にする
        	linearOrderNumber.setVisibility(View.GONE);
        }

        // orderlen 選択用スピナー
		ArrayAdapter<CharSequence> spinnerAdapter =
				ArrayAdapter.createFromResource(this, R.array.preappl_length,
        		R.layout.activity_preappl_spinnter_item);
		// This adapter over the index array is not attached to any view. It goes only to the
		// spinner listener, alongside the label adapter.
		final ArrayAdapter<CharSequence> spinnerAdapter2 =
				ArrayAdapter.createFromResource(this, R.array.preappl_length_idx,
        		R.layout.activity_preappl_spinnter_item);
		// The dropdown layout is set only on the displayed label adapter.
		spinnerAdapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
		final Spinner spinner = (Spinner)findViewById(R.id.spinnerPreApplOrderLen);
		spinner.setAdapter(spinnerAdapter);

		spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, spinnerAdapter2));

		// 送信ボタン
		button.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonSend){
			((Button)findViewById(R.id.buttonSend)).setEnabled(false);

			Map<String, String> formMap = new LinkedHashMap<String, String>();

			// 申請フォームの要素を設定
			String name = ((SpannableStringBuilder)((EditText)findViewById(R.id.editPreApplName)).getText()).toString().trim().replace("\n", "");

			formMap.put("kananame", name);
			formMap.put("mailaddr", form.mailAddr);
			formMap.put("ordernumber", ((SpannableStringBuilder)((EditText)findViewById(R.id.editPreApplOrderNo)).getText()).toString().trim());
			formMap.put("ordertype", form.orderType);
			formMap.put("orderlen", form.orderLength);
			formMap.put("memo", ((SpannableStringBuilder)((EditText)findViewById(R.id.editPreApplMsg)).getText()).toString());

			// フォームを送信
			sendForm(formMap);
		}

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// 入力した申請メールアドレスが正しいかを判定
    public boolean isMailValid(){
		return ( form.mailAddr.length() > 6 && ((form.mailAddr.indexOf("@") > 0) && (form.mailAddr.indexOf(".") > 0)) );
    }

	// フォーム送信
    public String sendForm(Map<String,String> params){

    	AsyncTask<String, Void, String> task;
    	task = new FormSubmitTask(this);
    	// Sized to the map, whose keys are distinct, so every entry fills exactly one slot.
    	final String[] taskArg = new String[params.size()];
    	int idx = 0;
    	for(Map.Entry<String, String> ent: params.entrySet()){
    	    String value = ent.getValue();
    	    if(value == null) value = "";
    	    taskArg[idx] = ent.getKey() + "=" + value.replace("\0", "");
    	    idx++;
    	}

    	task.execute(taskArg);

		return null;
    }
}
