/*
 * Handles the agree button of the EULA dialog: it stores the agreed identifier string through the
 * owning EulaDialog, then resumes the activity's startup chain.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * EULA確認ダイアログのクリックリスナークラス
 * <p>
 *  同意を選択した時の処理。
 *  同意済みの識別文字列を保存し、起動時の処理を続行する。
 *
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener{
	/**
	 * Supplies both the save method and the activity whose startup continues.
	 */
	final EulaDialog owner;
	/**
	 * クリックリスナークラスのコンストラクタ
	 * @param owner 親のEulaDialogオブジェクト
	 */
	ConfirmDialogListener(EulaDialog owner){
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 同意済みの識別文字列を保存
		owner.saveAgreed(owner.activity, owner.activity.getString(R.string.oshirase09_id));
		// 呼び出し元の処理継続
		owner.activity.runStartupChain();
	}
}
