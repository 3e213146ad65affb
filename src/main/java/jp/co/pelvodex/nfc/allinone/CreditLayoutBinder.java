/*
 * Binds each adapter value into its TextView as text and, on every bind, resizes the credit and
 * service-point views found in the fragment's root view so each takes half of the given layout's
 * inner width.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class CreditLayoutBinder implements SimpleAdapter.ViewBinder
{
	final HistoryFragment2 owner;
	final LinearLayout layout;
	
	CreditLayoutBinder(HistoryFragment2 fragment, LinearLayout layout)
	{
		this.owner = fragment;
		this.layout = layout;
	}

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {

        TextView textView = (TextView) view;
    	
        if (data instanceof CharSequence) 
        {
        	CharSequence mstring = (CharSequence) data;
            	
        	textView.setText(mstring);
        } 
        else if (data instanceof String) 
        {
            String mstring =  (String) data;
            
            textView.setText(mstring);
        }

        LinearLayout linearLayout = layout;
      
        // Inner width is the laid-out width minus left and right padding; width 400 with padding
        // 10 and 10 gives 380, so each view below gets 190.
        int layoutWidth = linearLayout.getWidth() - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();

        TextView textCredit = (TextView)owner.rootView.findViewById(R.id.textCredit);
        TextView textServicePoints = (TextView)owner.rootView.findViewById(R.id.textServicePoint);

        ViewGroup.LayoutParams params0 = textCredit.getLayoutParams();
        ViewGroup.LayoutParams params1 = textServicePoints.getLayoutParams();

        params0.width = layoutWidth / 2;
        params1.width = layoutWidth / 2;

        textCredit.requestLayout();
        textServicePoints.requestLayout();

        // Returning true tells SimpleAdapter the value was bound here, so it skips its own
        // binding; data that is not a CharSequence, including null, leaves the text as it was.
        return true;
    }
 
}
