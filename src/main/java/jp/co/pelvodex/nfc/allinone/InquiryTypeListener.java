/*
 * Rebuilds the inquiry form when its type spinner changes. It stores the selection as answer2,
 * clears answer3, hides every optional field and clears the addressee text, then shows fields for
 * the chosen position. Position 1 shows a number hint and a follow-up text. Position 2 fills the
 * card spinner with the condition list and hands its selections to FormTypeSelectedListener. Other
 * positions leave the form hidden. Unlike the category listener, it never changes the form's
 * validity flag.
 */
package jp.co.pelvodex.nfc.allinone;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

class InquiryTypeListener implements AdapterView.OnItemSelectedListener {

    //
    // Instance variables
    //
    final InquiryTypeSelectedListener2 form;


    //
    // Constructor
    //
    InquiryTypeListener(InquiryTypeSelectedListener2 form) {
        this.form = form;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);

        Spinner spinner = (Spinner) adapterView;
        form.host.activity.answer2 = (String) spinner.getSelectedItem();
        form.host.activity.answer3 = "";

        // Resetting first means that leaving position 2 also hides the card spinner and its
        // message.
        form.number2Text.setVisibility(View.GONE);

        form.message1Text.setVisibility(View.GONE);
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

        if (position == 1) {

            // Escaped brackets in the resource are unescaped so Html.fromHtml treats them as tags.
            form.number2Text.setText(
                    Html.fromHtml(
                        form.host.activity.getString(R.string.inquiry_msg3201)
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")));
            form.number2Text.setVisibility(View.VISIBLE);

            form.followup5Text.setText(form.host.activity.getString(R.string.inquiry_msg0302));
            form.followup5Text.setVisibility(View.VISIBLE);

        } else if (position == 2) {

            // 読み取れない症状
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    form.host.activity.getApplicationContext(),
                    R.array.toiawase_cannotread_condition,
                    R.layout.activity_toiawase_spinnter_item);

            // A new adapter is built each time position 2 is chosen, so the card spinner starts
            // again from its first item; separate layouts style the closed and the dropdown views.
            adapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            form.cardSpinner.setAdapter(adapter);
            form.message1Text.setVisibility(View.VISIBLE);
            form.cardSpinner.setVisibility(View.VISIBLE);
            // The next-level listener receives the card spinner's selections.
            form.cardSpinner.setOnItemSelectedListener(
                    new FormTypeSelectedListener(InquiryTypeListener.this));

        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
