/*
 * Builds the card-information screen for a card that has already been read. It takes the activity,
 * the card data and a helper object from static fields of MainActivity, and ends the process if
 * any of them is missing. It then fills four text views with HTML: card names, NFC technologies,
 * IDs with per-entry details, and the history and format spec of the selected card. Each block is
 * built by string concatenation and shown through Html.fromHtml. It may also open dialogs that ask
 * which card variant was read or warn that a type is unsupported. buildCardLine relies on the
 * static lastIndex, which onCreateView resets to -1 before the loop that calls it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * A fragment whose whole view is built once in onCreateView from the state MainActivity already
 * holds, so nothing is rebuilt if that state changes afterwards.
 */
public class CardInfoFragment extends Fragment {
    View rootView;
    /**
     * Adds the day-of-year or holiday text after each date that formatter.formatDayNumber prints.
     */
    private HolidayCalendar dateFormatter;

    /**
     * Helper taken from MainActivity.nfcReader; it supplies dialog title views, date and time
     * formatting, the technology bit mask, text cleaning and the issuer lookup.
     */
    AppHelper formatter;
    CardData cardData;

    /**
     * Set in onCreateView and then read by buildCardLine for string resources, so buildCardLine
     * must not run before onCreateView has assigned it.
     */
    private static MainActivity mainActivity = null;

    /**
     * Card index whose heading buildCardLine wrote last; -1 means no heading yet, so the next call
     * for any index writes one.
     */
    private static int lastIndex = -1;

    /**
     * Only creates the date helper and asks for an options menu; all data is read later, in
     * onCreateView.
     */
    public CardInfoFragment() {
        dateFormatter = new HolidayCalendar();

        setHasOptionsMenu(true);
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        String tmpString;

        // Inflated with a null parent, which is the case the InflateParams suppression covers; the
        // view is returned to the framework at the end.
        rootView = inflater.inflate(R.layout.fragment_cardinfo, null);

        // These three static references are the only input for the whole screen, and every later
        // block dereferences them.
        mainActivity = MainActivity.instance;
        cardData = MainActivity.cardReader;
        formatter = MainActivity.nfcReader;

        // If any shared object is missing, the activity is finished and the process killed. The
        // endless loop keeps this method from going on to the code below, which would dereference
        // the missing objects.
        if ((mainActivity == null) || (cardData == null) || formatter == null) {
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {
                ;
            }
        }


        // Scroll gestures are handed to CardScrollTouchListener, which receives this fragment.
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.cardscrollView);
        View.OnTouchListener listener = new CardScrollTouchListener(this);
        scrollView.setOnTouchListener(listener);


        // FeliCa系の場合、カードの種類を識別
        if (((cardData.cards[cardData.index].details.header.type == CardData.CardType.FELICA_LITE))) {
            // Applies only when the selected card (cardData.index) is FeliCa Lite. Without valid
            // data a long toast is shown. With valid data and an unknown issuer, the user is asked
            // to choose the card type.
            if (!cardData.hasValidData) {
                // データなし
                if (mainActivity != null) {
                    Toast toast = Toast.makeText(mainActivity,
                            getString(R.string.info_novaliddata),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (cardData.cards[cardData.index].details.header.issuer == CardData.CardIssuer.UNKNOWN) {
                // Choices for an unidentified FeliCa Lite card; the position the user taps is
                // passed to CardTypeClickListener, so the order of this array is the order that
                // listener sees.
                String[] items = {
                        mainActivity.getString(R.string.card_cocacola_point),
                        mainActivity.getString(R.string.card_cocolo),
                        mainActivity.getString(R.string.card_cogca),
                        mainActivity.getString(R.string.card_hinatas),
                        mainActivity.getString(R.string.card_myhottomotto),
                        mainActivity.getString(R.string.card_easypay),
                        mainActivity.getString(R.string.card_times_club_card),
                        mainActivity.getString(R.string.card_albis_ponta),
                        mainActivity.getString(R.string.card_aeon_members_card),
                        mainActivity.getString(R.string.card_cocacola_icecold_cocacola),
                        mainActivity.getString(R.string.card_cocacola_icecold_sprite)
                };

                // カード種の選択ダイアログ表示部
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                // The title view comes from formatter instead of a plain setTitle call.
                builder.setCustomTitle(formatter.createTitleView(mainActivity, mainActivity.getString(R.string.text_selectcard)));

                builder.setItems(items, new CardTypeClickListener(this));
                // The negative button is the "unknown" choice and is handled by
                // UnknownFelicaLiteClickListener.
                builder.setNegativeButton(mainActivity.getString(R.string.text_selectunknown), new UnknownFelicaLiteClickListener(this));

                // show() does not block, so the rest of the view is built and returned before the
                // user chooses.
                builder.show();
            }
        }


        // FeliCa系の場合、カードの種類を識別
        if ((cardData.cards[cardData.index].details.header.type == CardData.CardType.OCTOPUS_CARD)
                && (isEmpty(cardData.cards[cardData.index].details.variantName))) {
            // An Octopus card with no variant name gets the same kind of dialog with two choices;
            // the tapped position goes to ZandakaDialogClickListener, and "unknown" goes to
            // UnknownOctopusClickListener.
            String[] items = {
                    mainActivity.getString(R.string.card_octopus_card_hk35),
                    mainActivity.getString(R.string.card_octopus_card_hk50)
            };
            // カード種の選択ダイアログ表示部
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setCustomTitle(formatter.createTitleView(mainActivity, mainActivity.getString(R.string.text_selectcard)));

            builder.setItems(items, new ZandakaDialogClickListener(this));
            builder.setNegativeButton(mainActivity.getString(R.string.text_selectunknown), new UnknownOctopusClickListener(this));
            builder.show();
        }


        // カード名表示
        boolean isMulti = false;
        // Counts named cards among the 16 slots; an exception from a slot is ignored, so that slot
        // is simply not counted.
        int cardCount = 0;
        for (int i = 0; i < 16; i++) {
            try {
                if (!isEmpty(cardData.cards[i].details.header.name)) {
                    cardCount++;
                }
            } catch (Exception ex) {
            }
        }
        // With more than one named card, the lines are numbered and indented so that they can be
        // told apart.
        if (cardCount > 1) {
            isMulti = true;
        } else {
            isMulti = false;
        }

        tmpString = "";
        // The name block gives each named card its name, an optional remark, any docomo IDs, a
        // note line and bus operator names, with one "<br>" between cards.
        TextView nameText = (TextView) rootView.findViewById(R.id.textCardName);
        int count = 0;
        for (int i = 0; i < 16; i++) {
            if (!isEmpty(cardData.cards[i].details.header.name)) {
                if (!isEmpty(tmpString)) {
                    tmpString += "<br>";
                }
                // count only grows for named cards, so the first named card gets U+2460 (①) and
                // the second U+2461 (②), whatever slots they sit in.
                if (isMulti) {
                    // 丸数字（①、②…）で番号を付ける
                    tmpString += (char) ('\u2460' + count) + " ";
                    count++;
                }
                // When a reading exists, the name is shown two sizes smaller; the reading itself
                // is shown enlarged on the note line below, but only when cardNote is non-empty.
                if (isEmpty(cardData.cards[i].details.header.reading)) {
                    tmpString += cardData.cards[i].details.header.name;
                } else {
                    tmpString += "<small><small>" + cardData.cards[i].details.header.name + "</small></small>";
                }
                // The remark goes on its own line; in multi-card mode a full-width space lines it
                // up under the text after the circled number.
                if (!isEmpty(cardData.cards[i].details.remark)) {
                    tmpString += "<br>";
                    if (isMulti) {
                        tmpString += "\u3000 ";
                    }
                    tmpString += cardData.cards[i].details.remark;
                }
                // For a docomo-ID e-money card, each entry's value is listed as an indented line
                // under the name.
                if (cardData.cards[i].details.header.type == CardData.CardType.E_MONEY &&
                        cardData.cards[i].details.header.kind2 == CardData.CardKind2.DOCOMO_ID) {
                    for (CardData.CardEntry entry : cardData.cards[i].details.entries) {
                        String docomoID = entry.value;
                        if (!isEmpty(docomoID)) {
                            tmpString += "<br>";
                            tmpString += "\u3000 ";
                            // The docomo ID goes through Html.fromHtml, so markup characters are
                            // escaped. '&' must be replaced first, or the '&' in "&lt;" and "&gt;"
                            // would be escaped again.
                            tmpString += docomoID.replaceAll("&", "&amp;")
                                    .replaceAll("<", "&lt;")
                                    .replaceAll(">", "&gt;");
                        }
                    }
                }

                // The note line shows the reading in large type, then a small variant label.
                // Example: variant STANDARD with sub-kind SUICA gives cardver_standardhighcap, and
                // any other sub-kind gives cardver_standard.
                if (!isEmpty(cardData.cardNote(i))) {
                    tmpString += "<br>";
                    if (isMulti) {
                        tmpString += "\u3000 ";
                    }
                    tmpString += "<big>" + cardData.cards[i].details.header.reading + "</big><small>";

                    // Variants not listed here add no label, but the "</small>" after the switch
                    // still closes the small tag.
                    switch (cardData.cards[i].details.header.variant) {
                        case STANDARD:
                            if (cardData.cardSubKind(i) == CardData.CardKind.SUICA) {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_standardhighcap) +
                                        ")";
                            } else {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_standard) +
                                        ")";
                            }
                            break;
                        case NEWTYPE:
                            tmpString += "\u3000(" +
                                    mainActivity.getString(R.string.cardver_newtype) +
                                    ")";
                            break;
                        case OLD_NOFP:
                            if (cardData.cardSubKind(i) == CardData.CardKind.SUICA) {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_suicaold) +
                                        ")";
                            } else {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_standard) +
                                        ")";
                            }
                            break;
                        case IOCARD_BUS_EMONEY:
                            if (cardData.cardSubKind(i) == CardData.CardKind.SUICA) {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_suicaiocard_new) +
                                        ")";
                            } else {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_standard) +
                                        ")";
                            }
                            break;
                        case IOCARD_OLD:
                            if (cardData.cardSubKind(i) == CardData.CardKind.SUICA) {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_suicaiocard_old) +
                                        ")";
                            } else {
                                tmpString += "\u3000(" +
                                        mainActivity.getString(R.string.cardver_old) +
                                        ")";
                            }
                            break;
                        default:
                            break;
                    }
                    tmpString += "</small>";
                }

                // バス停コードから事業者名を表示
                int entryLen = cardData.cards[i].details.entries.size();
                if (entryLen>0) {

                    for (CardData.CardEntry entry : cardData.cards[i].details.entries) {
                        // バス停データベースから事業者を検索
                        if (entry.busStopCode > 0) {
                            // The database version comes from an integer resource, and a new
                            // BusStopDatabase is opened for each matching entry.
                            int dblevel = mainActivity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
                            BusStopDatabase busStopDatabase = new BusStopDatabase(mainActivity, dblevel);

                            int createDate = entry.createDate;
                            // The entry's create date limits the query; when it is zero or
                            // negative, the fixed value 99999990 is used in its place.
                            int date = (createDate > 0)? createDate : 99999990;

                            // Only the first stop returned is used; an empty result adds nothing
                            // for this entry.
                            ArrayList<CardData.BusStop> stops = busStopDatabase.queryStops(false, entry.busStopCode, false, 0L, date);
                            if (stops.size() > 0) {
                                // 該当する事業者の表示
                                CardData.BusStop bus = stops.get(0);

                                tmpString += "<br>";
                                if (isMulti) {
                                    tmpString += "\u3000 ";
                                }

                                // A stop with an empty name shows the unknown-operator text;
                                // otherwise the name goes through formatter.cleanText.
                                if (isEmpty(bus.name)) {
                                    tmpString += "<small>\u3000" + mainActivity.getString(R.string.info_unknown_enterprise) + "</small>";
                                } else {
                                    tmpString += "<small>\u3000" + formatter.cleanText(bus.name) + "</small>";
                                }
                            }
                        }
                    }
                }
            }
        }

        // All name lines are parsed as HTML in one call, which is why the docomo IDs above are
        // escaped.
        nameText.setText(Html.fromHtml(tmpString));

        // カード種別表示
        int cardType = formatter.techMask(MainActivity.settings.card);
        if (MainActivity.settings.card != null) {
            TextView typeText = (TextView) rootView.findViewById(R.id.textCardType);
            tmpString = "";

            // Bits 0 to 30 are checked in ascending order, and bits 0x1 to 0x200 have labels.
            // Example: mask 0x121 gives IsoDep, then NfcA, then NfcF, one per line.
            for (int i = 0; i < 31; i++) {
                int bit = 1 << i;
                if ((cardType & bit) != 0) {
                    if (!isEmpty(tmpString)) {
                        tmpString += "<br>";
                    }
                    switch (bit) {
                        case 0x00000001:
                            tmpString += mainActivity.getString(R.string.card_tech_iso_dep);
                            break;
                        case 0x00000002:
                            tmpString += mainActivity.getString(R.string.card_tech_mifare_classic);
                            break;
                        case 0x00000004:
                            tmpString += mainActivity.getString(R.string.card_tech_mifare_ultralight);
                            break;
                        case 0x00000008:
                            tmpString += mainActivity.getString(R.string.card_ndef);
                            break;
                        case 0x00000010:
                            tmpString += mainActivity.getString(R.string.card_ndef_formatable);
                            break;
                        case 0x00000020:
                            tmpString += mainActivity.getString(R.string.card_tech_nfc_a);
                            break;
                        case 0x00000040:
                            tmpString += mainActivity.getString(R.string.card_tech_nfc_b);
                            break;
                        case 0x00000080:
                            tmpString += mainActivity.getString(R.string.card_tech_nfc_barcode);
                            break;
                        case 0x00000100:
                            tmpString += mainActivity.getString(R.string.card_tech_nfc_f);
                            break;
                        case 0x00000200:
                            tmpString += mainActivity.getString(R.string.card_tech_nfc_v);
                            break;
                        default:
                            break;
                    }
                }
            }

            // For NfcF, a FeliCa Lite line is added only when settings.tech.nfcfType says so.
            if ((cardType & 0x00000100) != 0) {
                if (MainActivity.settings.tech.nfcfType == MainActivity.NfcfType.NFCF_FELICA_LITE) {
                    tmpString += "<br>" + mainActivity.getString(R.string.card_tech_felicalite);
                }
            }

            // For NfcA, one more line names the MIFARE family, followed by a size suffix from
            // memorySize: 320 gives " mini" and 1024 gives " 1k". Any other size adds no suffix.
            if ((cardType & 0x00000020) != 0) {
                tmpString += "<br>";
                switch (MainActivity.settings.tech.mifareType) {
                    case NFCA_CLASSIC:
                        tmpString += mainActivity.getString(R.string.card_tech_mifare_classic);
                        break;
                    case NFCA_PRO:
                        tmpString += mainActivity.getString(R.string.card_tech_mifare_pro);
                        break;
                    case NFCA_PLUS:
                        tmpString += mainActivity.getString(R.string.card_tech_mifare_plus);
                        break;
                    case NFCA_ULTRALIGHT:
                        tmpString += mainActivity.getString(R.string.card_tech_mifare_ultralight);
                        break;
                    case NFCA_DESFIRE:
                        tmpString += mainActivity.getString(R.string.card_tech_mifare_desfire);
                        break;
                    default:
                        break;
                }
                switch (MainActivity.settings.tech.memorySize) {
                    case 320:
                        tmpString += " mini";
                        break;
                    case 1024:
                        tmpString += " 1k";
                        break;
                    case 2048:
                        tmpString += " 2k";
                        break;
                    case 4096:
                        tmpString += " 4k";
                        break;
                    default:
                        break;
                }
            }

            // Adds an NDEF line from the settings flag on its own, apart from the NDEF bit in the
            // mask.
            if (MainActivity.settings.ndef) {
                tmpString += "<br>" + mainActivity.getString(R.string.card_ndef);
            }

            typeText.setText(Html.fromHtml(tmpString));
        }


        // カード情報/技術情報/NDEF情報表示
        TextView cardinfoText = (TextView) rootView.findViewById(R.id.textCardinfo);
        // One StringBuilder is used for both IDm and PMm; it is cleared before the PMm bytes are
        // added.
        StringBuilder sb = new StringBuilder();
        tmpString = "";

        // The ID line uses settings.idLabel and a full-width colon, followed by the bytes in hex.
        if (MainActivity.settings.idm != null) {
            tmpString += MainActivity.settings.idLabel + mainActivity.getString(R.string.text_fullwidth_colon);
            for (int i = 0; i < MainActivity.settings.idm.length; i++) {
                // Each element is written as at least two uppercase hex digits with no separator,
                // so the values 0x01 and 0xAB give "01AB".
                sb.append(String.format("%02X", MainActivity.settings.idm[i]));
            }
            tmpString += sb.toString();
        }
        if (MainActivity.settings.pmm != null) {
            tmpString += "<br>" + mainActivity.getString(R.string.text_pmm) +
                    mainActivity.getString(R.string.text_fullwidth_colon);
            sb.setLength(0);    // sbクリア
            for (int i = 0; i < MainActivity.settings.pmm.length; i++) {
                sb.append(String.format("%02X", MainActivity.settings.pmm[i]));
            }
            tmpString += sb.toString();
        }

        // NFCAの場合にSAKを付加
        if (MainActivity.settings.tech.sak >= 0) {
            tmpString += "<br>" + mainActivity.getString(R.string.text_sak) +
                    mainActivity.getString(R.string.text_fullwidth_colon);
            tmpString += String.format("%02X", MainActivity.settings.tech.sak);
        }
        // Reset so that the first buildCardLine call in this loop writes the heading for its card.
        lastIndex = -1;
        for (int i = 0; i < 16; i++) {
            // Details are shown for every non-selectable card and for the selected card; other
            // selectable cards are skipped.
            if ((!cardData.cards[i].selectable) || (i == cardData.index)) {
                // 追加項目ループ
                if (cardData.cards[i].details.extraFields.size() > 0) {
                    for (CardData.ExtraField item : cardData.cards[i].details.extraFields) {
                        if (!isEmpty(item.label)) {
                            tmpString += buildCardLine(i, isMulti, "");
                            tmpString += item.label + item.value;
                        }
                    }
                }

                // DOCOMO_ID sets isDocomoID and then falls into the QUICPAY cases' break, so it
                // alone forces indentation through "isMulti | isDocomoID".
                boolean isDocomoID = false;
                switch (cardData.cardKindAt(i)) {
                    case DOCOMO_ID:
                        isDocomoID = true;

                    case NANACO_QUICPAY:
                    case QUICPAY:
                        break;
                    default:
                        break;
                }

                // エントリーループ
                for (CardData.CardEntry entry : cardData.cards[i].details.entries) {

                    // 値1、値2
                    if (!isEmpty(entry.label) || !isEmpty(entry.subValue)) {
                        // entry.value is passed as the line argument, so buildCardLine escapes it
                        // and puts it on its own line before the label and sub-value.
                        tmpString += "<br>";
                        tmpString += buildCardLine(i, isMulti | isDocomoID, entry.value);
                        tmpString += entry.label + entry.subValue;
                    }

                    // 作成日
                    if (entry.createDate > 0) {
                        // Deposit and maximum charge are shown only inside the create-date block,
                        // and only when they are zero or more.
                        tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                        tmpString += mainActivity.getString(R.string.info_createdate);
                        tmpString += formatter.formatDayNumber(entry.createDate);
                        tmpString += dateFormatter.formatDayOfYear(mainActivity,true, entry.createDate);
                        if (entry.deposit >= 0) {
                            tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                            tmpString += mainActivity.getString(R.string.info_deposit);
                            tmpString += entry.deposit;
                            tmpString += mainActivity.getString(R.string.text_yen);
                        }

                        if (entry.maxCharge >= 0) {
                            tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                            tmpString += mainActivity.getString(R.string.info_max_charge);
                            tmpString += entry.maxCharge;
                            tmpString += mainActivity.getString(R.string.text_yen);
                        }

                    }

                    // 日付（時刻があれば併記）
                    if (entry.makeDate > 0) {
                        // The label depends on whether a time is present; with makeTime > 0 the
                        // formatted time follows the date after a space.
                        tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                        if (entry.makeTime > 0) {
                            tmpString += mainActivity.getString(R.string.info_makedatetime);
                        } else {
                            tmpString += mainActivity.getString(R.string.info_makedate);
                        }
                        tmpString += formatter.formatDayNumber(entry.makeDate);
                        tmpString += dateFormatter.formatDayOfYear(mainActivity,true, entry.makeDate);
                        if (entry.makeTime > 0) {
                            tmpString += " ";
                            tmpString += formatter.formatTime(entry.makeTime);
                        }
                    }

                    //　最終更新日
                    if (entry.updateDate > 0) {
                        // The last update date is written like the create date: the day number,
                        // then the day-of-year text.
                        tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                        tmpString += mainActivity.getString(R.string.info_update_date);
                        tmpString += formatter.formatDayNumber(entry.updateDate);
                        tmpString += dateFormatter.formatDayOfYear(mainActivity,true, entry.updateDate);
                    }

                    //　有効期限
                    if (entry.expiry > 0) {
                        // An expiry is shown as year and month only for the QUICPAY kinds and
                        // DOCOMO_ID, using elements 0 and 1 of splitDate. Other card kinds show no
                        // expiry.
                        switch (cardData.cardKindAt(i)) {
                            case NANACO_QUICPAY:
                            case QUICPAY: {
                                // The initial array is replaced by the result of formatter.splitDate on
                                // the next line.
                                int[] nxt = {0, 0, 0};
                                nxt = formatter.splitDate(entry.expiry);
                                tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                                tmpString += mainActivity.getString(R.string.info_expiration);
                                tmpString += formatter.formatYearMonth(nxt[0], nxt[1]);
                                break;
                            }
                            case DOCOMO_ID: {
                                int[] nxt = {0, 0, 0};
                                nxt = formatter.splitDate(entry.expiry);
                                tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                                tmpString += mainActivity.getString(R.string.info_expiration);
                                tmpString += formatter.formatYearMonth(nxt[0], nxt[1]);
                                break;
                            }
                        }
                    }

                    // 与信限度
                    if (entry.credit > 0) {
                        // The credit limit uses the default locale's grouping, so 100000 shows as
                        // "100,000" in a locale that groups by thousands.
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        tmpString += buildCardLine(i, isMulti | isDocomoID, "");
                        tmpString += mainActivity.getString(R.string.info_credit_facility) +
                                nf.format(entry.credit) +
                                mainActivity.getString(R.string.text_yen);
                    }
                }

                // ポイント関係情報表示(Coca-Cola)
                if (formatter.issuerOf(i) == CardData.CardIssuer.COCACOLA_POINT) {
                    if (!isEmpty(tmpString)) {
                        tmpString += "<br><br>";
                    }
                    tmpString += mainActivity.getString(R.string.info_point) + "<br>";

                    tmpString += mainActivity.getString(R.string.info_point_now);
                    // Current points, then the value of points.pointNobe, then the coupon count,
                    // each followed by its unit in small type.
                    tmpString += cardData.cards[i].points.pointNow;
                    tmpString += " <small>" + mainActivity.getString(R.string.text_pt) + "</small><br>";

                    tmpString += mainActivity.getString(R.string.info_point_nobe);
                    tmpString += cardData.cards[i].points.pointNobe;
                    tmpString += " <small>" + mainActivity.getString(R.string.text_pt) + "</small><br>";

                    tmpString += mainActivity.getString(R.string.info_point_coupon);
                    tmpString += cardData.cards[i].points.pointCoupon;
                    tmpString += " <small>" + mainActivity.getString(R.string.text_mai) + "</small>";
                }
            }
        }
        // The whole card-info text is parsed once, after every card has been processed.
        cardinfoText.setText(Html.fromHtml(tmpString));

        // FP番号・ポケット数
        for (int i = 0; i < 16; i++) {
            // Only the first card with a pocket and an fpNo of zero or more is shown. The hidden
            // layout is made visible, and the break stops the search there.
            if ((cardData.cards[i].pocket != null) && (cardData.cards[i].pocket.fpNo >= 0)) {
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.layoutPocket);
                linearLayout.setVisibility(View.VISIBLE);

                tmpString = mainActivity.getString(R.string.text_fpno) +
                        String.format("%d", cardData.cards[i].pocket.fpNo) + "<br>";
                tmpString += mainActivity.getString(R.string.text_pocketnum) +
                        String.format("%d", cardData.cards[i].pocket.pocketNumber);

                TextView pocketText = (TextView) rootView.findViewById(R.id.textPocket);
                pocketText.setText(Html.fromHtml(tmpString));
                break;
            }
        }

        // カード仕様
        TextView cardspecText = (TextView) rootView.findViewById(R.id.textCardspec);

        // The spec block describes only the selected card, cardData.index.
        tmpString = mainActivity.getString(R.string.info_hist_hist) + "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_num);
        tmpString += cardData.cards[cardData.index].details.historyCount + " " + mainActivity.getString(R.string.text_ken);
        // BOTH and SEPARATE add a mode note after the count; any other history mode adds nothing.
        if (cardData.cards[cardData.index].details.historyMode == CardData.HistoryMode.BOTH) {
            tmpString += mainActivity.getString(R.string.text_hist_both);
        } else if (cardData.cards[cardData.index].details.historyMode == CardData.HistoryMode.SEPARATE) {
            tmpString += mainActivity.getString(R.string.text_hist_separate);
        }
        tmpString += "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_date);
        // YMD and MDonly have labels; any other date mode shows "none".
        if (cardData.cards[cardData.index].details.dateMode == CardData.DateMode.YMD) {
            tmpString += mainActivity.getString(R.string.text_ymd);
        } else if (cardData.cards[cardData.index].details.dateMode == CardData.DateMode.MDonly) {
            tmpString += mainActivity.getString(R.string.text_md);
        } else {
            tmpString += mainActivity.getString(R.string.text_none);
        }
        tmpString += "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_time);
        // The gate mode (both, in only, out only) is appended only when the time mode is not NONE.
        if (cardData.cards[cardData.index].details.timeMode == CardData.TimeMode.NONE) {
            tmpString += mainActivity.getString(R.string.text_none);
        } else {
            if (cardData.cards[cardData.index].details.timeMode == CardData.TimeMode.HMS) {
                tmpString += mainActivity.getString(R.string.text_hms);
            } else {
                tmpString += mainActivity.getString(R.string.text_hm);
            }
            if (cardData.cards[cardData.index].details.gateMode == CardData.GateMode.BOTH) {
                tmpString += mainActivity.getString(R.string.text_both);
            } else if (cardData.cards[cardData.index].details.gateMode == CardData.GateMode.IN_ONLY) {
                tmpString += mainActivity.getString(R.string.text_inonly);
            } else if (cardData.cards[cardData.index].details.gateMode == CardData.GateMode.OUT_ONLY) {
                tmpString += mainActivity.getString(R.string.text_outonly);
            }
        }
        tmpString += "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_granu);
        // Four granularities have labels; any other value shows "none".
        if (cardData.cards[cardData.index].details.granularity == CardData.Granularity.SEC_01) {
            tmpString += mainActivity.getString(R.string.text_sec1);
        } else if (cardData.cards[cardData.index].details.granularity == CardData.Granularity.SEC_02) {
            tmpString += mainActivity.getString(R.string.text_sec2);
        } else if (cardData.cards[cardData.index].details.granularity == CardData.Granularity.MIN_01) {
            tmpString += mainActivity.getString(R.string.text_min1);
        } else if (cardData.cards[cardData.index].details.granularity == CardData.Granularity.MIN_10) {
            tmpString += mainActivity.getString(R.string.text_min10);
        } else {
            tmpString += mainActivity.getString(R.string.text_none);
        }
        tmpString += "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_price);
        // The price unit and, below, the amount unit map YEN_01 and YEN_10 to labels; anything
        // else shows "none".
        if (cardData.cards[cardData.index].details.priceUnit == CardData.PriceUnit.YEN_01) {
            tmpString += mainActivity.getString(R.string.text_yen1);
        } else if (cardData.cards[cardData.index].details.priceUnit == CardData.PriceUnit.YEN_10) {
            tmpString += mainActivity.getString(R.string.text_yen10);
        } else {
            tmpString += mainActivity.getString(R.string.text_none);
        }
        tmpString += "<br>";

        tmpString += mainActivity.getString(R.string.info_hist_amount);
        if (cardData.cards[cardData.index].details.amountUnit == CardData.PriceUnit.YEN_01) {
            tmpString += mainActivity.getString(R.string.text_yen1);
        } else if (cardData.cards[cardData.index].details.amountUnit == CardData.PriceUnit.YEN_10) {
            tmpString += mainActivity.getString(R.string.text_yen10);
        } else {
            tmpString += mainActivity.getString(R.string.text_none);
        }
        tmpString += "<br>";

        // The gate count always appears, unlike the currency section below.
        tmpString += mainActivity.getString(R.string.info_gate_gate) + "<br>";
        tmpString += mainActivity.getString(R.string.info_gate_num);
        tmpString += cardData.cards[cardData.index].details.gateCount + " " + mainActivity.getString(R.string.text_ken) + "<br>";

        // The currency section is added only when the currency is not INVALID. A value outside the
        // three cases adds only the line break.
        if (cardData.cards[cardData.index].details.header.currency != CardData.Currency.INVALID) {
            tmpString += mainActivity.getString(R.string.info_currency) + "<br>";

            tmpString += mainActivity.getString(R.string.info_currency_type);

            CardData.Currency type = cardData.cards[cardData.index].details.header.currency;

            switch (type) {
                case CURRENCY_JPY:
                    tmpString += mainActivity.getString(R.string.currency_jpy);
                    break;
                case CURRENCY_HKD:
                    tmpString += mainActivity.getString(R.string.currency_hkd);
                    break;
                case UNKNOWN:
                    tmpString += mainActivity.getString(R.string.text_unknown);
                    break;
            }
            tmpString += "<br>";
        }

        // 非対応カードの警告
        boolean isTypeOK = true;
        CardData.CardType subCardType = cardData.cardType(cardData.index);
        // IBAPPI only adds a note. HARECA, YAMANASHI_BUSICCARD and SKYRAIL_PASS also clear isTypeOK, which opens
        // the warning dialog.
        switch (subCardType) {
            case IBAPPI:
                tmpString += "<br><small>" + mainActivity.getString(R.string.info_cannotsupport3) +
                        "</small>";
                break;
            case HARECA:
            case YAMANASHI_BUSICCARD:
            case SKYRAIL_PASS:
                tmpString += "<br><small>" + mainActivity.getString(R.string.info_cannotsupport1_0) +
                        "</small><br>";
                tmpString += "<small><small>" + mainActivity.getString(R.string.info_cannotsupport1_1) +
                        "</small></small>";
                isTypeOK = false;
                break;
            default:
                break;
        }

        // For the unsupported types, an OK-only dialog is shown in addition to the note in the
        // spec text.
        if (!isTypeOK) {
            String buf;
            String errorMsg = "";
            // In the message resource, U+23CE marks a line break, and text between U+226A and
            // U+226B is shown enlarged in red.
            buf = getString(R.string.info_cannotsupport1_msg);
            CharSequence msg = errorMsg;
            // If the resource gives no string, the dialog message stays the empty errorMsg.
            if (buf != null) {
                msg = Html.fromHtml(buf.replaceAll("\u23ce", "<br>")
                        .replaceAll("\u226a", "<font color=\"#ff0000\"><big>")
                        .replaceAll("\u226b", "</big></font>"));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setCustomTitle(formatter.createTitleView(mainActivity, mainActivity.getString(R.string.info_cannotsupport1_title)))
                    .setMessage(msg)
                    .setPositiveButton("OK", null)
                    .show();
        }

        // The spec text, including any unsupported-type note, is set after the warning dialog has
        // been requested.
        cardspecText.setText(Html.fromHtml(tmpString));

        return rootView;
    }


    /**
     * Returns an HTML fragment that starts the next field on a new line. On the first call for a
     * card index (tracked by lastIndex), with indent set, it first writes that card's reading, or
     * its name if there is no reading. Then it adds the optional escaped line and a "<br>", then
     * an indent space if indent is set, then the suffix. Example: lastIndex -1, index 2, a
     * DOCOMO_ID card with reading R, indent true, empty line gives "<br>R<br>" followed by two
     * text_space strings.
     */
    public String buildCardLine(int index, boolean indent, String line) {
        String ret = "";
        String suffix;

        // DOCOMO_ID cards get one more text_space after the indent, so their fields sit deeper
        // than those of other cards.
        switch (cardData.cardKindAt(index)) {
            case DOCOMO_ID:
                suffix = mainActivity.getString(R.string.text_space);
                break;
            default:
                suffix = "";
                break;
        }
        // lastIndex is updated even when indent is false, so a later indented call for the same
        // index writes no heading.
        if (index != lastIndex) {
            lastIndex = index;
            if (indent) {
                if (isEmpty(cardData.cards[index].details.header.reading)) {
                    if (!isEmpty(cardData.cards[index].details.header.name)) {
                        ret += "<br>" + cardData.cards[index].details.header.name;
                    }
                } else {
                    ret += "<br>" + cardData.cards[index].details.header.reading;
                }
            }
        }

        // & is escaped before < and >; otherwise the & in "&lt;" would be escaped again when the
        // result goes through Html.fromHtml.
        if (!isEmpty(line)) {
            if (!isEmpty(ret)) {
                ret += "<br>";
            }
            if (indent) {
                ret += mainActivity.getString(R.string.text_space);
            }
            ret += line.replaceAll("&", "&amp;")
                    .replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;");
        }

        // Every result ends in a line break plus the indent and suffix, so the caller appends the
        // field text directly after it.
        ret += "<br>";
        if (indent) {
            ret += mainActivity.getString(R.string.text_space);
        }
        ret += suffix;

        return ret;
    }

    /**
     * Only null and zero length count as empty; a string of spaces counts as non-empty.
     */
    public boolean isEmpty(String str) {
        return ((str == null) || (str.length() == 0));
    }
}
