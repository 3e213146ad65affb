/*
 * Drives the inquiry form when the top spinner changes. It records the choice on
 * ToiawaseSendActivity, resets all lower-level answers, flags and fields, and then reveals only
 * the part of the form the new choice needs. Choices 1 to 4 fill the first sub-spinner from a
 * different string array and attach a listener that receives the lower views, so that listener
 * reveals the later levels. Choice 5 directly shows the name, mail and message sections, the send
 * button and two HTML notes. Choice 0, and any index above 5, leave everything hidden.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class ToiawaseSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ToiawaseSendActivity activity;

    ToiawaseSpinnerListener(ToiawaseSendActivity toiawaseSendActivity) {
        this.activity = toiawaseSendActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Picking the index already stored returns at once, so re-selecting an entry keeps the
        // sub-answers and the typed message.
        if (this.activity.selectedType == i) {
            return;
        }
        this.activity.selectedType = i;
        // answer0 holds the selected item's text. The sub-level answers are cleared because they
        // belonged to the previous choice.
        this.activity.answer0 = (String) ((Spinner) adapterView).getSelectedItem();
        this.activity.answer1 = "";
        this.activity.answer2 = "";
        this.activity.answer3 = "";
        // Only index 0 sets nameInvalid; choosing index 2, for example, clears it before
        // updateSendButton runs.
        if (i == 0) {
            this.activity.formState.nameInvalid = true;
        } else {
            this.activity.formState.nameInvalid = false;
        }
        this.activity.updateSendButton();
        // Every view used below is looked up again on each selection, so this listener keeps no
        // view references between calls.
        TextView textView = (TextView) this.activity.findViewById(R.id.textToiawase300);
        Spinner spinner = (Spinner) this.activity.findViewById(R.id.spinnerQuestionSub1);
        TextView textView2 = (TextView) this.activity.findViewById(R.id.textQuestionSub1);
        TextView textView3 = (TextView) this.activity.findViewById(R.id.textToiawase400);
        Spinner spinner2 = (Spinner) this.activity.findViewById(R.id.spinnerQuestionSub2);
        TextView textView4 = (TextView) this.activity.findViewById(R.id.textQuestionSub2);
        TextView textView5 = (TextView) this.activity.findViewById(R.id.textToiawase500);
        Spinner spinner3 = (Spinner) this.activity.findViewById(R.id.spinnerQuestionSub3);
        TextView textView6 = (TextView) this.activity.findViewById(R.id.textQuestionSub3);
        TextView textView7 = (TextView) this.activity.findViewById(R.id.textToiawase800);
        TextView textView8 = (TextView) this.activity.findViewById(R.id.textToiawase801);
        TextView textView9 = (TextView) this.activity.findViewById(R.id.spacer800);
        TextView textView10 = (TextView) this.activity.findViewById(R.id.textToiawase850);
        TextView textView11 = (TextView) this.activity.findViewById(R.id.textToiawase990);
        TextView textView12 = (TextView) this.activity.findViewById(R.id.textToiawase991);
        TextView textView13 = (TextView) this.activity.findViewById(R.id.textToiawase992);
        TextView textView14 = (TextView) this.activity.findViewById(R.id.textToiawase900);
        LinearLayout linearLayout = (LinearLayout) this.activity.findViewById(R.id.layoutToiawaseName);
        LinearLayout linearLayout2 = (LinearLayout) this.activity.findViewById(R.id.layoutToiawaseMailaddr);
        LinearLayout linearLayout3 = (LinearLayout) this.activity.findViewById(R.id.layoutToiawaseMsg);
        EditText editText = (EditText) this.activity.findViewById(R.id.editToiawaseMsg);
        Button button = (Button) this.activity.findViewById(R.id.buttonSend);
        // Everything below the top spinner is hidden and the sub-level invalid flags are cleared
        // first, so no field or flag from the previous choice survives. Each branch then re-shows
        // only its own views.
        textView.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        this.activity.formState.mailInvalid = false;
        textView3.setVisibility(View.GONE);
        spinner2.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);
        this.activity.formState.typeInvalid = false;
        textView5.setVisibility(View.GONE);
        spinner3.setVisibility(View.GONE);
        textView6.setVisibility(View.GONE);
        this.activity.formState.kindInvalid = false;
        textView7.setVisibility(View.GONE);
        textView8.setVisibility(View.GONE);
        textView9.setVisibility(View.GONE);
        textView10.setVisibility(View.GONE);
        textView11.setVisibility(View.GONE);
        textView12.setVisibility(View.GONE);
        textView13.setVisibility(View.GONE);
        textView14.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);
        // The message is emptied in place through its Editable, so text typed under an earlier
        // choice is discarded.
        editText.getEditableText().clear();
        button.setVisibility(View.GONE);
        // Branches 1 to 4 differ only in the string array and the listener class. Cases 3 and 4
        // also pass textQuestionSub1 (textView2) to their listener, while cases 1 and 2 do not.
        if (i == 1) {
            ArrayAdapter<CharSequence> createFromResource = ArrayAdapter.createFromResource(this.activity.getApplicationContext(), R.array.toiawase_notdisp, R.layout.activity_toiawase_spinnter_item);
            // The closed spinner shows its items with one layout and the open drop-down with
            // another.
            createFromResource.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            spinner.setAdapter(createFromResource);
            textView2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            // Handing the lower views to the new listener lets it reveal the next levels. Setting
            // it replaces the listener from any earlier choice.
            spinner.setOnItemSelectedListener(new InquirySpinnerListener(this, textView3, spinner2, textView4, textView5, spinner3, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, linearLayout, linearLayout2, linearLayout3, editText, button));
        } else if (i == 2) {
            ArrayAdapter<CharSequence> createFromResource2 = ArrayAdapter.createFromResource(this.activity.getApplicationContext(), R.array.toiawase_invalid_time, R.layout.activity_toiawase_spinnter_item);
            createFromResource2.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            spinner.setAdapter(createFromResource2);
            textView2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new InquiryTypeSelectedListener(this, textView3, spinner2, textView4, textView5, spinner3, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, linearLayout, linearLayout2, linearLayout3, editText, button));
        } else if (i == 3) {
            ArrayAdapter<CharSequence> createFromResource3 = ArrayAdapter.createFromResource(this.activity.getApplicationContext(), R.array.toiawase_cannotread_type, R.layout.activity_toiawase_spinnter_item);
            createFromResource3.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            spinner.setAdapter(createFromResource3);
            textView2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new InquiryTypeSelectedListener2(this, textView2, textView3, spinner2, textView4, textView5, spinner3, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, linearLayout, linearLayout2, linearLayout3, editText, button));
        } else if (i == 4) {
            ArrayAdapter<CharSequence> createFromResource4 = ArrayAdapter.createFromResource(this.activity.getApplicationContext(), R.array.toiawase_premium_service, R.layout.activity_toiawase_spinnter_item);
            createFromResource4.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            spinner.setAdapter(createFromResource4);
            textView2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new InquiryTypeSelectionListener(this, textView2, textView3, spinner2, textView4, textView5, spinner3, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, linearLayout, linearLayout2, linearLayout3, editText, button));
        } else if (i == 5) {
            // Choice 5 needs no sub-spinner: the contact fields, send button and notes appear
            // straight away.
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            textView10.setVisibility(View.VISIBLE);
            textView11.setVisibility(View.VISIBLE);
            // Escaped brackets are turned back into real ones before Html.fromHtml, so markup
            // stored escaped in the string renders: "&lt;b&gt;Note&lt;/b&gt;" becomes
            // "<b>Note</b>" and shows in bold.
            textView12.setText(Html.fromHtml(this.activity.getString(R.string.inquiry_msg0100).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            textView12.setVisibility(View.VISIBLE);
            // The replaceAll calls apply to the joined text, so escaped brackets in both
            // inquiry_msg0101 and inquiry_msg0103 become tags.
            textView13.setText(Html.fromHtml((this.activity.getString(R.string.inquiry_msg0101) + "<br><br>" + this.activity.getString(R.string.inquiry_msg0103)).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            textView13.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
