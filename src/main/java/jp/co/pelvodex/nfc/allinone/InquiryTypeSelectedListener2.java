/*
 * Reacts to the top-level inquiry-type choice on a form by resetting the dependent parts of the
 * form and then revealing the part for the chosen position. Each selection first records validity
 * flags and the chosen text on the host's activity, clears the two deeper answers, hides every
 * managed view and empties the addressee field, so no earlier branch's views survive. Positions 1
 * and 4 show a fixed explanation; 2 and 3 fill the shared category spinner from different string
 * arrays and attach a further listener; 5 shows the date range, card section and submit button.
 */
package jp.co.pelvodex.nfc.allinone;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class InquiryTypeSelectedListener2 implements AdapterView.OnItemSelectedListener {
    /**
     * The creator supplies every view, and this listener only toggles or refills them; the host is
     * used just to reach its activity's form state and strings.
     */
    final ToiawaseSpinnerListener host;
    final TextView messageText;
    final TextView number1Text;
    final Spinner categorySpinner;
    final TextView number2Text;
    final TextView message1Text;
    final Spinner cardSpinner;
    final TextView typeMessageText;
    final TextView printMessageText;
    final TextView number4Text;
    final TextView additionalText;
    final TextView followupText;
    final TextView number3Text;
    final TextView contentText;
    final TextView message2Text;
    final TextView followup5Text;
    final LinearLayout dateFromLayout;
    final LinearLayout dateToLayout;
    final LinearLayout card5Layout;
    final EditText addresseeEdit;
    final Button submitButton;

    InquiryTypeSelectedListener2(ToiawaseSpinnerListener host, TextView messageText, TextView number1Text, Spinner categorySpinner, TextView number2Text, TextView message1Text, Spinner cardSpinner, TextView typeMessageText, TextView printMessageText, TextView number4Text, TextView additionalText, TextView followupText, TextView number3Text, TextView contentText, TextView message2Text, TextView followup5Text, LinearLayout dateFromLayout, LinearLayout dateToLayout, LinearLayout card5Layout, EditText addresseeEdit, Button submitButton) {
        this.host = host;
        this.messageText = messageText;
        this.number1Text = number1Text;
        this.categorySpinner = categorySpinner;
        this.number2Text = number2Text;
        this.message1Text = message1Text;
        this.cardSpinner = cardSpinner;
        this.typeMessageText = typeMessageText;
        this.printMessageText = printMessageText;
        this.number4Text = number4Text;
        this.additionalText = additionalText;
        this.followupText = followupText;
        this.number3Text = number3Text;
        this.contentText = contentText;
        this.message2Text = message2Text;
        this.followup5Text = followup5Text;
        this.dateFromLayout = dateFromLayout;
        this.dateToLayout = dateToLayout;
        this.card5Layout = card5Layout;
        this.addresseeEdit = addresseeEdit;
        this.submitButton = submitButton;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
        // Position 0 counts as no choice, so the mail flag marks the form incomplete.
        if (i == 0) {
            this.host.activity.formState.mailInvalid = true;
        } else {
            this.host.activity.formState.mailInvalid = false;
        }
        // The two deeper spinners are hidden below, so their "not answered" flags go with them (as
        // ToiawaseSpinnerListener does); a stale flag would keep the send button disabled.
        this.host.activity.formState.typeInvalid = false;
        this.host.activity.formState.kindInvalid = false;
        // updateSendButton sees the new flag but still the previous answer1, which is
        // assigned just after.
        this.host.activity.updateSendButton();
        this.host.activity.answer1 = (String) ((Spinner) adapterView).getSelectedItem();
        // Earlier deeper answers are cleared because they belonged to the previous type.
        this.host.activity.answer2 = "";
        this.host.activity.answer3 = "";
        // Everything is hidden before the branch's own views are shown, so switching from type 5
        // to type 1, for example, leaves no date or submit controls visible.
        this.number1Text.setVisibility(View.GONE);
        this.cardSpinner.setVisibility(View.GONE);
        this.number2Text.setVisibility(View.GONE);
        this.message1Text.setVisibility(View.GONE);
        this.categorySpinner.setVisibility(View.GONE);
        this.typeMessageText.setVisibility(View.GONE);
        this.messageText.setVisibility(View.GONE);
        this.printMessageText.setVisibility(View.GONE);
        this.followupText.setVisibility(View.GONE);
        this.contentText.setVisibility(View.GONE);
        this.additionalText.setVisibility(View.GONE);
        this.followup5Text.setVisibility(View.GONE);
        this.number3Text.setVisibility(View.GONE);
        this.number4Text.setVisibility(View.GONE);
        this.message2Text.setVisibility(View.GONE);
        this.dateFromLayout.setVisibility(View.GONE);
        this.dateToLayout.setVisibility(View.GONE);
        this.card5Layout.setVisibility(View.GONE);
        // The addressee text is wiped on every type change, not only when its section is hidden.
        this.addresseeEdit.getEditableText().clear();
        this.submitButton.setVisibility(View.GONE);
        // Reset on every selection, so the follow-up text starts from msg0300 whichever branch
        // runs.
        this.followupText.setText(this.host.activity.getString(R.string.inquiry_msg0300));
        if (i == 1) {
            // The resource holds escaped tags. Turning &lt; and &gt; back into brackets lets
            // Html.fromHtml render them as markup.
            this.printMessageText.setText(Html.fromHtml(this.host.activity.getString(R.string.inquiry_msg3100).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.printMessageText.setVisibility(View.VISIBLE);
            // Type 1 has no further spinner; the explanation plus the additional and follow-up
            // texts make up the whole section.
            this.additionalText.setVisibility(View.VISIBLE);
            this.followup5Text.setText(this.host.activity.getString(R.string.inquiry_msg0302));
            this.followup5Text.setVisibility(View.VISIBLE);

        } else if (i == 2) {
            this.messageText.setText(Html.fromHtml(this.host.activity.getString(R.string.inquiry_msg3200).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.messageText.setVisibility(View.VISIBLE);
            // Type 2 fills the category spinner with the touch-position list, using the same item
            // and drop-down layouts as type 3.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.host.activity.getApplicationContext(), R.array.toiawase_touch_position, R.layout.activity_toiawase_spinnter_item);
            adapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            this.categorySpinner.setAdapter(adapter);
            this.number1Text.setVisibility(View.VISIBLE);
            this.categorySpinner.setVisibility(View.VISIBLE);
            // A new listener replaces any earlier one, so category choices are handled for type 2
            // and not for whichever type last set up the spinner.
            this.categorySpinner.setOnItemSelectedListener(new InquiryTypeListener(this));

        } else if (i == 3) {
            this.messageText.setText(Html.fromHtml(this.host.activity.getString(R.string.inquiry_msg3300).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.messageText.setVisibility(View.VISIBLE);
            // Type 3 reuses the same category spinner with the error-type list and a different
            // listener.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.host.activity.getApplicationContext(), R.array.toiawase_cannotread_errtype, R.layout.activity_toiawase_spinnter_item);
            adapter.setDropDownViewResource(R.layout.activity_toiawase_spinnter_dropdown);
            this.categorySpinner.setAdapter(adapter);
            this.number1Text.setVisibility(View.VISIBLE);
            this.categorySpinner.setVisibility(View.VISIBLE);
            this.categorySpinner.setOnItemSelectedListener(new InquiryCategoryListener(this));

        } else if (i == 4) {
            // Type 4 shows the same views as type 1, with a different explanation.
            this.printMessageText.setText(Html.fromHtml(this.host.activity.getString(R.string.inquiry_msg3340).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.printMessageText.setVisibility(View.VISIBLE);
            this.additionalText.setVisibility(View.VISIBLE);
            this.followup5Text.setText(this.host.activity.getString(R.string.inquiry_msg0302));
            this.followup5Text.setVisibility(View.VISIBLE);

        } else if (i != 5) {
            return;
        } else {
            // Type 5 reveals the date range, card section and submit button directly, with no
            // category spinner.
            this.dateFromLayout.setVisibility(View.VISIBLE);
            this.dateToLayout.setVisibility(View.VISIBLE);
            this.card5Layout.setVisibility(View.VISIBLE);
            this.submitButton.setVisibility(View.VISIBLE);
            this.followupText.setVisibility(View.VISIBLE);
            this.number3Text.setVisibility(View.VISIBLE);
            this.contentText.setText(Html.fromHtml(this.host.activity.getString(R.string.inquiry_msg0100).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.contentText.setVisibility(View.VISIBLE);
            // Two messages are joined by a blank line and unescaped together before rendering.
            this.message2Text.setText(Html.fromHtml((this.host.activity.getString(R.string.inquiry_msg0101) + "<br><br>" + this.host.activity.getString(R.string.inquiry_msg0103)).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
            this.message2Text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
