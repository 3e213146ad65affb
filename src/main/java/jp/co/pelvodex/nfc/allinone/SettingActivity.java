/*
 * Settings menu screen. onCreate sets side padding from the screen width and wires four entries to
 * this activity as click listener, giving each a ripple background on API 21 and later. onClick
 * maps each entry to its settings sub-screen. The stop entry is gated on isPremium: for
 * non-premium users it gets a changed label and colour, and a Toast instead of navigation.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SettingActivity extends AppCompatActivity
	implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
        // ActionBar に戻るボタンを表示
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float width = metrics.widthPixels / metrics.density;
	    float dp = getResources().getDisplayMetrics().scaledDensity;
		int paddingDp = 20;
	    // Padding is 20 dp plus 1 dp per 10 dp of width beyond 500, capped at 100. Example: 900 dp
	    // gives 20 + 40 = 60, and 1400 dp gives 110, capped to 100.
	    if(width >= 500) {
	        // The compound += keeps paddingDp an int and drops the fraction, so 505 dp adds 0.5
	        // and stays at 20.
	        paddingDp += ((width - 500) / 10.0f);
	    }
	    if(paddingDp > 100) {
	    	paddingDp = 100;
	    }
	    LinearLayout menuView = (LinearLayout) findViewById(R.id.layout_setting);
	    // The product is cut to int after multiplying, e.g. 60 × 2.625 = 157 px.
	    int padding = (int)(dp * paddingDp);
	    menuView.setPadding(padding, 0, padding, 0);

        TextView displayView1 = (TextView) findViewById(R.id.text_setting_display1);
		displayView1.setOnClickListener(this);
        // Below API 21 the entry keeps the background set in its layout.
        if( Build.VERSION.SDK_INT >= 21 ){
			displayView1.setBackgroundResource(R.drawable.background_ripple);
        }
		
        TextView displayView2 = (TextView) findViewById(R.id.text_setting_display2);
		displayView2.setOnClickListener(this);
        if( Build.VERSION.SDK_INT >= 21 ){
			displayView2.setBackgroundResource(R.drawable.background_ripple);
        }
		
        TextView stopView = (TextView) findViewById(R.id.text_setting_stop);
		// Non-premium users still get a click listener, so onClick can show the Toast.
		if( !MainActivity.nfcReader.isPremium() ) {
			stopView.setText(MainActivity.instance.getString(R.string.setting_stop) + "\uD83D\uDCB0");
			stopView.setTextColor(0xffcccccc);
		}
		stopView.setOnClickListener(this);
        if( Build.VERSION.SDK_INT >= 21 ){
			stopView.setBackgroundResource(R.drawable.background_ripple);
        }

        TextView otherView = (TextView) findViewById(R.id.text_setting_other);
		otherView.setOnClickListener(this);
        if( Build.VERSION.SDK_INT >= 21 ){
			otherView.setBackgroundResource(R.drawable.background_ripple);
        }
	}
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View view) {	
		// Each handled case sets intent, and the default returns early, so startActivity never
		// receives null.
		Intent intent = null;
		switch( view.getId() ){
		case R.id.text_setting_display1:
			intent = new Intent( this, SettingDisplay1Activity.class );
			break;
		case R.id.text_setting_display2:
			intent = new Intent( this, SettingDisplay2Activity.class );
			break;
		case R.id.text_setting_stop:
			// Premium is checked again at click time rather than relying on the label set in
			// onCreate.
			if( !MainActivity.nfcReader.isPremium() ) {
				Toast.makeText(MainActivity.instance, getString(R.string.info_premium_service), Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent( this, SettingStopActivity.class );
			break;
		case R.id.text_setting_other:
			intent = new Intent( this, SettingOtherActivity.class );
			break;
		default:
			return;
		}
		
		startActivity( intent );
	}

}
