/*
 * Holds card images of several kinds to MainActivity and checks the title, the set of tabs and the
 * rows of each card's own pages, reached through CardPagesTest.page and the list views inside.
 * Some pages stay locked until HistoryFixtures.grantLicence is called. Those tests then call
 * CardDataReadLogTest.clearSlots before holding the card again, so it is read afresh. Dialog
 * clicks and refreshes are followed by idling the main looper so the work they start finishes. The
 * NetFixture rule receives the report that the reserved-seat test sends and records its fields.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.co.pelvodex.nfc.allinone.CardData.TabType;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Card kinds with pages of their own, held to the phone: Octopus, university cards, NDEF tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class CardKindsTest {
    @Rule
    public final NetFixture net = new NetFixture();
    MainActivity activity;

    @Before
    public void start() {
        activity = HistoryFixtures.startMain();
        ShadowDialog.reset();
    }

    String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.mainToolbar)).getTitle());
    }

    ListView pageList(TabType tab, Class<? extends android.support.v4.app.Fragment> type, int listId) {
        // Finds the page for tab as a fragment of the given type and returns the list with listId
        // from that page's view.
        return (ListView) CardPagesTest.page(activity, tab, type).getView().findViewById(listId);
    }

    @Test
    public void octopusAsksItsDepositOnceAndShowsTheBalance() throws Exception {
        CardData.Card card = ReadCardTest.hold(activity, "octopus.txt");
        assertEquals(activity.getString(R.string.card_octopus_card), title());
        // Until a deposit is chosen there is no balance tab.
        assertTrue(!EmoneyCardTest.tabs().contains(TabType.TAB_ZANDAKA));
        // "Unknown" tells so and leaves the card as it is; the page asks again.
        CardInfoPageTest.picker().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.info_unknown_felicalite), ShadowToast.getTextOfLatestToast());
        // refreshAll rebuilds the page, which asks again because nothing was chosen.
        activity.refreshAll();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = CardInfoPageTest.picker();
        assertNotNull(picker);
        // Item 1 is the card_octopus_card_hk50 entry. Picking it gives a primary balance of 2100,
        // which the balance page lists as 210.0.
        assertEquals(activity.getString(R.string.card_octopus_card_hk50), shadowOf(picker).getItems()[1]);
        shadowOf(picker).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2100, card.header.balance.primary);
        ListView list = pageList(TabType.TAB_ZANDAKA, BalanceFragment.class, R.id.zandakalistView);
        assertTrue(CardPagesTest.showsText(list.getAdapter().getView(0, null, list), "210.0"));
        ShadowDialog.reset();
        // Once the deposit is known, a further refresh must not ask again.
        activity.refreshAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CardInfoPageTest.picker());
    }

    @Test
    public void universityCardIsNamedFromItsIssuerAndListsItsPurchases() throws Exception {
        CardData.Card card = ReadCardTest.hold(activity, "university.txt");
        // The kind comes from the card's issuer and also sets the toolbar title.
        assertEquals(CardData.CardKind2.KANSAI_UNIV, card.details.header.kind2);
        assertEquals(activity.getString(R.string.card_kansai_univ), title());
        assertEquals(3000, card.header.balance.primary);
        ListView list = pageList(TabType.TAB_LIST, HistoryFragment.class, R.id.listView);
        // Each purchase row puts the date in num, the amount in price, and the balance after it,
        // with a thousands separator, in balance. The time appears in the station column.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(CardPagesTest.row(list, 0, "num").contains("2024/04/10"));
        assertTrue(CardPagesTest.row(list, 0, "price").contains("420"));
        assertTrue(CardPagesTest.row(list, 0, "balance").contains("1,500"));
        assertTrue(CardPagesTest.row(list, 1, "station").contains("09:15"));
        list = pageList(TabType.TAB_ZANDAKA, BalanceFragment.class, R.id.zandakalistView);
        assertTrue(CardPagesTest.showsText(list.getAdapter().getView(0, null, list), "3,000"));
    }

    @Test
    public void ndefTagShowsItsRecordsOnlyWithLicence() throws Exception {
        ReadCardTest.hold(activity, "ndef-tag.txt");
        assertEquals(activity.getString(R.string.card_tech_nfc_a), title());
        View page = CardPagesTest.page(activity, TabType.TAB_NDEF, NdefListFragment.class).getView();
        // Without a licence the record list is hidden and the header shows instead.
        assertEquals(View.GONE, page.findViewById(R.id.ndeflistscrollView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.textheader).getVisibility());

        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        CardDataReadLogTest.clearSlots();
        ReadCardTest.hold(activity, "ndef-tag.txt");
        // There are two records: a text record whose info holds its text and language code, and a
        // URI record.
        ListView list = pageList(TabType.TAB_NDEF, NdefListFragment.class, R.id.ndeflistView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(CardPagesTest.row(list, 0, "info").contains("Hello"));
        assertTrue(CardPagesTest.row(list, 0, "info").contains("en"));
        assertTrue(CardPagesTest.row(list, 1, "info").contains("https://example.com"));
    }

    @Test
    public void universityCardShowsItsHolder() throws Exception {
        ReadCardTest.hold(activity, "university.txt");
        // The user page shows the holder's name, an ID number and 2028, all read from the card.
        View page = CardPagesTest.page(activity, TabType.TAB_USER, UserDataFragment.class).getView();
        assertTrue(CardPagesTest.showsText(page, "YAMADA HANAKO"));
        assertTrue(CardPagesTest.showsText(page, "24K1234"));
        assertTrue(CardPagesTest.showsText(page, "2028"));
    }

    @Test
    public void reservedSeatIsShownAndReportedByLongPress() throws Exception {
        ReadCardTest.hold(activity, "exic.txt");
        // The seat page lists two entries; row 1 carries the shinkansen_nozomi name with the
        // number 123.
        ListView list = pageList(TabType.TAB_SEAT, ReservedSeatFragment.class, R.id.seatlistView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(CardPagesTest.showsText(row, activity.getString(R.string.shinkansen_nozomi) + " 123"));
        // The long press starts the report form through an intent. The test builds that intent
        // into a real ExicSendActivity and presses send.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ExicSendActivity form = Robolectric.buildActivity(ExicSendActivity.class, started).setup().get();
        form.findViewById(R.id.buttonSend).performClick();
        // Waits up to 10000 ms for one request to /cgi/station.cgi and checks its fields: the
        // train name and number joined by a hyphen, line, the two station names, and datas
        // starting with the dumped block.
        Map<String, String> r = net.server.await("/cgi/station.cgi", 1, 10000).get(0);
        assertEquals(activity.getString(R.string.shinkansen_nozomi) + "-123", r.get("rcomp"));
        assertEquals("7-12 A", r.get("line"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5A", r.get("miss"));
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5B", r.get("name"));
        assertTrue(r.get("datas"), r.get("datas").startsWith("1F0B:0000 30 A3 00"));
        // The form must close itself once the send is done.
        assertTrue(NetFixture.waitUntil(form::isFinishing));
    }

    @Test
    public void ticketAndTicketedSeatPagesShowFaresAndNumbers() throws Exception {
        ReadCardTest.hold(activity, "exic.txt");
        // The ticket page shows the date, and the fare with a thousands separator.
        ListView ticket = pageList(TabType.TAB_TICKET, RyokinListFragment.class, R.id.ryokinlistView);
        assertTrue(CardPagesTest.row(ticket, 0, "date").contains("2024/05/03"));
        assertTrue(CardPagesTest.row(ticket, 0, "price").contains("8,500"));

        ReadCardTest.hold(activity, "exic-ticketed.txt");
        // A ticketed card has TAB_SEAT2 instead of the plain seat tab; its station column holds
        // the fare, a number and a time.
        assertTrue(!EmoneyCardTest.tabs().contains(TabType.TAB_SEAT));
        ListView seats = pageList(TabType.TAB_SEAT2, ReservedSeatFragment2.class, R.id.seatlistView);
        assertTrue(CardPagesTest.row(seats, 0, "station").contains("14,000"));
        assertTrue(CardPagesTest.row(seats, 0, "station").contains("12345678"));
        assertTrue(CardPagesTest.row(seats, 1, "station").contains("10:57"));
    }

    @Test
    public void manacaDetailsAreLockedWithoutLicenceAndNameTheMachines() throws Exception {
        ReadCardTest.hold(activity, "manaca.txt");
        View page = CardPagesTest.page(activity, TabType.TAB_MANACA, ManacaInfoFragment.class).getView();
        // Without a licence the details are hidden. The header names manaca and opens
        // LicenseViewActivity when tapped.
        assertEquals(View.GONE, page.findViewById(R.id.manacascrollView).getVisibility());
        assertTrue(CardPagesTest.showsText(page.findViewById(R.id.textheader), "manaca"));
        assertTrue(page.findViewById(R.id.textheader).isShown());
        page.findViewById(R.id.textheader).performClick();
        assertEquals(LicenseViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        CardDataReadLogTest.clearSlots();
        ReadCardTest.hold(activity, "manaca.txt");
        page = CardPagesTest.page(activity, TabType.TAB_MANACA, ManacaInfoFragment.class).getView();
        // With a licence the details show station names for the last charge machine and the first
        // use, and the balance date field contains 116.
        assertEquals(View.VISIBLE, page.findViewById(R.id.manacascrollView).getVisibility());
        assertTrue(CardPagesTest.showsText(page.findViewById(R.id.manacaLstChrgMachine), "\u30b5\u30f3\u30d7\u30eb\u99c5A"));
        assertTrue(CardPagesTest.showsText(page.findViewById(R.id.manacaUsing1Station), "\u30b5\u30f3\u30d7\u30eb\u99c5B"));
        assertTrue(CardPagesTest.showsText(page.findViewById(R.id.manacaZandakaDate), "116"));
    }

    @Test
    public void aManacaDayWithoutAlightingOffersItsBoardingStationOnly() throws Exception {
        HistoryFixtures.grantLicence(AppHelper.TrainType.LOCAL_TRAIN);
        // hold gets two byte strings along with the image. With them, a long press on the first
        // use offers one menu item, naming only the boarding station.
        ReadCardTest.hold(activity, "manaca.txt", "08 42 01 02", "08 42 00 00");
        View page = CardPagesTest.page(activity, TabType.TAB_MANACA, ManacaInfoFragment.class).getView();
        assertTrue(page.findViewById(R.id.manacaUsing1).performLongClick());
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(1, menu.size());                 // no report, which needs both halves
        assertTrue(menu.getItem(0).getTitle().toString().contains("\u30b5\u30f3\u30d7\u30eb\u99c5A"));
    }

    @Test
    public void feliCaPocketListsItsPocketsAndFolderItsItems() throws Exception {
        ReadCardTest.hold(activity, "pocket-folder.txt");
        // The card is titled as a FeliCa Pocket and has both a pocket page and a folder page.
        assertEquals(activity.getString(R.string.card_felica_pocket), title());
        ListView pockets = pageList(TabType.TAB_POCKET, PocketFragment.class, R.id.pocketlistView);
        assertEquals(2, pockets.getAdapter().getCount());
        assertTrue(CardPagesTest.row(pockets, 0, "name").contains("SAMPLE SHOP"));
        // Row 0 is a shop with 1234 as its info; row 1 is typed as a member number.
        assertEquals("1234", CardPagesTest.row(pockets, 0, "info"));
        assertEquals(activity.getString(R.string.text_memberno), CardPagesTest.row(pockets, 1, "type"));
        assertEquals("12345678", CardPagesTest.row(pockets, 1, "info"));
        ListView folder = pageList(TabType.TAB_KAZASU, KazasuFolderFragment.class, R.id.kazasulistView);
        // The folder holds one coupon, with its validity in info.
        assertEquals(1, folder.getAdapter().getCount());
        assertEquals("COUPON 10%OFF", CardPagesTest.row(folder, 0, "name"));
        assertTrue(CardPagesTest.row(folder, 0, "info").contains("Valid to 5/31"));
    }
}
