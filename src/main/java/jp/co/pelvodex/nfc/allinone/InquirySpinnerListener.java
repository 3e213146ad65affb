/*
 * Handles a choice in the first inquiry spinner. It records the answer in the activity, clears the
 * two deeper answers and hides every view in the form. It then shows only the views for the chosen
 * position. Positions 1 to 3 show a message made of inquiry_msg0400 plus a position-specific text,
 * a subtitle and a bottom note; position 3 also shows titleView. Position 4 shows the input form,
 * the send button, a hint, a note and the inquiry_msg0100 details. Position 0 leaves everything
 * hidden. State is shared with the activity through formState.mailInvalid, answer1 to answer3 and
 * updateSendButton.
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

class InquirySpinnerListener
	implements AdapterView.OnItemSelectedListener
{
	final ToiawaseSpinnerListener controller;
	final TextView title;
	final Spinner spinner1;
	final TextView label1;
	final TextView label2;
	final Spinner spinner2;
	final TextView label3;
	final TextView messageView;
	final TextView titleView;
	final TextView subTitleView;
	final TextView hintView;
	final TextView noteView;
	final TextView detailView;
	final TextView footerView;
	final TextView bottomView;

	final LinearLayout formLayout1;
	final LinearLayout formLayout2;
	final LinearLayout formLayout3;
	final EditText inputText;
	final Button sendButton;

	InquirySpinnerListener(ToiawaseSpinnerListener controller, TextView title, Spinner spinner1, TextView label1, TextView label2, Spinner spinner2, TextView label3, TextView messageView, TextView titleView, TextView subTitleView, TextView hintView, TextView noteView, TextView detailView, TextView footerView, TextView bottomView, LinearLayout formLayout1, LinearLayout formLayout2, LinearLayout formLayout3, EditText inputText, Button sendButton)
	{
		this.controller = controller;
		this.title = title;
		this.spinner1 = spinner1;
		this.label1 = label1;
		this.label2 = label2;
		this.spinner2 = spinner2;
		this.label3 = label3;
		this.messageView = messageView;
		this.titleView = titleView;
		this.subTitleView = subTitleView;
		this.hintView = hintView;
		this.noteView = noteView;
		this.detailView = detailView;
		this.footerView = footerView;
		this.bottomView = bottomView;
		this.formLayout1 = formLayout1;
		this.formLayout2 = formLayout2;
		this.formLayout3 = formLayout3;
		this.inputText = inputText;
		this.sendButton = sendButton;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// Child 0 is the spinner's displayed selection view; the cast assumes the item layout is a
		// TextView.
		View subView = (View) parent.getChildAt(0);

		((TextView) subView).setTextColor(Color.BLACK);
		// mailInvalid (the first sub-question unanswered) is true only for position 0.
		if (pos == 0) {
			this.controller.activity.formState.mailInvalid = true;
		}
		else {
			this.controller.activity.formState.mailInvalid = false;
		}
		// The send button is re-evaluated and the deeper answers cleared before any branch runs,
		// so no earlier choice carries over.
		this.controller.activity.updateSendButton();
		Spinner spinner = (Spinner) parent;
		// The cast assumes the spinner's adapter holds Strings.
		String item = (String) spinner.getSelectedItem();
		this.controller.activity.answer1 = item;
		this.controller.activity.answer2 = "";
		this.controller.activity.answer3 = "";

		// title, spinner1, label1, label2, spinner2 and label3 are hidden here, and no branch in
		// this listener makes them visible again.
		this.title.setVisibility(View.GONE);
		this.spinner1.setVisibility(View.GONE);
		this.label1.setVisibility(View.GONE);
		this.label2.setVisibility(View.GONE);
		this.spinner2.setVisibility(View.GONE);
		this.label3.setVisibility(View.GONE);
		this.messageView.setVisibility(View.GONE);
		this.titleView.setVisibility(View.GONE);
		this.subTitleView.setVisibility(View.GONE);
		this.hintView.setVisibility(View.GONE);
		this.noteView.setVisibility(View.GONE);
		this.detailView.setVisibility(View.GONE);
		this.footerView.setVisibility(View.GONE);
		this.bottomView.setVisibility(View.GONE);

		this.formLayout1.setVisibility(View.GONE);
		this.formLayout2.setVisibility(View.GONE);
		this.formLayout3.setVisibility(View.GONE);
		// Clears any typed text, so returning to position 4 starts with an empty field.
		this.inputText.getEditableText().clear();
		this.sendButton.setVisibility(View.GONE);
		String message;
		if (pos == 1) {
			// "<br>" puts the shared inquiry_msg0400 line and the position's own text on separate
			// lines.
			message = this.controller.activity.getString(R.string.inquiry_msg0400) + "<br>" + this.controller.activity.getString(R.string.inquiry_msg1100);

			// Turns escaped &lt; and &gt; into real angle brackets, so that Html.fromHtml renders
			// them as tags instead of showing them as text.
			message = message.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

			this.messageView.setText(Html.fromHtml(message));
			this.messageView.setVisibility(View.VISIBLE);

			this.subTitleView.setVisibility(View.VISIBLE);
			this.bottomView.setText(this.controller.activity.getString(R.string.inquiry_msg0302));
			this.bottomView.setVisibility(View.VISIBLE);
		}
		else if (pos == 2) {
			message = this.controller.activity.getString(R.string.inquiry_msg0400) + "<br>" + this.controller.activity.getString(R.string.inquiry_msg1200);

			message = message.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

			this.messageView.setText(Html.fromHtml(message));
			this.messageView.setVisibility(View.VISIBLE);

			this.subTitleView.setVisibility(View.VISIBLE);
			this.bottomView.setText(this.controller.activity.getString(R.string.inquiry_msg0302));
			this.bottomView.setVisibility(View.VISIBLE);
		}
		else if (pos == 3) {
			message = this.controller.activity.getString(R.string.inquiry_msg0400) + "<br>" + this.controller.activity.getString(R.string.inquiry_msg1300);

			message = message.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

			this.messageView.setText(Html.fromHtml(message));
			this.messageView.setVisibility(View.VISIBLE);

			this.subTitleView.setVisibility(View.VISIBLE);
			this.titleView.setText(this.controller.activity.getString(R.string.inquiry_msg1301));

			this.titleView.setVisibility(View.VISIBLE);

			this.bottomView.setText(this.controller.activity.getString(R.string.inquiry_msg0302));
			this.bottomView.setVisibility(View.VISIBLE);
		}
		else if (pos == 4) {
			// Only position 4 shows the input layouts and the send button.
			this.formLayout1.setVisibility(View.VISIBLE);
			this.formLayout2.setVisibility(View.VISIBLE);
			this.formLayout3.setVisibility(View.VISIBLE);

			this.sendButton.setVisibility(View.VISIBLE);

			this.hintView.setText(this.controller.activity.getString(R.string.inquiry_msg0300));
			this.hintView.setVisibility(View.VISIBLE);

			String inquiryNote = this.controller.activity.getString(R.string.inquiry_msg0100);

			inquiryNote = inquiryNote.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

			// noteView and footerView are made visible with whatever text they already hold; only
			// hintView and detailView get new text here.
			this.noteView.setVisibility(View.VISIBLE);

			this.detailView.setText(Html.fromHtml(inquiryNote));
			this.detailView.setVisibility(View.VISIBLE);

			this.footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty, so the views keep the state of the last selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
