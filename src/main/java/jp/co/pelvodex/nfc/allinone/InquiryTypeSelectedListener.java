/*
 * Drives the top-level inquiry dropdown. Each selection records whether a real type was chosen,
 * refreshes the send button, stores the choice as answer1 and resets the deeper answers. It then
 * hides every dependent view and clears the input field before showing the parts that fit the new
 * type. Positions 1 to 5 show an explanatory message and a fixed result note, position 6 reveals
 * the input layouts and the submit button, and position 0 leaves everything hidden. The views come
 * in through the constructor, while answers and flags live on owner.activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 問い合わせプルダウンリスナー
 */
class InquiryTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Supplies the activity that holds formState, the answers and updateSendButton.
     */
    final ToiawaseSpinnerListener owner;
    /**
     * firstLabel through fourthLabel, both spinners and hintView are hidden on every selection,
     * and this listener never makes any of them visible.
     */
    final TextView firstLabel;
    final Spinner firstSpinner;
    final TextView secondLabel;
    final TextView thirdLabel;
    final Spinner secondSpinner;
    final TextView fourthLabel;
    final TextView messageView;
    final TextView hintView;
    final TextView hintLabel;
    final TextView inputLabel;
    final TextView detailLabel;
    final TextView noteView;
    final TextView noteLabel;
    final TextView resultView;
    final LinearLayout firstLayout;
    final LinearLayout secondLayout;
    final LinearLayout thirdLayout;
    final EditText inputField;
    final Button submitButton;

    /**
     * Only stores its twenty arguments; no view changes until the first selection arrives.
     */
    InquiryTypeSelectedListener(ToiawaseSpinnerListener owner, TextView firstLabel, Spinner firstSpinner,
                                TextView secondLabel, TextView thirdLabel, Spinner secondSpinner,
                                TextView fourthLabel, TextView messageView, TextView hintView,
                                TextView hintLabel, TextView inputLabel, TextView detailLabel,
                                TextView noteView, TextView noteLabel, TextView resultView,
                                LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout,
                                EditText inputField, Button submitButton) {
        this.owner = owner;
        this.firstLabel = firstLabel;
        this.firstSpinner = firstSpinner;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.secondSpinner = secondSpinner;
        this.fourthLabel = fourthLabel;
        this.messageView = messageView;
        this.hintView = hintView;
        this.hintLabel = hintLabel;
        this.inputLabel = inputLabel;
        this.detailLabel = detailLabel;
        this.noteView = noteView;
        this.noteLabel = noteLabel;
        this.resultView = resultView;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.inputField = inputField;
        this.submitButton = submitButton;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // プルダウンの値を黒にする。
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

        // Position 0 is the placeholder entry, and mailInvalid is true only for it.
        if (position == 0) {
            // 未選択が指定された場合。
            owner.activity.formState.mailInvalid = true;
        } else {
            owner.activity.formState.mailInvalid = false;
        }

        // The unselected flag is already set when updateSendButton runs, but answer1 still
        // holds the previous value at this point.
        owner.activity.updateSendButton();

        // The cast holds because this listener is registered on a Spinner.
        Spinner spinner = (Spinner) parent;
        owner.activity.answer1 = (String) spinner.getSelectedItem();
        // A new top-level type makes the earlier sub-answers meaningless, so both are set to empty
        // before any sub-choice is shown.
        owner.activity.answer2 = "";
        owner.activity.answer3 = "";
        // Resetting every view first means that switching, for example, from 6 to 2 hides the
        // input layouts and submit button of 6 before the message of 2 appears.
        firstLabel.setVisibility(View.GONE);
        firstSpinner.setVisibility(View.GONE);
        secondLabel.setVisibility(View.GONE);
        thirdLabel.setVisibility(View.GONE);
        secondSpinner.setVisibility(View.GONE);
        fourthLabel.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        hintLabel.setVisibility(View.GONE);
        inputLabel.setVisibility(View.GONE);
        detailLabel.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        noteLabel.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        // Clears the typed text so it does not carry over to another type.
        inputField.getEditableText().clear();
        submitButton.setVisibility(View.GONE);

        // 問い合わせの種類により、メッセージを変える。
        if (position == 5) {
            // Positions 1 to 5 each show inquiry_msg0400, then <br>, then their own text: 2100,
            // 2200, 2300, 2400 and 2500 in that order.
            String strMessage = owner.activity.getString(R.string.inquiry_msg0400) + "<br>" + owner.activity.getString(R.string.inquiry_msg2500);
            // Resources keep tags escaped; unescaping lets Html.fromHtml render them, so
            // "&lt;br&gt;" becomes a line break.
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            messageView.setText(Html.fromHtml(strMessage));
            messageView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
            // All of positions 1 to 5 show the hint label and the same inquiry_msg0302 result
            // text.
            resultView.setText(owner.activity.getString(R.string.inquiry_msg0302));
            resultView.setVisibility(View.VISIBLE);

        } else if (position == 1) {
            String strMessage = owner.activity.getString(R.string.inquiry_msg0400) + "<br>" + owner.activity.getString(R.string.inquiry_msg2100);
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            messageView.setText(Html.fromHtml(strMessage));
            messageView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
            resultView.setText(owner.activity.getString(R.string.inquiry_msg0302));
            resultView.setVisibility(View.VISIBLE);

        } else if (position == 2) {
            String strMessage = owner.activity.getString(R.string.inquiry_msg0400) + "<br>" + owner.activity.getString(R.string.inquiry_msg2200);
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            messageView.setText(Html.fromHtml(strMessage));
            messageView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
            resultView.setText(owner.activity.getString(R.string.inquiry_msg0302));
            resultView.setVisibility(View.VISIBLE);

        } else if (position == 3) {
            String strMessage = owner.activity.getString(R.string.inquiry_msg0400) + "<br>" + owner.activity.getString(R.string.inquiry_msg2300);
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            messageView.setText(Html.fromHtml(strMessage));
            messageView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
            resultView.setText(owner.activity.getString(R.string.inquiry_msg0302));
            resultView.setVisibility(View.VISIBLE);

        } else if (position == 4) {
            String strMessage = owner.activity.getString(R.string.inquiry_msg0400) + "<br>" + owner.activity.getString(R.string.inquiry_msg2400);
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            messageView.setText(Html.fromHtml(strMessage));
            messageView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
            resultView.setText(owner.activity.getString(R.string.inquiry_msg0302));
            resultView.setVisibility(View.VISIBLE);

        } else if (position == 6) {
            // Only position 6 shows the three input layouts and the submit button, so it is the
            // only type that offers entry fields.
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            inputLabel.setText(owner.activity.getString(R.string.inquiry_msg0300));
            inputLabel.setVisibility(View.VISIBLE);

            String strMessage = owner.activity.getString(R.string.inquiry_msg0100);
            strMessage = strMessage.replaceAll("&lt;", "<");
            strMessage = strMessage.replaceAll("&gt;", ">");
            // detailLabel keeps whatever text it already has; only its visibility changes here.
            detailLabel.setVisibility(View.VISIBLE);

            // noteView shows inquiry_msg0100 after it has been unescaped.
            noteView.setText(Html.fromHtml(strMessage));
            noteView.setVisibility(View.VISIBLE);

            noteLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
