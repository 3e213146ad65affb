/*
 * Authentication form screen. onCreate fills an AuthForm from the intent extras, prefills the
 * email, order number and password fields for whichever extras are present, and wires the send
 * button. On click the button is disabled, and the three field values plus the passed order type
 * are packed as key=value strings and run through an AuthTask.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

public class PremiumAuthActivity extends AppCompatActivity implements View.OnClickListener {

	// 申請フォームの入力項目
	private AuthForm form;
	/**
	 * Of these values only orderType is sent from here; the others serve to prefill the edit
	 * fields.
	 */
	class AuthForm{
		String mailAddr;
		String orderNumber;
		String orderType;
		String orderLength;
		String password;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 受け取った値をフォームに設定
        form = new AuthForm();
        Intent intent = getIntent();
        form.mailAddr = intent.getStringExtra("mailaddr");
        form.orderNumber = intent.getStringExtra("ordernumber");
        form.orderType = intent.getStringExtra("ordertype");
        form.orderLength = intent.getStringExtra("orderlen");
        form.password = intent.getStringExtra("password");

        // Each field is prefilled only when its extra exists; otherwise it keeps the layout's
        // default text.
        if(form.mailAddr != null) {
            final EditText editMail = (EditText)findViewById(R.id.editAuthMail);
            editMail.setText(form.mailAddr);
        }
        if(form.orderNumber != null) {
            final EditText editMail = (EditText)findViewById(R.id.editAuthOrderNo);
            editMail.setText(form.orderNumber);
        }
        if(form.password != null) {
            final EditText editMail = (EditText)findViewById(R.id.editAuthPassword);
            editMail.setText(form.password);
        }

        // 送信ボタン
		Button button = (Button)findViewById(R.id.buttonSend);
		button.setOnClickListener(this);
    }


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonSend){
			Button button = (Button)findViewById(R.id.buttonSend);
			// Disabled to block repeat sends. Nothing in this class enables it again.
			button.setEnabled(false);

			Map<String, String> formMap = new LinkedHashMap<String, String>();

			// 申請フォームの要素を設定
			formMap.put("mailaddr", ((SpannableStringBuilder)((EditText)findViewById(R.id.editAuthMail)).getText()).toString());
			// Field values are sent untrimmed, with newlines kept, unlike the name on the
			// application form.
			formMap.put("ordernumber", ((SpannableStringBuilder)((EditText)findViewById(R.id.editAuthOrderNo)).getText()).toString());
			formMap.put("ordertype", form.orderType);
			formMap.put("password", ((SpannableStringBuilder)((EditText)findViewById(R.id.editAuthPassword)).getText()).toString());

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

	// フォーム送信
    public String sendForm(Map<String,String> params){

    	AsyncTask<String, Void, String> task;
    	task = new AuthTask(this);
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
