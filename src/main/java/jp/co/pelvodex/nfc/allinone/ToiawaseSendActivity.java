package jp.co.pelvodex.nfc.allinone;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToiawaseSendActivity extends AppCompatActivity implements View.OnClickListener {
    String answer0 = "";
    String answer1 = "";
    String answer2 = "";
    String answer3 = "";
    FormState formState;
    public TextWatcher messageWatcher = new ToiawaseTextWatcher(this);
    int selectedType = -1;

    class FormState {
        boolean nameInvalid;
        boolean mailInvalid;
        boolean typeInvalid;
        boolean kindInvalid;
        boolean messageEmpty;

        FormState() {
            resetFlags();
        }

        public void resetFlags() {
            nameInvalid = false;
            mailInvalid = false;
            typeInvalid = false;
            kindInvalid = false;
            messageEmpty = false;
        }
    }

    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toiawase_send);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.formState = new FormState();
    float screenWidth = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
    Configuration config = getResources().getConfiguration();
    if (screenWidth >= 720.0f && config.orientation == 2) {
      float densityPixels = getResources().getDisplayMetrics().scaledDensity;
      ((LinearLayout) findViewById(R.id.toiawasesendList1)).setPadding((int) (densityPixels * 100), 0, (int) (densityPixels * 100), 0);
    }
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.toiawase_type, R.layout.activity_toiawase_spinnter_item);
    adapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
    Spinner spinner = (Spinner) findViewById(R.id.spinnerQuestionType);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new ToiawaseSpinnerListener(this));
    EditText msgView = (EditText) findViewById(R.id.editToiawaseMsg);
    msgView.addTextChangedListener(this.messageWatcher);
    ((Button) findViewById(R.id.buttonSend)).setOnClickListener(this);
    if (msgView.length() == 0) {
      this.formState.messageEmpty = true;
    }
    updateSendButton();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.buttonSend) {
      ((Button) findViewById(R.id.buttonSend)).setEnabled(false);
      Map<String, String> params = new LinkedHashMap<>();
      String pkgName = getPackageName();
      String version;
      try {
        version = getPackageManager().getPackageInfo(pkgName, 1).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        version = "x.xx";
      }
      params.put("soft", MainActivity.nfcReader.reportAppName() + " " + version);
      params.put("rcomp", ((SpannableStringBuilder) ((EditText) findViewById(R.id.editToiawaseName)).getText()).toString());
      params.put("line", ((SpannableStringBuilder) ((EditText) findViewById(R.id.editToiawaseMailaddr)).getText()).toString());
      String message = ((SpannableStringBuilder) ((EditText) findViewById(R.id.editToiawaseMsg)).getText()).toString();
      params.put("bikou", "(0)" + this.answer0 + "\n" + "(1)" + this.answer1 + "\n" + "(2)" + this.answer2 + "\n" + "(3)" + this.answer3 + "\n" + message);
      params.put("date", Integer.toString(MainActivity.nfcReader.getDate(false)));
      submitForm(params);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != 16908332) {
      return super.onOptionsItemSelected(item);
    }
    finish();
    return true;
  }

  public String submitForm(Map<String, String> formData) {
    AsyncTask<String, Void, String> task = new StationPostTask2(this);
    String[] pairs = new String[formData.size()];
    int index = 0;
    for (Map.Entry<String, String> entry : formData.entrySet()) {
      String value = entry.getValue();
      if (value == null) {
        value = "";
      }
      pairs[index] = entry.getKey() + "=" + value.replace("\u0000", "");
      index++;
    }
    task.execute(pairs);
    return null;
  }

  public void updateSendButton() {
    Button sendButton = (Button) findViewById(R.id.buttonSend);
    sendButton.setEnabled(!this.formState.nameInvalid && !this.formState.mailInvalid && !this.formState.typeInvalid && !this.formState.kindInvalid && !this.formState.messageEmpty);
  }
}
