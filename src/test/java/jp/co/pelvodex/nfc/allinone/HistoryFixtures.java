package jp.co.pelvodex.nfc.allinone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.standin.CardStandIn;

/** Shared steps of the reading-history tests (the statics they rely on are reset here). */
final class HistoryFixtures {
    private HistoryFixtures() {
    }

    static MainActivity startMain() {
        MainActivity.dumpOnly = false;
        MainActivity.busy2 = false;
        MainActivity.historyCardName = "";
        MainActivity.lastCardInfo = "";
        PastSelectActivity.records = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Holds the sample transit card to the phone and waits for the reading to be shown and stored. */
    static void readTransitCard(MainActivity a) throws Exception {
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                CardStandIn.tagFrom(new File("src/test/resources/cards/transit.txt"))));
        ReadCardTest.awaitReading();
    }

    static CardHistory db(MainActivity a) {
        return new CardHistory(a, MainActivity.nfcReader.getHistoryKey());
    }

    /** Stores one reading the way registerCard and the import do (saveMessage), with a chosen id. */
    static void store(CardHistory h, String id, String sig, String name, String msg, String data) {
        CardHistory.MailEntry e = h.new MailEntry();
        e.id = id;
        e.signature = sig;
        e.type = "\u4EA4\u901A " + sig;                        // a Japanese type label
        e.name = name;
        e.subject = msg;
        e.body.append(data);
        h.saveMessage(e);
    }

    static int count(ArrayList<?> list) {
        return list == null ? 0 : list.size();
    }

    /** A running subscription of a plan, written as the licence prefs (test-only paid state). */
    static void grantLicence(AppHelper.TrainType plan) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("licence_" + plan.name() + "_sub_expire", (int) (System.currentTimeMillis() / 1000L) + 86400)
                .commit();
    }

    static void revokeLicence(AppHelper.TrainType plan) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("licence_" + plan.name() + "_sub_expire").commit();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list shown in a dialog (items list or custom ListView). */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
