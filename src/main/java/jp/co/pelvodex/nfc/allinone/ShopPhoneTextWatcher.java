/*
 * On every edit, stores the phone number as typed, untrimmed, in shopData.telephone, and shows the
 * error label while the value has characters other than digits and hyphens.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 店舗情報画面 端末電話番号 イベントリスナー
 */
class ShopPhoneTextWatcher implements TextWatcher
{
    /**
     * コンストラクタ
     * @param inst インスタンス
     * @param phone 電話番号入力欄
     */
    ShopPhoneTextWatcher(SalesSendActivity inst, EditText phone)
    {
        this.activity = inst;
        this.phone = phone;
    }

    /**
     * 変更後のイベント
     * @param e Editable
     */
    public void afterTextChanged(Editable e)
    {
        SpannableStringBuilder text = (SpannableStringBuilder)phone.getText();
        // The value is not trimmed, so a stray space both stays in telephone and fails the check.
        // For example, 03-1234-5678 hides the label, 03 1234 shows it, and a value that
        // activity.isEmpty reports empty hides it.
        SalesSendActivity.shopData.telephone = text.toString();
        ((TextView)activity.findViewById(R.id.textShopPhoneErr)).setVisibility(activity.isEmpty(SalesSendActivity.shopData.telephone) || SalesSendActivity.shopData.telephone.matches("^[0-9\\-]+$") ? TextView.GONE : TextView.VISIBLE);
    }

    /**
     * 変更前のイベント(何もしない)
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * 変更時のイベント(何もしない)
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    /**
     * Declared after the methods, but like any final field it is assigned in the constructor.
     */
    final SalesSendActivity activity;
    final EditText phone;
}
