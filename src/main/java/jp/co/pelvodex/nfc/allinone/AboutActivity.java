/*
 * Builds the app's About screen. onCreate fills the fixed text views with HTML built from string
 * and integer resources. In that HTML, the inner ImageGetter turns an img tag into a scaled
 * drawable, and onCreate also wires the two buttons to open web pages. The rest of the screen is
 * added in onWindowFocusChanged, since view heights are only known after layout. On the first
 * focus gain, and again whenever focus returns in an orientation other than lastOrientation, it
 * spreads spare scroll height over the header and footer views and appends a generated column of
 * captioned, grey-backed sections. headerHeight and footerHeight are static, so the first measured
 * sizes carry over to later instances of this activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * アプリの概要
 */
@SuppressLint("DefaultLocale")
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
	/** パッケージ名 */
	private String packageName;
	/** Html内のimgタグから画像を取得するImageGetter */
	public class AboutImageGetter implements Html.ImageGetter {
		Context context = null;
		/**
		 * コンストラクタ
		 * @param c		コンテキスト
		 */
		public AboutImageGetter(Context c) {
			context = c;
		}
	
		/**
		 * コールバックメソッド
		 * @param s		変換元のString
		 * @return	Drawable
		 */
		@Override
		public Drawable getDrawable(String s) {
			// Resolves the img src as a drawable resource name in this app's package and loads it
			// through MainActivity.instance. Its bounds are set to its intrinsic size times
			// scaledDensity, then quartered, and Html places the returned drawable where the tag
			// stood.
			int id;
			Drawable d;

			// getIdentifier looks resources up by name, so src="about" maps to the drawable named
			// about; it returns 0 when no resource of that name exists.
			id = getResources().getIdentifier(s, "drawable", packageName);
			
			d = ContextCompat.getDrawable(MainActivity.instance, id);
			int width,height;
			// Example: a 400 by 200 drawable with scaledDensity 2.0 gives 800 by 400 here, and the
			// bounds below become 200 by 100 pixels.
			width  = (int) (d.getIntrinsicWidth()  * getResources().getDisplayMetrics().scaledDensity);
			height = (int) (d.getIntrinsicHeight() * getResources().getDisplayMetrics().scaledDensity);
			// Bounds must be set before the drawable is returned, because Html draws the image
			// inside them; the int cast truncates, so a width of 801 times 0.25 becomes 200.
			d.setBounds(0, 0, (int) (width * 0.25), (int) (height * 0.25));
			return d;
		}
	}
	
	/**
	 * アプリのロゴ等を表示するためにHtmlを加工
	 * @param s		加工元となるHtml文字列(imgタグを含む)
	 * @param getter	imgタグからリソースを取得するためのインスタンス(ImageGetter)
	 * @return	加工後のHtml
	 */
	public CharSequence fromHtmlWithImages(String s, AboutImageGetter getter) {
		// Html calls getter once for each img tag in s; with a null TagHandler, tags Html does not
		// recognise are dropped while their inner text is kept.
		return Html.fromHtml(s, getter, null);
	}
	
	/** ヘッダ高さ */
	private static int headerHeight = 0;
	/** フッター高さ */
	private static int footerHeight = 0;
	/** スクロールビューの初回の高さ */
	private int scrollHeight = 0;
	/** 最後にレイアウトを調整したときの画面の向き */
	private int lastOrientation = 0;
	
	/**
	 * データベースのバージョンをドット区切りの文字列形式に変換
	 * @param version	元となる数値形式のバージョン
	 * @return	ドット区切りの文字列形式(例：2015.01.02.3)
	 */
	public
	String formatDbVersion(int version) {
		// Splits the decimal digits by place. For example, version 201501023 gives
		// 201501023/100000 = 2015, 201501023/1000%100 = 1, 201501023/10%100 = 2 and %10 = 3, so
		// the result is "2015.01.02.3". %04d and %02d zero-pad, so 5 becomes "0000.00.00.5".
		return String.format(
				"%04d.%02d.%02d.%d",
				version / 100000, version / 1000 % 100, version / 10 % 100, version % 10);
	}
	
	/**
	 * ボタンが押されたときのコールバック
	 * @param v	クリックされたオブジェクト
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Uri uri;
		// Both buttons build an ACTION_VIEW intent for a URL taken from a string resource, leaving
		// the choice of app to the system; a view with any other id falls through and nothing
		// happens.
		switch (v.getId()) {
		case R.id.button1:		// 改訂履歴
			uri = Uri.parse(getString(R.string.url_history));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.button2:		// よくある質問
			uri = Uri.parse(getString(R.string.url_faq));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
			
		}
	}
	
	/**
	 * アクティビティの初期化
	 * @param savedInstanceState	状態を復元するデータが格納されたBundle
	 */
	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		String data;				// 表示用Html
		
		// packageName is read first because AboutImageGetter uses it for every img lookup, and
		// those lookups begin once the logo HTML is parsed below.
		packageName = getPackageName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		AboutImageGetter getter = new AboutImageGetter(getApplicationContext());
		TextView textTitle, textAppName, textDbVersion1, textDbVersion2, textCopyright;
		String versionString;
		
		Resources res = getResources();
		
		// 表示用テキストの設定
		versionString = getString(R.string.info_error);
		// versionString keeps the info_error text when the package lookup throws, so the version
		// line still shows something.
		try {
			versionString = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		textTitle     = (TextView) findViewById(R.id.textAbout1);
		textAppName   = (TextView) findViewById(R.id.textAbout2a);
		textDbVersion1 = (TextView) findViewById(R.id.textAbout2b);
		textDbVersion2 = (TextView) findViewById(R.id.textAbout2c);
		textCopyright = (TextView) findViewById(R.id.textAbout3);

		// ロゴ
		data = "<img src=\"about\"><br>";
		// The logo is the only markup here with an img tag, so this is the one call that reaches
		// AboutImageGetter; the later calls pass the getter but contain no image to resolve.
		textTitle.setText(fromHtmlWithImages(data, getter));
		// 各タイトル
		data  = "<small>" + getString(R.string.app_name2) + "</small><br>";
		// Nesting <big> twice makes the app name one size step larger than the version line below
		// it.
		data += "<big><big>" + getString(R.string.app_name) + "</big></big><br>";
		data += "<big>Version " + versionString + "</big>";
		textAppName.setText(fromHtmlWithImages(data, getter));
		
		// データベース(DB)バージョンの表示
		data  = "<small>Database Version</small><br>";
		// Each database line pairs a label resource with an integer resource rendered by
		// formatDbVersion, and ends in <br> so every entry gets its own line.
		data += getString(R.string.text_stationname) + " " +
				formatDbVersion(res.getInteger(R.integer.db_cyberne_train_version)) + "<br>";
		data += getString(R.string.text_gatename) + " " +
				formatDbVersion(res.getInteger(R.integer.db_gate_version)) + "<br>";
		data += getString(R.string.text_ticketvnd) + " " +
				formatDbVersion(res.getInteger(R.integer.db_cyberne_ticket_vendor)) + "<br>";
		data += getString(R.string.text_busstop) + " " +
				formatDbVersion(res.getInteger(R.integer.DB_cyberne_busstop_version)) + "<br>";
		data += getString(R.string.text_busnum) + " " +
				formatDbVersion(res.getInteger(R.integer.DB_cyberne_busnum_version)) + "<br>";
		data += getString(R.string.text_industry_type) + " " +
				formatDbVersion(res.getInteger(R.integer.db_industry_version)) + "<br>";
		textDbVersion1.setText(fromHtmlWithImages(data, getter));
		// A blank small-text line stands in for the "Database Version" heading, so this second
		// block also starts its entries after one short line.
		data  = "<small> </small><br>";
		data += getString(R.string.text_entetsu) + 	" " + formatDbVersion(res.getInteger(R.integer.db_nicepass_busstop_version)) + "<br>";
		data += getString(R.string.text_ica) + 		" " + formatDbVersion(res.getInteger(R.integer.db_ica_busstop_version)) 	  + "<br>";
		data += getString(R.string.text_kagoshima) + " " + formatDbVersion(res.getInteger(R.integer.db_rapica_busstop_version)) + "<br>";
		data += getString(R.string.text_sales_kotsu) + 	" " + formatDbVersion(res.getInteger(R.integer.db_cyberne_sales_version)) + "<br>";
		data += getString(R.string.text_waon) + " " 		+ formatDbVersion(res.getInteger(R.integer.db_waon_version)) + "<br>";
		data += getString(R.string.text_shopname) + " " + formatDbVersion(res.getInteger(R.integer.db_sales_shop_name_version)) + "<br>";

		textDbVersion2.setText(fromHtmlWithImages(data, getter));
        
		// コピーライト
		data  = "Copyright © " + getString(R.string.app_maker) + "<br>";
		data += "https://www.maker.example/<br>";
		textCopyright.setText(fromHtmlWithImages(data, getter));
		
		// 改訂履歴・よくある質問ボタン
		Button btHistory, btFaq;
		
		btHistory = (Button) findViewById(R.id.button1);
		btFaq = (Button) findViewById(R.id.button2);
		
		// The activity itself is the listener for both buttons, so onClick tells them apart by
		// view id.
		btHistory.setOnClickListener(this);
		btFaq.setOnClickListener(this);
	}

	/**
	 * オプションメニューの選択時のコールバックメソッド
	 * @param item	選択された項目
	 * @return	標準のonOptionsItemSelected(MenuItem)を実行した結果(true/false)
	 */
    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
    	// Only the up arrow is handled here: finish() closes this screen and returning true ends
    	// the handling; every other item goes to the superclass.
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		return true;
    	}
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * Reads the laid-out sizes of the views set up in onCreate. When focus is gained in a new
     * orientation, it stretches the header and footer and appends the generated sections.
     * RtlHardcoded is the lint check that flags the Gravity.LEFT used below.
     */
    @SuppressLint("RtlHardcoded")
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	TextView textTitle, textAppName, textDbVersion1, textDbVersion2, textCopyright, textFooter;
    	ScrollView sv;
    	LinearLayout linearLayout;
    	LinearLayout contentLayout;
    	Button btHistory, btFaq;
    	int orientation = 0;
    	int scrollViewHeight;
    	int linearLayoutHeight;
    	String data;
    	String data1;

		// The views are found again on each call rather than kept in fields, so these lookups
		// depend on the layout set in onCreate.
		textTitle 		= (TextView) findViewById(R.id.textAbout1);
		textAppName 	= (TextView) findViewById(R.id.textAbout2a);
		textDbVersion1 	= (TextView) findViewById(R.id.textAbout2b);
		textDbVersion2 	= (TextView) findViewById(R.id.textAbout2c);
		textCopyright 	= (TextView) findViewById(R.id.textAbout3);
		textFooter 		= (TextView) findViewById(R.id.textAbout4);
		btHistory 		= (Button) findViewById(R.id.button1);
		btFaq 			= (Button) findViewById(R.id.button2);

		try {
			orientation = getResources().getConfiguration().orientation;
			// headerHeight and footerHeight are static and are taken only while headerHeight is
			// still 0. The first measured base sizes therefore stay in use even after the views
			// are stretched below. If the title measured 0, the read is repeated on the next call.
			if (headerHeight == 0) {
				headerHeight = textTitle.getHeight();
				footerHeight = textFooter.getHeight();
			}
			// lastOrientation starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the
			// first focus gain always enters this block. After that it runs only when focus
			// returns in a different orientation; losing focus never enters it.
			if (hasFocus && lastOrientation != orientation) {
				// 画面方向が変更された場合にもレイアウトを調整する
				sv = (ScrollView) findViewById(R.id.aboutscrollView);
				linearLayout = (LinearLayout) findViewById(R.id.aboutLayout);
				scrollViewHeight = sv.getHeight();
				linearLayoutHeight = linearLayout.getHeight();
	    	
				// scrollHeight keeps only the first measured scroll view height; later passes
				// leave it unchanged.
				if (scrollHeight == 0)
					scrollHeight = scrollViewHeight;

				// Example: a 1200-pixel scroll view with 1000 pixels of content leaves 200, so
				// header and footer each grow by 100. With 201 pixels spare, integer division
				// still gives 100 each. The growth is added to the stored base sizes, not the
				// current heights. When the content is taller than the scroll view, nothing is
				// stretched.
				if (scrollViewHeight > linearLayoutHeight) {
					// 余った高さをヘッダとフッターに半分ずつ加える
					textTitle.setHeight(headerHeight + (scrollViewHeight - linearLayoutHeight) / 2);
					textFooter.setHeight(footerHeight + (scrollViewHeight - linearLayoutHeight) / 2);
				}
				// requestLayout makes the new heights take effect in the next layout pass.
				textTitle.requestLayout();
				textFooter.requestLayout();
				// Storing the orientation here is what keeps this block from running again until
				// the orientation changes.
				lastOrientation = orientation;

				// 画面サイズによる右左属性の若干の調整
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Converts width to density-independent pixels: 2560 pixels at density 2.0 is
				// 1280, which passes the 720 test in landscape. A portrait screen never gets the
				// side padding.
				float screenWidth = metrics.widthPixels / metrics.density; 
				if((screenWidth >= 720) && (orientation == Configuration.ORIENTATION_LANDSCAPE)){
					// scaledDensity is multiplied before the cast, so 1.5 gives 150px and 2.75
					// gives 275px.
					int padLR = (int) (getResources().getDisplayMetrics().scaledDensity * 100);
					linearLayout.setPadding(padLR, 0, padLR, 0);
				}
				{
					LinearLayout.LayoutParams lp1;

					// A new vertical, left-aligned column is built for the sections and filled in
					// display order. Most sections are a bold caption view followed by a body view
					// with grey background, padding and full width.
					contentLayout = new LinearLayout(this);
					contentLayout.setOrientation(LinearLayout.VERTICAL);
					contentLayout.setGravity(Gravity.LEFT);
					// 対応ICカードの項目
					{
						TextView textView_supportcard = new TextView(this);
						// The caption is bold and ends in <br>, leaving a line break before the
						// grey list below it.
						data = "<b>" + getString(R.string.about_supportcard) + "</b><br>";
						textView_supportcard.setText(Html.fromHtml(data));
						textView_supportcard.setTextColor(Color.BLACK);
						if (textView_supportcard.getParent() != null)
							((ViewGroup) textView_supportcard.getParent()).removeView(textView_supportcard);
						contentLayout.addView(textView_supportcard);
					}
					{
						TextView textView_supportlist = new TextView(this);
						data1 = getString(R.string.about_supportlist);
						if (data1 == null) {
							data = "";
						} else {
							// The resource holds its tags escaped as &lt; and &gt;, and turning
							// them back into < and > lets Html.fromHtml treat them as markup.
							// replaceAll takes a regular expression, but these patterns contain no
							// special characters, so they match literally.
							data = data1.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						}
						// Padding is given in scaled pixels: with scaledDensity 2.0 this is 40
						// pixels left and right and 20 top and bottom, and every grey body view
						// below uses the same values.
						textView_supportlist.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						// The grey #e0e0e0 background sets body text apart from captions; the
						// MATCH_PARENT width below makes the grey band span the whole column.
						textView_supportlist.setBackgroundColor(Color.parseColor("#e0e0e0"));
						textView_supportlist.setText(Html.fromHtml(data));
						textView_supportlist.setTextColor(Color.BLACK);
						if (textView_supportlist.getParent() != null)
							((ViewGroup) textView_supportlist.getParent()).removeView(textView_supportlist);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_supportlist, lp1);
					}

					// USBカードリーダーの項目
					{
						TextView textView_usbsony = new TextView(this);
						data  = "<br><br><b>" + getString(R.string.about_usbnfc_caption) + "</b><br>";
						data += getString(R.string.about_usbsony_pasori) + "</b><br>";
						textView_usbsony.setText(Html.fromHtml(data));
						textView_usbsony.setTextColor(Color.BLACK);
						if (textView_usbsony.getParent() != null)
							((ViewGroup) textView_usbsony.getParent()).removeView(textView_usbsony);
						contentLayout.addView(textView_usbsony);
					}
					{
						TextView textView_usblist = new TextView(this);
						data1 = getString(R.string.about_usbsony_list);
						if (data1 == null) {
							data = "";
						} else {
							// ⏎ marks line ends in this resource, and each one becomes <br>,
							// because Html.fromHtml folds plain newlines into spaces.
							data = data1.replaceAll("⏎", "<br>");
						}
						textView_usblist.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_usblist.setBackgroundColor(Color.parseColor("#e0e0e0"));
						textView_usblist.setText(Html.fromHtml(data));
						textView_usblist.setTextColor(Color.BLACK);
						if (textView_usblist.getParent() != null)
							((ViewGroup) textView_usblist.getParent()).removeView(textView_usblist);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_usblist, lp1);
					}
					{
						TextView textView_usbacr = new TextView(this);
						// Starting with two <br> tags sets this caption apart from the list above
						// it, as with the other captions.
						data = "<br><br>" + getString(R.string.about_usbacr_libver) + "<br>";
						textView_usbacr.setText(Html.fromHtml(data));
						textView_usbacr.setTextColor(Color.BLACK);
						if (textView_usbacr.getParent() != null)
							((ViewGroup) textView_usbacr.getParent()).removeView(textView_usbacr);
						contentLayout.addView(textView_usbacr);
					}
					{
						TextView textView_usblist = new TextView(this);
						data1 = getString(R.string.about_usbacr_list);
						if (data1 == null) {
							data = "";
						} else {
							data = data1.replaceAll("⏎", "<br>");
						}
						textView_usblist.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_usblist.setBackgroundColor(Color.parseColor("#e0e0e0"));
						textView_usblist.setText(Html.fromHtml(data));
						textView_usblist.setTextColor(Color.BLACK);
						if (textView_usblist.getParent() != null)
							((ViewGroup) textView_usblist.getParent()).removeView(textView_usblist);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_usblist, lp1);
					}

					// 公式サイト・Google Play
					{
						TextView textView_official = new TextView(this);
						data = "<br><br><b>" + getString(R.string.about_official_gplay) + "</b><br>";
						textView_official.setText(Html.fromHtml(data));
						textView_official.setTextColor(Color.BLACK);
						if (textView_official.getParent() != null)
							((ViewGroup) textView_official.getParent()).removeView(textView_official);
						contentLayout.addView(textView_official);
					}
					{
						TextView textView_officialurl = new TextView(this);
						data = getString(R.string.about_official_url);
						textView_officialurl.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_officialurl.setBackgroundColor(Color.parseColor("#e0e0e0"));
						// The autolink mask is set before setText because TextView applies it when
						// text is set; web addresses in the text then become tappable links.
						textView_officialurl.setAutoLinkMask(Linkify.WEB_URLS);
						textView_officialurl.setText(Html.fromHtml(data));
						textView_officialurl.setTextColor(Color.BLACK);
						if (textView_officialurl.getParent() != null)
							((ViewGroup) textView_officialurl.getParent()).removeView(textView_officialurl);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_officialurl, lp1);
					}

					// OSSライセンス
					{
						TextView textView_opensource = new TextView(this);
						// The caption is followed by a blank line and the first license note in
						// the same view; the license text itself gets the grey body view below.
						data  = "<br><br><b>" + getString(R.string.about_opensource) + "</b><br><br>";
						data += getString(R.string.about_eulahelper1) + "<br>";
						textView_opensource.setText(Html.fromHtml(data));
						textView_opensource.setTextColor(Color.BLACK);
						if (textView_opensource.getParent() != null)
							((ViewGroup) textView_opensource.getParent()).removeView(textView_opensource);
						contentLayout.addView(textView_opensource);
					}
					{
						TextView textView_eula = new TextView(this);
						data = getString(R.string.about_eulahelper2);
						// &amp;, &lt; and &gt; are unescaped so the text reaches Html.fromHtml as
						// real markup. Because &amp; is replaced first, a sequence like &amp;lt;
						// ends up as <.
						data = data.replace("&amp;", "&").
							replace("&lt;", "<").
							replace("&gt;", ">");
						textView_eula.setText(Html.fromHtml(data));
						textView_eula.setTextColor(Color.BLACK);
						textView_eula.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_eula.setBackgroundColor(Color.parseColor("#e0e0e0"));
						if (textView_eula.getParent() != null)
							((ViewGroup) textView_eula.getParent()).removeView(textView_eula);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_eula, lp1);
					}
					{
						TextView textView_inappbillingservice = new TextView(this);
						data = "<br><br>";
						data += getString(R.string.about_iinappbillingservice1) + "<br>";
						textView_inappbillingservice.setText(Html.fromHtml(data));
						textView_inappbillingservice.setTextColor(Color.BLACK);
						if (textView_inappbillingservice.getParent() != null)
							((ViewGroup) textView_inappbillingservice.getParent()).removeView(textView_inappbillingservice);
						contentLayout.addView(textView_inappbillingservice);
					}
					{
						TextView textView_inappbillingurl = new TextView(this);
						data = getString(R.string.about_iinappbillingservice2);
						// Unescapes this resource into markup in the same way as the license body
						// above.
						data = data.replace("&amp;", "&").
							replace("&lt;", "<").
							replace("&gt;", ">");
						textView_inappbillingurl.setText(Html.fromHtml(data));
						textView_inappbillingurl.setTextColor(Color.BLACK);
						textView_inappbillingurl.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_inappbillingurl.setBackgroundColor(Color.parseColor("#e0e0e0"));
						if (textView_inappbillingurl.getParent() != null)
							((ViewGroup) textView_inappbillingurl.getParent()).removeView(textView_inappbillingurl);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_inappbillingurl, lp1);
					}

					// about_shaji の項目
					{
						TextView textView_hint = new TextView(this);
						data  = "<br><br><b>" + getString(R.string.about_shaji1) + "</b><br><br>";
						data += getString(R.string.about_shaji2) + "<br>";
						textView_hint.setText(Html.fromHtml(data));
						textView_hint.setTextColor(Color.BLACK);
						if (textView_hint.getParent() != null)
							((ViewGroup) textView_hint.getParent()).removeView(textView_hint);
						contentLayout.addView(textView_hint);
					}
					{
						TextView textView_shajiurl = new TextView(this);
						textView_shajiurl.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_shajiurl.setBackgroundColor(Color.parseColor("#e0e0e0"));
						textView_shajiurl.setAutoLinkMask(Linkify.WEB_URLS);
						// Unlike the bodies around it, this resource goes to Html.fromHtml without
						// any entity replacement.
						textView_shajiurl.setText(Html.fromHtml(getString(R.string.about_shaji3)));
						textView_shajiurl.setTextColor(Color.BLACK);
						if (textView_shajiurl.getParent() != null)
							((ViewGroup) textView_shajiurl.getParent()).removeView(textView_shajiurl);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_shajiurl, lp1);
					}

					// オープンソース・素材
					{
						TextView textView_opensozai = new TextView(this);
						data = "<br><br><b>" + getString(R.string.about_opensozai) + "</b><br>";
						textView_opensozai.setText(Html.fromHtml(data));
						textView_opensozai.setTextColor(Color.BLACK);
						if (textView_opensozai.getParent() != null)
							((ViewGroup) textView_opensozai.getParent()).removeView(textView_opensozai);
						contentLayout.addView(textView_opensozai);
					}
					{
						TextView textView_sozailist = new TextView(this);
						data1 = getString(R.string.about_sozailist);
						if (data1 == null) {
							data = "";
						} else {
							data = data1.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						}
						textView_sozailist.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_sozailist.setBackgroundColor(Color.parseColor("#e0e0e0"));
						// Autolink is set before setText here as well, so addresses in the credits
						// list become links.
						textView_sozailist.setAutoLinkMask(Linkify.WEB_URLS);
						textView_sozailist.setText(Html.fromHtml(data));
						textView_sozailist.setTextColor(Color.BLACK);
						if (textView_sozailist.getParent() != null)
							((ViewGroup) textView_sozailist.getParent()).removeView(textView_sozailist);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_sozailist, lp1);
					}

					// 商標
					{
						TextView textView_tmlistcaption1 = new TextView(this);
						data  = "<br><br><b>" + getString(R.string.about_trademark) + "</b><br><br>";
						textView_tmlistcaption1.setText(Html.fromHtml(data));
						textView_tmlistcaption1.setTextColor(Color.BLACK);
						if (textView_tmlistcaption1.getParent() != null)
							((ViewGroup) textView_tmlistcaption1.getParent()).removeView(textView_tmlistcaption1);
						contentLayout.addView(textView_tmlistcaption1);
					}
					{
						TextView textView_tmlist = new TextView(this);
						data = getString(R.string.about_tmlist);
						// setText receives the string as it is, not through Html.fromHtml, so any
						// markup-like text in the trademark list shows literally.
						textView_tmlist.setText(data);
						textView_tmlist.setTextColor(Color.BLACK);
						textView_tmlist.setPadding(
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity),
							(int) (20 * getResources().getDisplayMetrics().scaledDensity),
							(int) (10 * getResources().getDisplayMetrics().scaledDensity));
						textView_tmlist.setBackgroundColor(Color.parseColor("#e0e0e0"));
						if (textView_tmlist.getParent() != null)
							((ViewGroup) textView_tmlist.getParent()).removeView(textView_tmlist);
						lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
						contentLayout.addView(textView_tmlist, lp1);
					}

					if (contentLayout.getParent() != null)
						((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
					// The finished column is appended as the last child of linearLayout, after its
					// existing children.
					linearLayout.addView(contentLayout);

				}
				{
					// This blank-line spacer is added after the column is already attached, and it
					// still shows, as the bottom entry of the column.
					TextView textView_br = new TextView(this);
					data = "<br><br><br>";
					textView_br.setText(Html.fromHtml(data));
					textView_br.setTextColor(Color.BLACK);
					if (textView_br.getParent() != null)
						((ViewGroup) textView_br.getParent()).removeView(textView_br);
					contentLayout.addView(textView_br);
				}
			}
			
			// 各オブジェクトの表示
			textTitle.setVisibility(View.VISIBLE);
			// These views are made visible on every call, including focus loss, whether or not the
			// layout block above ran.
			textAppName.setVisibility(View.VISIBLE);
			textDbVersion1.setVisibility(View.VISIBLE);
			textDbVersion2.setVisibility(View.VISIBLE);
			textCopyright.setVisibility(View.VISIBLE);
			textFooter.setVisibility(View.VISIBLE);
			btHistory.setVisibility(View.VISIBLE);
			btFaq.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textIndicator)).setVisibility(View.VISIBLE);

			// The superclass call sits inside the try, so it is skipped when a
			// NullPointerException ends the method early.
			super.onWindowFocusChanged(hasFocus);
		} catch (NullPointerException e) {
			// 本来あってはならない
			e.printStackTrace();
			// A missing view anywhere above lands here: the user sees the system error toast, and
			// the screen is left as far as it got.
			Toast.makeText(this, getString(R.string.msg_systemerror), Toast.LENGTH_LONG).show();
		}
	}
}
