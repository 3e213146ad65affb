/*
 * Shows a list of shops to choose from, built from indexed Intent extras. onCreate reads each
 * index's extras into a SalesSelectItem kept in the static salesList, and reads the shared header
 * values into static fields once the indexed run ends. buildStationList turns the list into
 * adapter rows: one per item with a shop name, then three fixed rows from string resources, each
 * carrying the static time. Row binding goes through SalesViewBinder and clicks through
 * SalesItemClickListener. Because the data lives in statics, it outlives a single activity
 * instance.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesSelectActivity extends AppCompatActivity {
	
	/**
	 * Used both to end the extras loop and to guard the "#" prefix check.
	 */
	public boolean isNullOrEmpty( String str ) {
		return str == null || str.length() == 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_select);
		
        // ActionBar に戻るボタンを表示
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

    	// Extras are read on first creation, and again when the static salesList was lost with the
    	// process. Otherwise, on recreation the static salesList and fields still hold what was
    	// read before.
    	if( savedInstanceState == null || salesList.isEmpty() ){
    	    // 前画面から渡された情報を取り出す.
    	    final Intent intent = getIntent();
    		
    	    // Clearing first keeps a second read from appending duplicate items.
    	    salesList.clear();
    	    // The loop has no bound and ends only at the first missing or empty "shop_name1"+i
    	    // with i of 2 or more. Example: if "shop_name10" is absent, "shop_name11" is set and
    	    // "shop_name12" is absent, then index 0 is skipped, index 1 becomes an item, and index
    	    // 2 reads the header extras and breaks, leaving one item.
    	    for( int i = 0;; ++i ){
    	    	String shopName = intent.getStringExtra( "shop_name1" + i );
    	    	if( isNullOrEmpty(shopName) ){
    	    		// 先頭の 2 件は欠けていても読み進める
    	    		if( i >= 2 ){
    	    			// The header values are read only here, when the indexed run ends.
    	    			// Intent.getStringExtra returns null for a missing key, so any of these
    	    			// statics can be null.
    	    			datas = intent.getStringExtra( "datas" );
    	    	  		date = intent.getStringExtra( "date" );
    	    	  		time = intent.getStringExtra( "time" );
    	    	  		price = intent.getStringExtra( "price" );
    	    	  		command = intent.getStringExtra( "cmd" );
    	    	  		itemId = intent.getStringExtra( "id" );
    	    	  		usingCard = intent.getStringExtra( "usingcard" );
    	    			break;
    	    		}
    	    		continue;
    	    	}
    	    	// Every field starts as "" from reset(), but each assignment below stores whatever
    	    	// getStringExtra returns, so a missing key leaves that field null.
    	    	SalesSelectItem itm = new SalesSelectItem();

    			itm.cardName = intent.getStringExtra( "cardname" + i );
    		    itm.issuer = intent.getStringExtra( "issuer" + i );
    		    itm.acquirer = intent.getStringExtra( "acquirer" + i );
    		    itm.cardIndex = intent.getStringExtra( "idx" + i );
    		    itm.startDate = intent.getStringExtra( "start" + i );
    		    itm.endDate = intent.getStringExtra( "end" + i );
    		    itm.readerCode = intent.getStringExtra( "readercode" + i );
    		    itm.category = intent.getStringExtra( "category" + i );
    		    // Reuses the value already read and checked, so shopName is never empty for items
    		    // built here.
    		    itm.shopName = shopName;
    		    itm.shopNameReading = intent.getStringExtra( "shop_name1r" + i );
    		    itm.shopNameKana = intent.getStringExtra( "shop_name1k" + i );
    		    itm.shopName2 = intent.getStringExtra( "shop_name2" + i );
    		    itm.shopName2Reading = intent.getStringExtra( "shop_name2r" + i );
    		    itm.shopName2Kana = intent.getStringExtra( "shop_name2k" + i );
    		    itm.shopName3 = intent.getStringExtra( "shop_name3" + i );
    		    itm.shopName3Reading = intent.getStringExtra( "shop_name3r" + i );
    		    itm.shopName4 = intent.getStringExtra( "shop_name4" + i );
    		    itm.shopName4Reading = intent.getStringExtra( "shop_name4r" + i );
    		    itm.jihankiBrand = intent.getStringExtra( "jihankibrand" + i );
    		    itm.kanriShop0 = intent.getStringExtra( "kanri_shop0" + i );
    		    itm.kanriShop1 = intent.getStringExtra( "kanri_shop1" + i );
    		    itm.kanriShop2 = intent.getStringExtra( "kanri_shop2" + i );
    		    itm.kanriShop3 = intent.getStringExtra( "kanri_shop3" + i );
    		    itm.kanriShop4 = intent.getStringExtra( "kanri_shop4" + i );
    		    itm.kanriCtrl10 = intent.getStringExtra( "kanri_ctrl10" + i );
    		    itm.kanriCtrl11 = intent.getStringExtra( "kanri_ctrl11" + i );
    		    itm.kanriCtrl12 = intent.getStringExtra( "kanri_ctrl12" + i );
    		    itm.kanriCtrl13 = intent.getStringExtra( "kanri_ctrl13" + i );
    		    itm.kanriCtrl14 = intent.getStringExtra( "kanri_ctrl14" + i );
    		    itm.kanriCtrl20 = intent.getStringExtra( "kanri_ctrl20" + i );
    		    itm.kanriCtrl21 = intent.getStringExtra( "kanri_ctrl21" + i );
    		    itm.kanriCtrl22 = intent.getStringExtra( "kanri_ctrl22" + i );
    		    itm.kanriCtrl23 = intent.getStringExtra( "kanri_ctrl23" + i );
    		    itm.kanriCtrl24 = intent.getStringExtra( "kanri_ctrl24" + i );
    		    itm.kanriCtrl30 = intent.getStringExtra( "kanri_ctrl30" + i );
    		    itm.kanriCtrl31 = intent.getStringExtra( "kanri_ctrl31" + i );
    		    itm.kanriCtrl32 = intent.getStringExtra( "kanri_ctrl32" + i );
    		    itm.kanriCtrl33 = intent.getStringExtra( "kanri_ctrl33" + i );
    		    itm.kanriCtrl34 = intent.getStringExtra( "kanri_ctrl34" + i );
    		    itm.termFlag = intent.getStringExtra( "term_flag" + i );
    		    itm.machineNumber = intent.getStringExtra( "machinenum" + i );
    		    itm.termMaker = intent.getStringExtra( "term_maker" + i );
    		    itm.termModelName = intent.getStringExtra( "term_model_name" + i );
    		    itm.termProductNo = intent.getStringExtra( "term_product_no" + i );
    		    itm.termExtInfo = intent.getStringExtra( "term_extinfo" + i );
    		    itm.termSoftMaker = intent.getStringExtra( "term_softmaker" + i );
    		    itm.termSoftName = intent.getStringExtra( "term_softname" + i );
    		    itm.icrwMaker = intent.getStringExtra( "icrw_maker" + i );
    		    itm.icrwModelName = intent.getStringExtra( "icrw_model_name" + i );
    		    itm.icrwProductNo = intent.getStringExtra( "icrw_product_no" + i );
    		    itm.icrwExtInfo = intent.getStringExtra( "icrw_extinfo" + i );
    		    itm.icrwSoftMaker = intent.getStringExtra( "icrw_softmaker" + i );
    		    itm.icrwSoftName = intent.getStringExtra( "icrw_softname" + i );
    		    itm.sprwid1 = intent.getStringExtra( "sprwid1" + i );
    		    itm.sprwid2 = intent.getStringExtra( "sprwid2" + i );
    		    itm.sprwid3 = intent.getStringExtra( "sprwid3" + i );
    		    itm.address = intent.getStringExtra( "address" + i );
    		    itm.telephone = intent.getStringExtra( "telephone" + i );
    		    itm.coordinate= intent.getStringExtra( "coordinate" + i );
    		    
    		    // Items are added in index order, and only for indices with a shop name.
    		    salesList.add( itm );
    	    }
    	}

		ListView salesSelectView = (ListView) findViewById(R.id.listSalesSelectView);
		
		List<Map<String, ?>> salesSelect = buildStationList();
		
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Converts the screen width from pixels to dp.
	    float width = metrics.widthPixels / metrics.density;
	    Configuration config = getResources().getConfiguration();
	    // Only wide landscape screens get side padding: 100 times scaledDensity, e.g. 200 px per
	    // side when scaledDensity is 2.0. Because scaledDensity also follows the user's font
	    // scale, the padding does too.
	    if (width >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        float dp = getResources().getDisplayMetrics().scaledDensity;
	        int padding = (int)(dp * 100);
	        salesSelectView.setPadding(padding, 0, padding, 0);
	    }
		// Key "time" fills itemSelectTime and "station" fills itemmSelectStation. The station
		// values can be Spanned objects from Html.fromHtml, and the binder set next decides how
		// each value reaches its view.
		SimpleAdapter adapter = new SimpleAdapter(
				this, salesSelect, R.layout.item_sales_select,
				new String[] { "time", "station" }, 
				new int[] { R.id.itemSelectTime, R.id.itemmSelectStation }
			);
		adapter.setViewBinder(new SalesViewBinder(this));

		
		// Row positions follow buildStationList: shop rows first, then the three fixed rows.
		salesSelectView.setOnItemClickListener(new SalesItemClickListener(this));
		salesSelectView.setAdapter(adapter);
		salesSelectView.requestLayout();
		adapter.notifyDataSetChanged();
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The ActionBar up arrow closes this screen and returns true to consume the event; other
        // items go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Builds the rows fresh from salesList on each call. Every row shares the static time value,
	 * which can be null when the "time" extra was absent.
	 */
	public List<Map<String, ?>> buildStationList() {

		List<Map<String, ?>> salesSelect = new ArrayList<Map<String, ?>>();
		for( SalesSelectItem itm : salesList ) {
			// Items from onCreate always pass this check, since the loop skips empty shop names.
			// An item still holding reset()'s "" is left out.
			if( itm.shopName.length() > 0 ) {
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("time", time);
				String shopName1 = itm.shopName;
				String station = "";
				// 先頭が # の店名は小さな前置きと本体に分けて表示する
				if( !isNullOrEmpty(shopName1) && shopName1.substring(0, 1).equals("#") ) {
					AppHelper.StationNameParts stat = new AppHelper.StationNameParts( shopName1.substring(1) );
					station = "<small><small>" + stat.get( 0 ) + "</small></small>";
					shopName1 = stat.get( 1 );
				}
				// The whole string goes through Html.fromHtml, so any markup in the shop name
				// itself is parsed too. Without the "#" prefix, station stays "" and only the name
				// is shown.
				item1.put("station", Html.fromHtml( station + shopName1 ));
				salesSelect.add(item1);
			}
		}
		

		// The three fixed rows always follow the shop rows, in this order. Example: with two shop
		// rows, these become positions 2, 3 and 4.
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("time", time);
		item2.put("station", getResources().getString( R.string.text_tenpotou ) );
		salesSelect.add(item2);

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("time", time);
		item3.put("station", getResources().getString( R.string.text_tenpotou_bus ) );
		salesSelect.add(item3);

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("time", time);
		item4.put("station", getResources().getString( R.string.text_tenpotou_taxi ) );
		salesSelect.add(item4);

		return salesSelect;
	}

	/**
	 * Shared by all instances and set only when the extras loop ends. Each can be null when its
	 * extra is missing.
	 */
	static String datas;
	static String date;
	static String time;
	static String price;
	static String command;
	static String itemId;
	static String usingCard;

	/**
	 * Static nested class, not tied to an activity instance. Every field starts as "" through reset().
	 */
	static class SalesSelectItem {
		/**
		 * Each field is filled from the extra whose key appears in onCreate followed by the item
		 * index, e.g. cardName from "cardname0" for index 0.
		 */
		String cardName;
	    String issuer;
	    String acquirer;
	    String cardIndex;
	    String startDate;
	    String endDate;
	    String readerCode;
	    String category;
	    String shopName;
	    String shopNameReading;
	    String shopNameKana;
	    String shopName2;
	    String shopName2Reading;
	    String shopName2Kana;
	    String shopName3;
	    String shopName3Reading;
	    String shopName4;
	    String shopName4Reading;
	    String jihankiBrand;
	    String kanriShop0;
	    String kanriShop1;
	    String kanriShop2;
	    String kanriShop3;
	    String kanriShop4;
	    String kanriCtrl10;
	    String kanriCtrl11;
	    String kanriCtrl12;
	    String kanriCtrl13;
	    String kanriCtrl14;
	    String kanriCtrl20;
	    String kanriCtrl21;
	    String kanriCtrl22;
	    String kanriCtrl23;
	    String kanriCtrl24;
	    String kanriCtrl30;
	    String kanriCtrl31;
	    String kanriCtrl32;
	    String kanriCtrl33;
	    String kanriCtrl34;
	    String termFlag;
	    String machineNumber;
	    String termMaker;
	    String termModelName;
	    String termProductNo;
	    String termExtInfo;
	    String termSoftMaker;
	    String termSoftName;
	    String icrwMaker;
	    String icrwModelName;
	    String icrwProductNo;
	    String icrwExtInfo;
	    String icrwSoftMaker;
	    String icrwSoftName;
	    String sprwid1;
	    String sprwid2;
	    String sprwid3;
	    String address;
	    String telephone;
	    String coordinate;
		
		SalesSelectItem() {
			// Ensures no field is null between construction and the extras assignments.
			reset();
		}
		
		/**
		 * Sets every field back to "", the value buildStationList treats as "no shop name".
		 */
		public void reset() {
			cardName = "";
		    issuer = "";
		    acquirer = "";
		    cardIndex = "";
		    startDate = "";
		    endDate = "";
		    readerCode = "";
		    category = "";
		    shopName = "";
		    shopNameReading = "";
		    shopNameKana = "";
		    shopName2 = "";
		    shopName2Reading = "";
		    shopName2Kana = "";
		    shopName3 = "";
		    shopName3Reading = "";
		    shopName4 = "";
		    shopName4Reading = "";
		    jihankiBrand = "";
		    kanriShop0 = "";
		    kanriShop1 = "";
		    kanriShop2 = "";
		    kanriShop3 = "";
		    kanriShop4 = "";
		    kanriCtrl10 = "";
		    kanriCtrl11 = "";
		    kanriCtrl12 = "";
		    kanriCtrl13 = "";
		    kanriCtrl14 = "";
		    kanriCtrl20 = "";
		    kanriCtrl21 = "";
		    kanriCtrl22 = "";
		    kanriCtrl23 = "";
		    kanriCtrl24 = "";
		    kanriCtrl30 = "";
		    kanriCtrl31 = "";
		    kanriCtrl32 = "";
		    kanriCtrl33 = "";
		    kanriCtrl34 = "";
		    termFlag = "";
		    machineNumber = "";
		    termMaker = "";
		    termModelName = "";
		    termProductNo = "";
		    termExtInfo = "";
		    termSoftMaker = "";
		    termSoftName = "";
		    icrwMaker = "";
		    icrwModelName = "";
		    icrwProductNo = "";
		    icrwExtInfo = "";
		    icrwSoftMaker = "";
		    icrwSoftName = "";
		    sprwid1 = "";
		    sprwid2 = "";
		    sprwid3 = "";
		    address = "";
		    telephone = "";
		    coordinate = "";
		}
	}
	
	/**
	 * Filled by onCreate and read by buildStationList, and item order matches the order of the
	 * shop rows.
	 */
	static ArrayList<SalesSelectItem> salesList = new ArrayList<SalesSelectItem>();
}
