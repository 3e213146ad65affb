package jp.co.pelvodex.nfc.allinone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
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

    /** A ContextMenu over Robolectric's RoboMenu. */
    private static ContextMenu contextMenu(final RoboMenu menu) {
        return (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (proxy, m, args) -> {
                    try {
                        return RoboMenu.class.getMethod(m.getName(), m.getParameterTypes()).invoke(menu, args);
                    } catch (NoSuchMethodException e) {
                        return m.getReturnType().isPrimitive() ? null : proxy;
                    }
                });
    }

    /** Long-presses a row of a page's list: the context menu the page builds for it. */
    static RoboMenu longPress(Fragment page, ListView list, int position) {
        RoboMenu items = new RoboMenu();
        page.onCreateContextMenu(contextMenu(items), list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        return items;
    }

    /** Picks an item of a page's context menu (it must be offered) and idles the main looper. */
    static void pick(Fragment page, RoboMenu menu, int id) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            throw new AssertionError("no menu item " + id);
        }
        page.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen an activity started last, built from the intent it started. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " (" + started + ")");
        }
        T a = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps a row of a list shown in a dialog (items list or custom ListView). */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
