/*
 * Acts on the confirm button of a save dialog. It joins the stored directory path, a slash and the
 * typed name, and calls AppHelper.saveToFile at once when nothing exists at that path. Otherwise
 * it opens an overwrite prompt whose yes and no buttons receive this listener and the path.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

    class FileSaveClickListener implements DialogInterface.OnClickListener {
        /**
         * コンストラクタ
         * @param inst インスタンス
         * @param dir 保存ディレクトリ
         * @param fileName ファイル名入力欄
         */
        FileSaveClickListener(AppHelper inst, File dir, EditText fileName) {
            this.appHelper = inst;
            this.dir = dir;
            this.fileName = fileName;
        }

        /**
         * ファイル保存処理
         * 同名のファイルが存在する場合は上書き確認を表示する
         */
        public void onClick(DialogInterface dialog, int which)
        {
            // 確定処理
            String path = dir.getPath() + "/" + fileName.getText();
            File file = new File(path);
            if (file.exists()) {
                // No write happens on this branch; what follows is left to ConfirmClickListener
                // and ConfirmClearListener, which get the same path.
                new AlertDialog.Builder(AppHelper.activity)
                        .setCustomTitle(MainActivity.nfcReader.createTitleView(AppHelper.activity, AppHelper.activity.getString(R.string.text_file_duplication1)))
                        .setMessage(path + "\n" + AppHelper.activity.getString(R.string.text_file_duplication2))
                        .setPositiveButton(R.string.text_yes, new ConfirmClickListener(this, path))
                        .setNegativeButton(R.string.text_no, new ConfirmClearListener(this, path))
                        .show();
            }
            else {
                appHelper.saveToFile(path);
            }
        }
        final AppHelper appHelper;
        final File dir;
        /**
         * The text is read only when the button is pressed, so the name used is whatever was typed
         * after construction.
         */
        final EditText fileName;
    }
