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

        if (position == 0) {
            form.host.activity.inquiryState.enabled = true;
        } else {
            form.host.activity.inquiryState.enabled = false;
        }
        form.host.activity.updateForm();

        Spinner spinner = (Spinner) adapterView;
        form.host.activity.selectedItem = (String) spinner.getSelectedItem();
        form.host.activity.selectedValue = "";

        form.positionLabel.setVisibility(View.GONE);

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

        if (position == 1 || position == 2) {

            form.positionLabel.setText(
                    Html.fromHtml(
                            form.host.activity.getString(R.string.inquiry_msg3310)
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("&gt;", ">")));
            form.positionLabel.setVisibility(View.VISIBLE);
            form.statusText.setText(
                    form.host.activity.getString(R.string.inquiry_msg0102) +
                            form.host.activity.getString(R.string.inquiry_msg0300));
            form.statusText.setVisibility(View.VISIBLE);

        } else if (position == 3 || position == 4) {

            form.positionLabel.setText(
                    Html.fromHtml(
                            form.host.activity.getString(R.string.inquiry_msg3330)
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("&gt;", ">")));
            form.positionLabel.setVisibility(View.VISIBLE);
            form.statusText.setText(
                    form.host.activity.getString(R.string.inquiry_msg0102) +
                            form.host.activity.getString(R.string.inquiry_msg0300));
            form.statusText.setVisibility(View.VISIBLE);

        } else if (position == 5) {

            form.statusText.setText(form.host.activity.getString(R.string.inquiry_msg0300));
            form.statusText.setVisibility(View.VISIBLE);
        }

        if (position != 0) {

            form.panel1.setVisibility(View.VISIBLE);
            form.panel2.setVisibility(View.VISIBLE);
            form.panel3.setVisibility(View.VISIBLE);
            form.submitButton.setVisibility(View.VISIBLE);
            form.statusText.setVisibility(View.VISIBLE);
            form.sectionLabel.setVisibility(View.VISIBLE);
            form.bodyText.setText(Html.fromHtml(
                    form.host.activity.getString(R.string.inquiry_msg0100)
                            .replaceAll("&lt;", "<")
                            .replaceAll("&gt;", ">")));
            form.bodyText.setVisibility(View.VISIBLE);
            form.sideText.setText(Html.fromHtml(
                    form.host.activity.getString(R.string.inquiry_msg0101) +
                            "<br><br>" +
                            form.host.activity.getString(R.string.inquiry_msg0103)
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("&gt;", ">")));
            form.sideText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // NO OP
    }
}
