/*
 * Shows the user's three ticket licenses and coin count, and starts purchases. onCreate binds the
 * static mainActivity, activity and licenseManager references, sizes the side padding, then calls
 * refreshLicenses, which builds HTML for each panel through buildLicenseText and its subscription
 * and supporter helpers. Tapping a panel calls licenseClick, which opens a menu whose choices go
 * to PremiumMenuListener. startPurchase launches the billing flow, and onActivityResult records
 * the returned purchase in licenseManager and redraws. The static references must be set by
 * onCreate before the other methods run, since those methods read them.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseViewActivity extends android.support.v7.app.AppCompatActivity {
    // 料金マスタ
    final int localTrainPrice = 100; // 普通の料金
    final int expressPrice = 300; // 急行の料金
    final int limitedExpressPrice = 500; // 特急の料金

    final int noFlags = 0;	// フラグを指定しない場合に使う

    /**
     * Passed to startIntentSenderForResult; onActivityResult compares against it to recognise a
     * returning purchase result.
     */
    final int purchaseRequestCode = 1001;	// 購入時の requestCode

    /**
     * Static and reassigned by every onCreate; the dialog builders read activity and
     * licenseManager through the class name rather than through the instance.
     */
    static MainActivity mainActivity = null;
    static Activity      activity = null;
    static AppHelper    licenseManager = null;

    @Override
    protected void onActivityResult(
        int  requestCode,
        int  resultCode,
        Intent  intent
    ) {
        // Request code 0 only triggers a redraw. A purchase result is parsed from the returned
        // JSON, mapped by product id to a train type and stored, then the panels are redrawn. An
        // unknown product id is not stored but still redraws, while a non-OK result or malformed
        // JSON leaves everything unchanged.
        if (requestCode == 0) {
            refreshLicenses();
        } else if (requestCode == purchaseRequestCode) {
            intent.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);

                    String productId    = jo.getString("productId");
                    String orderId      = jo.getString("orderId");
                    String  purchaseToken = jo.getString("purchaseToken");
                    long  purchaseTime  = jo.getLong("purchaseTime");

                    // These product ids are the same strings licenseClick assigns as tokenId for
                    // the matching panels.
                    if (productId.equals("allinone.ticket.localtrain100")) {
                        licenseManager.addPurchase(AppHelper.TrainType.LOCAL_TRAIN, productId, orderId, purchaseToken, purchaseTime);
                    } else if (productId.equals("allinone.ticket.express300")) {
                        licenseManager.addPurchase(AppHelper.TrainType.EXPRESS_TRAIN, productId, orderId, purchaseToken, purchaseTime);
                    } else if (productId.equals("allinone.ticket.limitedexpress500")) {
                        licenseManager.addPurchase(AppHelper.TrainType.LIMITED_EXPRESS, productId, orderId, purchaseToken, purchaseTime);
                    }
                    refreshLicenses();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void startPurchase(String tokenId, String productId) {
        // The payload is the SHA-512 digest of the package name followed by the token id, written
        // as lowercase hex. Its 64 bytes give 128 characters, each byte padded to two digits, so
        // 0x0a becomes "0a".
        String hashedPublicKey = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] digest = md.digest((getPackageName() + tokenId).getBytes());
            for (int i = 0; i < digest.length; i++) {
                String s = String.format("%02x", digest[i]);
                hashedPublicKey += s;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // 購入画面表示
        try {
            // Requests a buy intent for the product as a subscription, passing the hex digest as
            // payload.
            Bundle buyIntentBundle = MainActivity.adHelper2.getBuyIntent(3, getPackageName(), productId, "subs", hashedPublicKey);

            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            // Response 0 launches the returned intent sender under purchaseRequestCode, so the
            // outcome arrives in onActivityResult. Response 1 does nothing, 7 tells the user the
            // item is already owned, and other codes are ignored. Any exception, such as a missing
            // bundle, shows a generic error toast instead.
            if (responseCode == 0) {
                // 購入流れる
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), purchaseRequestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else if (responseCode == 1) {
                // 購入キャンセル
            } else if (responseCode == 7) {
                // すでに購入済み
                Toast.makeText(activity, getString(R.string.premium_pre_msg_819), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, getString(R.string.info_error), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // MainActivity.instance must already exist; without it this screen finishes and kills its
        // own process.
        mainActivity = MainActivity.instance;
        activity = this;

        if (mainActivity == null) {
            finish();
            Process.killProcess(Process.myPid());
            // The endless sleep keeps onCreate from going on with null references while the
            // process is being killed.
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            } while (true);
        }

        // The same shutdown path applies when the reader is absent, closing MainActivity rather
        // than this screen when it exists.
        licenseManager = MainActivity.nfcReader;

        if (licenseManager == null) {
            if (mainActivity != null) {
                mainActivity.finish();
            } else {
                finish();
            }
            Process.killProcess(Process.myPid());
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            } while (true);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notification id 1001 as soon as this screen opens.
        manager.cancel(1001);

        //スクリーンの横幅を取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the pixel width to dp by dividing by density.
        float screenWidth = metrics.widthPixels / metrics.density;

        //スケールを取得
        float scale = getResources().getDisplayMetrics().scaledDensity;

        // 横幅500dp以上なら余白を空けるが、余白は最大でも100までとする
        int padDouble = 0;
        // Side padding starts at 20 and grows by 1 for every 10 dp beyond 500 dp, capped at 100.
        // For example, 800 dp gives 50, and 1400 dp gives 110, which is cut to 100. Below 500 dp
        // there is no padding. The value is then multiplied by scaledDensity to get pixels.
        if (screenWidth >= 500) {
            padDouble = (int) (((double) screenWidth - 500) / 10) + 20;
        }
        if (padDouble > 100) {
            padDouble = 100;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_license);
        layout.setPadding(Math.round(padDouble * scale), 0, Math.round(padDouble * scale), 0);

        refreshLicenses();
    }

    /**
     * Sets the panel image to the active or inactive drawable for the type and returns HTML. When
     * licensed, a subscription block and a supporter block each appear only if that contract
     * exists; otherwise a no-contract message is returned. today is only passed through for the
     * elapsed-day counts.
     */
    public String buildLicenseText(AppHelper.TrainType transitType, ImageView imageView, long today) {
        String license = "";
        if (licenseManager.hasLicense(transitType)) {
            switch(transitType) {
                case LIMITED_EXPRESS:  imageView.setImageResource(R.drawable.lcs_limitedexpress1);   break;
                case EXPRESS_TRAIN:   imageView.setImageResource(R.drawable.lcs_expresstrain1);   break;
                case LOCAL_TRAIN: imageView.setImageResource(R.drawable.lcs_localtrain1); break;
            }
            // 定期について出力

            if (licenseManager.hasSubscription(transitType)){
                license += getString(R.string.text_subscription) + " " + getString(R.string.text_under_contract) + "<br>";
                license += buildSubscriptionText(transitType, today);
            }

            // サポーターズパスについて出力
            if (licenseManager.hasSupporterPass(transitType)) {
                license += getString(R.string.text_supporter) + " " + getString(R.string.text_under_contract) + "<br>";
                license += buildSupporterText(transitType, today);
            }
        } else {
            switch(transitType) {
                case LIMITED_EXPRESS:  imageView.setImageResource(R.drawable.lcs_limitedexpress0);   break;
                case EXPRESS_TRAIN:   imageView.setImageResource(R.drawable.lcs_expresstrain0);   break;
                case LOCAL_TRAIN: imageView.setImageResource(R.drawable.lcs_localtrain0); break;
            }
            // 情報なし
            license += getString(R.string.text_no_contract);
        }
        return license;
    }


    /**
     * Returns an empty string unless the subscription expiry is positive. Otherwise it builds the
     * expiry date, adds HolidayCalendar formatting when the year is at least 100, then the
     * elapsed-day count, and the renewal count only when it is above zero.
     */
    public String buildSubscriptionText(AppHelper.TrainType transitType, long today) {
        String s = "";
        HolidayCalendar hc = new HolidayCalendar();

        // 定期の有効期限
        int unixTime = licenseManager.getSubscriptionExpire(transitType);
        if (unixTime > 0) {
            int[] ymd = licenseManager.unixTimeToYmd(unixTime);
            String expire = licenseManager.formatDate(ymd[0], ymd[1], ymd[2]);
            if (ymd[0] >= 100) {
                expire += hc.formatDate(mainActivity, true, ymd[0], ymd[1], ymd[2]);
            }
            // The count is inclusive: if today equals the expiry's day count, the text reads 1.
            long beforeDay = today - licenseManager.toDayCount(unixTime) + 1;
            if (unixTime > 0) {
                expire += " <small>" + getString(R.string.text_kara) + "</small> ";
                expire += beforeDay + "<small>" + getString(R.string.text_nichime) + "</small>";
            }
            s += expire + "<br>";
            int countUpdateDay = licenseManager.getUpdateCount(transitType);
            if (countUpdateDay > 0) {
                s += "<small>" + getString(R.string.text_update) + "</small> " + countUpdateDay + "<small>" + getString(R.string.text_times) + "</small><br>";
            }
            s += "<br>";
        }

        return s;
    }

    /**
     * Uses the same date and elapsed-day layout as buildSubscriptionText for the supporter pass.
     * It then appends the automatic renewal date and the days left until it, taken from
     * getDaysToSupporterRenewal.
     */
    public String buildSupporterText(AppHelper.TrainType transitType, long today) {
        String s = "";
        final HolidayCalendar hc = new HolidayCalendar();

        // サポーターズパスの有効期限
        int unixTime = licenseManager.getSupporterExpire(transitType);
        if (unixTime > 0) {
            int[] ymd = licenseManager.unixTimeToYmd(unixTime);
            String expire = licenseManager.formatDate(ymd[0], ymd[1], ymd[2]);
            if (ymd[0] >= 100) {
                expire += hc.formatDate(mainActivity, true, ymd[0], ymd[1], ymd[2]);
            }
            long beforeDay = today - licenseManager.toDayCount(unixTime) + 1;
            if (unixTime > 0) {
                expire += " <small>" + getString(R.string.text_kara) + "</small> ";
                expire += beforeDay + "<small>" + getString(R.string.text_nichime) + "</small>";
            }
            s += expire + "<br>";

            // サポーターズパスの自動更新時期
            ymd = licenseManager.unixTimeToYmd(licenseManager.getSupporterRenewal(transitType));
            s += licenseManager.formatDate(ymd[0], ymd[1], ymd[2]);
            if (ymd[0] >= 100) {
                s += hc.formatDate(mainActivity, true, ymd[0], ymd[1], ymd[2]);
            }

            // サポーターズパスの自動更新時期までの残り日数
            long beforeUpdateDay = licenseManager.getDaysToSupporterRenewal(transitType);
            if (unixTime >= 0) {
                s += " <small>" + getString(R.string.text_made);
                s += " " + getString(R.string.text_ato);
                s += "</small> " + beforeUpdateDay + "<small>" + getString(R.string.text_nichi) + "</small>";
            }
        }

        return s;
    }

    /**
     * Builds a scrolling dialog from two message resources around a picture. Marker characters in
     * the resource text are swapped for HTML line breaks, red large spans and orange spans before
     * Html.fromHtml renders them. OK hands the order type to SquareDialogListener; productId is
     * not read.
     */
    final void showSquareDialog(String orderType, String productId){
        // プレミアムパッケージ決済案内(Square)
        ScrollView msgSv = new ScrollView(mainActivity);
        LinearLayout msgLayout = new LinearLayout(mainActivity);
        msgLayout.setOrientation(LinearLayout.VERTICAL);
        msgLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int l = (int)(getResources().getDisplayMetrics().scaledDensity*10);
        msgLayout.setPadding(l, 0, l, 0);
        msgLayout.setGravity(Gravity.CENTER);

        TextView tv1 = null;
        String msgStr =  getString(R.string.msg_square2);
        msgStr = msgStr.replaceAll("\u23ce","<br>");
        msgStr = msgStr.replaceAll("\u226a","<font color=\"#ff0000\"><big>");
        msgStr = msgStr.replaceAll("\u226b","</big></font>");
        msgStr = msgStr.replaceAll("\uff1c","<font color=\"#ee7800\">");
        msgStr = msgStr.replaceAll("\uff1e","</font>");

        tv1 = new TextView(mainActivity);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv1.setText(Html.fromHtml(msgStr));
        tv1.setTextColor(Color.BLACK);
        if (tv1.getParent() != null) {
            ((ViewGroup)tv1.getParent()).removeView(tv1);
        }
        msgLayout.addView(tv1);

        ImageView iv0 = new ImageView(mainActivity);
        iv0.setImageResource(R.drawable.square);
        // The size is given in raw pixels, so the picture does not scale with screen density.
        iv0.setLayoutParams(new LinearLayout.LayoutParams(501, 351));
        if (iv0.getParent() != null) {
            ((ViewGroup)iv0.getParent()).removeView(iv0);
        }
        msgLayout.addView(iv0);

        msgStr =  getString(R.string.msg_square3);
        msgStr = msgStr.replaceAll("\u23ce","<br>");
        msgStr = msgStr.replaceAll("\u226a","<font color=\"#ff0000\"><big>");
        msgStr = msgStr.replaceAll("\u226b","</big></font>");
        msgStr = msgStr.replaceAll("\uff1c","<font color=\"#ee7800\">");
        msgStr = msgStr.replaceAll("\uff1e","</font>");
        tv1 = new TextView(mainActivity);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv1.setText(Html.fromHtml(msgStr));
        tv1.setTextColor(Color.BLACK);
        if (tv1.getParent() != null) {
            ((ViewGroup)tv1.getParent()).removeView(tv1);
        }
        msgLayout.addView(tv1);
        if (msgLayout.getParent() != null) {
            ((ViewGroup)msgLayout.getParent()).removeView(msgLayout);
        }
        msgSv.addView(msgLayout);

        new AlertDialog.Builder(LicenseViewActivity.activity)
                .setCustomTitle(LicenseViewActivity.licenseManager.createTitleView(LicenseViewActivity.activity,getString(R.string.msg_square1)))
                .setView(msgSv)
                .setPositiveButton("OK", new SquareDialogListener(this,orderType))
                .setNegativeButton(R.string.text_cancel,null)
                .show();

    }

    /**
     * A single-message version of showSquareDialog using the bank strings, with the same marker
     * replacement; OK hands the order type to PremiumOrderClickListener.
     */
    private void showBankDialog(String orderType, String productId) {
        // プレミアムパッケージ決済案内
        ScrollView msgSv = new ScrollView(mainActivity);
        LinearLayout msgLayout = new LinearLayout(mainActivity);
        msgLayout.setOrientation(LinearLayout.VERTICAL);
        msgLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int l = (int)(getResources().getDisplayMetrics().scaledDensity*10);
        msgLayout.setPadding(l, 0, l, 0);
        msgLayout.setGravity(Gravity.CENTER);

        TextView tv2 = null;
        String msgStr =  getString(R.string.msg_bank2);
        msgStr = msgStr.replaceAll("\u23ce","<br>");
        msgStr = msgStr.replaceAll("\u226a","<font color=\"#ff0000\"><big>");
        msgStr = msgStr.replaceAll("\u226b","</big></font>");
        msgStr = msgStr.replaceAll("\uff1c","<font color=\"#ee7800\">");
        msgStr = msgStr.replaceAll("\uff1e","</font>");

        tv2 = new TextView(mainActivity);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv2.setText(Html.fromHtml(msgStr));
        tv2.setTextColor(Color.BLACK);
        if (tv2.getParent() != null) {
            ((ViewGroup)tv2.getParent()).removeView(tv2);
        }
        msgLayout.addView(tv2);

        if (msgLayout.getParent() != null) {
            ((ViewGroup)msgLayout.getParent()).removeView(msgLayout);
        }
        msgSv.addView(msgLayout);

        new AlertDialog.Builder(LicenseViewActivity.activity)
                .setCustomTitle(LicenseViewActivity.licenseManager.createTitleView(LicenseViewActivity.activity,getString(R.string.msg_bank1)))
                .setView(msgSv)
                .setPositiveButton("OK", new PremiumOrderClickListener(this,orderType))
                .setNegativeButton(R.string.text_cancel,null)
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Rebuilds every panel from licenseManager: limited express, express and local, each headed by
     * its name and monthly price, then the coin panel. It must be called again after any license
     * change, as onCreate and onActivityResult do.
     */
    public void refreshLicenses() {
        long today = licenseManager.getToday();	// 今日の日付

        // 特急券のレイアウト配置
        ImageView imageView = (ImageView) findViewById(R.id.license5Img);
        TextView textView = (TextView) findViewById(R.id.license5Text);
        String license = "";

        imageView.setScaleType(ImageView.ScaleType.FIT_START);

        license += "<big><b>" + getString(R.string.text_lcs_limitedexpress) + "</b></big><br><small>";
        license += getString(R.string.text_getsugaku) + "500" + getString(R.string.text_yen) + "(";
        license += getString(R.string.text_zeibetsu) + ")</small><br><br>";


        //ユーザー情報によってわける
        if (licenseManager.isFreePeriod()) {

            // 無料期間の場合
            license += getString(R.string.msg_premium_freeday01);
            license += "<br>";
            // During the free period the limited express panel shows the free expiry date and the
            // active image instead of the contract details.
            int fixExpireTime = licenseManager.getFreeExpireTime(false);
            int[] ymd    = licenseManager.unixTimeToYmd(fixExpireTime);
            String expire = licenseManager.formatDate(ymd[0], ymd[1], ymd[2]);
            if (ymd[0] >= 100) {
                HolidayCalendar hc = new HolidayCalendar();
                expire += hc.formatDate(mainActivity, true, ymd[0], ymd[1], ymd[2]);
            }
            license += expire;
            imageView.setImageResource(R.drawable.lcs_limitedexpress1);

        }else {

            license += buildLicenseText(AppHelper.TrainType.LIMITED_EXPRESS, imageView, today);

        }

        textView.setText(Html.fromHtml(license));

        //   ---------------------------------------------------------------------------------

        // 急行券のレイアウト配置
        ImageView imageView2 = (ImageView)findViewById(R.id.license3Img);

        TextView textView2 = (TextView)findViewById(R.id.license3Text);

        String license2 = "";

        imageView2.setScaleType(ImageView.ScaleType.FIT_START);

        license2 += "<big><b>" + getString(R.string.text_lcs_expresstrain) + "</b></big><br><small>";
        license2 += getString(R.string.text_getsugaku) + "300" + getString(R.string.text_yen) + "(";
        license2 += getString(R.string.text_zeibetsu) + ")</small><br><br>";


        license2 += buildLicenseText(AppHelper.TrainType.EXPRESS_TRAIN, imageView2, today);
        textView2.setText(Html.fromHtml(license2));

        //   ---------------------------------------------------------------------------------

        // 普通券のレイアウト配置
        ImageView imageView3 = (ImageView)findViewById(R.id.license1Img);

        TextView textView3 = (TextView)findViewById(R.id.license1Text);

        String license3 = "";

        imageView3.setScaleType(ImageView.ScaleType.FIT_START);

        license3 += "<big><b>" + getString(R.string.text_lcs_localtrain) + "</b></big><br><small>";
        license3 += getString(R.string.text_getsugaku) + "100" + getString(R.string.text_yen) + "(";
        license3 += getString(R.string.text_zeibetsu) + ")</small><br><br>";

        license3 += buildLicenseText(AppHelper.TrainType.LOCAL_TRAIN, imageView3, today);
        textView3.setText(Html.fromHtml(license3));


        //ユーザー情報によってわける
        if (licenseManager.isPieMode()){
            // Pie mode hides the coin panel and its spacer; otherwise the panel shows the current
            // coin count.
            LinearLayout linearLicenseCoin = (LinearLayout)findViewById(R.id.linearCoin);
            linearLicenseCoin.setVisibility(View.GONE);
            TextView spaceTxt = (TextView)findViewById(R.id.spacer400);
            spaceTxt.setVisibility(View.GONE);
        }else{
            ImageView imageViewCoin = (ImageView) findViewById(R.id.licenseCoinImg);
            imageViewCoin.setScaleType(ImageView.ScaleType.FIT_START);
            String licenseCoin = "";

            licenseCoin = "<big><b>" + getString(R.string.text_coin) + "</b></big><br><br>";

            licenseCoin += "<big>" + licenseManager.getCoinCount() + "</big><small>" + getString(R.string.text_mai_coin) + "</small>";

            TextView textViewCoin = (TextView) findViewById(R.id.licenseCoinText);

            textViewCoin.setText(Html.fromHtml(licenseCoin));

        }
    }

    //ライセンス表示をタッチされた時の処理
    public void licenseClick(View v) {
        // Each image and text pair maps to a train type, a one-character code and a product id;
        // taps on any other view are ignored.
        if (v == null) return;

        // 種別名と商品コード
        String transitCode, tokenId;
        final AppHelper.TrainType transitType;

        // 切り替え
        switch (v.getId()) {
            case R.id.license1Img:
            case R.id.license1Text:
                transitType = AppHelper.TrainType.LOCAL_TRAIN;
                // The local train panel opens its menu only in pie mode; otherwise an alert is
                // shown and the method returns.
                if (!licenseManager.isPieMode()) {
                    Context context = LicenseViewActivity.activity;

                    new AlertDialog.Builder(context)
                            .setCustomTitle(licenseManager.createTitleView(context,getString(R.string.premium_pie_alart_title)))
                            .setMessage(getString(R.string.premium_pie_alart_msg))
                            .setPositiveButton("OK", null)
                            .show();
                    return;
                }
                transitCode = "1";
                tokenId = "allinone.ticket.localtrain100";
                break;
            case R.id.license3Img:
            case R.id.license3Text:
                transitType = AppHelper.TrainType.EXPRESS_TRAIN;
                transitCode = "3";
                tokenId = "allinone.ticket.express300";
                break;
            case R.id.license5Img:
            case R.id.license5Text:
                transitType = AppHelper.TrainType.LIMITED_EXPRESS;
                transitCode = "5";
                tokenId = "allinone.ticket.limitedexpress500";
                break;
            default:
                return;
        }

        // メニュー表示
        PopupMenu  menu = new PopupMenu(this, v);
        Menu           m = menu.getMenu();
        SubMenu smOnlin, smOfflin;

        // Item ids are 11 and 12 under the first submenu, 21 to 23 under the second, 30 only when
        // the free menu is available, then 40 and 50. Both submenus carry id 10, so choices are
        // told apart by the child ids.
        m.clear();

        // オンライン定期券更新
        smOnlin = m.addSubMenu(Menu.NONE, 10, Menu.NONE, "\ud83c\udd76 " + getString(R.string.premium_menu_man10));
        smOnlin.add(11, 11, 11, "\ud83d\udd03 " + getString(R.string.premium_menu_man11));
        smOnlin.add(12, 12, 12, "\u2716\ufe0f " + getString(R.string.premium_menu_man12));

        // 定期券情報確認
        String menuPrefix = licenseManager.decorateMenuLabel(getString(R.string.premium_menu_man20));
        smOfflin = m.addSubMenu(Menu.NONE, 10, Menu.NONE, menuPrefix);
        smOfflin.add(21, 21, 21, "\ud83c\udfe6 " + getString(R.string.premium_menu_kakunin1));
        smOfflin.add(22, 22, 22, "\ud83d\udcb3 " + getString(R.string.premium_menu_kakunin2));
        smOfflin.add(23, 23, 23, "\ud83d\udd13 " + getString(R.string.premium_menu_auth));

        // 無期限利用
        if (licenseManager.isFreeMenuAvailable()) {
            // 無期限無料送信
            m.add(Menu.NONE, 30, Menu.NONE, "\ud83c\udf81 " + getString(R.string.premium_menu_free));
        }

        // プレミアムパッケージ
        menuPrefix = licenseManager.decorateMenuLabel(getString(R.string.premium_menu_man80));
        m.add(Menu.NONE, 40, Menu.NONE, menuPrefix);

        // 各種ガイド
        m.add(Menu.NONE, 50, Menu.NONE, "\ud83d\udcda " + getString(R.string.premium_menu_man81));
        // The listener receives the chosen type, code and token id so it can act on whichever item
        // is picked.
        menu.setOnMenuItemClickListener(new PremiumMenuListener(this, transitType, transitCode, tokenId));
        menu.show();
    }
}
