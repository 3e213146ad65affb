package jp.co.pelvodex.nfc.allinone;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/// ダンプを送信する画面
public class NfcDumpSendActivity extends AppCompatActivity implements View.OnClickListener {

    /// Dumpデータ
    private static String dumpData = "";

    // カード名入力欄に文字が入力された時のリスナー
    private TextWatcher    nameWatcher = new DumpNameWatcher(this);

    /// 入力データを送信する
    public String sendData(Map<String, String> params) {
        // 送信タスクを用意する
        StationPostTask2 task = new StationPostTask2(this);

        String[] parameters = new String[params.size()];

        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            value = value.replace("\u0000", "");

            if (entry.getKey().equals("datas")) {
                // 改行残す
            } else if (entry.getKey().equals("bikou")) {
                // タブ除去
                value = value.replace("\t", "");

                // 備考の場合、行ごとに前後の空白除去にする
                String buf = "";
                StringTokenizer st = new StringTokenizer(value, "\n");
                while (st.hasMoreTokens()) {
                    buf += st.nextToken().trim() + "\n";
                }
                value = buf;
            } else {
                // タブ・改行除去
                value = value.replace("\t", "");
                value = value.replace("\n", "");

                // 前後の空白除去
                value = value.trim();
            }
            parameters[i++] = entry.getKey() + "=" + value;
        }

        // 送信する
        task.execute(parameters);

        return null;
    }

    @Override
    /// タップ
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSend) {
            /// 訂正が出来ないように準備する

            // キーボードを閉じる
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // 送信ボタンを無効にする
            Button button = findViewById(R.id.buttonSend);
            button.setEnabled(false);

            /// 送信データを生成する

            // パラメータを生成する
            Map<String, String> parameters = new LinkedHashMap<String, String>();

            // ソフトウェア情報
            String packageName = getPackageName();
            String version = "x.xx";
            try {
                PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if( info != null ){
                    version = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            parameters.put("soft", MainActivity.nfcReader.reportAppName() + " " + version + " / " + getString(R.string.title_dumptool));

            /// ユーザーが入力した情報

            // カード名
            EditText editTextCardName = (EditText)findViewById(R.id.editCardName);
            SpannableStringBuilder sp = (SpannableStringBuilder)editTextCardName.getText();
            parameters.put("bikou", sp.toString());

            // Dumpデータ
            parameters.put("datas", dumpData);

            // データを送信する
            this.sendData(parameters);

            // この画面を閉じる
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_felica_send);

        // アップバーに戻るボタンを追加する
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 前のウィンドウからパラメータを取得する
        Intent intent = getIntent();
        dumpData = intent.getStringExtra("dumpdata");

        // 注意文を表示する
        String msg0052 = getString(R.string.send_msg0052);
        if (msg0052 != null) {
            // 実体参照の小なりと大なりを戻してHTMLとして解釈させる
            msg0052 = msg0052.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

            TextView textView3 = findViewById(R.id.textView3);
            textView3.setText(Html.fromHtml(msg0052));
        }

        // カード名入力欄にリスナーを登録する
        EditText editTextCardName = (EditText)findViewById(R.id.editCardName);
        editTextCardName.requestFocus();
        editTextCardName.addTextChangedListener(this.nameWatcher);

        // 送信ボタンのクリックを受け取る
        Button button = (Button)findViewById(R.id.buttonSend);
        button.setOnClickListener(this);

        /// 検索バーの表示が消えた時の動作を登録する
        SearchManager manager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        manager.setOnDismissListener(new SearchDismissListener(this));
    }

    /// メニュー選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // no view may hold the focus
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
