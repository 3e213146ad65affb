package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 注意書きのリンク先 - 本アプリの許諾情報 の表示(同一アプリ内で画面遷移)
 */
class NoticeAgreeListener implements DialogInterface.OnClickListener {
	final AgreementNotice parent;

	/**
	 * コンストラクタ
	 * @param parent AgreementNotice親クラスへの参照
	 */
	NoticeAgreeListener(AgreementNotice parent)
	{
		this.parent = parent;
	}

	/**
	 * 「本アプリの許諾情報」クリック時のアクション実装
	 * @param dialog ダイアログへの参照
	 * @param select 選択位置
	 */
    @Override
    public void onClick(DialogInterface dialog, int select) {
        Intent intent = new Intent(parent.activity, LicenseViewActivity.class);
        // The key is saved right after the screen is started, so the notice counts as seen even if
        // the user returns at once.
        parent.activity.startActivity(intent);

        // 表示済み情報を保存
        parent.saveAgreedKey(parent.activity, parent.activity.getString(R.string.oshirase06_id));
    }

}
