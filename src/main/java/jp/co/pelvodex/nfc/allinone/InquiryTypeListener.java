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
        form.host.activity.selectedItem = (String) spinner.getSelectedItem();
        form.host.activity.selectedValue = "";

        form.positionLabel.setVisibility(View.GONE);

        form.errorLabel.setVisibility(View.GONE);
        form.errorTypeSpinner.setVisibility(View.GONE);

        form.detailLabel.setVisibility(View.GONE);
        form.extraLabel.setVisibility(View.GONE);
        form.statusText.setVisibility(View.GONE);
        form.sectionLabel.setVisibility(View.GONE);
        form.bodyText.setVisibility(View.GONE);
        form.sideText.setVisibility(View.GONE);
        form.submitText.setVisibility(View.GONE);
        form.panel1.setVisibility(View.GONE);
        form.panel2.setVisibility(View.GONE);
        form.panel3.setVisibility(View.GONE);
        form.inputField.getEditableText().clear();
        form.submitButton.setVisibility(View.GONE);

        if (position == 1) {

            form.positionLabel.setText(
                    Html.fromHtml(
                        form.host.activity.getString(R.string.inquiry_msg3201)
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")));
            form.positionLabel.setVisibility(View.VISIBLE);

            form.submitText.setText(form.host.activity.getString(R.string.inquiry_msg0302));
            form.submitText.setVisibility(View.VISIBLE);

        } else if (position == 2) {

            // 読み取れない症状
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    form.host.activity.getApplicationContext(),
                    R.array.toiawase_cannotread_condition,
                    R.layout.activity_toiawase_spinnter_item);

            adapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            form.errorTypeSpinner.setAdapter(adapter);
            form.errorLabel.setVisibility(View.VISIBLE);
            form.errorTypeSpinner.setVisibility(View.VISIBLE);
            form.errorTypeSpinner.setOnItemSelectedListener(
                    new FormTypeSelectedListener(InquiryTypeListener.this));

        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
