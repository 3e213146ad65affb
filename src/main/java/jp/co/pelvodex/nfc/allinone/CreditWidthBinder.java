/*
 * SimpleAdapter binder that writes the bound text into each TextView it is given. It then splits
 * the header's inner width evenly between the credit and service-point text views in the
 * fragment's root view, so the two columns stay equal. Returning true stops the adapter's own
 * binding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class CreditWidthBinder implements SimpleAdapter.ViewBinder {

    final CommuterFragment fragment;

    CreditWidthBinder(CommuterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        TextView textView = (TextView) view;

        if (data instanceof CharSequence) {
            CharSequence cs = (CharSequence) data;
            textView.setText(cs);
        }
        else if (data instanceof String) {
            String s = (String) data;
            textView.setText(s);
        }

        LinearLayout headerLayout = (LinearLayout) fragment.rootView.findViewById(R.id.header);
        // The inner width is the header width minus both paddings, halved with integer division. A
        // width of 721 with 10 padding on each side leaves 701, so each view gets 350 pixels.
        int split = headerLayout.getWidth() - headerLayout.getPaddingLeft() - headerLayout.getPaddingRight();
        int width = split / 2;

        TextView textView0 = (TextView) fragment.rootView.findViewById(R.id.textCredit);
        TextView textView1 = (TextView) fragment.rootView.findViewById(R.id.textServicePoint);
        textView0.getLayoutParams().width = width;
        textView1.getLayoutParams().width = width;
        textView0.requestLayout();
        textView1.requestLayout();

        return true;
    }
}
