/*
 * Reacts to the inquiry-kind dropdown of the inquiry form. It records whether a real kind was
 * picked, refreshes the send button and stores the selection as answer3. It then hides and clears
 * the kind-dependent parts of the form and shows again the messages and inputs that match the
 * position. Position 0 means nothing was chosen and leaves those parts hidden. All views and state
 * are reached through owner.form and its host activity.
 */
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
    /**
     * Gives access to the form views and, through form.host.activity, to the shared form state and
     * answers.
     */
    final InquiryTypeListener owner;

    FormTypeSelectedListener(InquiryTypeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // プルダウンの値を黒にする。
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

        // Only the first entry counts as unselected; any other position clears the flag that
        // updateSendButton reads.
        if (position == 0) {
            // 未選択が指定された場合。
            owner.form.host.activity.formState.kindInvalid = true;
        } else {
            owner.form.host.activity.formState.kindInvalid = false;
        }

        // Called after the flag has been updated, but before answer3 holds the new
        // item.
        owner.form.host.activity.updateSendButton();

        // The parent is the Spinner this listener is set on, so its selected item is the entry at
        // position.
        Spinner spinner = (Spinner) parent;
        // The third sub-question is the last one, so no deeper answer is left to clear.
        owner.form.host.activity.answer3 = (String) spinner.getSelectedItem();
        // Hiding everything and clearing the addressee text first keeps parts of the previous kind
        // from staying on screen; the branches below switch back on only what the new kind uses.
        owner.form.typeMessageText.setVisibility(View.GONE);
        owner.form.additionalText.setVisibility(View.GONE);
        owner.form.followupText.setVisibility(View.GONE);
        owner.form.number3Text.setVisibility(View.GONE);
        owner.form.contentText.setVisibility(View.GONE);
        owner.form.message2Text.setVisibility(View.GONE);
        owner.form.followup5Text.setVisibility(View.GONE);
        owner.form.dateFromLayout.setVisibility(View.GONE);
        owner.form.dateToLayout.setVisibility(View.GONE);
        owner.form.card5Layout.setVisibility(View.GONE);
        owner.form.addresseeEdit.getEditableText().clear();
        owner.form.submitButton.setVisibility(View.GONE);

        // 問い合わせの種類により、メッセージを変える。
        if (position == 1 || position == 2) {
            // Resource texts keep their tags escaped; turning &lt; and &gt; back into < and > lets
            // Html.fromHtml render them, so "&lt;b&gt;" becomes a real bold tag.
            owner.form.typeMessageText.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg3210).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.typeMessageText.setVisibility(View.VISIBLE);
            owner.form.followupText.setVisibility(View.VISIBLE);
            owner.form.followupText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0102) + owner.form.host.activity.getString(R.string.inquiry_msg0300));
        } else if (position == 3) {
            // Position 3 differs from positions 1 and 2 only in using inquiry_msg3230 as the kind
            // message.
            owner.form.typeMessageText.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg3230).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.typeMessageText.setVisibility(View.VISIBLE);
            owner.form.followupText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0102) + owner.form.host.activity.getString(R.string.inquiry_msg0300));
            owner.form.followupText.setVisibility(View.VISIBLE);
        } else if (position == 4) {
            // Position 4 gets no kind message, only inquiry_msg0300 as its follow-up text.
            owner.form.followupText.setText(owner.form.host.activity.getString(R.string.inquiry_msg0300));
            owner.form.followupText.setVisibility(View.VISIBLE);
        }

        // Every real kind, including positions above 4 that set no message, gets the date range,
        // card and submit parts as well as the common content and hint texts.
        if (position != 0) {
            // 問い合わせの入力項目。
            owner.form.dateFromLayout.setVisibility(View.VISIBLE);
            owner.form.dateToLayout.setVisibility(View.VISIBLE);
            owner.form.card5Layout.setVisibility(View.VISIBLE);
            owner.form.submitButton.setVisibility(View.VISIBLE);

            // This also makes the follow-up text visible for positions above 4, which the branches
            // above do not reach.
            owner.form.followupText.setVisibility(View.VISIBLE);

            owner.form.number3Text.setVisibility(View.VISIBLE);
            owner.form.contentText.setText(Html.fromHtml(owner.form.host.activity.getString(R.string.inquiry_msg0100).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.contentText.setVisibility(View.VISIBLE);

            // Two line breaks separate inquiry_msg0101 from inquiry_msg0103 in the side text, and
            // the joined text is unescaped.
            StringBuilder hint2 = new StringBuilder();
            // With A and B as the two resources, the joined text is A<br><br>B, which renders as a
            // blank line between them.
            hint2.append(owner.form.host.activity.getString(R.string.inquiry_msg0101)).append("<br><br>").append(owner.form.host.activity.getString(R.string.inquiry_msg0103));
            owner.form.message2Text.setText(Html.fromHtml(hint2.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            owner.form.message2Text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
