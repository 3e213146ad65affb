/*
 * Reacts to a choice in the inquiry type spinner by updating shared form state on the activity
 * reached through toiawaseSpinnerListener and by rebuilding which of the held views are shown.
 * Each selection first records whether the first entry was chosen and refreshes the send button.
 * It then stores the chosen text as answer1 and clears answer2 and answer3. Next it hides every
 * held view and empties the edit field, and positions 1 to 5 then re-show detail1, textInput and
 * detail2. The views are created elsewhere and only kept here by reference.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * お問い合わせ内容の種別選択イベント
 */
/*package*/ class InquiryTypeSelectionListener implements Spinner.OnItemSelectedListener
{
    /**
     * コンストラクタ
     */
    /*package*/ InquiryTypeSelectionListener(ToiawaseSpinnerListener inst, TextView textTitle, TextView textInquiryType, Spinner typeSpinner, TextView detail0, TextView textField, Spinner typeSpinner2, TextView textFieldInput, TextView detail1, TextView detail01, TextView textInput, TextView textLoginId, TextView textInput2, TextView inputBody, TextView inputLoginId, TextView detail2, LinearLayout layout0Contains0, LinearLayout layout1Contains0, LinearLayout layout1Contains1, EditText edit, Button sendButton)
    {
        // Only stores references; nothing is shown, hidden or read until the first selection event
        // arrives.
        this.toiawaseSpinnerListener = inst;
        this.textTitle = textTitle;
        this.textInquiryType = textInquiryType;
        this.typeSpinner = typeSpinner;
        this.detail0 = detail0;
        this.textField = textField;
        this.typeSpinner2 = typeSpinner2;
        this.textFieldInput = textFieldInput;
        this.detail1 = detail1;
        this.detail01 = detail01;
        this.textInput = textInput;
        this.textInput2 = textInput2;
        this.inputBody = inputBody;
        this.textLoginId = textLoginId;
        this.inputLoginId = inputLoginId;
        this.detail2 = detail2;
        this.layout0Contains0 = layout0Contains0;
        this.layout1Contains0 = layout1Contains0;
        this.layout1Contains1 = layout1Contains1;
        this.edit = edit;
        this.sendButton = sendButton;
    }

    /**
     * 選択項目
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        ((TextView)parent.getChildAt(0)).setTextColor(0xff000000);
        // 選択肢1を選択効果のフラグを保存
        if (position == 0)
            toiawaseSpinnerListener.activity.formState.mailInvalid = true;
        else
            toiawaseSpinnerListener.activity.formState.mailInvalid = false;

        // The first-item flag is set before the send button is re-evaluated.
        toiawaseSpinnerListener.activity.updateSendButton();

        // 選択項目を保存
        Spinner spinner = (Spinner)parent;
        // The cast needs the spinner's items to be Strings; any other item type throws
        // ClassCastException here.
        toiawaseSpinnerListener.activity.answer1 = (String)spinner.getSelectedItem();

        // 各項目をリセット
        toiawaseSpinnerListener.activity.answer2 = "";
        // Later answers are cleared so values entered under a previous type do not stay attached
        // to the new one.
        toiawaseSpinnerListener.activity.answer3 = "";
        // Hiding everything first gives each selection the same empty starting layout, so the
        // branches below only turn on what applies; position 0 and any position above 5 leave all
        // of it hidden.
        textTitle.setVisibility(TextView.GONE);
        textInquiryType.setVisibility(TextView.GONE);
        typeSpinner.setVisibility(TextView.GONE);
        detail0.setVisibility(TextView.GONE);
        textField.setVisibility(TextView.GONE);
        typeSpinner2.setVisibility(TextView.GONE);
        textFieldInput.setVisibility(TextView.GONE);
        detail1.setVisibility(TextView.GONE);
        detail01.setVisibility(TextView.GONE);
        textInput.setVisibility(TextView.GONE);
        textInput2.setVisibility(TextView.GONE);
        inputBody.setVisibility(TextView.GONE);
        textLoginId.setVisibility(View.GONE);
        inputLoginId.setVisibility(View.GONE);
        detail2.setVisibility(View.GONE);
        layout0Contains0.setVisibility(LinearLayout.GONE);
        layout1Contains0.setVisibility(LinearLayout.GONE);
        layout1Contains1.setVisibility(LinearLayout.GONE);
        // Any typed text is discarded whenever this runs.
        edit.getEditableText().clear();
        // No branch below shows the send button again, so it stays hidden after any selection
        // handled here.
        sendButton.setVisibility(View.GONE);

        // The login ID label text is reset even though the view stays hidden in every branch
        // below.
        textLoginId.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0300));

        // 選択肢ごとに項目を表示
        if (position == 1) {
            // The resource text is unescaped before parsing so that tags written as entities are
            // rendered as markup: a resource holding &lt;b&gt;note&lt;/b&gt; becomes <b>note</b>
            // and shows note in bold.
            detail1.setText(Html.fromHtml(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg3400).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            detail1.setVisibility(TextView.VISIBLE);
            textInput.setVisibility(TextView.VISIBLE);
            detail2.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0302));
            detail2.setVisibility(TextView.VISIBLE);
        }
        else if (position == 2) {
            // Positions 2 to 5 repeat the steps of position 1 and differ only in the string
            // resource passed to detail1; detail2 gets the same text in each branch.
            detail1.setText(Html.fromHtml(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg3410).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            detail1.setVisibility(TextView.VISIBLE);
            textInput.setVisibility(TextView.VISIBLE);
            detail2.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0302));
            detail2.setVisibility(TextView.VISIBLE);
        }
        else if (position == 3) {
            detail1.setText(Html.fromHtml(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg3420).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            detail1.setVisibility(TextView.VISIBLE);
            textInput.setVisibility(TextView.VISIBLE);
            detail2.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0302));
            detail2.setVisibility(TextView.VISIBLE);
        }
        else if (position == 4) {
            detail1.setText(Html.fromHtml(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg3430).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            detail1.setVisibility(TextView.VISIBLE);
            textInput.setVisibility(TextView.VISIBLE);
            detail2.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0302));
            detail2.setVisibility(TextView.VISIBLE);
        }
        else if (position == 5) {
            detail1.setText(Html.fromHtml(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg3440).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            detail1.setVisibility(TextView.VISIBLE);
            textInput.setVisibility(TextView.VISIBLE);
            detail2.setText(toiawaseSpinnerListener.activity.getString(R.string.inquiry_msg0302));
            detail2.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Leaves all views, answers and the mail flag as the last selection set them.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Gives access to the activity that holds formState, answer1 to answer3, updateSendButton and
     * the string resources.
     */
    final ToiawaseSpinnerListener toiawaseSpinnerListener;
    final TextView textTitle;
    final TextView textInquiryType;
    final Spinner typeSpinner;
    final TextView detail0;
    final TextView textField;
    final Spinner typeSpinner2;
    final TextView textFieldInput;
    final TextView detail1;
    final TextView detail01;
    final TextView textInput;
    final TextView textInput2;
    final TextView inputBody;
    final TextView textLoginId;
    final TextView inputLoginId;
    final TextView detail2;
    /**
     * The three layouts are hidden on each selection, and this listener never shows any of them
     * again.
     */
    final LinearLayout layout0Contains0;
    final LinearLayout layout1Contains0;
    final LinearLayout layout1Contains1;
    final EditText edit;
    final Button sendButton;
}
