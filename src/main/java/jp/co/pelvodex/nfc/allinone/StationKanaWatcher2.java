package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 駅名のサブ名（読み）フィールドのTextWatcher
 */
class StationKanaWatcher2 implements TextWatcher {

    /** おもて画面 */
    final GateBusSendActivity mainActivity;

    /** ビュー */
    final EditText view;

    /**
     * コンストラクタ。
     * @param mainActivity おもて画面
     * @param view 駅名サブ名（読み）のビュー
     */
    StationKanaWatcher2(final GateBusSendActivity mainActivity,
            final EditText view) {
        this.mainActivity = mainActivity;
        this.view = view;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Every edit copies the field into the shared static station.name2Kana.
        final SpannableStringBuilder sb = (SpannableStringBuilder)view.getText();
        GateBusSendActivity.station.name2Kana = sb.toString();

        final TextView errMesg = (TextView)mainActivity.findViewById(R.id.textStationSubNameKanaErr);
        // The error is hidden for an empty value, or for text made only of hiragana
        // (U+3040–U+309F), U+30FB–U+30FC and whitespace.
        if(mainActivity.isNullOrEmpty(GateBusSendActivity.station.name2Kana)
        || GateBusSendActivity.station.name2Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) { //ひらがな
            errMesg.setVisibility(View.GONE);
        } else {
            errMesg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
    }
}
