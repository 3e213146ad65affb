/*
 * Rebuilds the inquiry form's visible fields whenever a category is chosen. It stores the chosen
 * item as the activity's answer2, clears answer3, flags the form invalid only for position 0 and
 * asks the activity to refresh its send button. Every optional view is then hidden and the
 * addressee text cleared, and views are shown again by position: 1–2 and 3–4 each get their own
 * number hint plus a follow-up text, 5 gets only a follow-up text. Any non-zero position also gets
 * the date range, card section, message texts and submit button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

class InquiryCategoryListener implements AdapterView.OnItemSelectedListener {

    final InquiryTypeSelectedListener2 form;

    InquiryCategoryListener(InquiryTypeSelectedListener2 form) {

        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);

        // Position 0 counts as no category chosen: the form is marked invalid here, and the block
        // below leaves every optional field hidden.
        if (position == 0) {
            form.host.activity.formState.typeInvalid = true;
        } else {
            form.host.activity.formState.typeInvalid = false;
        }
        form.host.activity.updateSendButton();

        Spinner spinner = (Spinner) adapterView;
        form.host.activity.answer2 = (String) spinner.getSelectedItem();
        // Clearing answer3 keeps a value from the previous selection from being sent with the new
        // one.
        form.host.activity.answer3 = "";

        // Hiding everything first means switching categories never leaves fields from the earlier
        // choice on screen.
        form.number2Text.setVisibility(View.GONE);

        form.cardSpinner.setVisibility(View.GONE);

        form.typeMessageText.setVisibility(View.GONE);
        form.additionalText.setVisibility(View.GONE);
        form.followupText.setVisibility(View.GONE);
        form.number3Text.setVisibility(View.GONE);
        form.contentText.setVisibility(View.GONE);
        form.message2Text.setVisibility(View.GONE);
        form.followup5Text.setVisibility(View.GONE);
        form.dateFromLayout.setVisibility(View.GONE);
        form.dateToLayout.setVisibility(View.GONE);
        form.card5Layout.setVisibility(View.GONE);
        form.addresseeEdit.getEditableText().clear();
        form.submitButton.setVisibility(View.GONE);

        if (position == 1 || position == 2) {

            // The resource holds escaped angle brackets; turning "&lt;b&gt;" into "<b>" lets
            // Html.fromHtml render it as bold markup instead of literal text.
            form.number2Text.setText(
                    Html.fromHtml(
                            form.host.activity.getString(R.string.inquiry_msg3310)
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("&gt;", ">")));
            form.number2Text.setVisibility(View.VISIBLE);
            form.followupText.setText(
                    form.host.activity.getString(R.string.inquiry_msg0102) +
                            form.host.activity.getString(R.string.inquiry_msg0300));
            form.followupText.setVisibility(View.VISIBLE);

        } else if (position == 3 || position == 4) {

            form.number2Text.setText(
                    Html.fromHtml(
                            form.host.activity.getString(R.string.inquiry_msg3330)
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("&gt;", ">")));
            form.number2Text.setVisibility(View.VISIBLE);
            form.followupText.setText(
                    form.host.activity.getString(R.string.inquiry_msg0102) +
                            form.host.activity.getString(R.string.inquiry_msg0300));
            form.followupText.setVisibility(View.VISIBLE);

        } else if (position == 5) {

            // Position 5 shows only the follow-up text, without the inquiry_msg0102 prefix and
            // without a number hint.
            form.followupText.setText(form.host.activity.getString(R.string.inquiry_msg0300));
            form.followupText.setVisibility(View.VISIBLE);
        }

        // Shared by every non-zero position, including positions with no branch above.
        if (position != 0) {

            form.dateFromLayout.setVisibility(View.VISIBLE);
            form.dateToLayout.setVisibility(View.VISIBLE);
            form.card5Layout.setVisibility(View.VISIBLE);
            form.submitButton.setVisibility(View.VISIBLE);
            form.followupText.setVisibility(View.VISIBLE);
            form.number3Text.setVisibility(View.VISIBLE);
            form.contentText.setText(Html.fromHtml(
                    form.host.activity.getString(R.string.inquiry_msg0100)
                            .replaceAll("&lt;", "<")
                            .replaceAll("&gt;", ">")));
            form.contentText.setVisibility(View.VISIBLE);
            // Two messages are joined by a blank line ("<br><br>") before unescaping, so both
            // render in one view.
            form.message2Text.setText(Html.fromHtml(
                    (form.host.activity.getString(R.string.inquiry_msg0101) +
                            "<br><br>" +
                            form.host.activity.getString(R.string.inquiry_msg0103))
                            .replaceAll("&lt;", "<")
                            .replaceAll("&gt;", ">")));
            form.message2Text.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // NO OP
    }
}
