/*
 * Runs the screen on which one card payment record's shop details are reviewed, edited and posted.
 * Its state lives in static fields (shopData, buttonFlags, shopType, cardType, usingCard).
 * onCreate fills them from a saved Bundle if there is one, otherwise from the SalesSend
 * preferences, and from the launching intent when the preferences hold no card name. onCreate then
 * copies that state into the form, attaches a watcher or listener to each field, and picks spinner
 * contents by card and shop type. On the send button, onClick normalizes the text fields, derives
 * a register number, rechecks the traffic SPRWID and builds an ordered map, which sendData cleans
 * and hands to SalesPostTask. onSaveInstanceState writes the same state to both the Bundle and the
 * preferences and clearSavedData removes it, so the key lists in the save, restore and clear
 * methods must stay identical.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

// 店舗情報入力画面
public class SalesSendActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the running instance in onCreate and used as the dialog context by onBackPressed and
     * onOptionsItemSelected. onDestroy clears it only while it still points at the instance being
     * destroyed, so a newer instance keeps its reference.
     */
    static Activity activity = null;
    // ヘルパー
    static AppHelper helper = null;

    // カード種類
    enum CardType {
        /**
         * The order of these constants is part of the saved state. saveToBundle and
         * saveToPreferences store cardType.ordinal(), and both restore methods index values() with
         * it. Reordering or inserting a constant makes old saved state load as a different card,
         * and an index past the end throws ArrayIndexOutOfBoundsException.
         */
        SAPICA,
        LULUCA,
        PASPY,
        IRUCA,
        PITAPA,
        WAON,
        /**
         * The fallback for any usingCard value that matches none of the six fixed card strings in
         * onCreate. Only this case leaves the card spinner enabled and uses a separate index array
         * beside the display array.
         */
        TENCARD,
    }
    /**
     * loadFromIntent never sets this. onCreate's card branch assigns it in every case, and the
     * save methods depend on that because they call ordinal() on it.
     */
    static CardType cardType;

    // ボタンの禁止フラグ
    static class ButtonDisableFlags {
        /**
         * Each true flag disables the send button: updateSendButton enables it only when all five
         * are false. loadFromIntent raises disabledLength0 when the shop name is empty.
         * updateAlerts turns disabledTaxi into the shop-name alert and disabledManualInput into
         * the position error and a different position-button caption.
         */
        boolean disabledLength0;
        boolean disabledPosition0;
        boolean disabledOpe0;
        boolean disabledTaxi;
        boolean disabledManualInput;

        /**
         * Starts with every flag false, so a new instance blocks nothing until a caller raises a
         * flag.
         */
        ButtonDisableFlags() {
            reset();
        }

        /**
         * Clears all five flags. The loaders build a fresh instance rather than calling this on
         * the old one.
         */
        public void reset() {
            disabledLength0 = false;
            disabledPosition0 = false;
            disabledOpe0 = false;
            disabledTaxi = false;
            disabledManualInput = false;
        }
    }
    /**
     * Replaced, not mutated, by loadFromIntent and both restore methods, and saved under the
     * buttondisableflags.* keys.
     */
    static ButtonDisableFlags buttonFlags;

    // データ
    static class ShopData {
        /**
         * reset fills every field with an empty string. loadFromIntent and restoreFromBundle then
         * assign straight from getStringExtra and getString, so many fields can be null
         * afterwards. Only restoreFromPreferences gives non-null values, through its empty-string
         * defaults.
         */
        String cardName;
        String issuer;
        String cmd;
        String acquirer;
        String date;
        String time;
        String id;
        String index;
        String start;
        String end;
        String readerCode;
        String category;
        /**
         * shop1 to shop4 each pair with an r field that backs the matching ...roman edit box, and
         * shop1 and shop2 with a k field for the ...furigana box. onClick sends a name as "name|r"
         * when its r value is non-empty. shop1 also decides shopType, the register-number format
         * and which terminal buttons updateShopTypeViews shows.
         */
        String shop1;
        String shop1r;
        String shop1k;
        String shop2;
        String shop2r;
        String shop2k;
        String shop3;
        String shop3r;
        String shop4;
        String shop4r;
        /**
         * Sent under the key jihankibrand and shown in editAutoVendorBrand. The id-prefix guess at
         * the end of onCreate can fill it.
         */
        String brandName;

        /**
         * In onCreate, kanriShop0 to kanriShop4 back editManageShopKanri, editManageShopNo,
         * editManageShopNo1, editManageShopNo2 and editManageRegiYobi in that order. kanriShop2 is
         * the register number that formatKanriShop2 rewrites.
         */
        String kanriShop0;
        String kanriShop1;
        String kanriShop2;
        String kanriShop3;
        String kanriShop4;
        /**
         * kanriCtrl10 to 14, 20 to 24 and 30 to 34 back editManageCtrl121 to 125, 221 to 225 and
         * 321 to 325. When sending, the first five go out as kanri_ctrl0 to kanri_ctrl4, while the
         * other ten keep their own numbers in the key.
         */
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

        /**
         * Looked up in categoryIdxAdapter to pick the category spinner row. applyShopMaster sets
         * it to "M" for the two bank names, and formatKanriShop2 treats "S" and "s" specially.
         */
        String termRegiFlags;
        /**
         * termRegiTermNum and termRegiTermNumPos come from splitting the machinenum extra. onClick
         * sends them together as term_regi_term_num, joined with "|" when the position is
         * non-empty.
         */
        String termRegiTermNum;
        String termRegiTermNumPos;
        String termRegiMaker;
        String termRegiModelName;
        String termRegiProductNo;
        String termRegiExtInfo;
        String termRegiSoftMaker;
        String termRegiSoftName;
        /**
         * The icrw fields back the editTermIcrw* boxes, whose rows setupToggleButtons collapses at
         * start.
         */
        String icrwMaker;
        String icrwModelName;
        String icrwProductNo;
        String icrwExtInfo;
        String icrwSoftMaker;
        String icrwSoftName;
        /**
         * Saved and sent under the key term_sprwid_trffic. checkSprwidTraffic reads the edit box,
         * not this field.
         */
        String sprwidTraffic;
        /**
         * sprwidNumber1a and sprwidNumber1b are the two parts of the sprwid2 extra. The second
         * part picks the acquirer spinner row in onCreate through the sales_acquirer_idx array,
         * and onClick sends both joined with "|".
         */
        String sprwidNumber1a;
        String sprwidNumber1b; // アクワイアラ
        /**
         * Read from the sprwid3 extra and shown in editTermInfoSprwid2.
         */
        String sprwidNumber2;
        /**
         * Given the same minus-sign swap and NFKC as the name fields, by normalizeAddress and
         * again by onClick.
         */
        String shopAddress;
        String telephone;
        /**
         * Shown in editShopPosition. isValidLocation defines the text this field is meant to hold.
         */
        String coordinate;
        /**
         * bikou and datas are the two fields that sendData keeps multi-line; every other value is
         * flattened to one line.
         */
        String bikou;
        /**
         * loadFromIntent defaults it to "0". onCreate shows only its absolute value, with the yen
         * suffix.
         */
        String price;
        String datas;

        /**
         * Each field starts as an empty string; the loaders then overwrite the instance as a
         * whole.
         */
        ShopData() {
            reset();
        }

        /**
         * Resets every field to an empty string. The loaders build a new ShopData rather than
         * calling this.
         */
        public void reset() {
            cardName = "";
            issuer = "";
            cmd = "";
            acquirer = "";
            date = "";
            time = "";
            id = "";
            index = "";
            start = "";
            end = "";
            readerCode = "";
            category = "";
            shop1 = "";
            shop1r = "";
            shop1k = "";
            shop2 = "";
            shop2r = "";
            shop2k = "";
            shop3 = "";
            shop3r = "";
            shop4 = "";
            shop4r = "";
            brandName = "";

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

            termRegiFlags = "";
            termRegiTermNum = "";
            termRegiTermNumPos = "";
            termRegiMaker = "";
            termRegiModelName = "";
            termRegiProductNo = "";
            termRegiExtInfo = "";
            termRegiSoftMaker = "";
            termRegiSoftName = "";
            icrwMaker = "";
            icrwModelName = "";
            icrwProductNo = "";
            icrwExtInfo = "";
            icrwSoftMaker = "";
            icrwSoftName = "";
            sprwidTraffic = "";
            sprwidNumber1a = "";
            sprwidNumber1b = ""; // アクワイアラ
            sprwidNumber2 = "";
            shopAddress = "";
            telephone = "";
            coordinate = "";
            bikou = "";
            price = "";
            datas = "";
        }
    }
    /**
     * Static, so the object outlives a single activity instance in the same process. Each loader
     * replaces it with a new ShopData rather than editing it in place.
     */
    static ShopData shopData;
    /**
     * Chooses the card branch in onCreate. One of its values also switches the SPRWID rows and
     * enables the id-prefix shop name guess. It is never null after loadFromIntent or
     * restoreFromPreferences.
     */
    static String usingCard;
    /**
     * Two parallel resource arrays: categoryIdxAdapter holds the codes that termRegiFlags is
     * matched against, and categoryAdapter holds the labels shown in the spinner. A position found
     * in the first is applied to the second.
     */
    static ArrayAdapter<CharSequence> categoryIdxAdapter, categoryAdapter;
    /**
     * Shared with applyShopMaster, which moves its selection when a bank name is detected.
     */
    static Spinner categorySpinner;

    /**
     * Ordinal is persisted like CardType's, so constants must not be reordered. loadFromIntent
     * picks the value from shop1 and category, and onCreate maps it onto the shop-type radio
     * group.
     */
    enum ShopType {
        SUPERMARKET,
        AEONBANK,
        SEVENBANK,
        VENDING,
        BUSTAXI,
        /**
         * Picked when shop1 and category match none of the earlier tests, and always on the
         * empty-form path. onCreate checks the same radio button for it as for SUPERMARKET.
         */
        OTHER,
    }
    /**
     * Private but static; it is only read back in onCreate and by the two save methods.
     */
    private static ShopType shopType;

    // アクワイアラ選択スピナーの並び (先頭の未選択項目を除く)
    public enum PosAcquirer {
        /**
         * updateSprwidHint indexes values() with the spinner position minus one, so this order and
         * the sales_acquirer array must change together.
         */
        POS_INFOX,
        POS_CARDNET,
        POS_CREX,
        POS_GCAN,
        POS_JMUPS,
        POS_KAZAPI,
        POS_CREPICO
    }

    /**
     * The caption is the only record of whether the group is open: toggleTermRegiFields compares
     * it with text_plus, so caption and rows must always change together.
     */
    public void hideTermRegiFields() {
        ((Button) findViewById(R.id.buttonTermRegiCaption)).setText(getString(R.string.text_plus));
        ((LinearLayout) findViewById(R.id.linearTermRegiMaker)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermRegiModelName)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermRegiProdNo)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermRegiYobi)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermRegiSoftMaker)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermRegiSoftName)).setVisibility(View.GONE);
    }

    /**
     * The same six rows as hideTermRegiFields, made visible, and the minus caption that tells
     * toggleTermRegiFields the group is open.
     */
    public void showTermRegiFields() {
        ((Button) findViewById(R.id.buttonTermRegiCaption)).setText(getString(R.string.text_minus));
        ((LinearLayout) findViewById(R.id.linearTermRegiMaker)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermRegiModelName)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermRegiProdNo)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermRegiYobi)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermRegiSoftMaker)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermRegiSoftName)).setVisibility(View.VISIBLE);
    }

    // 数字だけのレジ番号を店舗ごとの表記に整形する
    public boolean formatKanriShop2() {
        // Stays false on every path that leaves the number without a prefix, including the early
        // return and the NullPointerException path. normalizeTermRegiTermNum uses this to decide
        // whether to keep its guess.
        boolean formatted = false;
        try {
            // A null number becomes empty, which then fails the digits-only test and returns
            // false.
            if (shopData.kanriShop2 == null) {
                shopData.kanriShop2 = "";
            }
            // U+2212 is swapped for an ASCII hyphen before NFKC. NFKC also turns full-width digits
            // such as "１２" into "12", so typed full-width numbers still pass the test below.
            shopData.kanriShop2 = shopData.kanriShop2.replace("\u2212", "-");
            shopData.kanriShop2 = Normalizer.normalize(shopData.kanriShop2, Normalizer.Form.NFKC);
            // Only all-ASCII-digit values are formatted. A value that already carries a prefix
            // fails this test, so the second call made by onClick leaves the result of
            // normalizeTermRegiTermNum's call unchanged.
            if (shopData.kanriShop2.matches("^[0-9]+$")) {
                // The outer test is false when shop1 contains the first escaped name or equals one
                // of the next three. Those shops get the bare escaped prefix in the else at the
                // end.
                if (shopData.shop1.indexOf("\u30d5\u30a1\u30df\u30ea\u30fc\u30de\u30fc\u30c8") < 0
                        && !shopData.shop1.equals("\u30d5\u30a1\u30df\u30de!!")
                        && !shopData.shop1.equals("\u30c7\u30a4\u30ea\u30fc\u30e4\u30de\u30b6\u30ad")
                        && !shopData.shop1.equals("\u30df\u30cb\u30b9\u30c8\u30c3\u30d7")) {
                    // An exact match on this escaped name gets an escaped prefix followed by "#".
                    if (shopData.shop1.equals("\u30bb\u30d6\u30f3\u2010\u30a4\u30ec\u30d6\u30f3")) {
                        shopData.kanriShop2 = "\u30ec\u30b8#" + shopData.kanriShop2;
                    } else if (shopData.shop1.indexOf("\u30ed\u30fc\u30bd\u30f3") < 0
                            && shopData.shop1.indexOf("LAWSON") < 0) {
                        // Reached when shop1 contains neither marker tested just above, one
                        // escaped and one ASCII. Unless shop1 contains one of the two markers
                        // tested here, the method returns false with the number only normalized.
                        if (shopData.shop1.indexOf("\u30cb\u30e5\u30fc\u30c7\u30a4\u30ba") < 0
                                && shopData.shop1.indexOf("NewDays") < 0) {
                            return formatted;
                        }
                        // Flag "S" or "s" gives "POSNO.00" whatever the digits. Otherwise the
                        // helper's parseInt result is formatted with %03d, so 7 gives "POSNO.007"
                        // and 1234 stays four digits as "POSNO.1234".
                        if (!"S".equals(shopData.termRegiFlags) && !"s".equals(shopData.termRegiFlags)) {
                            int regiNo = helper.parseInt(shopData.kanriShop2, 10);
                            shopData.kanriShop2 = String.format("POSNO.%03d", regiNo);
                        } else {
                            shopData.kanriShop2 = "POSNO.00";
                        }
                    } else {
                        // shop1 contains one of the two markers tested above, so the escaped
                        // prefix is joined to the digits by ";#".
                        shopData.kanriShop2 = "\u30ec\u30b8;#" + shopData.kanriShop2;
                    }
                } else {
                    // The shops from the outer test get the escaped prefix with no separator.
                    shopData.kanriShop2 = "\u30ec\u30b8" + shopData.kanriShop2;
                }
                formatted = true;
            }
        } catch (NullPointerException e) {
            // Any NullPointerException, for example from a null shop1 or an unset helper, rebuilds
            // all state from the intent and returns false. That discards every edit held in
            // shopData and resets the button flags.
            loadFromIntent();
        }
        return formatted;
    }

    /**
     * Addresses get the same minus-sign replacement before NFKC as the name fields. A null address
     * is taken as empty.
     */
    public void normalizeAddress() {
        // The null check means a NullPointerException here can only come from shopData itself
        // being null.
        try {
            if (shopData.shopAddress == null) {
                shopData.shopAddress = "";
            }
            shopData.shopAddress = shopData.shopAddress.replace("\u2212", "-");
            shopData.shopAddress = Normalizer.normalize(shopData.shopAddress, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            // Recovers the same way as formatKanriShop2, replacing shopData, usingCard, shopType
            // and the flags with values from the intent.
            loadFromIntent();
        }
    }

    /**
     * Has no null guard, unlike normalizeAddress, so a null shop1 sends control to loadFromIntent,
     * which replaces all state.
     */
    public void normalizeShop1Name() {
        try {
            shopData.shop1 = shopData.shop1.replace("\u2212", "-");
            shopData.shop1 = Normalizer.normalize(shopData.shop1, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * Kana gets NFKC only, with no minus-sign swap; NFKC also maps half-width katakana to
     * full-width.
     */
    public void normalizeShop1Kana() {
        try {
            shopData.shop1k = Normalizer.normalize(shopData.shop1k, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * Same steps as normalizeShop1Name, applied to shop2.
     */
    public void normalizeShop2Name() {
        try {
            shopData.shop2 = shopData.shop2.replace("\u2212", "-");
            shopData.shop2 = Normalizer.normalize(shopData.shop2, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * NFKC only, as for the first kana field.
     */
    public void normalizeShop2Kana() {
        try {
            shopData.shop2k = Normalizer.normalize(shopData.shop2k, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * Same steps as normalizeShop1Name, applied to shop3.
     */
    public void normalizeShop3Name() {
        try {
            shopData.shop3 = shopData.shop3.replace("\u2212", "-");
            shopData.shop3 = Normalizer.normalize(shopData.shop3, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * Same steps as normalizeShop1Name, applied to shop4.
     */
    public void normalizeShop4Name() {
        try {
            shopData.shop4 = shopData.shop4.replace("\u2212", "-");
            shopData.shop4 = Normalizer.normalize(shopData.shop4, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    // 端末番号が「番号/位置」の形ならレジ番号を推定する
    public void normalizeTermRegiTermNum() {
        try {
            // NFKC comes first, so full-width digits, a full-width slash or a full-width question
            // mark still match the ASCII pattern below.
            shopData.termRegiTermNum = Normalizer.normalize(shopData.termRegiTermNum, Normalizer.Form.NFKC);
            // Accepts digits, a slash, then digits or a single "?", such as "12/3" or "12/?". A
            // guess is made only while kanriShop2 is empty, so a register number the user typed is
            // never overwritten.
            if (shopData.termRegiTermNum.matches("^([0-9]+)\\/([0-9]+|\\?)$") && isEmpty(shopData.kanriShop2)) {
                AppHelper.SlashSplitter splitter = new AppHelper.SlashSplitter(shopData.termRegiTermNum);
                // The part SlashSplitter returns at index 0 becomes the candidate register number
                // for formatKanriShop2.
                shopData.kanriShop2 = splitter.get(0);
                // On success the formatted number is written into editManageShopNo1 and shown in a
                // message with the text_suitei suffix.
                if (formatKanriShop2()) {
                    ((EditText) findViewById(R.id.editManageShopNo1)).setText(shopData.kanriShop2);
                    helper.showMessage(shopData.kanriShop2 + " " + getString(R.string.text_suitei));
                } else {
                    // A candidate that formatKanriShop2 does not format is cleared again, so the
                    // field stays empty for shops without a known format.
                    shopData.kanriShop2 = "";
                }
            }
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * NFKC only, with no minus-sign swap; a NullPointerException falls back to loadFromIntent as
     * in the other normalizers.
     */
    public void normalizeTermRegiTermNumPos() {
        try {
            shopData.termRegiTermNumPos = Normalizer.normalize(shopData.termRegiTermNumPos, Normalizer.Form.NFKC);
        } catch (NullPointerException e) {
            loadFromIntent();
        }
    }

    /**
     * Removes every preference key that saveToPreferences writes, so restoreFromPreferences then
     * finds no cardname and the next onCreate without a Bundle reads the intent. Each removal is
     * its own synchronous commit. A key added to the save methods must be added here too, or its
     * value survives the clear.
     */
    public void clearSavedData() {
        // Mode 0 is Context.MODE_PRIVATE. onCreate and onSaveInstanceState open the same
        // "SalesSend" file.
        SharedPreferences sharedPreferences = getSharedPreferences("SalesSend", 0);
        sharedPreferences.edit().remove("stations.cardname").commit();
        sharedPreferences.edit().remove("stations.issuer").commit();
        sharedPreferences.edit().remove("stations.cmd").commit();
        sharedPreferences.edit().remove("stations.acquirer").commit();
        sharedPreferences.edit().remove("stations.date").commit();
        sharedPreferences.edit().remove("stations.time").commit();
        sharedPreferences.edit().remove("stations.id").commit();
        sharedPreferences.edit().remove("stations.index").commit();
        sharedPreferences.edit().remove("stations.start").commit();
        sharedPreferences.edit().remove("stations.end").commit();
        sharedPreferences.edit().remove("stations.readercode").commit();
        sharedPreferences.edit().remove("stations.category").commit();
        sharedPreferences.edit().remove("stations.shop1").commit();
        sharedPreferences.edit().remove("stations.shop1r").commit();
        sharedPreferences.edit().remove("stations.shop1k").commit();
        sharedPreferences.edit().remove("stations.shop2").commit();
        sharedPreferences.edit().remove("stations.shop2r").commit();
        sharedPreferences.edit().remove("stations.shop2k").commit();
        sharedPreferences.edit().remove("stations.shop3").commit();
        sharedPreferences.edit().remove("stations.shop3r").commit();
        sharedPreferences.edit().remove("stations.shop4").commit();
        sharedPreferences.edit().remove("stations.shop4r").commit();
        sharedPreferences.edit().remove("stations.brandname").commit();
        sharedPreferences.edit().remove("stations.kanri_shop0").commit();
        sharedPreferences.edit().remove("stations.kanri_shop1").commit();
        sharedPreferences.edit().remove("stations.kanri_shop2").commit();
        sharedPreferences.edit().remove("stations.kanri_shop3").commit();
        sharedPreferences.edit().remove("stations.kanri_shop4").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl10").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl11").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl12").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl13").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl14").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl20").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl21").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl22").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl23").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl24").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl30").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl31").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl32").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl33").commit();
        sharedPreferences.edit().remove("stations.kanri_ctrl34").commit();
        sharedPreferences.edit().remove("stations.term_regi_flags").commit();
        sharedPreferences.edit().remove("stations.term_regi_term_num").commit();
        sharedPreferences.edit().remove("stations.term_regi_term_num_pos").commit();
        sharedPreferences.edit().remove("stations.term_regi_maker").commit();
        sharedPreferences.edit().remove("stations.term_regi_model_name").commit();
        sharedPreferences.edit().remove("stations.term_regi_product_no").commit();
        sharedPreferences.edit().remove("stations.term_regi_extinfo").commit();
        sharedPreferences.edit().remove("stations.term_regi_softmaker").commit();
        sharedPreferences.edit().remove("stations.term_regi_softname").commit();
        sharedPreferences.edit().remove("stations.term_icrw_maker").commit();
        sharedPreferences.edit().remove("stations.term_icrw_model_name").commit();
        sharedPreferences.edit().remove("stations.term_icrw_product_no").commit();
        sharedPreferences.edit().remove("stations.term_icrw_extinfo").commit();
        sharedPreferences.edit().remove("stations.term_icrw_softmaker").commit();
        sharedPreferences.edit().remove("stations.term_icrw_softname").commit();
        sharedPreferences.edit().remove("stations.term_sprwid_trffic").commit();
        sharedPreferences.edit().remove("stations.term_sprwid_number1a").commit();
        sharedPreferences.edit().remove("stations.term_sprwid_number1b").commit();
        sharedPreferences.edit().remove("stations.term_sprwid_number2").commit();
        sharedPreferences.edit().remove("stations.address").commit();
        sharedPreferences.edit().remove("stations.telephone").commit();
        sharedPreferences.edit().remove("stations.coordinate").commit();
        sharedPreferences.edit().remove("stations.bikou").commit();
        sharedPreferences.edit().remove("stations.price").commit();
        sharedPreferences.edit().remove("stations.datas").commit();
        // usingcard, the five flags and the two enum ordinals sit outside the stations. prefix and
        // need their own removals.
        sharedPreferences.edit().remove("usingcard").commit();
        sharedPreferences.edit().remove("buttondisableflags.length0").commit();
        sharedPreferences.edit().remove("buttondisableflags.position0").commit();
        sharedPreferences.edit().remove("buttondisableflags.ope0").commit();
        sharedPreferences.edit().remove("buttondisableflags.taxi").commit();
        sharedPreferences.edit().remove("buttondisableflags.manual_input").commit();
        sharedPreferences.edit().remove("shoptype").commit();
        sharedPreferences.edit().remove("currentcardtype").commit();
    }

    /**
     * Syncs the two flag-driven messages with buttonFlags; it is only called from updateSendButton
     * here.
     */
    public void updateAlerts() {
        TextView textShopName1Alart = (TextView) findViewById(R.id.textShopName1Alart);
        // disabledTaxi shows the send_msg0663 text under the first shop name; otherwise that line
        // takes no space.
        if (buttonFlags.disabledTaxi) {
            textShopName1Alart.setText(getString(R.string.send_msg0663));
            textShopName1Alart.setVisibility(View.VISIBLE);
        } else {
            textShopName1Alart.setVisibility(View.GONE);
        }
        TextView textShopPositionErr = (TextView) findViewById(R.id.textShopPositionErr);
        Button buttonShopPosition = (Button) findViewById(R.id.buttonShopPosition);
        int captionId;
        // disabledManualInput shows the position error and switches the position button's caption
        // from send_msg0805 to send_msg0807.
        if (buttonFlags.disabledManualInput) {
            textShopPositionErr.setVisibility(View.VISIBLE);
            captionId = R.string.send_msg0807;
        } else {
            textShopPositionErr.setVisibility(View.GONE);
            captionId = R.string.send_msg0805;
        }
        buttonShopPosition.setText(getString(captionId));
    }

    /**
     * Recomputes the send button from all five flags, so a caller only needs to change a flag and
     * then call this.
     */
    public void updateSendButton() {
        Button buttonSend = (Button) findViewById(R.id.buttonSend1);
        ButtonDisableFlags flags = SalesSendActivity.buttonFlags;
        // One raised flag is enough to block sending: with only disabledPosition0 true the button
        // is still disabled.
        buttonSend.setEnabled(!flags.disabledLength0 && !flags.disabledPosition0 && !flags.disabledOpe0
                && !flags.disabledTaxi && !flags.disabledManualInput);
        // updateAlerts runs afterwards, so the taxi and position messages always match the flags
        // that just set the button.
        updateAlerts();
    }

    /**
     * Rebuilds all state from the launching intent. Missing values get fixed defaults: date "0",
     * time "--:--", start "00000000", end "99999999", price "0", index "0". Other fields may stay
     * null. The button flags are reset, so any earlier disabled state is lost; an empty shop name
     * blocks sending.
     */
    public void loadFromIntent() {
        // A fresh ShopData replaces the old object, so anything typed into the previous one is
        // lost.
        shopData = new ShopData();
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            // An empty form (SalesSendTask): no record, so the blank ShopData with the defaults.
            usingCard = "";
            shopData.date = "0";
            shopData.time = "--:--";
            shopData.start = "00000000";
            shopData.end = "99999999";
            shopData.price = "0";
            shopData.index = "0";
            shopType = ShopType.OTHER;
            // Only the empty-name flag is raised, because this path has no shop name.
            buttonFlags = new ButtonDisableFlags();
            buttonFlags.disabledLength0 = true;
            return;
        }
        // Also reached from every NullPointerException handler in this class, not only from
        // onCreate.
        usingCard = intent.getStringExtra("usingcard");
        if (isEmpty(usingCard)) {
            usingCard = "";
        }
        shopData.cardName = intent.getStringExtra("cardname");
        if (isEmpty(shopData.cardName)) {
            shopData.cardName = "";
        } else if (shopData.cardName.equals("?????")) {
            shopData.cardName = getString(R.string.text_fumei);
        }
        // Read with no default, so issuer, cmd and acquirer may be null.
        shopData.issuer = intent.getStringExtra("issuer");
        shopData.cmd = intent.getStringExtra("cmd");
        shopData.acquirer = intent.getStringExtra("acquirer");
        shopData.date = intent.getStringExtra("date");
        if (isEmpty(shopData.date)) {
            shopData.date = "0";
        }
        shopData.time = intent.getStringExtra("time");
        if (isEmpty(shopData.time)) {
            shopData.time = "--:--";
        }
        shopData.id = intent.getStringExtra("id");
        // The idx extra is defaulted to "0" only at the end of the method.
        shopData.index = intent.getStringExtra("idx");
        shopData.start = intent.getStringExtra("start");
        if (isEmpty(shopData.start)) {
            shopData.start = "00000000";
        }
        shopData.end = intent.getStringExtra("end");
        if (isEmpty(shopData.end)) {
            shopData.end = "99999999";
        }
        shopData.readerCode = intent.getStringExtra("readercode");
        shopData.category = intent.getStringExtra("category");
        // Called before shop1 is read. It uses only category and the textShopSangyoIndicate view,
        // so the layout must already be set.
        showIndustryIndicate();
        shopData.shop1 = intent.getStringExtra("shop1");
        if (isEmpty(shopData.shop1)) {
            shopData.shop1 = "";
        }
        // The text_noname placeholder counts as no name, which also makes disabledLength0 true at
        // the end.
        if (shopData.shop1.equals(getString(R.string.text_noname))) {
            shopData.shop1 = "";
        }
        shopData.shop1r = intent.getStringExtra("shop1r");
        shopData.shop1k = intent.getStringExtra("shop1k");
        // The tests run in order: three exact names from string resources, then the category codes
        // "4311" or "4321" for BUSTAXI. A name match wins over the category, and anything else is
        // OTHER.
        shopType = shopData.shop1.equals(getString(R.string.send_msg1201)) ? ShopType.AEONBANK
                : shopData.shop1.equals(getString(R.string.send_msg1204)) ? ShopType.SEVENBANK
                : shopData.shop1.equals(getString(R.string.text_vending_machine)) ? ShopType.VENDING
                : shopData.category.equals("4311") || shopData.category.equals("4321") ? ShopType.BUSTAXI : ShopType.OTHER;
        shopData.shop2 = intent.getStringExtra("shop2");
        if (isEmpty(shopData.shop2)) {
            shopData.shop2 = "";
        }
        if (isEmpty(shopData.shop2)) {
            shopData.shop2 = "";
        }
        shopData.shop2r = intent.getStringExtra("shop2r");
        shopData.shop2k = intent.getStringExtra("shop2k");
        shopData.shop3 = intent.getStringExtra("shop3");
        shopData.shop3r = intent.getStringExtra("shop3r");
        if (isEmpty(shopData.shop3)) {
            shopData.shop3 = "";
        }
        shopData.shop4 = intent.getStringExtra("shop4");
        shopData.shop4r = intent.getStringExtra("shop4r");
        if (isEmpty(shopData.shop4)) {
            shopData.shop4 = "";
        }
        shopData.brandName = intent.getStringExtra("jihankibrand");
        shopData.kanriShop0 = intent.getStringExtra("kanri_shop0");
        shopData.kanriShop1 = intent.getStringExtra("kanri_shop1");
        shopData.kanriShop2 = intent.getStringExtra("kanri_shop2");
        shopData.kanriShop3 = intent.getStringExtra("kanri_shop3");
        shopData.kanriShop4 = intent.getStringExtra("kanri_shop4");
        shopData.kanriCtrl10 = intent.getStringExtra("kanri_ctrl10");
        shopData.kanriCtrl11 = intent.getStringExtra("kanri_ctrl11");
        shopData.kanriCtrl12 = intent.getStringExtra("kanri_ctrl12");
        shopData.kanriCtrl13 = intent.getStringExtra("kanri_ctrl13");
        shopData.kanriCtrl14 = intent.getStringExtra("kanri_ctrl14");
        shopData.kanriCtrl20 = intent.getStringExtra("kanri_ctrl20");
        shopData.kanriCtrl21 = intent.getStringExtra("kanri_ctrl21");
        shopData.kanriCtrl22 = intent.getStringExtra("kanri_ctrl22");
        shopData.kanriCtrl23 = intent.getStringExtra("kanri_ctrl23");
        shopData.kanriCtrl24 = intent.getStringExtra("kanri_ctrl24");
        shopData.kanriCtrl30 = intent.getStringExtra("kanri_ctrl30");
        shopData.kanriCtrl31 = intent.getStringExtra("kanri_ctrl31");
        shopData.kanriCtrl32 = intent.getStringExtra("kanri_ctrl32");
        shopData.kanriCtrl33 = intent.getStringExtra("kanri_ctrl33");
        shopData.kanriCtrl34 = intent.getStringExtra("kanri_ctrl34");
        shopData.termRegiFlags = intent.getStringExtra("term_flag");
        // FieldSplitter's parts 0 and 1 become the terminal number and its position; onClick joins
        // them back with "|" when the position is non-empty.
        String machineNum = intent.getStringExtra("machinenum");
        AppHelper.FieldSplitter machineNumSplitter = new AppHelper.FieldSplitter(machineNum);
        shopData.termRegiTermNum = machineNumSplitter.get(0);
        shopData.termRegiTermNumPos = machineNumSplitter.get(1);
        shopData.termRegiMaker = intent.getStringExtra("term_maker");
        shopData.termRegiModelName = intent.getStringExtra("term_model_name");
        shopData.termRegiProductNo = intent.getStringExtra("term_product_no");
        shopData.termRegiExtInfo = intent.getStringExtra("term_extinfo");
        shopData.termRegiSoftMaker = intent.getStringExtra("term_softmaker");
        shopData.termRegiSoftName = intent.getStringExtra("term_softname");
        shopData.icrwMaker = intent.getStringExtra("icrw_maker");
        shopData.icrwModelName = intent.getStringExtra("icrw_model_name");
        shopData.icrwProductNo = intent.getStringExtra("icrw_product_no");
        shopData.icrwExtInfo = intent.getStringExtra("icrw_extinfo");
        shopData.icrwSoftMaker = intent.getStringExtra("icrw_softmaker");
        shopData.icrwSoftName = intent.getStringExtra("icrw_softname");
        shopData.sprwidTraffic = intent.getStringExtra("sprwid1");
        String sprwid2 = intent.getStringExtra("sprwid2");
        // A missing sprwid2 becomes empty before splitting; its two parts become sprwidNumber1a
        // and sprwidNumber1b.
        String sprwidNumber1 = isEmpty(sprwid2) ? "" : sprwid2;
        AppHelper.FieldSplitter sprwidSplitter = new AppHelper.FieldSplitter(sprwidNumber1);
        shopData.sprwidNumber1a = sprwidSplitter.get(0);
        shopData.sprwidNumber1b = sprwidSplitter.get(1);
        shopData.sprwidNumber2 = intent.getStringExtra("sprwid3");
        shopData.shopAddress = intent.getStringExtra("address");
        shopData.telephone = intent.getStringExtra("telephone");
        shopData.coordinate = intent.getStringExtra("coordinate");
        shopData.price = intent.getStringExtra("price");
        if (isEmpty(shopData.price)) {
            shopData.price = "0";
        }
        shopData.datas = intent.getStringExtra("datas");
        // The index gets its "0" default here, after all other extras have been read.
        if (isEmpty(shopData.index)) {
            shopData.index = "0";
        }
        // Starts with every send-blocking flag off but the empty shop name's.
        buttonFlags = new ButtonDisableFlags();
        buttonFlags.disabledLength0 = shopData.shop1.isEmpty();
    }

    // 店舗マスタから店舗名を補完し、銀行ATMなら管理番号を設定する
    public void applyShopMaster() {
        // The master lookup runs only for a non-empty name; the bank checks below run either way.
        if (shopData.shop1.length() > 0) {
            int dbVersion = getResources().getInteger(R.integer.db_sales_shop_name_version);
            // Only the first result of searchShops is used, and a null or empty list leaves every
            // field as it was.
            ArrayList<CardData.SalesShopEntry> list = new SalesShopDbHelper(MainActivity.instance, dbVersion).searchShops(shopData.shop1);
            if (list != null && list.size() > 0) {
                CardData.SalesShopEntry entry = list.get(0);
                if (entry != null) {
                    ((EditText) findViewById(R.id.editShopName1)).setText(entry.shopName);
                    // For each of name, roman name, kana and category, the view and the field are
                    // set together. Setting an EditText's text also reaches any text watcher
                    // already attached to it.
                    shopData.shop1 = entry.shopName;
                    ((EditText) findViewById(R.id.editShopName1roman)).setText(entry.shopNameRoman);
                    shopData.shop1r = entry.shopNameRoman;
                    ((EditText) findViewById(R.id.editShopName1furigana)).setText(entry.shopNameKana);
                    shopData.shop1k = entry.shopNameKana;
                    ((EditText) findViewById(R.id.editShopSangyo)).setText(entry.category);
                    shopData.category = entry.category;
                }
            }
        }
        // An exact match on this escaped name checks its radio button, sets the register flag to
        // "M" and derives three management numbers from id.
        if (shopData.shop1.equals("\u30a4\u30aa\u30f3\u9280\u884c")) {
            ((RadioGroup) findViewById(R.id.radiogroupManageShopType)).check(R.id.radiogroupManageShopType_aeonbank);
            shopData.termRegiFlags = "M";
            // The index adapter holds codes and the spinner holds labels, so this position is
            // mapped from one array to the other. The catch falls back to the first row if the
            // label list is shorter.
            int position = categoryIdxAdapter.getPosition(shopData.termRegiFlags);
            int selection = position < 0 ? 0 : position;
            try {
                categorySpinner.setSelection(selection);
            } catch (IndexOutOfBoundsException e) {
                categorySpinner.setSelection(0);
            }
            // id must have at least 10 characters, or substring throws
            // StringIndexOutOfBoundsException. For id "00000123405678", characters 5 to 8 are
            // "1234" and the rest from character 9 is "05678". Each is passed through toInt and
            // followed by "/" and a label.
            shopData.kanriShop1 = helper.toInt(shopData.id.substring(5, 9)) + "/" + getString(R.string.send_msg1112);
            ((EditText) findViewById(R.id.editManageShopNo)).setText(shopData.kanriShop1);
            shopData.kanriShop2 = helper.toInt(shopData.id.substring(9)) + "/" + getString(R.string.send_msg1111);
            ((EditText) findViewById(R.id.editManageShopNo1)).setText(shopData.kanriShop2);
            // kanriCtrl11 joins characters 5 to 8 with everything from character 10, leaving out
            // character 9. For "00000123405678" that gives "12345678/" followed by send_msg2201.
            shopData.kanriCtrl11 = shopData.id.substring(5, 9) + shopData.id.substring(10) + "/"
                    + getString(R.string.send_msg2201);
            ((EditText) findViewById(R.id.editManageCtrl122)).setText(shopData.kanriCtrl11);
        }
        // Same steps as the block above for the second escaped name; only the checked radio button
        // differs.
        if (shopData.shop1.equals("\u30bb\u30d6\u30f3\u9280\u884c")) {
            ((RadioGroup) findViewById(R.id.radiogroupManageShopType)).check(R.id.radiogroupManageShopType_sevenbank);
            shopData.termRegiFlags = "M";
            int position = categoryIdxAdapter.getPosition(shopData.termRegiFlags);
            int selection = position < 0 ? 0 : position;
            try {
                categorySpinner.setSelection(selection);
            } catch (IndexOutOfBoundsException e) {
                categorySpinner.setSelection(0);
            }
            shopData.kanriShop1 = helper.toInt(shopData.id.substring(5, 9)) + "/" + getString(R.string.send_msg1112);
            ((EditText) findViewById(R.id.editManageShopNo)).setText(shopData.kanriShop1);
            shopData.kanriShop2 = helper.toInt(shopData.id.substring(9)) + "/" + getString(R.string.send_msg1111);
            ((EditText) findViewById(R.id.editManageShopNo1)).setText(shopData.kanriShop2);
            shopData.kanriCtrl11 = shopData.id.substring(5, 9) + shopData.id.substring(10) + "/"
                    + getString(R.string.send_msg2201);
            ((EditText) findViewById(R.id.editManageCtrl122)).setText(shopData.kanriCtrl11);
        }
    }

    // 「キー=値」の形に整えて送信タスクへ渡す
    public String sendData(Map<String, String> map) {
        // Each map entry becomes one "key=value" string, passed to SalesPostTask in map iteration
        // order. The LinkedHashMap built in onClick keeps the order of the put calls. The method
        // always returns null.
        AsyncTask<String, Void, String> task = new SalesPostTask(this);
        // One slot per map entry, filled in the map's iteration order.
        String[] params = new String[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            // A null value is sent as an empty string after the key and "=".
            if (value == null) {
                value = "";
            }
            // NUL and tab characters are removed from every value before any other cleaning.
            String cleaned = value.replace("\0", "").replace("\t", "");
            String text;
            // Single-line fields lose their newlines and are then trimmed: "  Tokyo\n Station "
            // becomes "Tokyo Station".
            if (!entry.getKey().equals("bikou") && !entry.getKey().equals("datas")) {
                text = cleaned.replace("\n", "").trim();
            } else {
                // 複数行の項目は空行を除いて各行を整える
                StringTokenizer tokenizer = new StringTokenizer(cleaned, "\n");
                text = "";
                while (tokenizer.hasMoreTokens()) {
                    String line = tokenizer.nextToken().trim();
                    if (!isEmpty(line)) {
                        if (!isEmpty(text)) {
                            text = text + "\n";
                        }
                        text = text + line.trim();
                    }
                }
            }
            // Nothing is escaped, so an "=" inside a value stays in the string as typed.
            params[i] = entry.getKey() + "=" + text;
            i++;
        }
        // execute returns at once and the post runs on the task.
        task.execute(params);
        return null;
    }

    /**
     * Mirrors saveToBundle key for key and replaces shopData, usingCard, buttonFlags, shopType and
     * cardType.
     */
    public void restoreFromBundle(Bundle bundle) {
        shopData = new ShopData();
        // A key missing from the bundle yields null. restoreFromPreferences defaults to empty
        // strings instead.
        shopData.cardName = bundle.getString("stations.cardname");
        shopData.issuer = bundle.getString("stations.issuer");
        shopData.cmd = bundle.getString("stations.cmd");
        shopData.acquirer = bundle.getString("stations.acquirer");
        shopData.date = bundle.getString("stations.date");
        shopData.time = bundle.getString("stations.time");
        shopData.id = bundle.getString("stations.id");
        shopData.index = bundle.getString("stations.index");
        shopData.start = bundle.getString("stations.start");
        shopData.end = bundle.getString("stations.end");
        shopData.readerCode = bundle.getString("stations.readercode");
        shopData.category = bundle.getString("stations.category");
        shopData.shop1 = bundle.getString("stations.shop1");
        shopData.shop1r = bundle.getString("stations.shop1r");
        shopData.shop1k = bundle.getString("stations.shop1k");
        shopData.shop2 = bundle.getString("stations.shop2");
        shopData.shop2r = bundle.getString("stations.shop2r");
        shopData.shop2k = bundle.getString("stations.shop2k");
        shopData.shop3 = bundle.getString("stations.shop3");
        shopData.shop3r = bundle.getString("stations.shop3r");
        shopData.shop4 = bundle.getString("stations.shop4");
        shopData.shop4r = bundle.getString("stations.shop4r");
        shopData.brandName = bundle.getString("stations.brandname");
        shopData.kanriShop0 = bundle.getString("stations.kanri_shop0");
        shopData.kanriShop1 = bundle.getString("stations.kanri_shop1");
        shopData.kanriShop2 = bundle.getString("stations.kanri_shop2");
        shopData.kanriShop3 = bundle.getString("stations.kanri_shop3");
        shopData.kanriShop4 = bundle.getString("stations.kanri_shop4");
        shopData.kanriCtrl10 = bundle.getString("stations.kanri_ctrl10");
        shopData.kanriCtrl11 = bundle.getString("stations.kanri_ctrl11");
        shopData.kanriCtrl12 = bundle.getString("stations.kanri_ctrl12");
        shopData.kanriCtrl13 = bundle.getString("stations.kanri_ctrl13");
        shopData.kanriCtrl14 = bundle.getString("stations.kanri_ctrl14");
        shopData.kanriCtrl20 = bundle.getString("stations.kanri_ctrl20");
        shopData.kanriCtrl21 = bundle.getString("stations.kanri_ctrl21");
        shopData.kanriCtrl22 = bundle.getString("stations.kanri_ctrl22");
        shopData.kanriCtrl23 = bundle.getString("stations.kanri_ctrl23");
        shopData.kanriCtrl24 = bundle.getString("stations.kanri_ctrl24");
        shopData.kanriCtrl30 = bundle.getString("stations.kanri_ctrl30");
        shopData.kanriCtrl31 = bundle.getString("stations.kanri_ctrl31");
        shopData.kanriCtrl32 = bundle.getString("stations.kanri_ctrl32");
        shopData.kanriCtrl33 = bundle.getString("stations.kanri_ctrl33");
        shopData.kanriCtrl34 = bundle.getString("stations.kanri_ctrl34");
        shopData.termRegiFlags = bundle.getString("stations.term_regi_flags");
        shopData.termRegiTermNum = bundle.getString("stations.term_regi_term_num");
        shopData.termRegiTermNumPos = bundle.getString("stations.term_regi_term_num_pos");
        shopData.termRegiMaker = bundle.getString("stations.term_regi_maker");
        shopData.termRegiModelName = bundle.getString("stations.term_regi_model_name");
        shopData.termRegiProductNo = bundle.getString("stations.term_regi_product_no");
        shopData.termRegiExtInfo = bundle.getString("stations.term_regi_extinfo");
        shopData.termRegiSoftMaker = bundle.getString("stations.term_regi_softmaker");
        shopData.termRegiSoftName = bundle.getString("stations.term_regi_softname");
        shopData.icrwMaker = bundle.getString("stations.term_icrw_maker");
        shopData.icrwModelName = bundle.getString("stations.term_icrw_model_name");
        shopData.icrwProductNo = bundle.getString("stations.term_icrw_product_no");
        shopData.icrwExtInfo = bundle.getString("stations.term_icrw_extinfo");
        shopData.icrwSoftMaker = bundle.getString("stations.term_icrw_softmaker");
        shopData.icrwSoftName = bundle.getString("stations.term_icrw_softname");
        shopData.sprwidTraffic = bundle.getString("stations.term_sprwid_trffic");
        shopData.sprwidNumber1a = bundle.getString("stations.term_sprwid_number1a");
        shopData.sprwidNumber1b = bundle.getString("stations.term_sprwid_number1b");
        shopData.sprwidNumber2 = bundle.getString("stations.term_sprwid_number2");
        shopData.shopAddress = bundle.getString("stations.address");
        shopData.telephone = bundle.getString("stations.telephone");
        shopData.coordinate = bundle.getString("stations.coordinate");
        shopData.bikou = bundle.getString("stations.bikou");
        shopData.price = bundle.getString("stations.price");
        shopData.datas = bundle.getString("stations.datas");
        usingCard = bundle.getString("usingcard");
        // getBoolean gives false for a missing key, so an absent flag never blocks sending.
        buttonFlags = new ButtonDisableFlags();
        buttonFlags.disabledLength0 = bundle.getBoolean("buttondisableflags.length0");
        buttonFlags.disabledPosition0 = bundle.getBoolean("buttondisableflags.position0");
        buttonFlags.disabledOpe0 = bundle.getBoolean("buttondisableflags.ope0");
        buttonFlags.disabledTaxi = bundle.getBoolean("buttondisableflags.taxi");
        buttonFlags.disabledManualInput = bundle.getBoolean("buttondisableflags.manual_input");
        // getInt gives 0 for a missing key, which restores SUPERMARKET and SAPICA. A stored
        // ordinal past the end of values() throws ArrayIndexOutOfBoundsException.
        int shopTypeIndex = bundle.getInt("shoptype");
        shopType = ShopType.values()[shopTypeIndex];
        int cardTypeIndex = bundle.getInt("currentcardtype");
        cardType = CardType.values()[cardTypeIndex];
    }

    /**
     * Returns whether saved state was found; onCreate calls loadFromIntent when it was not.
     */
    public boolean restoreFromPreferences(SharedPreferences preferences) {
        // shopData is replaced even when the method then returns false; in that case
        // loadFromIntent replaces it again.
        shopData = new ShopData();
        String cardName = preferences.getString("stations.cardname", "");
        // An empty or missing cardname counts as nothing saved, including after clearSavedData. A
        // saved session whose own card name was empty also ends here and is rebuilt from the
        // intent.
        if (isEmpty(cardName)) {
            return false;
        }
        shopData.cardName = cardName;
        shopData.issuer = preferences.getString("stations.issuer", "");
        shopData.cmd = preferences.getString("stations.cmd", "");
        shopData.acquirer = preferences.getString("stations.acquirer", "");
        shopData.date = preferences.getString("stations.date", "");
        shopData.time = preferences.getString("stations.time", "");
        shopData.id = preferences.getString("stations.id", "");
        shopData.index = preferences.getString("stations.index", "");
        shopData.start = preferences.getString("stations.start", "");
        shopData.end = preferences.getString("stations.end", "");
        shopData.readerCode = preferences.getString("stations.readercode", "");
        shopData.category = preferences.getString("stations.category", "");
        shopData.shop1 = preferences.getString("stations.shop1", "");
        shopData.shop1r = preferences.getString("stations.shop1r", "");
        shopData.shop1k = preferences.getString("stations.shop1k", "");
        shopData.shop2 = preferences.getString("stations.shop2", "");
        shopData.shop2r = preferences.getString("stations.shop2r", "");
        shopData.shop2k = preferences.getString("stations.shop2k", "");
        shopData.shop3 = preferences.getString("stations.shop3", "");
        shopData.shop3r = preferences.getString("stations.shop3r", "");
        shopData.shop4 = preferences.getString("stations.shop4", "");
        shopData.shop4r = preferences.getString("stations.shop4r", "");
        shopData.brandName = preferences.getString("stations.brandname", "");
        shopData.kanriShop0 = preferences.getString("stations.kanri_shop0", "");
        shopData.kanriShop1 = preferences.getString("stations.kanri_shop1", "");
        shopData.kanriShop2 = preferences.getString("stations.kanri_shop2", "");
        shopData.kanriShop3 = preferences.getString("stations.kanri_shop3", "");
        shopData.kanriShop4 = preferences.getString("stations.kanri_shop4", "");
        shopData.kanriCtrl10 = preferences.getString("stations.kanri_ctrl10", "");
        shopData.kanriCtrl11 = preferences.getString("stations.kanri_ctrl11", "");
        shopData.kanriCtrl12 = preferences.getString("stations.kanri_ctrl12", "");
        shopData.kanriCtrl13 = preferences.getString("stations.kanri_ctrl13", "");
        shopData.kanriCtrl14 = preferences.getString("stations.kanri_ctrl14", "");
        shopData.kanriCtrl20 = preferences.getString("stations.kanri_ctrl20", "");
        shopData.kanriCtrl21 = preferences.getString("stations.kanri_ctrl21", "");
        shopData.kanriCtrl22 = preferences.getString("stations.kanri_ctrl22", "");
        shopData.kanriCtrl23 = preferences.getString("stations.kanri_ctrl23", "");
        shopData.kanriCtrl24 = preferences.getString("stations.kanri_ctrl24", "");
        shopData.kanriCtrl30 = preferences.getString("stations.kanri_ctrl30", "");
        shopData.kanriCtrl31 = preferences.getString("stations.kanri_ctrl31", "");
        shopData.kanriCtrl32 = preferences.getString("stations.kanri_ctrl32", "");
        shopData.kanriCtrl33 = preferences.getString("stations.kanri_ctrl33", "");
        shopData.kanriCtrl34 = preferences.getString("stations.kanri_ctrl34", "");
        shopData.termRegiFlags = preferences.getString("stations.term_regi_flags", "");
        shopData.termRegiTermNum = preferences.getString("stations.term_regi_term_num", "");
        shopData.termRegiTermNumPos = preferences.getString("stations.term_regi_term_num_pos", "");
        shopData.termRegiMaker = preferences.getString("stations.term_regi_maker", "");
        shopData.termRegiModelName = preferences.getString("stations.term_regi_model_name", "");
        shopData.termRegiProductNo = preferences.getString("stations.term_regi_product_no", "");
        shopData.termRegiExtInfo = preferences.getString("stations.term_regi_extinfo", "");
        shopData.termRegiSoftMaker = preferences.getString("stations.term_regi_softmaker", "");
        shopData.termRegiSoftName = preferences.getString("stations.term_regi_softname", "");
        shopData.icrwMaker = preferences.getString("stations.term_icrw_maker", "");
        shopData.icrwModelName = preferences.getString("stations.term_icrw_model_name", "");
        shopData.icrwProductNo = preferences.getString("stations.term_icrw_product_no", "");
        shopData.icrwExtInfo = preferences.getString("stations.term_icrw_extinfo", "");
        shopData.icrwSoftMaker = preferences.getString("stations.term_icrw_softmaker", "");
        shopData.icrwSoftName = preferences.getString("stations.term_icrw_softname", "");
        shopData.sprwidTraffic = preferences.getString("stations.term_sprwid_trffic", "");
        shopData.sprwidNumber1a = preferences.getString("stations.term_sprwid_number1a", "");
        shopData.sprwidNumber1b = preferences.getString("stations.term_sprwid_number1b", "");
        shopData.sprwidNumber2 = preferences.getString("stations.term_sprwid_number2", "");
        shopData.shopAddress = preferences.getString("stations.address", "");
        shopData.telephone = preferences.getString("stations.telephone", "");
        shopData.coordinate = preferences.getString("stations.coordinate", "");
        shopData.bikou = preferences.getString("stations.bikou", "");
        shopData.price = preferences.getString("stations.price", "");
        shopData.datas = preferences.getString("stations.datas", "");
        usingCard = preferences.getString("usingcard", "");
        buttonFlags = new ButtonDisableFlags();
        buttonFlags.disabledLength0 = preferences.getBoolean("buttondisableflags.length0", false);
        buttonFlags.disabledPosition0 = preferences.getBoolean("buttondisableflags.position0", false);
        buttonFlags.disabledOpe0 = preferences.getBoolean("buttondisableflags.ope0", false);
        buttonFlags.disabledTaxi = preferences.getBoolean("buttondisableflags.taxi", false);
        buttonFlags.disabledManualInput = preferences.getBoolean("buttondisableflags.manual_input", false);
        // A missing ordinal defaults to 0, the first constant of each enum; a value past the end
        // throws.
        int shopTypeIndex = preferences.getInt("shoptype", 0);
        shopType = ShopType.values()[shopTypeIndex];
        int cardTypeIndex = preferences.getInt("currentcardtype", 0);
        cardType = CardType.values()[cardTypeIndex];
        return true;
    }

    /**
     * Null counts as empty, but a string of spaces does not.
     */
    public boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when the text holds at least one "latitude,longitude" pair in decimal degrees (one per
     * line or separated by "|"), every pair in range. Blank lines are skipped.
     */
    public boolean isValidLocation(String s) {
        // Null and empty text are rejected before splitting.
        if (isEmpty(s)) {
            return false;
        }
        int pairs = 0;
        // Splits on newline or "|", so "35.6,139.7|34.7,135.5" gives two pairs; blank pieces are
        // skipped below.
        for (String part : s.split("[\\n|]")) {
            String pair = part.trim();
            if (pair.length() == 0) {
                continue;
            }
            // Each pair needs one to three integer digits, an optional fraction and an optional
            // minus, with spaces allowed around the comma. "35.6 , 139.7" passes, while "1234,5"
            // or "35," makes the whole text invalid.
            if (!pair.matches("^-?[0-9]{1,3}(\\.[0-9]+)?\\s*,\\s*-?[0-9]{1,3}(\\.[0-9]+)?$")) {
                return false;
            }
            // The pattern allows exactly one comma with a number on each side, so the split has
            // two parts and parseDouble gets a valid number.
            String[] latLon = pair.split(",");
            double lat = Double.parseDouble(latLon[0].trim());
            double lon = Double.parseDouble(latLon[1].trim());
            // Latitude beyond ±90 or longitude beyond ±180 fails: "91,0" is rejected while
            // "-90,180" is accepted.
            if (Math.abs(lat) > 90.0 || Math.abs(lon) > 180.0) {
                return false;
            }
            pairs++;
        }
        // Text made only of separators, such as "|" or "\n\n", gets here with zero pairs and is
        // rejected.
        return pairs > 0;
    }

    /**
     * Writes the same state as saveToBundle to the preferences so it survives the process; called
     * from onSaveInstanceState.
     */
    public void saveToPreferences(SharedPreferences preferences) {
        // Each put is its own synchronous commit. The keys must match restoreFromPreferences and
        // clearSavedData one for one.
        preferences.edit().putString("stations.cardname", shopData.cardName).commit();
        preferences.edit().putString("stations.issuer", shopData.issuer).commit();
        preferences.edit().putString("stations.cmd", shopData.cmd).commit();
        preferences.edit().putString("stations.acquirer", shopData.acquirer).commit();
        preferences.edit().putString("stations.date", shopData.date).commit();
        preferences.edit().putString("stations.time", shopData.time).commit();
        preferences.edit().putString("stations.id", shopData.id).commit();
        preferences.edit().putString("stations.index", shopData.index).commit();
        preferences.edit().putString("stations.start", shopData.start).commit();
        preferences.edit().putString("stations.end", shopData.end).commit();
        preferences.edit().putString("stations.readercode", shopData.readerCode).commit();
        preferences.edit().putString("stations.category", shopData.category).commit();
        preferences.edit().putString("stations.shop1", shopData.shop1).commit();
        preferences.edit().putString("stations.shop1r", shopData.shop1r).commit();
        preferences.edit().putString("stations.shop1k", shopData.shop1k).commit();
        preferences.edit().putString("stations.shop2", shopData.shop2).commit();
        preferences.edit().putString("stations.shop2r", shopData.shop2r).commit();
        preferences.edit().putString("stations.shop2k", shopData.shop2k).commit();
        preferences.edit().putString("stations.shop3", shopData.shop3).commit();
        preferences.edit().putString("stations.shop3r", shopData.shop3r).commit();
        preferences.edit().putString("stations.shop4", shopData.shop4).commit();
        preferences.edit().putString("stations.shop4r", shopData.shop4r).commit();
        preferences.edit().putString("stations.brandname", shopData.brandName).commit();
        preferences.edit().putString("stations.kanri_shop0", shopData.kanriShop0).commit();
        preferences.edit().putString("stations.kanri_shop1", shopData.kanriShop1).commit();
        preferences.edit().putString("stations.kanri_shop2", shopData.kanriShop2).commit();
        preferences.edit().putString("stations.kanri_shop3", shopData.kanriShop3).commit();
        preferences.edit().putString("stations.kanri_shop4", shopData.kanriShop4).commit();
        preferences.edit().putString("stations.kanri_ctrl10", shopData.kanriCtrl10).commit();
        preferences.edit().putString("stations.kanri_ctrl11", shopData.kanriCtrl11).commit();
        preferences.edit().putString("stations.kanri_ctrl12", shopData.kanriCtrl12).commit();
        preferences.edit().putString("stations.kanri_ctrl13", shopData.kanriCtrl13).commit();
        preferences.edit().putString("stations.kanri_ctrl14", shopData.kanriCtrl14).commit();
        preferences.edit().putString("stations.kanri_ctrl20", shopData.kanriCtrl20).commit();
        preferences.edit().putString("stations.kanri_ctrl21", shopData.kanriCtrl21).commit();
        preferences.edit().putString("stations.kanri_ctrl22", shopData.kanriCtrl22).commit();
        preferences.edit().putString("stations.kanri_ctrl23", shopData.kanriCtrl23).commit();
        preferences.edit().putString("stations.kanri_ctrl24", shopData.kanriCtrl24).commit();
        preferences.edit().putString("stations.kanri_ctrl30", shopData.kanriCtrl30).commit();
        preferences.edit().putString("stations.kanri_ctrl31", shopData.kanriCtrl31).commit();
        preferences.edit().putString("stations.kanri_ctrl32", shopData.kanriCtrl32).commit();
        preferences.edit().putString("stations.kanri_ctrl33", shopData.kanriCtrl33).commit();
        preferences.edit().putString("stations.kanri_ctrl34", shopData.kanriCtrl34).commit();
        preferences.edit().putString("stations.term_regi_flags", shopData.termRegiFlags).commit();
        preferences.edit().putString("stations.term_regi_term_num", shopData.termRegiTermNum).commit();
        preferences.edit().putString("stations.term_regi_term_num_pos", shopData.termRegiTermNumPos).commit();
        preferences.edit().putString("stations.term_regi_maker", shopData.termRegiMaker).commit();
        preferences.edit().putString("stations.term_regi_model_name", shopData.termRegiModelName).commit();
        preferences.edit().putString("stations.term_regi_product_no", shopData.termRegiProductNo).commit();
        preferences.edit().putString("stations.term_regi_extinfo", shopData.termRegiExtInfo).commit();
        preferences.edit().putString("stations.term_regi_softmaker", shopData.termRegiSoftMaker).commit();
        preferences.edit().putString("stations.term_regi_softname", shopData.termRegiSoftName).commit();
        preferences.edit().putString("stations.term_icrw_maker", shopData.icrwMaker).commit();
        preferences.edit().putString("stations.term_icrw_model_name", shopData.icrwModelName).commit();
        preferences.edit().putString("stations.term_icrw_product_no", shopData.icrwProductNo).commit();
        preferences.edit().putString("stations.term_icrw_extinfo", shopData.icrwExtInfo).commit();
        preferences.edit().putString("stations.term_icrw_softmaker", shopData.icrwSoftMaker).commit();
        preferences.edit().putString("stations.term_icrw_softname", shopData.icrwSoftName).commit();
        preferences.edit().putString("stations.term_sprwid_trffic", shopData.sprwidTraffic).commit();
        preferences.edit().putString("stations.term_sprwid_number1a", shopData.sprwidNumber1a).commit();
        preferences.edit().putString("stations.term_sprwid_number1b", shopData.sprwidNumber1b).commit();
        preferences.edit().putString("stations.term_sprwid_number2", shopData.sprwidNumber2).commit();
        preferences.edit().putString("stations.address", shopData.shopAddress).commit();
        preferences.edit().putString("stations.telephone", shopData.telephone).commit();
        preferences.edit().putString("stations.coordinate", shopData.coordinate).commit();
        preferences.edit().putString("stations.bikou", shopData.bikou).commit();
        preferences.edit().putString("stations.price", shopData.price).commit();
        preferences.edit().putString("stations.datas", shopData.datas).commit();
        preferences.edit().putString("usingcard", usingCard).commit();
        preferences.edit().putBoolean("buttondisableflags.length0", buttonFlags.disabledLength0).commit();
        preferences.edit().putBoolean("buttondisableflags.position0", buttonFlags.disabledPosition0).commit();
        preferences.edit().putBoolean("buttondisableflags.ope0", buttonFlags.disabledOpe0).commit();
        preferences.edit().putBoolean("buttondisableflags.taxi", buttonFlags.disabledTaxi).commit();
        preferences.edit().putBoolean("buttondisableflags.manual_input", buttonFlags.disabledManualInput).commit();
        // Ordinals, not names, are stored, so shopType and cardType must both be set when this
        // runs.
        preferences.edit().putInt("shoptype", shopType.ordinal()).commit();
        preferences.edit().putInt("currentcardtype", cardType.ordinal()).commit();
    }

    public void saveToBundle(Bundle bundle) {
        // The keys are the same as in the preferences, so both restore methods read one scheme.
        // Null fields are stored as null and come back as null.
        bundle.putString("stations.cardname", shopData.cardName);
        bundle.putString("stations.issuer", shopData.issuer);
        bundle.putString("stations.cmd", shopData.cmd);
        bundle.putString("stations.acquirer", shopData.acquirer);
        bundle.putString("stations.date", shopData.date);
        bundle.putString("stations.time", shopData.time);
        bundle.putString("stations.id", shopData.id);
        bundle.putString("stations.index", shopData.index);
        bundle.putString("stations.start", shopData.start);
        bundle.putString("stations.end", shopData.end);
        bundle.putString("stations.readercode", shopData.readerCode);
        bundle.putString("stations.category", shopData.category);
        bundle.putString("stations.shop1", shopData.shop1);
        bundle.putString("stations.shop1r", shopData.shop1r);
        bundle.putString("stations.shop1k", shopData.shop1k);
        bundle.putString("stations.shop2", shopData.shop2);
        bundle.putString("stations.shop2r", shopData.shop2r);
        bundle.putString("stations.shop2k", shopData.shop2k);
        bundle.putString("stations.shop3", shopData.shop3);
        bundle.putString("stations.shop3r", shopData.shop3r);
        bundle.putString("stations.shop4", shopData.shop4);
        bundle.putString("stations.shop4r", shopData.shop4r);
        bundle.putString("stations.brandname", shopData.brandName);
        bundle.putString("stations.kanri_shop0", shopData.kanriShop0);
        bundle.putString("stations.kanri_shop1", shopData.kanriShop1);
        bundle.putString("stations.kanri_shop2", shopData.kanriShop2);
        bundle.putString("stations.kanri_shop3", shopData.kanriShop3);
        bundle.putString("stations.kanri_shop4", shopData.kanriShop4);
        bundle.putString("stations.kanri_ctrl10", shopData.kanriCtrl10);
        bundle.putString("stations.kanri_ctrl11", shopData.kanriCtrl11);
        bundle.putString("stations.kanri_ctrl12", shopData.kanriCtrl12);
        bundle.putString("stations.kanri_ctrl13", shopData.kanriCtrl13);
        bundle.putString("stations.kanri_ctrl14", shopData.kanriCtrl14);
        bundle.putString("stations.kanri_ctrl20", shopData.kanriCtrl20);
        bundle.putString("stations.kanri_ctrl21", shopData.kanriCtrl21);
        bundle.putString("stations.kanri_ctrl22", shopData.kanriCtrl22);
        bundle.putString("stations.kanri_ctrl23", shopData.kanriCtrl23);
        bundle.putString("stations.kanri_ctrl24", shopData.kanriCtrl24);
        bundle.putString("stations.kanri_ctrl30", shopData.kanriCtrl30);
        bundle.putString("stations.kanri_ctrl31", shopData.kanriCtrl31);
        bundle.putString("stations.kanri_ctrl32", shopData.kanriCtrl32);
        bundle.putString("stations.kanri_ctrl33", shopData.kanriCtrl33);
        bundle.putString("stations.kanri_ctrl34", shopData.kanriCtrl34);
        bundle.putString("stations.term_regi_flags", shopData.termRegiFlags);
        bundle.putString("stations.term_regi_term_num", shopData.termRegiTermNum);
        bundle.putString("stations.term_regi_term_num_pos", shopData.termRegiTermNumPos);
        bundle.putString("stations.term_regi_maker", shopData.termRegiMaker);
        bundle.putString("stations.term_regi_model_name", shopData.termRegiModelName);
        bundle.putString("stations.term_regi_product_no", shopData.termRegiProductNo);
        bundle.putString("stations.term_regi_extinfo", shopData.termRegiExtInfo);
        bundle.putString("stations.term_regi_softmaker", shopData.termRegiSoftMaker);
        bundle.putString("stations.term_regi_softname", shopData.termRegiSoftName);
        bundle.putString("stations.term_icrw_maker", shopData.icrwMaker);
        bundle.putString("stations.term_icrw_model_name", shopData.icrwModelName);
        bundle.putString("stations.term_icrw_product_no", shopData.icrwProductNo);
        bundle.putString("stations.term_icrw_extinfo", shopData.icrwExtInfo);
        bundle.putString("stations.term_icrw_softmaker", shopData.icrwSoftMaker);
        bundle.putString("stations.term_icrw_softname", shopData.icrwSoftName);
        bundle.putString("stations.term_sprwid_trffic", shopData.sprwidTraffic);
        bundle.putString("stations.term_sprwid_number1a", shopData.sprwidNumber1a);
        bundle.putString("stations.term_sprwid_number1b", shopData.sprwidNumber1b);
        bundle.putString("stations.term_sprwid_number2", shopData.sprwidNumber2);
        bundle.putString("stations.address", shopData.shopAddress);
        bundle.putString("stations.telephone", shopData.telephone);
        bundle.putString("stations.coordinate", shopData.coordinate);
        bundle.putString("stations.bikou", shopData.bikou);
        bundle.putString("stations.price", shopData.price);
        bundle.putString("stations.datas", shopData.datas);
        bundle.putString("usingcard", usingCard);
        bundle.putBoolean("buttondisableflags.length0", buttonFlags.disabledLength0);
        bundle.putBoolean("buttondisableflags.position0", buttonFlags.disabledPosition0);
        bundle.putBoolean("buttondisableflags.ope0", buttonFlags.disabledOpe0);
        bundle.putBoolean("buttondisableflags.taxi", buttonFlags.disabledTaxi);
        bundle.putBoolean("buttondisableflags.manual_input", buttonFlags.disabledManualInput);
        // Same ordinal encoding as saveToPreferences; restoreFromBundle indexes values() with
        // these ints.
        bundle.putInt("shoptype", shopType.ordinal());
        bundle.putInt("currentcardtype", cardType.ordinal());
    }

    // 交通系SPRWID (英字2桁+数字11桁) を検査し、IDと一致すれば発行者とカード名を設定する
    public boolean checkSprwidTraffic(boolean showAlert) {
        // Reads the edit box, not shopData.sprwidTraffic, and casts its Editable to
        // SpannableStringBuilder.
        String traffic = ((SpannableStringBuilder) ((EditText) findViewById(R.id.editTermInfoSprwidTraffic)).getText())
                .toString();
        int length = traffic.length();
        boolean valid = false;
        // Empty text returns false and leaves issuer and acquirer untouched.
        if (length != 0) {
            char[] chars;
            // The accepted shape is 13 characters: two letters, then eleven digits.
            // Character.isLetter and isDigit are Unicode-aware, so full-width letters and digits
            // also pass.
            if (traffic.length() == 13 && Character.isLetter((chars = traffic.toCharArray())[0]) && Character.isLetter(chars[1])
                    && Character.isDigit(chars[2]) && Character.isDigit(chars[3]) && Character.isDigit(chars[4])
                    && Character.isDigit(chars[5]) && Character.isDigit(chars[6]) && Character.isDigit(chars[7])
                    && Character.isDigit(chars[8]) && Character.isDigit(chars[9]) && Character.isDigit(chars[10])
                    && Character.isDigit(chars[11]) && Character.isDigit(chars[12])) {
                // Both values are cleared first, so a well-formed number that fails the id match
                // leaves them empty.
                shopData.issuer = "";
                shopData.acquirer = "";
                // substring(6) is the last seven digits, characters 6 to 12, and helper.toInt
                // converts them.
                int number = helper.toInt(traffic.substring(6));
                // The low 16 bits, written as four upper-case hex digits, must equal shopData.id.
                // If toInt returns 1193046 (0x123456), "3456" is compared, and on a match acquirer
                // becomes "12" from bits 16 to 23.
                if (String.format("%04X", 0xffff & number).equals(shopData.id)) {
                    // issuer becomes the two leading letters, which are also the lookup key for
                    // the card name.
                    shopData.issuer = traffic.substring(0, 2);
                    shopData.acquirer = String.format("%02X", number >> 16 & 0xff);
                    int dbVersion = MainActivity.instance.getResources()
                            .getInteger(R.integer.db_cyberne_sales_enterprise_version);
                    CyberneSalesEnterprise enterprise = new CyberneSalesEnterprise(MainActivity.instance, dbVersion);
                    int date = helper.toInt(shopData.date);
                    // The card name is looked up by issuer code and by the record date converted
                    // with toInt.
                    String cardName = enterprise.findCard(shopData.issuer, date);
                    if (!isEmpty(cardName)) {
                        Spinner spinner = (Spinner) findViewById(R.id.spinnerCardType);
                        // Positions 0 and 1 of the card spinner count as not yet chosen, so the
                        // found name is selected (row 0 if it is not in sales_cards) and copied
                        // into cardName.
                        if (spinner.getSelectedItemPosition() <= 1) {
                            int position = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_cards,
                                    R.layout.activity_sales_spinnter_item).getPosition(cardName);
                            spinner.setSelection(position < 0 ? 0 : position);
                            shopData.cardName = cardName;
                            return valid;
                        }
                        // With showAlert, a spinner already set to a different card shows the
                        // text_termiderrr toast with duration 1, which is Toast.LENGTH_LONG.
                        // onClick passes false, so sending never shows it.
                        if (showAlert && !((String) spinner.getSelectedItem()).equals(cardName)) {
                            Toast.makeText(MainActivity.instance, getString(R.string.text_termiderrr), 1).show();
                            return valid;
                        }
                    }
                    // Every path that follows a matching number returns false.
                    return valid;
                }
            } else {
                // A text of the wrong shape also clears issuer and acquirer before the method
                // returns true below.
                shopData.issuer = "";
                shopData.acquirer = "";
            }
            // Reached for a text of the wrong shape, or for a well-formed number whose low 16 bits
            // do not equal id.
            valid = true;
        }
        return valid;
    }

    /**
     * Back does not call super.onBackPressed, so it only opens the confirmation dialog, whose OK
     * button goes to SalesSendDialogListener; onOptionsItemSelected builds the same dialog for the
     * Up button.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(activity).setCustomTitle(MainActivity.nfcReader.createTitleView(activity, getString(R.string.send_msg5000)))
                .setMessage(R.string.send_msg5001).setPositiveButton("OK", new SalesSendDialogListener(this))
                .setNegativeButton(getString(R.string.text_cancel), null).show();
    }

    /**
     * Sends the form. This listener is attached only to buttonSend1, at the end of onCreate.
     */
    @Override
    public void onClick(View view) {
        // Any other view id falls through and does nothing.
        if (view.getId() == R.id.buttonSend1) {
            // The normalizers write back into shopData before the map is built, so the cleaned
            // values are the ones sent.
            normalizeShop1Name();
            normalizeShop2Name();
            normalizeShop3Name();
            normalizeShop4Name();
            normalizeAddress();
            // Must run before formatKanriShop2, because it may fill an empty kanriShop2 from the
            // terminal number. The second formatKanriShop2 call then finds a prefixed value and
            // leaves it alone.
            normalizeTermRegiTermNum();
            normalizeTermRegiTermNumPos();
            formatKanriShop2();
            // Runs without the toast. It may clear or reset issuer and acquirer and change
            // cardName, and all three are read into the map below.
            checkSprwidTraffic(false);
            ((Button) findViewById(R.id.buttonSend1)).setEnabled(false);
            // The send button has just been disabled, so further taps do nothing until
            // updateSendButton enables it again. LinkedHashMap keeps the put order below, and that
            // becomes the order of the posted strings.
            Map<String, String> map = new LinkedHashMap<>();
            String packageName = getPackageName();
            String versionName;
            try {
                // When the package cannot be found, the version name falls back to "x.xx" and the
                // report line is still sent.
                versionName = getPackageManager().getPackageInfo(packageName, 1).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "x.xx";
            }
            // appver joins the app name from reportAppName, a space, the version, " / " and the
            // card name.
            map.put("appver", MainActivity.nfcReader.reportAppName() + " " + versionName + " / " + shopData.cardName);
            map.put("cardname", shopData.cardName);
            // The text_fumei placeholder is sent as an empty issuer.
            map.put("issuer", shopData.issuer.equals(getString(R.string.text_fumei)) ? "" : shopData.issuer);
            map.put("cmd", shopData.cmd);
            map.put("acquirer", shopData.acquirer);
            map.put("date", shopData.date);
            map.put("time", shopData.time);
            map.put("price", shopData.price);
            map.put("_id", shopData.id);
            map.put("idx", shopData.index);
            map.put("start", shopData.start);
            map.put("end", shopData.end);
            // A second NFKC pass after the normalizers. NFKC is idempotent, so values that are
            // already normalized come out unchanged.
            shopData.shop1 = Normalizer.normalize(shopData.shop1, Normalizer.Form.NFKC);
            shopData.shop2 = Normalizer.normalize(shopData.shop2, Normalizer.Form.NFKC);
            shopData.shop3 = Normalizer.normalize(shopData.shop3, Normalizer.Form.NFKC);
            shopData.shop4 = Normalizer.normalize(shopData.shop4, Normalizer.Form.NFKC);
            shopData.shopAddress = Normalizer.normalize(shopData.shopAddress, Normalizer.Form.NFKC);
            shopData.kanriShop2 = Normalizer.normalize(shopData.kanriShop2, Normalizer.Form.NFKC);
            map.put("readercode", shopData.readerCode);
            map.put("category", shopData.category);
            // A name goes out alone when its r field is empty: shop1 "A" with an empty shop1r is
            // sent as "A", and with shop1r "Abc" as "A|Abc".
            map.put("shop1",
                    isEmpty(shopData.shop1r) ? shopData.shop1
                    : shopData.shop1 + "|" + shopData.shop1r);
            map.put("shop2",
                    isEmpty(shopData.shop2r) ? shopData.shop2
                    : shopData.shop2 + "|" + shopData.shop2r);
            map.put("shop3",
                    isEmpty(shopData.shop3r) ? shopData.shop3
                    : shopData.shop3 + "|" + shopData.shop3r);
            map.put("shop4",
                    isEmpty(shopData.shop4r) ? shopData.shop4
                    : shopData.shop4 + "|" + shopData.shop4r);
            // kananame carries both kana fields: shop1k alone, or "shop1k|shop2k" when shop2k is
            // non-empty.
            map.put("kananame",
                    isEmpty(shopData.shop2k) ? shopData.shop1k
                    : shopData.shop1k + "|" + shopData.shop2k);
            map.put("jihankibrand", shopData.brandName);
            map.put("kanri_shop0", shopData.kanriShop0);
            map.put("kanri_shop1", shopData.kanriShop1);
            map.put("kanri_shop2", shopData.kanriShop2);
            map.put("kanri_shop3", shopData.kanriShop3);
            map.put("kanri_shop4", shopData.kanriShop4);
            // Keys kanri_ctrl0 to kanri_ctrl4 carry kanriCtrl10 to 14, unlike the preference keys,
            // which keep the field numbers.
            map.put("kanri_ctrl0", shopData.kanriCtrl10);
            map.put("kanri_ctrl1", shopData.kanriCtrl11);
            map.put("kanri_ctrl2", shopData.kanriCtrl12);
            map.put("kanri_ctrl3", shopData.kanriCtrl13);
            map.put("kanri_ctrl4", shopData.kanriCtrl14);
            map.put("kanri_ctrl20", shopData.kanriCtrl20);
            map.put("kanri_ctrl21", shopData.kanriCtrl21);
            map.put("kanri_ctrl22", shopData.kanriCtrl22);
            map.put("kanri_ctrl23", shopData.kanriCtrl23);
            map.put("kanri_ctrl24", shopData.kanriCtrl24);
            map.put("kanri_ctrl30", shopData.kanriCtrl30);
            map.put("kanri_ctrl31", shopData.kanriCtrl31);
            map.put("kanri_ctrl32", shopData.kanriCtrl32);
            map.put("kanri_ctrl33", shopData.kanriCtrl33);
            map.put("kanri_ctrl34", shopData.kanriCtrl34);
            map.put("term_regi_flags", shopData.termRegiFlags);
            // The terminal number and its position are joined with "|" only when a position
            // exists.
            map.put("term_regi_term_num",
                    isEmpty(shopData.termRegiTermNumPos) ? shopData.termRegiTermNum
                    : shopData.termRegiTermNum + "|" + shopData.termRegiTermNumPos);
            map.put("term_regi_maker", shopData.termRegiMaker);
            map.put("term_regi_model_name", shopData.termRegiModelName);
            map.put("term_regi_product_no", shopData.termRegiProductNo);
            map.put("term_regi_extinfo", shopData.termRegiExtInfo);
            map.put("term_regi_softmaker", shopData.termRegiSoftMaker);
            map.put("term_regi_softname", shopData.termRegiSoftName);
            map.put("term_icrw_maker", shopData.icrwMaker);
            map.put("term_icrw_model_name", shopData.icrwModelName);
            map.put("term_icrw_product_no", shopData.icrwProductNo);
            map.put("term_icrw_extinfo", shopData.icrwExtInfo);
            map.put("term_icrw_softmaker", shopData.icrwSoftMaker);
            map.put("term_icrw_softname", shopData.icrwSoftName);
            map.put("term_sprwid_trffic", shopData.sprwidTraffic);
            // The SPRWID number and the acquirer code are joined with "|" only when the code is
            // non-empty.
            map.put("term_sprwid_number1",
                    isEmpty(shopData.sprwidNumber1b) ? shopData.sprwidNumber1a
                    : shopData.sprwidNumber1a + "|" + shopData.sprwidNumber1b);
            map.put("term_sprwid_number2", shopData.sprwidNumber2);
            map.put("address", shopData.shopAddress);
            map.put("telephone", shopData.telephone);
            map.put("coordinate", shopData.coordinate);
            map.put("bikou", shopData.bikou);
            map.put("datas", shopData.datas);
            sendData(map);
        }
    }

    /**
     * Order matters here: state is loaded first, the toggle groups are collapsed, then each view
     * is filled and given its listener. The send listener is attached last.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sales_send);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppHelper mainHelper = MainActivity.nfcReader;
        // Without MainActivity.nfcReader there is no helper for any method here, so the main
        // activity is finished and the process is killed.
        if (mainHelper == null) {
            Activity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {}
        }
        // Both statics are set before any state is loaded, because loadFromIntent and the
        // normalizers use them.
        SalesSendActivity.helper = mainHelper;
        SalesSendActivity.activity = this;
        // A Bundle always wins. Without one, saved preferences are tried first and the intent is
        // read only when they hold no card name.
        if (bundle == null) {
            if (!restoreFromPreferences(getSharedPreferences("SalesSend", 0))) {
                loadFromIntent();
            }
        } else {
            // restoreFromBundle allocates its own ShopData, so this one is replaced straight away.
            if (shopData == null) {
                shopData = new ShopData();
            }
            restoreFromBundle(bundle);
        }
        // 横向きの大画面では左右に余白を取る
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density: 1920 px at density 2.0 gives 960 dp, which
        // qualifies.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        Configuration configuration = getResources().getConfiguration();
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so portrait screens never
        // get the side padding.
        if (widthDp >= 720.0F && configuration.orientation == 2) {
            // The product is cut to whole pixels after scaling, so at 2.625 the padding is 262 px
            // on each side.
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            ScrollView scrollView = (ScrollView) findViewById(R.id.salessendscrollView);
            int padding = (int) (scaledDensity * 100);
            scrollView.setPadding(padding, 0, padding, 0);
        }
        // For this one card value the id is shown as an SPRWID, the traffic SPRWID row and
        // textView3 are hidden, and one shop-type radio button is hidden.
        if (usingCard.equals("WAON")) {
            TextView textView0 = (TextView) findViewById(R.id.textView0);
            textView0.setText("SPRWID " + shopData.id);
            textView0.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearTermInfoSprwidTraffic)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textTermInfoCaption3)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView3)).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.radiogroupManageShopType_sevenbank)).setVisibility(View.GONE);
        }
        // Collapses the toggle groups before any field is filled; updateShopTypeViews later
        // reopens the third-name group for one shop name.
        setupToggleButtons();
        HolidayCalendar calendarInfo = new HolidayCalendar();
        int[] dateParts;
        try {
            // A NullPointerException while splitting the date ends the app the same way as a
            // missing helper.
            dateParts = helper.splitDate(helper.toInt(shopData.date));
        } catch (NullPointerException e) {
            e.printStackTrace();
            Activity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {}
        }
        TextView textShopNameCaption0Msg = (TextView) findViewById(R.id.textShopNameCaption0Msg);
        // Each line ends in "<br>" because the text goes through Html.fromHtml; the calendar
        // suffix is appended right after the date.
        String dateLine = getString(R.string.text_date) + " " + helper.formatDate(dateParts[0], dateParts[1], dateParts[2])
                + calendarInfo.formatDate(MainActivity.instance, true, dateParts[0], dateParts[1], dateParts[2]) + "<br>";
        String timeLine = dateLine + getString(R.string.text_time) + " " + shopData.time + "<br>";
        // Math.abs drops the sign, so a price of -500 and one of 500 look the same here.
        textShopNameCaption0Msg.setText(Html.fromHtml(timeLine + getString(R.string.type_cost) + " " + Math.abs(helper.toInt(shopData.price))
                + getString(R.string.text_yen) + "<br>"));
        ((TextView) findViewById(R.id.textShopNameCaption2))
                .setText(Html.fromHtml(getString(R.string.send_msg0611).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
        EditText editShopName1 = (EditText) findViewById(R.id.editShopName1);
        EditText editShopName1furigana = (EditText) findViewById(R.id.editShopName1furigana);
        EditText editShopName1roman = (EditText) findViewById(R.id.editShopName1roman);
        EditText editShopSangyo = (EditText) findViewById(R.id.editShopSangyo);
        // This database helper is handed to ShopNameSelectListener.
        int dbVersion = MainActivity.instance.getResources().getInteger(R.integer.db_sales_shop_name_version);
        SalesShopDbHelper shopDb = new SalesShopDbHelper(MainActivity.instance, dbVersion);
        // Each field is filled before its watcher is added, so the initial text does not reach the
        // watcher. Later setText calls, from applyShopMaster and the id guess, do reach it.
        if (!isEmpty(shopData.shop1)) {
            editShopName1.setText(shopData.shop1);
        }
        editShopName1.addTextChangedListener(new ShopName1TextWatcher(this, editShopName1));
        editShopName1.setOnFocusChangeListener(new ShopName1FocusListener(this, editShopName1));
        // Runs before the shop-type radio group gets its listener and its initial check, so it
        // sees whatever button the layout checks by default.
        updateShopTypeViews();
        Button buttonShopName = (Button) findViewById(R.id.buttonShopName);
        buttonShopName.setAllCaps(false);
        buttonShopName.setOnClickListener(new ShopNameSelectListener(this, shopDb, editShopName1, editShopName1roman, editShopName1furigana, editShopSangyo));
        if (!isEmpty(shopData.shop1k)) {
            editShopName1furigana.setText(shopData.shop1k);
        }
        editShopName1furigana.addTextChangedListener(new ShopName1KanaTextWatcher(this, editShopName1furigana));
        editShopName1furigana.setOnFocusChangeListener(new ShopName1KanaFocusListener(this, editShopName1furigana));
        if (!isEmpty(shopData.shop1r)) {
            editShopName1roman.setText(shopData.shop1r);
        }
        editShopName1roman.addTextChangedListener(new ShopName1RomanTextWatcher(this, editShopName1roman));
        Button buttonShopName1roman = (Button) findViewById(R.id.buttonShopName1roman);
        buttonShopName1roman.setAllCaps(false);
        buttonShopName1roman.setOnClickListener(new ShopName1RomanClickListener(this, editShopName1roman));
        EditText editShopName2 = (EditText) findViewById(R.id.editShopName2);
        if (!isEmpty(shopData.shop2)) {
            editShopName2.setText(shopData.shop2);
        }
        editShopName2.addTextChangedListener(new ShopName2TextWatcher(this, editShopName2));
        editShopName2.setOnFocusChangeListener(new ShopName2FocusListener(this, editShopName2));
        EditText editShopName2furigana = (EditText) findViewById(R.id.editShopName2furigana);
        if (!isEmpty(shopData.shop2k)) {
            editShopName2furigana.setText(shopData.shop2k);
        }
        editShopName2furigana.addTextChangedListener(new ShopName2KanaTextWatcher(this, editShopName2furigana));
        editShopName2furigana.setOnFocusChangeListener(new ShopName2KanaFocusListener(this, editShopName2furigana));
        EditText editShopName2roman = (EditText) findViewById(R.id.editShopName2roman);
        if (!isEmpty(shopData.shop2r)) {
            editShopName2roman.setText(shopData.shop2r);
        }
        editShopName2roman.addTextChangedListener(new ShopName2RomanTextWatcher(this, editShopName2roman));
        Button buttonShopName2roman = (Button) findViewById(R.id.buttonShopName2roman);
        buttonShopName2roman.setAllCaps(false);
        buttonShopName2roman.setOnClickListener(new ShopName2RomanClickListener(this, editShopName2roman));
        EditText editShopName3 = (EditText) findViewById(R.id.editShopName3);
        if (!isEmpty(shopData.shop3)) {
            editShopName3.setText(shopData.shop3);
        }
        editShopName3.addTextChangedListener(new ShopName3TextWatcher(this, editShopName3));
        editShopName3.setOnFocusChangeListener(new ShopName3FocusListener(this, editShopName3));
        EditText editShopName3roman = (EditText) findViewById(R.id.editShopName3roman);
        if (!isEmpty(shopData.shop3r)) {
            editShopName3roman.setText(shopData.shop3r);
        }
        editShopName3roman.addTextChangedListener(new ShopName3RomanTextWatcher(this, editShopName3roman));
        Button buttonShopName3Roma = (Button) findViewById(R.id.buttonShopName3Roma);
        buttonShopName3Roma.setAllCaps(false);
        buttonShopName3Roma.setOnClickListener(new ShopName3RomanClickListener(this, editShopName3roman));
        EditText editShopName4 = (EditText) findViewById(R.id.editShopName4);
        if (!isEmpty(shopData.shop4)) {
            editShopName4.setText(shopData.shop4);
        }
        editShopName4.addTextChangedListener(new ShopName4TextWatcher(this, editShopName4));
        editShopName4.setOnFocusChangeListener(new ShopName4FocusListener(this, editShopName4));
        EditText editShopName4roman = (EditText) findViewById(R.id.editShopName4roman);
        if (!isEmpty(shopData.shop4r)) {
            editShopName4roman.setText(shopData.shop4r);
        }
        editShopName4roman.addTextChangedListener(new ShopName4RomanTextWatcher(this, editShopName4roman));
        Button buttonShopName4Roma = (Button) findViewById(R.id.buttonShopName4Roma);
        buttonShopName4Roma.setAllCaps(false);
        buttonShopName4Roma.setOnClickListener(new ShopName4RomanClickListener(this, editShopName4roman));
        EditText editShopAddr = (EditText) findViewById(R.id.editShopAddr);
        if (!isEmpty(shopData.shopAddress)) {
            editShopAddr.setText(shopData.shopAddress);
        }
        editShopAddr.addTextChangedListener(new ShopAddrTextWatcher(this, editShopAddr));
        editShopAddr.setOnFocusChangeListener(new ShopAddrFocusListener(this, editShopAddr));
        EditText editShopPhone = (EditText) findViewById(R.id.editShopPhone);
        if (!isEmpty(shopData.telephone)) {
            editShopPhone.setText(shopData.telephone);
        }
        editShopPhone.addTextChangedListener(new ShopPhoneTextWatcher(this, editShopPhone));
        EditText editShopPosition = (EditText) findViewById(R.id.editShopPosition);
        if (!isEmpty(shopData.coordinate)) {
            editShopPosition.setText(shopData.coordinate);
        }
        editShopPosition.addTextChangedListener(new ShopPositionTextWatcher(this, editShopPosition));
        Button buttonShopPosition = (Button) findViewById(R.id.buttonShopPosition);
        buttonShopPosition.setAllCaps(false);
        buttonShopPosition.setOnClickListener(new ShopPositionClickListener(this, editShopPosition));
        if (!isEmpty(shopData.category)) {
            editShopSangyo.setText(shopData.category);
        }
        editShopSangyo.addTextChangedListener(new ShopSangyoTextWatcher(this, editShopSangyo));
        Button buttonShopSangyo = (Button) findViewById(R.id.buttonShopSangyo);
        buttonShopSangyo.setAllCaps(false);
        buttonShopSangyo.setOnClickListener(new ShopSangyoClickListener(this, editShopSangyo));
        RadioGroup groupShopType = (RadioGroup) findViewById(R.id.radiogroupManageShopType);
        // Built on MainActivity.instance and stored in the static field that applyShopMaster also
        // reads.
        categoryIdxAdapter = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_categorytype_idx,
                R.layout.activity_sales_spinnter_item);
        categoryAdapter = ArrayAdapter.createFromResource(this, R.array.sales_categorytype,
                R.layout.activity_sales_send_spinnter_item);
        categoryAdapter.setDropDownViewResource(R.layout.activity_sales_spinnter_dropdown);
        categorySpinner = (Spinner) findViewById(R.id.spinnerCategoryType);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new CategoryTypeSelectedListener(this, editShopName4, editShopName4roman,
                editShopName3, editShopName3roman, editShopName2, editShopName2furigana, editShopName2roman, editShopName1, groupShopType));
        // termRegiFlags is looked up among the codes, and the position found selects the matching
        // label; no match selects row 0.
        int position = categoryIdxAdapter.getPosition(shopData.termRegiFlags);
        int categoryPosition = position < 0 ? 0 : position;
        // The catch covers a code position beyond the end of the label list.
        try {
            categorySpinner.setSelection(categoryPosition);
        } catch (IndexOutOfBoundsException e) {
            categorySpinner.setSelection(0);
        }
        EditText editTermRegiNum = (EditText) findViewById(R.id.editTermRegiNum);
        EditText editManageShopNo1 = (EditText) findViewById(R.id.editManageShopNo1);
        if (!isEmpty(shopData.termRegiTermNum)) {
            editTermRegiNum.setText(shopData.termRegiTermNum);
        }
        editTermRegiNum.addTextChangedListener(new TermRegiNumTextWatcher(this, editTermRegiNum));
        editTermRegiNum.setOnFocusChangeListener(new TermRegiNumFocusListener(this, editTermRegiNum));
        EditText editTermRegiPos = (EditText) findViewById(R.id.editTermRegiPos);
        if (!isEmpty(shopData.termRegiTermNumPos)) {
            editTermRegiPos.setText(shopData.termRegiTermNumPos);
        }
        editTermRegiPos.addTextChangedListener(new TermRegiPosTextWatcher(this, editTermRegiPos));
        editTermRegiPos.setOnFocusChangeListener(new TermRegiPosFocusListener(this, editTermRegiPos));
        Button buttonCategory = (Button) findViewById(R.id.buttonCategory);
        buttonCategory.setAllCaps(false);
        buttonCategory.setOnClickListener(new CategoryClickListener(this, editTermRegiPos));
        EditText editAutoVendorBrand = (EditText) findViewById(R.id.editAutoVendorBrand);
        if (!isEmpty(shopData.brandName)) {
            editAutoVendorBrand.setText(shopData.brandName);
        }
        editAutoVendorBrand.addTextChangedListener(new VendorBrandTextWatcher(this, editAutoVendorBrand));
        editAutoVendorBrand.setOnFocusChangeListener(new VendorBrandFocusListener(this));
        Button buttonAutoVendorBrand = (Button) findViewById(R.id.buttonAutoVendorBrand);
        buttonAutoVendorBrand.setAllCaps(false);
        buttonAutoVendorBrand.setOnClickListener(new VendorBrandClickListener(this, editAutoVendorBrand));
        // The listener is attached before the initial check, so the check below can reach
        // ShopTypeChangeListener.
        groupShopType.setOnCheckedChangeListener(new ShopTypeChangeListener(this));
        int checkedId;
        // SUPERMARKET and OTHER both fall into the last branch and check the same button.
        if (shopType == ShopType.AEONBANK) {
            checkedId = R.id.radiogroupManageShopType_aeonbank;
            groupShopType.check(checkedId);
        } else if (shopType == ShopType.SEVENBANK) {
            groupShopType.check(R.id.radiogroupManageShopType_sevenbank);
        } else {
            checkedId = shopType == ShopType.VENDING ? R.id.radiogroupManageShopType_vending_machine
                    : shopType == ShopType.BUSTAXI ? R.id.radiogroupManageShopType_bus_taxi : R.id.radiogroupManageShopType_super;
            groupShopType.check(checkedId);
        }
        EditText editManageShopKanri = (EditText) findViewById(R.id.editManageShopKanri);
        if (!isEmpty(shopData.kanriShop0)) {
            editManageShopKanri.setText(shopData.kanriShop0);
        }
        editManageShopKanri.addTextChangedListener(new ManageShopKanriTextWatcher(this, editManageShopKanri));
        EditText editManageShopNo = (EditText) findViewById(R.id.editManageShopNo);
        if (!isEmpty(shopData.kanriShop1)) {
            editManageShopNo.setText(shopData.kanriShop1);
        }
        editManageShopNo.addTextChangedListener(new ManageShopNoTextWatcher(this, editManageShopNo));
        if (!isEmpty(shopData.kanriShop2)) {
            editManageShopNo1.setText(shopData.kanriShop2);
        }
        editManageShopNo1.addTextChangedListener(new ManageShopNo1TextWatcher(this, editManageShopNo1));
        editManageShopNo1.setOnFocusChangeListener(new ManageShopNo1FocusListener(this, editManageShopNo1));
        EditText editManageShopNo2 = (EditText) findViewById(R.id.editManageShopNo2);
        if (!isEmpty(shopData.kanriShop3)) {
            editManageShopNo2.setText(shopData.kanriShop3);
        }
        editManageShopNo2.addTextChangedListener(new ManageShopNo2TextWatcher(this, editManageShopNo2));
        EditText editManageRegiYobi = (EditText) findViewById(R.id.editManageRegiYobi);
        if (!isEmpty(shopData.kanriShop4)) {
            editManageRegiYobi.setText(shopData.kanriShop4);
        }
        editManageRegiYobi.addTextChangedListener(new ManageRegiYobiTextWatcher(this, editManageRegiYobi));
        EditText editManageCtrl121 = (EditText) findViewById(R.id.editManageCtrl121);
        if (!isEmpty(shopData.kanriCtrl10)) {
            editManageCtrl121.setText(shopData.kanriCtrl10);
        }
        editManageCtrl121.addTextChangedListener(new ManageCtrl121TextWatcher(this, editManageCtrl121));
        EditText editManageCtrl122 = (EditText) findViewById(R.id.editManageCtrl122);
        if (!isEmpty(shopData.kanriCtrl11)) {
            editManageCtrl122.setText(shopData.kanriCtrl11);
        }
        editManageCtrl122.addTextChangedListener(new ManageCtrl122TextWatcher(this, editManageCtrl122));
        EditText editManageCtrl123 = (EditText) findViewById(R.id.editManageCtrl123);
        if (!isEmpty(shopData.kanriCtrl12)) {
            editManageCtrl123.setText(shopData.kanriCtrl12);
        }
        editManageCtrl123.addTextChangedListener(new ManageCtrl123TextWatcher(this, editManageCtrl123));
        EditText editManageCtrl124 = (EditText) findViewById(R.id.editManageCtrl124);
        if (!isEmpty(shopData.kanriCtrl13)) {
            editManageCtrl124.setText(shopData.kanriCtrl13);
        }
        editManageCtrl124.addTextChangedListener(new ManageCtrl124TextWatcher(this, editManageCtrl124));
        EditText editManageCtrl125 = (EditText) findViewById(R.id.editManageCtrl125);
        if (!isEmpty(shopData.kanriCtrl14)) {
            editManageCtrl125.setText(shopData.kanriCtrl14);
        }
        editManageCtrl125.addTextChangedListener(new ManageCtrl125TextWatcher(this, editManageCtrl125));
        EditText editManageCtrl221 = (EditText) findViewById(R.id.editManageCtrl221);
        if (!isEmpty(shopData.kanriCtrl20)) {
            editManageCtrl221.setText(shopData.kanriCtrl20);
        }
        editManageCtrl221.addTextChangedListener(new ManageCtrl221TextWatcher(this, editManageCtrl221));
        EditText editManageCtrl222 = (EditText) findViewById(R.id.editManageCtrl222);
        if (!isEmpty(shopData.kanriCtrl21)) {
            editManageCtrl222.setText(shopData.kanriCtrl21);
        }
        editManageCtrl222.addTextChangedListener(new ManageCtrl222TextWatcher(this, editManageCtrl222));
        EditText editManageCtrl223 = (EditText) findViewById(R.id.editManageCtrl223);
        if (!isEmpty(shopData.kanriCtrl22)) {
            editManageCtrl223.setText(shopData.kanriCtrl22);
        }
        editManageCtrl223.addTextChangedListener(new ManageCtrl223TextWatcher(this, editManageCtrl223));
        EditText editManageCtrl224 = (EditText) findViewById(R.id.editManageCtrl224);
        if (!isEmpty(shopData.kanriCtrl23)) {
            editManageCtrl224.setText(shopData.kanriCtrl23);
        }
        editManageCtrl224.addTextChangedListener(new ManageCtrl224TextWatcher(this, editManageCtrl224));
        EditText editManageCtrl225 = (EditText) findViewById(R.id.editManageCtrl225);
        if (!isEmpty(shopData.kanriCtrl24)) {
            editManageCtrl225.setText(shopData.kanriCtrl24);
        }
        editManageCtrl225.addTextChangedListener(new ManageCtrl225TextWatcher(this, editManageCtrl225));
        EditText editManageCtrl321 = (EditText) findViewById(R.id.editManageCtrl321);
        if (!isEmpty(shopData.kanriCtrl30)) {
            editManageCtrl321.setText(shopData.kanriCtrl30);
        }
        editManageCtrl321.addTextChangedListener(new ManageCtrl321TextWatcher(this, editManageCtrl321));
        EditText editManageCtrl322 = (EditText) findViewById(R.id.editManageCtrl322);
        if (!isEmpty(shopData.kanriCtrl31)) {
            editManageCtrl322.setText(shopData.kanriCtrl31);
        }
        editManageCtrl322.addTextChangedListener(new ManageCtrl322TextWatcher(this, editManageCtrl322));
        EditText editManageCtrl323 = (EditText) findViewById(R.id.editManageCtrl323);
        if (!isEmpty(shopData.kanriCtrl32)) {
            editManageCtrl323.setText(shopData.kanriCtrl32);
        }
        editManageCtrl323.addTextChangedListener(new ManageCtrl323TextWatcher(this, editManageCtrl323));
        EditText editManageCtrl324 = (EditText) findViewById(R.id.editManageCtrl324);
        if (!isEmpty(shopData.kanriCtrl33)) {
            editManageCtrl324.setText(shopData.kanriCtrl33);
        }
        editManageCtrl324.addTextChangedListener(new ManageCtrl324TextWatcher(this, editManageCtrl324));
        EditText editManageCtrl325 = (EditText) findViewById(R.id.editManageCtrl325);
        if (!isEmpty(shopData.kanriCtrl34)) {
            editManageCtrl325.setText(shopData.kanriCtrl34);
        }
        editManageCtrl325.addTextChangedListener(new ManageCtrl325TextWatcher(this, editManageCtrl325));
        EditText editTermRegiMaker = (EditText) findViewById(R.id.editTermRegiMaker);
        if (!isEmpty(shopData.termRegiMaker)) {
            editTermRegiMaker.setText(shopData.termRegiMaker);
        }
        editTermRegiMaker.addTextChangedListener(new TermRegiMakerTextWatcher(this, editTermRegiMaker));
        EditText editTermRegiModelName = (EditText) findViewById(R.id.editTermRegiModelName);
        if (!isEmpty(shopData.termRegiModelName)) {
            editTermRegiModelName.setText(shopData.termRegiModelName);
        }
        editTermRegiModelName.addTextChangedListener(new TermRegiModelNameTextWatcher(this, editTermRegiModelName));
        EditText editTermRegiProdNo = (EditText) findViewById(R.id.editTermRegiProdNo);
        if (!isEmpty(shopData.termRegiProductNo)) {
            editTermRegiProdNo.setText(shopData.termRegiProductNo);
        }
        editTermRegiProdNo.addTextChangedListener(new TermRegiProdNoTextWatcher(this, editTermRegiProdNo));
        EditText editTermRegiYobi = (EditText) findViewById(R.id.editTermRegiYobi);
        if (!isEmpty(shopData.termRegiExtInfo)) {
            editTermRegiYobi.setText(shopData.termRegiExtInfo);
        }
        editTermRegiYobi.addTextChangedListener(new TermRegiYobiTextWatcher(this, editTermRegiYobi));
        EditText editTermRegiSoftMaker = (EditText) findViewById(R.id.editTermRegiSoftMaker);
        if (!isEmpty(shopData.termRegiSoftMaker)) {
            editTermRegiSoftMaker.setText(shopData.termRegiSoftMaker);
        }
        editTermRegiSoftMaker.addTextChangedListener(new TermRegiSoftMakerTextWatcher(this, editTermRegiSoftMaker));
        EditText editTermRegiSoftName = (EditText) findViewById(R.id.editTermRegiSoftName);
        if (!isEmpty(shopData.termRegiSoftName)) {
            editTermRegiSoftName.setText(shopData.termRegiSoftName);
        }
        editTermRegiSoftName.addTextChangedListener(new TermRegiSoftNameTextWatcher(this, editTermRegiSoftName));
        EditText editTermIcrwMaker = (EditText) findViewById(R.id.editTermIcrwMaker);
        if (!isEmpty(shopData.icrwMaker)) {
            editTermIcrwMaker.setText(shopData.icrwMaker);
        }
        editTermIcrwMaker.addTextChangedListener(new TermIcrwMakerTextWatcher(this, editTermIcrwMaker));
        EditText editTermIcrwModelName = (EditText) findViewById(R.id.editTermIcrwModelName);
        if (!isEmpty(shopData.icrwModelName)) {
            editTermIcrwModelName.setText(shopData.icrwModelName);
        }
        editTermIcrwModelName.addTextChangedListener(new TermIcrwModelNameTextWatcher(this, editTermIcrwModelName));
        EditText editTermIcrwProdNo = (EditText) findViewById(R.id.editTermIcrwProdNo);
        if (!isEmpty(shopData.icrwProductNo)) {
            editTermIcrwProdNo.setText(shopData.icrwProductNo);
        }
        editTermIcrwProdNo.addTextChangedListener(new TermIcrwProdNoTextWatcher(this, editTermIcrwProdNo));
        EditText editTermIcrwYobi = (EditText) findViewById(R.id.editTermIcrwYobi);
        if (!isEmpty(shopData.icrwExtInfo)) {
            editTermIcrwYobi.setText(shopData.icrwExtInfo);
        }
        editTermIcrwYobi.addTextChangedListener(new TermIcrwYobiTextWatcher(this, editTermIcrwYobi));
        EditText editTermIcrwSoftMaker = (EditText) findViewById(R.id.editTermIcrwSoftMaker);
        if (!isEmpty(shopData.icrwSoftMaker)) {
            editTermIcrwSoftMaker.setText(shopData.icrwSoftMaker);
        }
        editTermIcrwSoftMaker.addTextChangedListener(new TermIcrwSoftMakerTextWatcher(this, editTermIcrwSoftMaker));
        EditText editTermIcrwSoftName = (EditText) findViewById(R.id.editTermIcrwSoftName);
        if (!isEmpty(shopData.icrwSoftName)) {
            editTermIcrwSoftName.setText(shopData.icrwSoftName);
        }
        editTermIcrwSoftName.addTextChangedListener(new TermIcrwSoftNameTextWatcher(this, editTermIcrwSoftName));
        TextView textCardType = (TextView) findViewById(R.id.textCardType);
        Spinner spinnerCardType = (Spinner) findViewById(R.id.spinnerCardType);
        int cardArrayId;
        int cardIdxArrayId;
        // Each fixed card string sets cardType, forces cardName, disables the card spinner, hides
        // textCardType and uses one array for both display and index.
        if (usingCard.equals("SAPICA")) {
            cardType = CardType.SAPICA;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_sapica;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_sapica;
        } else if (usingCard.equals("LuLuCa")) {
            cardType = CardType.LULUCA;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_luluca;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_luluca;
        } else if (usingCard.equals("PASPY")) {
            cardType = CardType.PASPY;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_paspy;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_paspy;
        } else if (usingCard.equals("IruCa")) {
            cardType = CardType.IRUCA;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_iruca;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_iruca;
        } else if (usingCard.equals("PiTaPa")) {
            cardType = CardType.PITAPA;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_pitapa;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_pitapa;
        } else if (usingCard.equals("WAON")) {
            cardType = CardType.WAON;
            shopData.cardName = usingCard;
            cardArrayId = R.array.sales_waon;
            spinnerCardType.setEnabled(false);
            textCardType.setVisibility(View.GONE);
            cardIdxArrayId = R.array.sales_waon;
        } else {
            // Any other value keeps cardName as loaded and leaves the spinner enabled, with
            // separate display and index arrays.
            cardType = CardType.TENCARD;
            cardArrayId = R.array.sales_cards;
            cardIdxArrayId = R.array.sales_cards_idx;
            textCardType.setText(Html.fromHtml(getString(R.string.send_msg3201).replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
        }
        ArrayAdapter<CharSequence> cardAdapter = ArrayAdapter.createFromResource(this, cardArrayId,
                R.layout.activity_sales_spinnter_item);
        cardAdapter.setDropDownViewResource(R.layout.activity_sales_spinnter_dropdown);
        spinnerCardType.setAdapter(cardAdapter);
        // A card name that is not in the chosen array selects row 0.
        int cardPosition = cardAdapter.getPosition(shopData.cardName);
        spinnerCardType.setSelection(cardPosition < 0 ? 0 : cardPosition);
        int[] enterpriseIdxArrayIds = {R.array.sales_enterprise_manaca_idx, R.array.sales_enterprise_pasmo_idx};
        int[] enterpriseArrayIds = {R.array.sales_enterprise_manaca, R.array.sales_enterprise_pasmo};
        // Index and display adapters are built on both this activity and MainActivity.instance,
        // and all six are handed to CardTypeSelectedListener.
        ArrayAdapter<CharSequence> manacaIdxAdapter = ArrayAdapter.createFromResource(this, R.array.sales_enterprise_manaca_idx,
                R.layout.activity_sales_spinnter_item);
        ArrayAdapter<CharSequence> pasmoIdxAdapter = ArrayAdapter.createFromResource(this, R.array.sales_enterprise_pasmo_idx,
                R.layout.activity_sales_spinnter_item);
        ArrayAdapter<CharSequence> manacaIdxAdapterMain = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_enterprise_manaca_idx,
                R.layout.activity_sales_spinnter_item);
        ArrayAdapter<CharSequence> pasmoIdxAdapterMain = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_enterprise_pasmo_idx,
                R.layout.activity_sales_spinnter_item);
        ArrayAdapter<CharSequence> manacaAdapterMain = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_enterprise_manaca,
                R.layout.activity_sales_spinnter_item);
        ArrayAdapter<CharSequence> pasmoAdapterMain = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_enterprise_pasmo,
                R.layout.activity_sales_spinnter_item);
        spinnerCardType.setOnItemSelectedListener(new CardTypeSelectedListener(this, cardIdxArrayId, manacaAdapterMain,
                manacaIdxAdapterMain, pasmoAdapterMain, pasmoIdxAdapterMain, manacaIdxAdapter, pasmoIdxAdapter));
        EditText editTermInfoSprwidTraffic = (EditText) findViewById(R.id.editTermInfoSprwidTraffic);
        if (!isEmpty(shopData.sprwidTraffic)) {
            editTermInfoSprwidTraffic.setText(shopData.sprwidTraffic);
        }
        editTermInfoSprwidTraffic.addTextChangedListener(new SprwidTrafficTextWatcher(this, editTermInfoSprwidTraffic));
        editTermInfoSprwidTraffic.setOnFocusChangeListener(new SprwidTrafficFocusListener(this));
        // Display labels and acquirer codes are parallel arrays; the code list decides the row, as
        // with the category spinner.
        ArrayAdapter<CharSequence> acquirerAdapter = ArrayAdapter.createFromResource(this, R.array.sales_acquirer,
                R.layout.activity_sales_send_spinnter_item);
        ArrayAdapter<CharSequence> acquirerIdxAdapter = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_acquirer_idx,
                R.layout.activity_sales_spinnter_item);
        acquirerAdapter.setDropDownViewResource(R.layout.activity_sales_spinnter_dropdown);
        Spinner spinnerAcquirer = (Spinner) findViewById(R.id.spinnerTermInfoAcquirer);
        spinnerAcquirer.setAdapter(acquirerAdapter);
        spinnerAcquirer.setOnItemSelectedListener(new AcquirerSelectedListener(this, acquirerIdxAdapter));
        // sprwidNumber1b picks the acquirer row; an unknown or null code selects row 0, and the
        // catch covers a row beyond the label list.
        int acquirerIdxPosition = acquirerIdxAdapter.getPosition(shopData.sprwidNumber1b);
        int acquirerPosition = acquirerIdxPosition < 0 ? 0 : acquirerIdxPosition;
        try {
            spinnerAcquirer.setSelection(acquirerPosition);
        } catch (IndexOutOfBoundsException e) {
            spinnerAcquirer.setSelection(0);
        }
        EditText editTermInfoSprwid1 = (EditText) findViewById(R.id.editTermInfoSprwid1);
        if (!isEmpty(shopData.sprwidNumber1a)) {
            editTermInfoSprwid1.setText(shopData.sprwidNumber1a);
        }
        editTermInfoSprwid1.addTextChangedListener(new Sprwid1TextWatcher(this, editTermInfoSprwid1));
        editTermInfoSprwid1.setOnFocusChangeListener(new Sprwid1FocusListener(this));
        EditText editTermInfoSprwid2 = (EditText) findViewById(R.id.editTermInfoSprwid2);
        if (!isEmpty(shopData.sprwidNumber2)) {
            editTermInfoSprwid2.setText(shopData.sprwidNumber2);
        }
        editTermInfoSprwid2.addTextChangedListener(new Sprwid2TextWatcher(this, editTermInfoSprwid2));
        // The resource keeps its tags escaped. Turning &lt; and &gt; back into < and > lets
        // Html.fromHtml apply them, and the other captions on this screen are built the same way.
        String bikouCaption = getString(R.string.send_msg4002).replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        ((TextView) findViewById(R.id.textBikouCaption3)).setText(Html.fromHtml(bikouCaption));
        EditText editBikou = (EditText) findViewById(R.id.editBikou);
        if (!isEmpty(shopData.bikou)) {
            editBikou.setText(shopData.bikou);
        }
        editBikou.addTextChangedListener(new BikouTextWatcher(this, editBikou));
        // WAONで店舗名が未入力ならIDの先頭から店舗名を推定する
        if (usingCard.equals("WAON") && isEmpty(shopData.shop1) && shopData.id.length() > 1) {
            // The guess runs only for this card, when no shop name is known and id has at least
            // two characters. Prefixes are tested in order, so the one-character prefixes "7", "8"
            // and "A" are checked before the longer ones.
            boolean startsWith7 = shopData.id.startsWith("7");
            String brand = "";
            String guessedName;
            if (startsWith7) {
                guessedName = "WAON\u30b9\u30c6\u30fc\u30b7\u30e7\u30f3";
            } else if (shopData.id.startsWith("8")) {
                guessedName = "WAON\u30c1\u30e3\u30fc\u30b8\u30e3\u30fc";
            } else if (shopData.id.startsWith("A")) {
                guessedName = "\u30a4\u30aa\u30f3\u9280\u884c";
            } else if (shopData.id.startsWith("40502")) {
                guessedName = "\u30de\u30af\u30c9\u30ca\u30eb\u30c9";
            } else if (!shopData.id.startsWith("40503") && !shopData.id.startsWith("50508")) {
                if (shopData.id.startsWith("40507")) {
                    guessedName = "\u30a8\u30c7\u30a3\u30aa\u30f3";
                } else if (shopData.id.startsWith("50402")) {
                    guessedName = "\u30d5\u30a1\u30df\u30ea\u30fc\u30de\u30fc\u30c8";
                } else if (shopData.id.startsWith("50404")) {
                    guessedName = "\u30ed\u30fc\u30bd\u30f3";
                } else if (shopData.id.startsWith("50406")) {
                    guessedName = "\u30bb\u30a4\u30b3\u30fc\u30de\u30fc\u30c8";
                } else if (shopData.id.startsWith("50510")) {
                    guessedName = "\u30b3\u30b9\u30e2\u77f3\u6cb9";
                } else if (shopData.id.startsWith("50511")) {
                    guessedName = "\u30ad\u30ea\u30f3\u5802";
                } else if (shopData.id.startsWith("50512")) {
                    guessedName = "\u30d5\u30ec\u30b9\u30b3";
                } else if (shopData.id.startsWith("50513")) {
                    guessedName = "\u30d5\u30a1\u30c3\u30b7\u30e7\u30f3\u30bb\u30f3\u30bf\u30fc\u3057\u307e\u3080\u3089";
                } else if (shopData.id.startsWith("511062")) {
                    guessedName = "\u30a6\u30a8\u30eb\u30b7\u30a2";
                } else if (shopData.id.startsWith("50505")) {
                    // The "50505" prefix also checks the vending radio button and fills the brand
                    // field.
                    groupShopType.check(R.id.radiogroupManageShopType_vending_machine);
                    guessedName = "\u81ea\u52d5\u8ca9\u58f2\u6a5f";
                    brand = "\u30b3\u30ab\u30fb\u30b3\u30fc\u30e9";
                } else if (shopData.id.startsWith("0200013")) {
                    guessedName = "\u30df\u30cb\u30b9\u30c8\u30c3\u30d7";
                } else {
                    guessedName = "";
                }
            } else {
                guessedName = "\u5409\u91ce\u5bb6";
            }
            // No message or lookup happens when no prefix matched.
            if (!isEmpty(guessedName)) {
                editShopName1.setText(guessedName);
                StringBuilder builder = new StringBuilder();
                builder.append(guessedName);
                // The message reads "name " or "name(brand) " followed by text_suitei.
                if (brand.isEmpty()) {
                    builder.append(" ");
                } else {
                    editAutoVendorBrand.setText(brand);
                    builder.append("(");
                    builder.append(brand);
                    builder.append(") ");
                }
                helper.showMessage(builder.append(getString(R.string.text_suitei)).toString());
                // applyShopMaster reads shopData.shop1, not the edit box.
                applyShopMaster();
            }
        }
        ((Button) findViewById(R.id.buttonSend1)).setOnClickListener(this);
    }

    /**
     * Only the Up button is handled here; it shows the same dialog as onBackPressed and consumes
     * the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        new AlertDialog.Builder(activity).setCustomTitle(MainActivity.nfcReader.createTitleView(activity, getString(R.string.send_msg5000)))
                .setMessage(R.string.send_msg5001).setPositiveButton("OK", new SalesSendDialogListener(this))
                .setNegativeButton(getString(R.string.text_cancel), null).show();
        return true;
    }

    /**
     * Clears the static reference only when it still points at this instance.
     */
    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * State is written twice: the Bundle serves recreation in the same process and the preferences
     * survive process death.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        saveToBundle(bundle);
        saveToPreferences(getSharedPreferences("SalesSend", 0));
    }

    // 選択中のアクワイアラに合わせて入力例を表示し、SPRWIDの書式を検査する
    public boolean updateSprwidHint() {
        // The text is read before any reformatting; if the 13-digit text is reformatted, the
        // variable is updated to the formatted value too.
        EditText editSprwid1 = (EditText) findViewById(R.id.editTermInfoSprwid1);
        String sprwid = ((SpannableStringBuilder) editSprwid1.getText()).toString();
        int selectedItemPosition = ((Spinner) findViewById(R.id.spinnerTermInfoAcquirer)).getSelectedItemPosition();
        ((TextView) findViewById(R.id.textTermInfoSprwid1)).setText(getString(R.string.send_msg3303));
        // The caption was just reset to send_msg3303 and only the three-letter-prefix acquirer
        // replaces it, so switching acquirers restores it.
        PosAcquirer[] acquirers = PosAcquirer.values();
        // Spinner row 0 is the unselected entry, so row n maps to constant n-1; row 0, or a row
        // past the last constant, clears the hint and returns true.
        if (selectedItemPosition > 0) {
            int index = selectedItemPosition - 1;
            if (index < acquirers.length) {
                PosAcquirer acquirer = acquirers[index];
                String hint;
                switch (acquirer) {
                    case POS_INFOX:
                        hint = "xxxxx-56x-xxxxx";
                        break;
                    case POS_CARDNET:
                        hint = "xxxxx-51x-xxxxx";
                        break;
                    case POS_CREX:
                        hint = "xxxxx-65x-xxxxx";
                        break;
                    case POS_GCAN:
                        hint = "xxxxx-61x-xxxxx";
                        break;
                    case POS_JMUPS:
                        hint = "JRMxxxxxxxxxxxxx";
                        break;
                    case POS_KAZAPI:
                        hint = "06010100000xxxxx";
                        break;
                    case POS_CREPICO:
                        hint = "xxxxx-58x-xxxxx";
                        break;
                    default:
                        hint = "";
                        break;
                }
                editSprwid1.setHint(hint);
                editSprwid1.invalidate();
                // Empty text counts as valid once the hint is set.
                if (isEmpty(sprwid)) {
                    return true;
                }
                // Thirteen plain digits are rewritten into the 5-3-5 layout in the box:
                // "1234556012345" becomes "12345-560-12345".
                if (acquirer == PosAcquirer.POS_INFOX) {
                    if (sprwid.length() == 13) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                                && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && Character.isDigit(chars[5])
                                && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                                && Character.isDigit(chars[9]) && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                                && Character.isDigit(chars[12])) {
                            sprwid = sprwid.substring(0, 5) + "-" + sprwid.substring(5, 8) + "-" + sprwid.substring(8);
                            editSprwid1.setText(sprwid);
                        }
                    }
                    // Anything other than 15 characters after reformatting is rejected.
                    if (sprwid.length() != 15) {
                        return false;
                    }
                    char[] chars = sprwid.toCharArray();
                    if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                            && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && chars[5] == '-'
                            && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                            && chars[9] == '-' && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                            && Character.isDigit(chars[12]) && Character.isDigit(chars[13]) && Character.isDigit(chars[14])) {
                        // Characters 6 and 7 are the first two digits of the middle group.
                        // "12345-560-12345" has "56" there, which this acquirer requires.
                        if (sprwid.substring(6, 8).equals("56")) {
                            return true;
                        }
                        return false;
                    }
                }
                if (acquirer == PosAcquirer.POS_CARDNET) {
                    if (sprwid.length() == 13) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                                && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && Character.isDigit(chars[5])
                                && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                                && Character.isDigit(chars[9]) && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                                && Character.isDigit(chars[12])) {
                            sprwid = sprwid.substring(0, 5) + "-" + sprwid.substring(5, 8) + "-" + sprwid.substring(8);
                            editSprwid1.setText(sprwid);
                        }
                    }
                    if (sprwid.length() != 15) {
                        return false;
                    }
                    char[] chars = sprwid.toCharArray();
                    if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                            && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && chars[5] == '-'
                            && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                            && chars[9] == '-' && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                            && Character.isDigit(chars[12]) && Character.isDigit(chars[13]) && Character.isDigit(chars[14])) {
                        // Same layout check as above, with "51" required in the middle group.
                        if (sprwid.substring(6, 8).equals("51")) {
                            return true;
                        }
                        return false;
                    }
                }
                if (acquirer == PosAcquirer.POS_CREX) {
                    if (sprwid.length() == 13) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                                && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && Character.isDigit(chars[5])
                                && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                                && Character.isDigit(chars[9]) && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                                && Character.isDigit(chars[12])) {
                            sprwid = sprwid.substring(0, 5) + "-" + sprwid.substring(5, 8) + "-" + sprwid.substring(8);
                            editSprwid1.setText(sprwid);
                        }
                    }
                    if (sprwid.length() != 15) {
                        return false;
                    }
                    char[] chars = sprwid.toCharArray();
                    if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                            && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && chars[5] == '-'
                            && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                            && chars[9] == '-' && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                            && Character.isDigit(chars[12]) && Character.isDigit(chars[13]) && Character.isDigit(chars[14])) {
                        // Same layout check, with "65" required in the middle group.
                        if (sprwid.substring(6, 8).equals("65")) {
                            return true;
                        }
                        return false;
                    }
                }
                if (acquirer == PosAcquirer.POS_GCAN) {
                    if (sprwid.length() == 13) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                                && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && Character.isDigit(chars[5])
                                && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                                && Character.isDigit(chars[9]) && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                                && Character.isDigit(chars[12])) {
                            sprwid = sprwid.substring(0, 5) + "-" + sprwid.substring(5, 8) + "-" + sprwid.substring(8);
                            editSprwid1.setText(sprwid);
                        }
                    }
                    if (sprwid.length() != 15) {
                        return false;
                    }
                    char[] chars = sprwid.toCharArray();
                    if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                            && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && chars[5] == '-'
                            && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                            && chars[9] == '-' && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                            && Character.isDigit(chars[12]) && Character.isDigit(chars[13]) && Character.isDigit(chars[14])) {
                        // This acquirer accepts either "06" or "61" as the start of the middle
                        // group.
                        return sprwid.substring(6, 8).equals("06") || sprwid.substring(6, 8).equals("61");
                    }
                }
                // Needs exactly 16 characters: "JRM" then thirteen digits. No reformatting is
                // done, and this acquirer has its own caption.
                if (acquirer == PosAcquirer.POS_JMUPS) {
                    ((TextView) findViewById(R.id.textTermInfoSprwid1))
                            .setText(getString(R.string.text_credit_sprwidjm));
                    if (sprwid.length() == 16) {
                        char[] chars = sprwid.toCharArray();
                        if (chars[0] == 'J' && chars[1] == 'R' && chars[2] == 'M' && Character.isDigit(chars[3])
                                && Character.isDigit(chars[4]) && Character.isDigit(chars[5]) && Character.isDigit(chars[6])
                                && Character.isDigit(chars[7]) && Character.isDigit(chars[8]) && Character.isDigit(chars[9])
                                && Character.isDigit(chars[10]) && Character.isDigit(chars[11]) && Character.isDigit(chars[12])
                                && Character.isDigit(chars[13]) && Character.isDigit(chars[14]) && Character.isDigit(chars[15])) {
                            return true;
                        }
                    }
                    return false;
                }
                // Needs exactly 16 letters or digits in any mix; Unicode letters and digits count
                // too.
                if (acquirer == PosAcquirer.POS_KAZAPI) {
                    if (sprwid.length() == 16) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isLetterOrDigit(chars[0]) && Character.isLetterOrDigit(chars[1])
                                && Character.isLetterOrDigit(chars[2]) && Character.isLetterOrDigit(chars[3])
                                && Character.isLetterOrDigit(chars[4]) && Character.isLetterOrDigit(chars[5])
                                && Character.isLetterOrDigit(chars[6]) && Character.isLetterOrDigit(chars[7])
                                && Character.isLetterOrDigit(chars[8]) && Character.isLetterOrDigit(chars[9])
                                && Character.isLetterOrDigit(chars[10]) && Character.isLetterOrDigit(chars[11])
                                && Character.isLetterOrDigit(chars[12]) && Character.isLetterOrDigit(chars[13])
                                && Character.isLetterOrDigit(chars[14]) && Character.isLetterOrDigit(chars[15])) {
                            return true;
                        }
                    }
                    return false;
                }
                // Thirteen digits are reformatted as for the other hyphenated acquirers, and "58"
                // is required in the middle group.
                if (acquirer == PosAcquirer.POS_CREPICO) {
                    if (sprwid.length() == 13) {
                        char[] chars = sprwid.toCharArray();
                        if (Character.isDigit(chars[0]) && Character.isDigit(chars[1]) && Character.isDigit(chars[2])
                                && Character.isDigit(chars[3]) && Character.isDigit(chars[4]) && Character.isDigit(chars[5])
                                && Character.isDigit(chars[6]) && Character.isDigit(chars[7]) && Character.isDigit(chars[8])
                                && Character.isDigit(chars[9]) && Character.isDigit(chars[10]) && Character.isDigit(chars[11])
                                && Character.isDigit(chars[12])) {
                            sprwid = sprwid.substring(0, 5) + "-" + sprwid.substring(5, 8) + "-" + sprwid.substring(8);
                            editSprwid1.setText(sprwid);
                        }
                    }
                    if (sprwid.length() == 15) {
                        char[] chars = sprwid.toCharArray();
                        if (!Character.isDigit(chars[0]) || !Character.isDigit(chars[1]) || !Character.isDigit(chars[2])
                                || !Character.isDigit(chars[3]) || !Character.isDigit(chars[4]) || chars[5] != '-'
                                || !Character.isDigit(chars[6]) || !Character.isDigit(chars[7]) || !Character.isDigit(chars[8])
                                || chars[9] != '-' || !Character.isDigit(chars[10]) || !Character.isDigit(chars[11])
                                || !Character.isDigit(chars[12]) || !Character.isDigit(chars[13])
                                || !Character.isDigit(chars[14])) {
                            return true;
                        }
                        if (sprwid.substring(6, 8).equals("58")) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        // With no acquirer selected, no format is enforced.
        editSprwid1.setHint("");
        editSprwid1.invalidate();
        return true;
    }

    // 店舗名に合わせて端末情報欄と店舗種別・レジ機種ボタンの表示を切り替える
    public void updateShopTypeViews() {
        // The terminal-info section is shown only when shop1 matches none of nine markers, some
        // exact names and some substrings. Those are the same shop names that formatKanriShop2
        // treats specially.
        if (!shopData.shop1.equals("\u30bb\u30d6\u30f3\u2010\u30a4\u30ec\u30d6\u30f3")
                && shopData.shop1.indexOf("\u30d5\u30a1\u30df\u30ea\u30fc\u30de\u30fc\u30c8") < 0
                && !shopData.shop1.equals("\u30d5\u30a1\u30df\u30de!!")
                && !shopData.shop1.equals("\u30c7\u30a4\u30ea\u30fc\u30e4\u30de\u30b6\u30ad")
                && !shopData.shop1.equals("\u30df\u30cb\u30b9\u30c8\u30c3\u30d7") && shopData.shop1.indexOf("\u30ed\u30fc\u30bd\u30f3") < 0
                && shopData.shop1.indexOf("LAWSON") < 0 && shopData.shop1.indexOf("\u30cb\u30e5\u30fc\u30c7\u30a4\u30ba") < 0
                && shopData.shop1.indexOf("NewDays") < 0) {
            int checkedRadioButtonId = ((RadioGroup) findViewById(R.id.radiogroupManageShopType))
                    .getCheckedRadioButtonId();
            // The terminal rows stay visible unless one of the two bank radio buttons is checked.
            // For matching shop names the else branch hides the captions, the rows and the radio
            // group together.
            if (checkedRadioButtonId == R.id.radiogroupManageShopType_super || checkedRadioButtonId
                    != R.id.radiogroupManageShopType_aeonbank
                    && checkedRadioButtonId != R.id.radiogroupManageShopType_sevenbank) {
                ((LinearLayout) findViewById(R.id.linearTermInfo)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(R.id.linearTermInfo)).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.textTermInfoCaption2)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearTermInfoAcquirer)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearTermInfoSprwid1)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearTermInfoSprwid2)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textManageShopCaption3)).setVisibility(View.VISIBLE);
            ((RadioGroup) findViewById(R.id.radiogroupManageShopType)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.textTermInfoCaption2)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linearTermInfo)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textManageShopCaption3)).setVisibility(View.GONE);
            ((RadioGroup) findViewById(R.id.radiogroupManageShopType)).setVisibility(View.GONE);
        }
        // The branches below choose which register-model buttons appear and their captions.
        // Lawson-style names get both buttons and every other handled name gets button A only;
        // unmatched names hide both.
        Button buttonTermRegiTypeA = (Button) findViewById(R.id.buttonTermRegiTypeA);
        Button buttonTermRegiTypeB = (Button) findViewById(R.id.buttonTermRegiTypeB);
        Button buttonTermIcrwTypeA = (Button) findViewById(R.id.buttonTermIcrwTypeA);
        int textId;
        // An exact-name match is tested first, so a name that also contains a later marker still
        // gets this caption.
        if (shopData.shop1.equals("\u30bb\u30d6\u30f3\u2010\u30a4\u30ec\u30d6\u30f3")) {
            buttonTermRegiTypeA.setVisibility(View.VISIBLE);
            textId = R.string.msg_regi_711_7th;
            buttonTermRegiTypeA.setText(textId);
            buttonTermRegiTypeB.setVisibility(View.GONE);
        } else if (shopData.shop1.indexOf("\u30ed\u30fc\u30bd\u30f3") >= 0 || shopData.shop1.indexOf("LAWSON") >= 0) {
            buttonTermRegiTypeA.setVisibility(View.VISIBLE);
            buttonTermRegiTypeA.setText(R.string.msg_regi_new_tate);
            buttonTermRegiTypeB.setVisibility(View.VISIBLE);
            buttonTermRegiTypeB.setText(R.string.msg_regi_old_yoko);
        } else if (shopData.shop1.indexOf("\u30d5\u30a1\u30df\u30ea\u30fc\u30de\u30fc\u30c8") < 0
                && !shopData.shop1.equals("\u30d5\u30a1\u30df\u30de!!")) {
            if (shopData.shop1.equals("\u30c7\u30a4\u30ea\u30fc\u30e4\u30de\u30b6\u30ad")) {
                buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                textId = R.string.msg_regi_tec_cv7300;
                buttonTermRegiTypeA.setText(textId);
                buttonTermRegiTypeB.setVisibility(View.GONE);
            } else if (shopData.shop1.indexOf("\u30cb\u30e5\u30fc\u30c7\u30a4\u30ba") < 0 && shopData.shop1.indexOf("NewDays") < 0) {
                if (shopData.shop1.indexOf("\u30df\u30cb\u30b9\u30c8\u30c3\u30d7") >= 0) {
                    buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                    textId = R.string.text_regi_tec_cv7300;
                    buttonTermRegiTypeA.setText(textId);
                    buttonTermRegiTypeB.setVisibility(View.GONE);
                } else if (shopData.shop1.indexOf("\u5409\u91ce\u5bb6") < 0 && shopData.shop1.indexOf("\ud842\udfb7\u91ce\u5bb6") < 0) {
                    if (shopData.shop1.indexOf("\u677e\u5c4b") < 0 && shopData.shop1.indexOf("\u677e\u4e43\u5bb6") < 0
                            && shopData.shop1.indexOf("\u677e\u306e\u3084") < 0 && shopData.shop1.indexOf("\u4e36\u677e") < 0) {
                        if (shopData.shop1.indexOf("\u30a4\u30aa\u30f3\u9280\u884c") < 0) {
                            buttonTermRegiTypeA.setVisibility(View.GONE);
                            buttonTermRegiTypeB.setVisibility(View.GONE);
                        } else {
                            buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                            textId = R.string.msg_mac_select;
                            buttonTermRegiTypeA.setText(textId);
                            buttonTermRegiTypeB.setVisibility(View.GONE);
                        }
                    } else {
                        buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                        textId = R.string.text_regi_mp_t322m;
                        buttonTermRegiTypeA.setText(textId);
                        buttonTermRegiTypeB.setVisibility(View.GONE);
                    }
                } else {
                    buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                    textId = R.string.text_regi_tec_qt200;
                    buttonTermRegiTypeA.setText(textId);
                    buttonTermRegiTypeB.setVisibility(View.GONE);
                }
            } else {
                buttonTermRegiTypeA.setVisibility(View.VISIBLE);
                textId = R.string.text_regi_twinpos9000;
                buttonTermRegiTypeA.setText(textId);
                buttonTermRegiTypeB.setVisibility(View.GONE);
            }
        } else {
            buttonTermRegiTypeA.setVisibility(View.VISIBLE);
            textId = R.string.msg_regi_tec_cv9300;
            buttonTermRegiTypeA.setText(textId);
            buttonTermRegiTypeB.setVisibility(View.GONE);
        }
        // The reader-type button starts hidden, and only the vending-machine name shows it.
        buttonTermIcrwTypeA.setVisibility(View.GONE);
        // The vending-machine name forces the terminal rows visible again and expands the
        // third-name group with the minus caption; any other name collapses that group with the
        // plus caption.
        if (shopData.shop1.equals("\u81ea\u52d5\u8ca9\u58f2\u6a5f")) {
            buttonTermIcrwTypeA.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearTermInfo)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.buttonShopName3Button)).setText(getString(R.string.text_minus));
            ((LinearLayout) findViewById(R.id.layouShopName3Main)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layouShopName3RomaButton)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layouShopName3Info)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(R.id.buttonShopName3Button)).setText(getString(R.string.text_plus));
            ((LinearLayout) findViewById(R.id.layouShopName3Main)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layouShopName3RomaButton)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layouShopName3Info)).setVisibility(View.GONE);
        }
    }

    // 折りたたみ欄の開閉ボタンを設定する
    public void setupToggleButtons() {
        // The third-name group's three layouts are given to its toggle listener here, but
        // updateShopTypeViews sets their first visibility.
        LinearLayout layoutShopName3Main = (LinearLayout) findViewById(R.id.layouShopName3Main);
        LinearLayout layoutShopName3RomaButton = (LinearLayout) findViewById(R.id.layouShopName3RomaButton);
        LinearLayout layoutShopName3Info = (LinearLayout) findViewById(R.id.layouShopName3Info);
        Button buttonShopName3 = (Button) findViewById(R.id.buttonShopName3Button);
        buttonShopName3.setOnClickListener(new ShopName3ToggleClickListener(this, buttonShopName3, layoutShopName3Main,
                layoutShopName3RomaButton, layoutShopName3Info));
        LinearLayout layoutManageCtrl12 = (LinearLayout) findViewById(R.id.linearManageCtrl12);
        // Each management-number group starts collapsed with the plus caption, which its toggle
        // listener receives together with the layout.
        layoutManageCtrl12.setVisibility(View.GONE);
        Button buttonManageCtrl11 = (Button) findViewById(R.id.buttonManageCtrl11);
        buttonManageCtrl11.setText(getString(R.string.text_plus));
        buttonManageCtrl11.setOnClickListener(new ManageCtrl1ToggleClickListener(this, buttonManageCtrl11, layoutManageCtrl12));
        LinearLayout layoutManageCtrl22 = (LinearLayout) findViewById(R.id.linearManageCtrl22);
        layoutManageCtrl22.setVisibility(View.GONE);
        Button buttonManageCtrl21 = (Button) findViewById(R.id.buttonManageCtrl21);
        buttonManageCtrl21.setText(getString(R.string.text_plus));
        buttonManageCtrl21.setOnClickListener(new ManageCtrl2ToggleClickListener(this, buttonManageCtrl21, layoutManageCtrl22));
        LinearLayout layoutManageCtrl32 = (LinearLayout) findViewById(R.id.linearManageCtrl32);
        layoutManageCtrl32.setVisibility(View.GONE);
        Button buttonManageCtrl31 = (Button) findViewById(R.id.buttonManageCtrl31);
        buttonManageCtrl31.setText(getString(R.string.text_plus));
        buttonManageCtrl31.setOnClickListener(new ManageCtrl3ToggleClickListener(this, buttonManageCtrl31, layoutManageCtrl32));
        // Both terminal detail groups start collapsed, and their captions are left at plus so the
        // toggle methods open them on the first tap.
        hideTermRegiFields();
        Button buttonTermRegiCaption = (Button) findViewById(R.id.buttonTermRegiCaption);
        buttonTermRegiCaption.setText(getString(R.string.text_plus));
        buttonTermRegiCaption.setOnClickListener(new TermRegiToggleClickListener(this));
        ((Button) findViewById(R.id.buttonTermRegiTypeA)).setOnClickListener(new TermRegiTypeAClickListener(this));
        ((Button) findViewById(R.id.buttonTermRegiTypeB)).setOnClickListener(new TermRegiTypeBClickListener(this));
        // Collapses the reader detail rows; toggleTermIcrwFields opens them on the first tap.
        hideTermIcrwFields();
        Button buttonTermIcrwCaption = (Button) findViewById(R.id.buttonTermIcrwCaption);
        buttonTermIcrwCaption.setText(getString(R.string.text_plus));
        buttonTermIcrwCaption.setOnClickListener(new TermIcrwToggleClickListener(this));
        ((Button) findViewById(R.id.buttonTermIcrwTypeA)).setOnClickListener(new TermIcrwTypeAClickListener(this));
    }

    // 業種コードごとの業種名を表示する
    public void showIndustryIndicate() {
        // Uses MainActivity.instance for the database but this activity's view for the output, so
        // it needs both to exist.
        int dbVersion = MainActivity.instance.getResources().getInteger(R.integer.db_industry_version);
        IndustryDatabaseHelper industryDb = new IndustryDatabaseHelper(MainActivity.instance, dbVersion);
        AppHelper.CategorySplitter splitter = new AppHelper.CategorySplitter(shopData.category);
        int lastIndex = splitter.lastIndex();
        String indicate = "";
        // lastIndex is inclusive, so a category with one code runs the loop once.
        for (int i = 0; i <= lastIndex; i++) {
            String code = splitter.get(i);
            // Element 3 of the returned array is the industry name shown next to the code.
            String[] industry = industryDb.lookupByCode(code);
            // Codes with no name are left out, and each listed code takes one line of "code name".
            if (!isEmpty(industry[3])) {
                indicate = indicate + code + " " + industry[3] + "\n";
            }
        }
        ((TextView) findViewById(R.id.textShopSangyoIndicate)).setText(indicate);
    }

    /**
     * The caption text is the only open-or-closed state: plus means closed, so the group opens.
     */
    public void toggleTermIcrwFields() {
        if (((Button) findViewById(R.id.buttonTermIcrwCaption)).getText().equals(getString(R.string.text_plus))) {
            showTermIcrwFields();
        } else {
            hideTermIcrwFields();
        }
    }

    /**
     * The plus caption and the hidden rows must change together, because toggleTermIcrwFields
     * reads the caption.
     */
    public void hideTermIcrwFields() {
        ((Button) findViewById(R.id.buttonTermIcrwCaption)).setText(getString(R.string.text_plus));
        ((LinearLayout) findViewById(R.id.linearTermIcrwMaker)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwModelName)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwProdNo)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwYobi)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwSoftMaker)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwSoftName)).setVisibility(View.GONE);
    }

    /**
     * The same six reader rows as hideTermIcrwFields, made visible, with the minus caption.
     */
    public void showTermIcrwFields() {
        ((Button) findViewById(R.id.buttonTermIcrwCaption)).setText(getString(R.string.text_minus));
        ((LinearLayout) findViewById(R.id.linearTermIcrwMaker)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwModelName)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwProdNo)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwYobi)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwSoftMaker)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearTermIcrwSoftName)).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the caption as its state, like toggleTermIcrwFields: plus opens the register group and
     * minus closes it.
     */
    public void toggleTermRegiFields() {
        if (((Button) findViewById(R.id.buttonTermRegiCaption)).getText().equals(getString(R.string.text_plus))) {
            showTermRegiFields();
        } else {
            hideTermRegiFields();
        }
    }
}
