/*
 * Fills the register and card-reader fields of SalesSendActivity from presets chosen by the shop
 * name in SalesSendActivity.shopData.shop1, then empties the remaining detail fields of both
 * groups on every click. The if/else chain tests the name against known shop names, mostly by
 * substring, and only the first branch that matches runs. Each matching branch reveals the field
 * groups it fills before writing maker and model. One branch opens a list dialog instead, and
 * TermRegiModelClickListener handles the choice; a name that matches nothing leaves maker and
 * model untouched.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

// 店舗名から端末機情報を設定するボタンのイベント
class TermRegiTypeAClickListener implements View.OnClickListener {

    final SalesSendActivity activity;

    TermRegiTypeAClickListener(SalesSendActivity activity) {
        this.activity = activity;
    }

    /**
     * shop1 must not be null, because every test calls a method on it. Branch order settles
     * overlaps: a name that would satisfy two tests only gets the earlier preset.
     */
    @Override
    public void onClick(View v) {

        // 店舗は、レジ(端末機)の、どのような種類の機器を使って読み取ったか
        if (SalesSendActivity.shopData.shop1.equals("セブン‐イレブン")) {// セブン
            // This branch needs an exact match, unlike most later tests, so a name with any extra
            // text, such as an appended location, falls through to the tests below.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("TOSHIBA TEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText("CV-711A");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("Panasonic");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("JT-R610CR");

        } else if (SalesSendActivity.shopData.shop1.indexOf("ローソン") >= 0
                || SalesSendActivity.shopData.shop1.indexOf("LAWSON") >= 0) {// ローソン
            // Either of two spellings anywhere in the name selects this preset, so a name with a
            // location appended still matches.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("NEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText("N8321-1611");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("Panasonic");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("JT-R600CR");

        } else if (SalesSendActivity.shopData.shop1.indexOf("ファミリーマート") >= 0
                || SalesSendActivity.shopData.shop1.equals("ファミマ!!")) {
            // ファミリーマート
            activity.showTermRegiFields();
            // One alternative in this condition is a substring test and the other an exact match.
            // The register model below is a string resource id, which setText(int) resolves to its
            // text.
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("TOSHIBA TEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText(R.string.text_regi_tec_cv9300);
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("JREM");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("TN2");

        } else if (SalesSendActivity.shopData.shop1.equals("デイリーヤマザキ")) {
            // This branch needs an exact match, like the first branch. The reader model text
            // contains a '|' and is written into the field as one string, without splitting.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("TOSHIBA TEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText(R.string.text_regi_tec_cv7300);
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("NEC");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("マルチサービスリーダライタ|MS-RW");

        } else if (SalesSendActivity.shopData.shop1.indexOf("ニューデイズ") >= 0
                || SalesSendActivity.shopData.shop1.indexOf("NewDays") >= 0) {
            // A substring match on either of two spellings selects this preset, as in the second
            // branch.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("NEC Platforms");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText("TWINPOS9000");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("JREM");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("BT2");

        } else if (SalesSendActivity.shopData.shop1.indexOf("ミニストップ") >= 0) {
            // Uses the same register model resource as the exact-match branch above, with a
            // different reader model.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("TOSHIBA TEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText(R.string.text_regi_tec_cv7300);
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("Panasonic");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("JT-R700CR");

        } else if (SalesSendActivity.shopData.shop1.indexOf("吉野家")     >= 0
                || SalesSendActivity.shopData.shop1.indexOf("𠮷野家")    >= 0) {
            // The two alternatives differ only in their first character, one of which lies outside
            // the Basic Multilingual Plane. String.indexOf compares its surrogate pair as a whole,
            // so either spelling matches.
            activity.showTermRegiFields();
            activity.showTermIcrwFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("TOSHIBA TEC");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText(R.string.text_regi_tec_qt200);
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwMaker))
                    .setText("Panasonic");
            ((EditText) activity
                    .findViewById(R.id.editTermIcrwModelName))
                    .setText("JT-R550CR");

        } else if (SalesSendActivity.shopData.shop1.indexOf("松屋") >= 0
                || SalesSendActivity.shopData.shop1.indexOf("松乃家") >= 0
                || SalesSendActivity.shopData.shop1.indexOf("松のや") >= 0
                || SalesSendActivity.shopData.shop1.indexOf("丶松") >= 0) {
            // Any of four substrings selects this preset. Only the register group is shown and
            // filled, so the reader maker and model keep whatever they held before.
            activity.showTermRegiFields();
            ((EditText) activity
                    .findViewById(R.id.editTermRegiMaker))
                    .setText("NECマグナスコミュニケーションズ|NEC Magnus Communications");
            ((EditText) activity
                    .findViewById(R.id.editTermRegiModelName))
                    .setText(R.string.text_regi_mp_t322m);

        } else if (SalesSendActivity.shopData.shop1.indexOf("イオン銀行") >= 0) {
            // No preset here: the model list comes from an array resource, and
            // TermRegiModelClickListener receives this listener and the same array to act on the
            // chosen row.
            String[] items = activity.getResources().getStringArray(R.array.list_mac_aeon_bank);
            // Built on the static SalesSendActivity.activity and helper; the activity field only
            // supplies resources and strings.
            AlertDialog.Builder builder = new AlertDialog.Builder(SalesSendActivity.activity);
            builder.setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity,
                    activity.getString(R.string.msg_mac_select)));
            builder.setItems(items, new TermRegiModelClickListener(this, items));
            builder.setNegativeButton(activity.getString(R.string.text_cancel), null);
            // show() returns at once, so the clearing below runs before the user picks. Cancelling
            // leaves the maker and model fields unchanged.
            builder.show();

        }

        // 各項目をクリアする
        // 端末機情報
        ((EditText)activity.findViewById(R.id.editTermRegiProdNo)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiYobi)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiSoftMaker)).setText("");
        ((EditText)activity.findViewById(R.id.editTermRegiSoftName)).setText("");
        // RW情報
        ((EditText)activity.findViewById(R.id.editTermIcrwProdNo)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwYobi)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwSoftMaker)).setText("");
        ((EditText)activity.findViewById(R.id.editTermIcrwSoftName)).setText("");

    }

}
