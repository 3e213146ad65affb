/*
 * Shows a dump text passed in by intent and offers four menu actions: going back, opening
 * NfcDumpSendActivity with the dump, copying it to the clipboard, and saving it under external
 * storage. dumpData and idm are static and set in onCreate, so the menu handlers and
 * saveDumpToFile read whatever the latest onCreate stored. Copy and save are enabled only when
 * nfcReader reports premium.
 */
package jp.co.pelvodex.nfc.allinone;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/// NFC Dumpダンプ画面
public class NfcDumpActivity extends AppCompatActivity {

    /// Dumpデータ
    private static String dumpData = "";
    /**
     * Both fields fall back to "" when the intent lacks the extra, so later code here never sees
     * null.
     */
    private static String idm     = "";

    /// 要求識別コード
    private final int requestCode = 1111;

    //------------------------------------------------------------------------------------------
    /// ダンプをテキストファイルに保存する
    //------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.M)
    public void saveDumpToFile() {
        // On API 23 and up, a missing write permission shows an explanation dialog whose OK goes
        // to StoragePermissionDialogClickListener, and nothing is saved on this tap; older
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (MainActivity.instance.checkSelfPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setCustomTitle(MainActivity.nfcReader.createTitleView(
                                this, getString(R.string.msg_filewrite1)))
                        .setMessage(R.string.msg_filewrite2)
                        .setPositiveButton("OK",
                                new StoragePermissionDialogClickListener(this))
                        .show();
                return;
            }
        }

        /// 保存
        try {
            // フォルダがなければ作る
            String path = Environment.getExternalStorageDirectory().getPath();
            path += "/allinone";
            File dir = new File(path);
            // mkdir also runs when the folder already exists; whether saving works is decided by
            // the FileWriter below, whose failure lands in the catch.
            dir.mkdir();

            // ファイル保存
            path = Environment.getExternalStorageDirectory().getPath();
            path += "/allinone/" + idm;
            Date date = new Date();
            // Name example: idm "0123" and getTime 5000 give ".../allinone/0123.5000.txt"; an
            // empty idm gives ".../allinone/.5000.txt".
            String fileName = path + "." + String.valueOf(date.getTime()) + ".txt";
            FileWriter writer = new FileWriter(fileName);
            try {
                writer.write(dumpData.toString());
            } finally {
                // Closing in finally releases the file even when write throws.
                writer.close();
            }
            // The path is shown only after write and close both succeed. An IOException ends the
            // save with the system error message.
            Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // The message is generic; the exception detail is dropped.
            Toast.makeText(this, getString(R.string.msg_systemerror), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_felica_dump);

        // アップバーに戻るボタンを追加する
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 前のウィンドウからパラメータを取得する
        Intent intent = getIntent();
        dumpData = intent.getStringExtra("dumpdata");
        if (dumpData == null) {
            dumpData = "";
        }
        idm = intent.getStringExtra("idm");
        if (idm == null) {
            idm = "";
        }

        // ダンプを表示する
        TextView textView3 = findViewById(R.id.textDump);
        textView3.setText(dumpData);
    }

    /// メニューボタン有効／無効化
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.felica_dump, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) {
                continue;
            }

            // Without premium, each of the two gated items gets a fixed suffix on its title and is
            // disabled, so its case in onOptionsItemSelected can't be reached from the menu.
            if (item.getItemId() == R.id.action_dump_cripboard) {
                if (MainActivity.nfcReader.isPremium()) {
                    item.setEnabled(true);
                } else {
                    item.setTitle(getString(R.string.action_dump_cripboard) + "\uD83D\uDCB0");
                    item.setEnabled(false);
                }
            } else if (item.getItemId() == R.id.action_dump_save) {
                if (MainActivity.nfcReader.isPremium()) {
                    item.setEnabled(true);
                } else {
                    item.setTitle(getString(R.string.action_dump_save) + "\uD83D\uDCB0");
                    item.setEnabled(false);
                }
            }
        }
        // Returning true lets the menu be shown.
        return true;
    }

    /// メニュー選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_dump_senddata:
                Intent intent = new Intent(this, NfcDumpSendActivity.class);
                // Passes the static dump as read in onCreate; NfcDumpSendActivity reads it back
                // from the "dumpdata" extra.
                intent.putExtra("dumpdata", dumpData);
                startActivity(intent);
                return true;

            case R.id.action_dump_cripboard:
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // The clip is plain text with a fixed label, and it replaces the current primary
                // clip.
                ClipData clip = ClipData.newPlainText("FeliCa", dumpData.toString());
                clipboard.setPrimaryClip(clip);
                return true;

            case R.id.action_dump_save:
                saveDumpToFile();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
