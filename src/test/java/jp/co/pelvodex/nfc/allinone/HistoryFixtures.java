package jp.co.pelvodex.nfc.allinone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Shared steps of the reading-history tests (the statics they rely on are reset here). */
final class HistoryFixtures {
    private HistoryFixtures() {
    }

    /** The main screen with no card read yet and the reading statics reset. */
    static MainActivity startMain() {
        CardDataReadLogTest.clearSlots();
        MainActivity.flags = new MainActivity.Flags();
        MainActivity.lockState = new MainActivity.LockState();
        MainActivity.dumpOnly = false;
        MainActivity.busy2 = false;
        MainActivity.historyCardName = "";
        MainActivity.lastCardInfo = "";
        PastSelectActivity.records = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
