package jp.co.pelvodex.nfc.allinone;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * お問い合わせフォームプルダウンリスナー
 */
class FormTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final InquiryTypeListener owner;

    FormTypeSelectedListener(InquiryTypeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // プルダウンの値を黒にする。
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

        // Position 0 is the "not selected" entry.
        if (position == 0) {
            // 未選択が指定された場合。
            owner.form.host.activity.selection.subCategoryUnselected = true;
        } else {
            owner.form.host.activity.selection.subCategoryUnselected = false;
        }

        // Called after the flag has been updated, but before selectedSubCategory holds the new
        // item.
        owner.form.host.activity.updateState();

        Spinner spinner = (Spinner) parent;
        owner.form.host.activity.selectedSubCategory = (String) spinner.getSelectedItem();
        // The detail depends on the sub-category, so it is reset on every change.
        owner.form.host.activity.selectedDetail = "";
        // Every view is hidden and the input is cleared first; the branches below only turn views
        // on.
        owner.form.detailLabel.setVisibility(View.GONE);
        owner.form.hintLabel.setVisibility(View.GONE);
        owner.form.statusText.setVisibility(View.GONE);
        owner.form.sectionLabel.setVisibility(View.GONE);
        owner.form.bodyText.setVisibility(View.GONE);
        owner.form.sideText.setVisibility(View.GONE);
        owner.form.submitText.setVisibility(View.GONE);
        owner.form.panel1.setVisibility(View.GONE);
        owner.form.panel2.setVisibility(View.GONE);
        owner.form.panel3.setVisibility(View.GONE);
        owner.form.inputField.getEditableText().clear();
        owner.form.submitButton.setVisibility(View.GONE);

        // 問い合わせの種類により、メッセージを変える。
        if (position == 1 || position == 2) {
            owner.form.detailLabel.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg3210).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.detailLabel.setVisibility(View.VISIBLE);
            owner.form.statusText.setVisibility(View.VISIBLE);
            owner.form.statusText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0102) + owner.form.host.activity.getString(R.string.inquiry_msg0300));
        } else if (position == 3) {
            owner.form.detailLabel.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg3230).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.detailLabel.setVisibility(View.VISIBLE);
            owner.form.statusText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0102) + owner.form.host.activity.getString(R.string.inquiry_msg0300));
            owner.form.statusText.setVisibility(View.VISIBLE);
        } else if (position == 4) {
            owner.form.statusText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0300));
            owner.form.statusText.setVisibility(View.VISIBLE);
        }

        // Any choice other than "not selected" shows the input form, whatever the message branch
        // above did.
        if (position != 0) {
            // 問い合わせの入力項目。
            owner.form.panel1.setVisibility(View.VISIBLE);
            owner.form.panel2.setVisibility(View.VISIBLE);
            owner.form.panel3.setVisibility(View.VISIBLE);
            owner.form.submitButton.setVisibility(View.VISIBLE);

            // Made visible for every non-zero position, including ones where no branch set its
            // text.
            owner.form.statusText.setVisibility(View.VISIBLE);

            owner.form.sectionLabel.setVisibility(View.VISIBLE);
            owner.form.bodyText.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg0100).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.bodyText.setVisibility(View.VISIBLE);

            // Two line breaks separate inquiry_msg0101 from the unescaped inquiry_msg0103 in the
            // side text.
            StringBuilder hint2 = new StringBuilder();
            hint2.append(owner.form.host.activity.getString(R.string.inquiry_msg0101)).append("<br><br>").append(owner.form.host.activity.getString(R.string.inquiry_msg0103).replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
            owner.form.sideText.setText(Html.fromHtml(hint2.toString()));
            owner.form.sideText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
