/*
 * Handles taps in a popup menu for one premium plan, identified by the plan, an order type and an
 * order label given at construction. Each numeric item id leads to one action: a confirmation or
 * information dialog whose OK button hands off to another listener, a purchase flow on the license
 * activity, the authentication screen, the order page, or a manual URL. Purchase-related ids first
 * check licenseManager for a purchase lock and for the current license before deciding. Dialogs
 * are built on the static LicenseViewActivity.activity, while strings come from the stored
 * licenseActivity instance.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.MenuItem;
import android.widget.PopupMenu;

// メニュー取扱い
class PremiumMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Source of strings and of the purchase, Square and activity-start calls; dialog builders use
     * LicenseViewActivity.activity instead.
     */
    final LicenseViewActivity licenseActivity;
    /**
     * Plan checked with findLicense or hasLicense to decide whether the user already holds it.
     */
    final AppHelper.TrainType plan;
    /**
     * Key passed to licenseManager for mail address, order number and password, and used by id 40
     * to pick the plan description.
     */
    final String orderType;
    final String orderLabel;

    PremiumMenuListener(LicenseViewActivity licenseActivity, final AppHelper.TrainType plan, final String orderType, final String orderLabel) {
        this.licenseActivity = licenseActivity;
        this.plan = plan;
        this.orderType = orderType;
        this.orderLabel = orderLabel;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        int id = item.getItemId();
        AlertDialog.Builder builder;
        String msg;
        // メニュー項目IDは数値で直接指定されている
        if (id == 11) {
            if (LicenseViewActivity.licenseManager.isPurchaseLocked()) {
                builder = new AlertDialog.Builder(LicenseViewActivity.activity);
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_510)))
                        .setMessage(Html.fromHtml("<big>" + licenseActivity.getString(R.string.premium_pre_msg_511).replaceAll("\u23ce", "<br>") + "<big>"))
                        .setPositiveButton("OK", null)
                        .show();
                return true;
            }
            if (LicenseViewActivity.licenseManager.findLicense(plan) >= 0) {
                builder = new AlertDialog.Builder(LicenseViewActivity.activity);
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_500)))
                        .setMessage(Html.fromHtml("<big>" + licenseActivity.getString(R.string.premium_pre_msg_501).replaceAll("\u23ce", "<br>") + "<big>"))
                        .setPositiveButton("OK", new RequestConfirmListener(this))
                        .setNegativeButton(licenseActivity.getString(R.string.text_cancel), null)
                        .show();
                return true;
            }

            msg = licenseActivity.getString(R.string.msg_googleplay2);
            // Markers in the resource text become HTML before Html.fromHtml: U+23CE becomes a line
            // break, ≪ and ≫ wrap red enlarged text, and the full-width ＜ and ＞ wrap orange text.
            msg = msg.replaceAll("\u23ce", "<br>").replaceAll("≪", "<font color=\"#ff0000\"><big>").replaceAll("≫", "</big></font>").replaceAll("＜", "<font color=\"#ee7800\">").replaceAll("＞", "</font>");

            builder = new AlertDialog.Builder(LicenseViewActivity.activity);
            builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.msg_googleplay1)))
                    .setMessage(Html.fromHtml("<big>" + msg + "<big>"))
                    .setPositiveButton("OK", new LicenseDialogClickListener(this))
                    .setNegativeButton(licenseActivity.getString(R.string.text_cancel), null)
                    .show();
            return true;
        } else if (id == 12) {
            builder = new AlertDialog.Builder(LicenseViewActivity.activity);
            // Only this message turns the escaped &amp; back into a plain & before Html.fromHtml.
            // The other messages pass through unchanged.
            msg = licenseActivity.getString(R.string.premium_pre_msg_821).replace("&amp;", "&").replaceAll("\u23ce", "<br>");
            builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_820)))
                    .setMessage(Html.fromHtml("<big>" + msg + "</big>"))
                    .setPositiveButton("OK", new PlayStoreOpenListener(this))
                    .setNegativeButton(licenseActivity.getString(R.string.text_cancel), null)
                    .show();
            return true;
        } else if (id == 21) {
            if (LicenseViewActivity.licenseManager.isPurchaseLocked()) {
                builder = new AlertDialog.Builder(LicenseViewActivity.activity);
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_510)))
                        .setMessage(Html.fromHtml("<big>" + licenseActivity.getString(R.string.premium_pre_msg_511).replaceAll("\u23ce", "<br>") + "<big>"))
                        .setPositiveButton("OK", null)
                        .show();
                return true;
            }
            if (!LicenseViewActivity.licenseManager.hasLicense(plan)) {
                licenseActivity.startPurchase(orderType, orderLabel);
                return true;
            }

            msg = licenseActivity.getString(R.string.premium_pre_msg_501).replaceAll("\u23ce", "<br>");

            builder = new AlertDialog.Builder(LicenseViewActivity.activity);
            builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_500)))
                    .setMessage(Html.fromHtml("<big>" + msg + "<big>"))
                    .setPositiveButton("OK", new LicenseDialogClickListener2(this))
                    .setNegativeButton(licenseActivity.getString(R.string.text_cancel), null)
                    .show();
            return true;
        } else if (id == 22) {
            if (LicenseViewActivity.licenseManager.isPurchaseLocked()) {
                builder = new AlertDialog.Builder(LicenseViewActivity.activity);
                builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_510)))
                        .setMessage(Html.fromHtml("<big>" + licenseActivity.getString(R.string.premium_pre_msg_511).replaceAll("\u23ce", "<br>") + "<big>"))
                        .setPositiveButton("OK", null)
                        .show();
                return true;
            }
            if (!LicenseViewActivity.licenseManager.hasLicense(plan)) {
                licenseActivity.showSquareDialog(orderType, orderLabel);
                return true;
            }

            builder = new AlertDialog.Builder(LicenseViewActivity.activity);
            builder.setCustomTitle(MainActivity.nfcReader.createTitleView(LicenseViewActivity.activity, licenseActivity.getString(R.string.premium_pre_msg_500)))
                    .setMessage(Html.fromHtml("<big>" + licenseActivity.getString(R.string.premium_pre_msg_501).replaceAll("\u23ce", "<br>") + "<big>"))
                    .setPositiveButton("OK", new SquareConfirmListener(this))
                    .setNegativeButton(licenseActivity.getString(R.string.text_cancel), null)
                    .show();
            return true;
        } else if (id == 23) {
            Intent intent = new Intent(LicenseViewActivity.mainActivity, PremiumAuthActivity.class);
            intent.putExtra("mailaddr", LicenseViewActivity.licenseManager.getMailAddress(orderType));
            intent.putExtra("ordernumber", LicenseViewActivity.licenseManager.getOrderNumber(orderType));
            intent.putExtra("ordertype", orderType);
            intent.putExtra("orderlen", "");
            intent.putExtra("password", LicenseViewActivity.licenseManager.getPassword(orderType));
            licenseActivity.startActivityForResult(intent, 0);
            return true;
        } else if (id == 30) {
            LicenseViewActivity.licenseManager.openOrderPage(LicenseViewActivity.activity);
            return true;
        } else if (id == 40) {
            String title = "";
            msg = "";

            if (orderType.equals("5")) {
                title = licenseActivity.getString(R.string.text_lcs_limitedexpress);
                msg = licenseActivity.getString(R.string.premium_pre_msg_910);
            } else if (orderType.equals("3")) {
                title = licenseActivity.getString(R.string.text_lcs_expresstrain);
                msg = licenseActivity.getString(R.string.premium_pre_msg_920);
            } else if (orderType.equals("1")) {
                title = licenseActivity.getString(R.string.text_lcs_localtrain);
                msg = licenseActivity.getString(R.string.premium_pre_msg_930);
            }
            title += licenseActivity.getString(R.string.text_nitsuite);
            msg += licenseActivity.getString(R.string.premium_pre_msg_990);

            builder = new AlertDialog.Builder(LicenseViewActivity.activity);
            builder.setCustomTitle(LicenseViewActivity.licenseManager.createTitleView(LicenseViewActivity.activity, title))
                    .setMessage(msg)
                    .setPositiveButton("OK", null)
                    .show();
            return true;
        } else if (id == 50) {
            Uri uri = Uri.parse(licenseActivity.getString(R.string.premium_man_url));
            Intent intentUrl = new Intent(Intent.ACTION_VIEW, uri);
            licenseActivity.startActivity(intentUrl);
            return true;
        }

        // Unknown ids are still reported as handled, so every click on this menu is consumed.
        return true;
    }
}
