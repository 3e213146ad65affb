/*
 * Builds an HTML-marked text describing one station or bus stop record and shows it in a
 * scrollable AlertDialog, followed by one button for each map or link target. The constructor
 * stores the activity, the name-conversion holder, the shared formatter and the record, and fills
 * the record's stationId when it is blank. showInfoDialog reads one preference, picks which set of
 * route fields to use, and appends sections in a fixed order, each only when its source fields are
 * non-blank. It then renders the text with Html.fromHtml and fills the static buttonLabels and
 * buttonValues arrays, indexed by button id, for the click listener that receives this object.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 駅・停留所の詳細情報を示すダイアログを表示します
 */
public final class StationInfoDialog {

    /**
     * Supplies string and integer resources, default preferences, the views and the dialog builder
     * for every step of showInfoDialog.
     */
    Activity	activity	= null;

    /**
     * The record being shown; the constructor may write into its stationId, so the caller's object
     * changes too.
     */
    private CardData.BusStop stationRecord;

    /**
     * Used only to run convertName on the main station name before it is formatted.
     */
    private CardData	infoHolder;

    /**
     * These five strings are filled at the start of each showInfoDialog call, either from the
     * record's transitionInfo or from the record's own fields, and are read only later in that
     * same call.
     */
    private String	stationInfo;
    private String	nearStationInfo;
    private String	transferInfo;
    private String	connectionInfo;
    private String	otherInfo;

	static Handler handler = new Handler();

    /**
     * Taken from MainActivity.nfcReader once, at construction, so that static field must already
     * be set when a dialog object is created.
     */
    AppHelper	formatter;

	/**
	 * 表示する駅・停留所の情報を設定します。
	 * @param activity アクティビティ
	 * @param infoHolder 名称の変換に使うオブジェクト
	 * @param stationRecord 表示する駅・停留所の情報
	 */
	public StationInfoDialog(Activity activity, CardData infoHolder, CardData.BusStop stationRecord) {
		this.activity = activity;
		this.infoHolder = infoHolder;
		// The formatter is shared program state rather than a per-dialog object, so every dialog
		// uses the same instance.
		this.formatter = MainActivity.nfcReader;
		this.stationRecord = stationRecord;
		// A station of a card's history carries its code only in id ("area-code", hex); that is
		// the station ID that setting_stationid_disp shows.
		if (isBlank(stationRecord.stationId)) {
			stationRecord.stationId = stationRecord.id;
		}
	}

	/**
	 * Static, so each showInfoDialog call replaces both arrays for every instance; entry i pairs
	 * the label and target of the button whose id is i.
	 */
	static  String[]    buttonLabels;
	static  String[]    buttonValues;

	public boolean
	isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 駅・停留所の詳細情報を示すダイアログを表示します。
	 */
    public void
	showInfoDialog() {
		// The builder takes a custom title view, the scroll view built at the end and a single OK
		// button.
		AlertDialog.Builder	dialog = new AlertDialog.Builder(activity);
		dialog.setCustomTitle(formatter.createTitleView(activity, activity.getString(R.string.text_statinfo)));

        SharedPreferences prefs;
		boolean	disp_stationid;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to false. When true, the station ID line in the reader section is allowed and
        // the operator code is added after the contract operator name.
        disp_stationid = prefs.getBoolean("setting_stationid_disp", false);

		String dialog_msg;
		// Any non-blank terminal flag switches the section headings to the send_msg0620/0630/0650
		// set and makes the near-station, connection and other notes come from the record's note
		// fields instead of the second split field.
		boolean	use_screentransitiontable = false;
		if (!isBlank(stationRecord.info.devices.terminal.flag)) {
			use_screentransitiontable = true;
		}

		// 停留所・駅の路線情報
		if (!isBlank(stationRecord.transitionInfo.nearStationInfo) || !isBlank(stationRecord.transitionInfo.connectionInfo) || !isBlank(stationRecord.transitionInfo.otherInfo)) {
			nearStationInfo	= stationRecord.transitionInfo.nearStationInfo;
			transferInfo	= stationRecord.transitionInfo.transferInfo;
			stationInfo	= stationRecord.transitionInfo.stationInfo;
			connectionInfo	= stationRecord.transitionInfo.connectionInfo;
			otherInfo		= stationRecord.transitionInfo.otherInfo;
		} else {
			nearStationInfo	= stationRecord.nearStationInfo;
			transferInfo	= stationRecord.transferInfo;
			stationInfo	= stationRecord.stationInfo;
			connectionInfo	= stationRecord.connectionInfo;
			otherInfo		= stationRecord.otherInfo;
		}

		// Each later step appends HTML-like tags that Html.fromHtml turns into text sizes,
		// underlines and line breaks.
		dialog_msg = "";

		// 名称
		if (!isBlank(stationRecord.name)) {
			// The heading opens three small tags but closes only two, and the third stays open
			// until the closing small after the short-name block. The rest of the name block is
			// therefore rendered one step smaller.
			dialog_msg += "<small><small><small><u>" + activity.getString(use_screentransitiontable ? R.string.send_msg0620 : R.string.send_msg0660) + "</u></small></small><br>";
			AppHelper.StationNameParts	ellipsis;
			String	  first = "";

			// Only the first short name is shown. All aliases follow it in smaller text, joined by
			// "/".
			if (!isBlank(stationRecord.shortNames)) {
				AppHelper.FieldSplitter	ellipsises = new AppHelper.FieldSplitter(stationRecord.shortNames);
				AppHelper.FieldSplitter	ellipses = new AppHelper.FieldSplitter(stationRecord.aliases);

				first = ellipsises.get(0);
				// The "#" check needs first to be non-blank first, because substring(0, 1) needs
				// at least one character.
				if (!isBlank(first) && first.substring(0, 1).equals("#")) {
					// "#" で始まる値は前置部と本体に分けて表示する
					ellipsis = new AppHelper.StationNameParts(first.substring(1));
					first = "<small>" + ellipsis.get(0) + "</small>";
					first = first + ellipsis.get(1);
				}
				// The loop stops at the first empty alias, so any alias after an empty one is
				// never shown. For example, with aliases A, B, an empty field and C, the output is
				// "A/B".
				if (!ellipses.get(0).isEmpty()) {
					first = first + " <small>";
					int		noEllips = 0;
					while (!ellipses.get(noEllips).isEmpty()) {
						if (noEllips != 0) {
							first = first + "/";
						}

						String element = ellipses.get(noEllips);

						// Each alias that starts with "#" is split the same way as the short name,
						// but here the prefix part is appended without its own small tag.
						if (!isBlank(element) && element.substring(0, 1).equals("#")) {
							ellipsis = new AppHelper.StationNameParts(element.substring(1));
							first = first + ellipsis.get(0);
							element = ellipsis.get(1);
						}
						first = first + element;
						noEllips++;
					}
					first = first + "</small>";
				}
				dialog_msg += first;
				// The line break is added only when something was built, so an empty short name
				// leaves no blank line.
				if (!isBlank(first)) {
					dialog_msg += "<br>";
				}
			}
		    dialog_msg += "</small>";

			if (!isBlank(stationRecord.name)) {
	    		// The name is normalized before the "#" test, so the prefix check runs on the
	    		// normalized text, not on the raw field.
	    		String s = formatter.normalizeText(stationRecord.name);
				if (s.substring(0, 1).equals("#")) {
					ellipsis = new AppHelper.StationNameParts(s.substring(1));
					dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
					s = ellipsis.get(1);
				}

				// The body part is first mapped through the holder's convertName and then
				// formatted, and only after that passed to the nine-argument formatName for
				// display in big text.
				if (!isBlank(s)) {
					s = formatter.formatName(infoHolder.convertName(s));
				}
				dialog_msg += "<big>" + formatter.formatName(false, s, null, null, null, s, null, null, null) + "</big>";
				// subName stays on the same line as the main name. suppleName, below, also ends
				// that line with its own break.
				if (!isBlank(stationRecord.subName)) {
					dialog_msg += " <small><small>";
					s = stationRecord.subName;
					if (!isBlank(s) && s.substring(0, 1).equals("#")) {
						ellipsis = new AppHelper.StationNameParts(s.substring(1));
						dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
						s = ellipsis.get(1);
					}
					dialog_msg += s + "</small></small>";
				}
				if (!isBlank(stationRecord.suppleName)) {
					dialog_msg += " <small><small>";
					s = stationRecord.suppleName;
					if (!isBlank(s) && s.substring(0, 1).equals("#")) {
						ellipsis = new AppHelper.StationNameParts(s.substring(1));
						dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
						s = ellipsis.get(1);
					}
					dialog_msg += s + "</small></small><br>";
				}

				dialog_msg += "<br>";
		    }
       	    // The reading block sits at the same level as the name check, so it is shown only when
       	    // the record has a name. When the reading starts with "#", a space is put after both
       	    // its prefix and its body.
       	    if (!isBlank(stationRecord.kanaName)) {
				dialog_msg += "<small>";
				String yomi = formatter.formatReading(stationRecord.kanaName);
				if (yomi.substring(0, 1).equals("#")) {
					ellipsis = new AppHelper.StationNameParts(yomi.substring(1));
					dialog_msg += "<small>" + ellipsis.get(0) + " </small>";
					yomi = ellipsis.get(1) + " ";
				}
				dialog_msg += yomi;
				if (!isBlank(stationRecord.kanaSubName)) {
					yomi = stationRecord.kanaSubName;
					yomi = formatter.formatReading(yomi);
					dialog_msg += " <small>" + yomi + "</small>";
				}
				if (!isBlank(stationRecord.kanaSuppleName)) {
					yomi = stationRecord.kanaSuppleName;
					yomi = formatter.formatReading(yomi);
					dialog_msg += " <small>" + yomi + "</small>";
				}
				dialog_msg += "</small><br>";
			}
		}
		// Remarks are appended as given, without the "#" prefix handling used for names.
		if (!isBlank(stationRecord.remarks)) {
			dialog_msg += "<small>" + stationRecord.remarks + "</small><br>";
		}

		dialog_msg += "<br>";

		// Section for the nearby station or route. The heading uses send_msg0630 in the
		// transition-table case and send_msg0661 otherwise, and the route name, when present, goes
		// on its own smaller line.
		if (!isBlank(nearStationInfo)) {
			String name = stationRecord.routeName;
			dialog_msg += "<small><small><small><u>" + activity.getString(use_screentransitiontable ? R.string.send_msg0630 : R.string.send_msg0661) + "</u></small></small><br>";
			AppHelper.StationNameParts	ellipsis;
			if (!isBlank(name)) {
				dialog_msg += "<small>";
	    		if (name.substring(0, 1).equals("#")) {
					ellipsis = new AppHelper.StationNameParts(name.substring(1));
					dialog_msg += ellipsis.get(0);
		    		name = ellipsis.get(1);
				}

				dialog_msg += name + "</small><br>";
			}
			AppHelper.FieldSplitter	ellipses = new AppHelper.FieldSplitter(nearStationInfo);
			String	ellipsis1;
			String	ellipsis2;

			// Only the first two split fields are used. The second appears only outside the
			// transition-table case; inside it, nearStationNote is used instead.
			ellipsis1 = ellipses.get(0);
			ellipsis2 = ellipses.get(1);

			if (ellipsis1.substring(0, 1).equals("#")) {
				ellipsis = new AppHelper.StationNameParts(ellipsis1.substring(1));
				dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
				ellipsis1 = ellipsis.get(1);
			}
			dialog_msg += ellipsis1 + "<br>";
			// In the transition-table case the note field is run through formatReading, while the
			// second split field of the other case is appended unchanged.
			if (use_screentransitiontable) {
				if (!isBlank(stationRecord.nearStationNote)) {
					dialog_msg += " <small>" + formatter.formatReading(stationRecord.nearStationNote) + "</small><br>";
				}
			} else {
				if (!isBlank(ellipsis2)) {
					dialog_msg += " <small>" + ellipsis2 + "</small><br>";
				}
			}
			dialog_msg += "</small>";
		}
		// Transfer details are shown as the first split field, plus the second in smaller text
		// when it is non-blank; no "#" prefix handling is done here.
		if (!isBlank(transferInfo)) {
			AppHelper.FieldSplitter	ellipses = new AppHelper.FieldSplitter(transferInfo);
			String	ellipsis1;
			String	ellipsis2;

			ellipsis1 = ellipses.get(0);
			ellipsis2 = ellipses.get(1);

	    	dialog_msg += "<small>" + ellipsis1 + "<br>";
			if (!isBlank(ellipsis2)) {
				dialog_msg += " <small>" + ellipsis2 + "</small><br>";
			}
	    	dialog_msg += "</small>";
		}

		// Same two-field layout as the transfer block, using the station details.
		if (!isBlank(stationInfo)) {
			AppHelper.FieldSplitter	ellipses = new AppHelper.FieldSplitter(stationInfo);
			String	ellipsis1;
			String	ellipsis2;

			ellipsis1 = ellipses.get(0);
			ellipsis2 = ellipses.get(1);

	    	dialog_msg += "<small>" + ellipsis1 + "<br>";
			if (!isBlank(ellipsis2)) {
				dialog_msg += " <small>" + ellipsis2 + "</small><br>";
			}
	    	dialog_msg += "</small>";
		}

		// An extra blank line follows only when the near-station block was written, which
		// separates it from the grouped section below.
		if (!isBlank(nearStationInfo)) {
			dialog_msg += "<br>";
		}

		// 見出しは最初の項目を出力するときに一度だけ付ける
		String section_title = "<small><small><small><u>";
		if (use_screentransitiontable) {
			section_title += activity.getString(R.string.send_msg0650);
		} else {
			section_title += activity.getString(R.string.send_msg0103);
		}
		section_title += "</u></small></small><br>";

		// The grouped heading is written at most once, before whichever of the connection, other
		// and four flag entries comes first. For example, a record with only the temporary flag
		// set gets the heading and then just the temporary label.
		boolean	block_title_sent = false;

		if (!isBlank(connectionInfo)) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}

			AppHelper.FieldSplitter	ellipses = new AppHelper.FieldSplitter(connectionInfo);
			AppHelper.StationNameParts	ellipsis;
			String	ellipsis1;
			String	ellipsis2;

			ellipsis1 = ellipses.get(0);
			ellipsis2 = ellipses.get(1);

			// A connection entry starting with "#" gets its prefix in small text before the body,
			// as with names.
			if (ellipsis1.substring(0, 1).equals("#")) {
				ellipsis = new AppHelper.StationNameParts(ellipsis1.substring(1));
				dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
				ellipsis1 = ellipsis.get(1);
			}

			dialog_msg += ellipsis1 + "<br>";
			if (use_screentransitiontable) {
				if (!isBlank(stationRecord.connectionNote)) {
					dialog_msg += " <small>" + formatter.formatReading(stationRecord.connectionNote) + "</small><br>";
				}
			} else {
				if (!isBlank(ellipsis2)) {
					dialog_msg += " <small>" + ellipsis2 + "</small><br>";
				}
			}
		}

		// The other-info value is not split into fields; all of it, minus any "#" prefix part,
		// becomes one line.
		if (!isBlank(otherInfo)) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}

			String name = otherInfo;

			if (name.substring(0, 1).equals("#")) {
				AppHelper.StationNameParts ellipsis = new AppHelper.StationNameParts(name.substring(1));
				dialog_msg += "<small>" + ellipsis.get(0) + "</small>";
				name = ellipsis.get(1);
			}

			dialog_msg += name + "<br>";

			if (use_screentransitiontable) {
				if (!isBlank(stationRecord.otherNote)) {
					dialog_msg += " <small>" + formatter.formatReading(stationRecord.otherNote) + "</small><br>";
				}
			}
		}

		// &lt; and &gt; are entity escapes, so Html.fromHtml shows literal angle brackets around
		// the label instead of reading them as a tag.
		if (stationRecord.flags.subsidized) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}
			dialog_msg += "&lt;" + activity.getString(R.string.text_hojo) + "&gt;<br>";
		}
		// Either of the two hail-and-ride flags yields a single label, so both set still print it
		// only once.
		if (stationRecord.flags.hailAndRide1 || stationRecord.flags.hailAndRide2) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}
			dialog_msg += "&lt;" + activity.getString(R.string.text_hail_and_ride) + "&gt;<br>";
		}
		if (stationRecord.flags.licenseMaintenance) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}
			dialog_msg += "&lt;" + activity.getString(R.string.text_menkyoiji) + "&gt;<br>";
		}
		if (stationRecord.flags.temporary) {
			if (!block_title_sent) {
				dialog_msg += section_title;
				block_title_sent = true;
			}
			dialog_msg += "&lt;" + activity.getString(R.string.text_rinji) + "&gt;<br>";
		}

       	// The trailing blank line is added only when at least one grouped entry was written.
       	if (block_title_sent) {
			dialog_msg += "<br>";
		}
		dialog_msg += "</small>";

		// Extra info is appended as given, under its own heading.
		if (!isBlank(stationRecord.extraInfo)) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.send_msg0803) + "</u></small></small><br>";
			dialog_msg += stationRecord.extraInfo + "</small><br>";
		}

		dialog_msg += "<br>";

		// 産業分類
		if (!isBlank(stationRecord.info.category)) {
			int industry_version = activity.getResources().getInteger(R.integer.db_industry_version);
			IndustryDatabaseHelper	db = new IndustryDatabaseHelper(activity, industry_version);

			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_sangyohyojun) + "</u></small><br>";
			AppHelper.CategorySplitter	linelist = new AppHelper.CategorySplitter(stationRecord.info.category);
			int lastIndex = linelist.lastIndex();
			String[]	com = null;
            int i = 0;
            while (i <= lastIndex) {
				String code = linelist.get(i);
				String[]	row = db.lookupByCode(code);
				if (!isBlank(row[3])) {
					String text_space = activity.getString(R.string.text_space);
					if (text_space == null) {
						text_space = "\u3000";
					}
					// 直前の行と同じ上位分類は省略する
					if (i == 0 || !row[0].equals(com[0])) {
						dialog_msg += row[4] + " " + row[0] + "<br>";
					}
					if (i == 0 || !row[1].equals(com[1])) {
						dialog_msg += text_space + row[5] + " " + row[1] + "<br>";
					}
					if (i == 0 || !row[2].equals(com[2])) {
						// Each level down is indented by one more text_space, so the code's own
						// line carries three.
						dialog_msg += text_space + text_space + row[6] + " " + row[2] + "<br>";
					}
					dialog_msg += text_space + text_space + text_space + code + " " + row[3] + "<br>";
				}
				i++;
				// com takes every row, skipped ones included, so the comparison is always with the
				// row just before, not the last row printed.
				com = row;
			}
			dialog_msg += "</small></small><br>";
		}

		// The management note is appended as given under its heading, followed by two line breaks.
		if (!isBlank(stationRecord.info.managementNote)) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.send_msg0902) + "</u></small></small><br>";
			dialog_msg += stationRecord.info.managementNote + "</small><br><br>";
		}

		// The shop heading appears when any of the five shop fields is set. shop0 alone is split
		// into two fields, and each field is parsed as a value with an optional label.
		if (!(isBlank(stationRecord.info.manageShops.shop0) && isBlank(stationRecord.info.manageShops.shop1) && isBlank(stationRecord.info.manageShops.shop2) && isBlank(stationRecord.info.manageShops.shop3) && isBlank(stationRecord.info.manageShops.shop4))) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_mnginfo_shop) + "</u></small></small><br>";
			AppHelper.FieldSplitter	ellipses;
			AppHelper.LabeledValue	ellipsis;
			if (!isBlank(stationRecord.info.manageShops.shop0)) {
				ellipses = new AppHelper.FieldSplitter(stationRecord.info.manageShops.shop0);
				// In a LabeledValue, part 1 is the label, printed before a colon only when
				// non-blank, and part 0 is the value.
				ellipsis = new AppHelper.LabeledValue(ellipses.get(0));
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
				}
				dialog_msg += ellipsis.get(0) + "<br>";
				if (!isBlank(ellipses.get(1))) {
					ellipsis = new AppHelper.LabeledValue(ellipses.get(1));
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
				}
			}
			if (!isBlank(stationRecord.info.manageShops.shop1)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.manageShops.shop1);
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
				}
				dialog_msg += ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.manageShops.shop2)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.manageShops.shop2);
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
				}
				dialog_msg += ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.manageShops.shop3)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.manageShops.shop3);
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
				}
				dialog_msg += ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.manageShops.shop4)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.manageShops.shop4);
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
				}
				dialog_msg += ellipsis.get(0) + "<br>";
			}
			dialog_msg += "</small><br>";
		}

		boolean b = false;
		// This first pass only decides whether any entry has a non-blank control field, so that
		// the heading is written only when at least one will show.
		for (CardData.BusStop.TerminalGroup.TerminalEntry entry : stationRecord.info.controls) {
			if (!isBlank(entry.ctrl0) || !isBlank(entry.ctrl1) || !isBlank(entry.ctrl2) || !isBlank(entry.ctrl3) || !isBlank(entry.ctrl4)) {
				b = true;
				break;
			}
		}

		if (b) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_mnginfo_ctrl) + "</u></small></small><br>";
			for (CardData.BusStop.TerminalGroup.TerminalEntry entry : stationRecord.info.controls) {
				// b is reused per entry, so a blank separator line follows only the entries that
				// printed at least one field.
				b = false;
				AppHelper.FieldSplitter	ellipses;
				AppHelper.LabeledValue	ellipsis;
				if (!isBlank(entry.ctrl0)) {
					// As with shop0, ctrl0 alone is split into two fields, while ctrl1 to ctrl4
					// are each one labeled value.
					ellipses = new AppHelper.FieldSplitter(entry.ctrl0);
					ellipsis = new AppHelper.LabeledValue(ellipses.get(0));
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
					if (!isBlank(ellipses.get(1))) {
						ellipsis = new AppHelper.LabeledValue(ellipses.get(1));
						if (!isBlank(ellipsis.get(1))) {
							dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
						}
						dialog_msg += ellipsis.get(0) + "<br>";
					}
					b = true;
				}
				if (!isBlank(entry.ctrl1)) {
					ellipsis = new AppHelper.LabeledValue(entry.ctrl1);
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
					b = true;
				}
				if (!isBlank(entry.ctrl2)) {
					ellipsis = new AppHelper.LabeledValue(entry.ctrl2);
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
					b = true;
				}
				if (!isBlank(entry.ctrl3)) {
					ellipsis = new AppHelper.LabeledValue(entry.ctrl3);
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
					b = true;
				}
				if (!isBlank(entry.ctrl4)) {
					ellipsis = new AppHelper.LabeledValue(entry.ctrl4);
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += "<small>" + ellipsis.get(1) + ":</small> ";
					}
					dialog_msg += ellipsis.get(0) + "<br>";
					b = true;
				}
				if (b) {
					dialog_msg += "<br>";
				}
			}
			dialog_msg += "</small><br>";
		}


		// The terminal section opens when any terminal field is set, or when the flag is non-blank
		// and not "-". A flag of "-" with all other fields blank shows nothing.
		if (!(isBlank(stationRecord.info.devices.terminal.machineNum) && isBlank(stationRecord.info.devices.terminal.maker) && isBlank(stationRecord.info.devices.terminal.modelName) && isBlank(stationRecord.info.devices.terminal.productNo) && isBlank(stationRecord.info.devices.terminal.extInfo) && isBlank(stationRecord.info.devices.terminal.softMaker) && isBlank(stationRecord.info.devices.terminal.softName) && (isBlank(stationRecord.info.devices.terminal.flag) || stationRecord.info.devices.terminal.flag.equals("-")))) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_terminfo_regi) + "</u></small></small><br>";
			AppHelper.FieldSplitter	ellipses;
			AppHelper.LabeledValue	ellipsis;

			if (!isBlank(stationRecord.info.devices.terminal.flag)) {
				// Only the flag's first character is looked up, as a position in the index array.
				String value = stationRecord.info.devices.terminal.flag.substring(0, 1);

				// 区分コードの位置から区分名を引く
				ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
						MainActivity.instance, R.array.sales_categorytype_idx, R.layout.activity_sales_spinnter_item);
				ArrayAdapter<CharSequence> spinnerAdapterNameTable = ArrayAdapter.createFromResource(
						MainActivity.instance, R.array.sales_categorytype, R.layout.activity_sales_send_spinnter_item);

				// getPosition gives -1 when the character is absent. Because position > 0 is
				// required, neither a missing value nor the entry at position 0 prints a category
				// name.
				int position2 = spinnerAdapter.getPosition(value);

				if (position2 > 0) {
					try {
						// Reads the name array at the same position as the index array. The catch
						// drops a position past the end of the name array, so that case adds
						// nothing.
						dialog_msg += spinnerAdapterNameTable.getItem(position2) + "<br>";
					} catch (IndexOutOfBoundsException e) {
					}
				}
			}

			// Both split fields of the machine number get their own line, with no label.
			if (!isBlank(stationRecord.info.devices.terminal.machineNum)) {
				ellipses = new AppHelper.FieldSplitter(stationRecord.info.devices.terminal.machineNum);
				dialog_msg += ellipses.get(0) + "<br>";
				if (!isBlank(ellipses.get(1))) {
					dialog_msg += ellipses.get(1) + "<br>";
				}
			}
			if (!isBlank(stationRecord.info.devices.terminal.maker)) {
				dialog_msg += "<small>" + activity.getString(R.string.text_maker) + "</small> " + formatter.normalizeText(stationRecord.info.devices.terminal.maker) + "<br>";
			}
			// A custom label from the value is followed by " :". Without one, the matching
			// resource text is used as given.
			if (!isBlank(stationRecord.info.devices.terminal.modelName)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.terminal.modelName);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_prodname);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.terminal.productNo)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.terminal.productNo);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_prodnum);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			// Extended info has no default label, so without a custom label only the empty small
			// tags precede the value.
			if (!isBlank(stationRecord.info.devices.terminal.extInfo)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.terminal.extInfo);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.terminal.softMaker)) {
				// The software maker is normalized before it is split into label and value, unlike
				// the reader device's software maker further down.
				ellipsis = new AppHelper.LabeledValue(formatter.normalizeText(stationRecord.info.devices.terminal.softMaker));
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_softmaker);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.terminal.softName)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.terminal.softName);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_softname);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			dialog_msg += "</small><br>";
		}

		// The ID line needs the preference, a non-blank stationId, and a stationIdDate that is
		// blank or parses to 0 or more. For example, with the preference on and no date, the ID is
		// always shown.
		boolean	disp_balockid = disp_stationid && !isBlank(stationRecord.stationId) && (isBlank(stationRecord.stationIdDate) || formatter.parseDate(stationRecord.stationIdDate) >= 0);
		// The reader section opens when the ID line is due or any of the card name, operator code
		// or three reader IDs is set.
		if (!(isBlank(stationRecord.info.cardName) && !disp_balockid && isBlank(stationRecord.info.cyberneOperatorCode) && isBlank(stationRecord.info.devices.sprwid.id1) && isBlank(stationRecord.info.devices.sprwid.id2) && isBlank(stationRecord.info.devices.sprwid.id3))) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_terminfo_icrw2) + "</u></small></small><br>";
			AppHelper.FieldSplitter	ellipses;
			AppHelper.LabeledValue	ellipsis;
			if (disp_balockid) {
				dialog_msg += "<small>" + "ID:" + "</small> " + stationRecord.stationId + "<br>";
			}

			if (!isBlank(stationRecord.info.cardName)) {
				dialog_msg += "<small>" + activity.getString(R.string.text_keiyakucard) + "</small> ";
				// The exact value "?????" is shown as the localized unknown-card text instead of
				// as given.
				if (stationRecord.info.cardName.equals("?????")) {
					dialog_msg += activity.getString(R.string.text_unknown_card);
				} else {
					dialog_msg += stationRecord.info.cardName;
				}
				dialog_msg += "<br>";
			}

			String[]	cyberneOpNames = null;
			// The operator code is looked up in a versioned table, and only the first returned
			// name is used.
			if (!isBlank(stationRecord.info.cyberneOperatorCode)) {
				int cyberne_version = activity.getResources().getInteger(R.integer.db_cyberne_sales_enterprise_version);
				CyberneSalesEnterprise		cyberneSalesEnterprise = new CyberneSalesEnterprise(activity, cyberne_version);
				cyberneOpNames = cyberneSalesEnterprise.findByCode(stationRecord.info.cyberneOperatorCode, 0);
			}

			// With id1 present, the operator name follows it in parentheses. Without id1, the
			// operator gets its own line instead, with its code added when the ID preference is
			// on.
			if (!isBlank(stationRecord.info.devices.sprwid.id1)) {
				dialog_msg += "<small>" + activity.getString(R.string.text_cyberne_sprwid) + ":</small> " + stationRecord.info.devices.sprwid.id1;
				if (cyberneOpNames != null && cyberneOpNames.length > 0 && !isBlank(cyberneOpNames[0])) {
					dialog_msg += "<small> (" + cyberneOpNames[0] + ")</small>";
				}
				dialog_msg += "<br>";
			} else {
				if (cyberneOpNames != null && cyberneOpNames.length > 0 && !isBlank(cyberneOpNames[0])) {
					dialog_msg += "<small>" + activity.getString(R.string.text_keiyakuope) + "</small> ";
					dialog_msg += cyberneOpNames[0];
					if (disp_stationid) {
						dialog_msg += "(" + stationRecord.info.cyberneOperatorCode + ")";
					}
					dialog_msg += "<br>";
				}
			}
			if (!isBlank(stationRecord.info.devices.sprwid.id2)) {
				// The second split field is a two-letter code that picks a fixed display name, and
				// one code uses a localized resource. An unlisted code leaves the name empty, and
				// then no parenthesized name is added.
				ellipses = new AppHelper.FieldSplitter(stationRecord.info.devices.sprwid.id2);
				String strSprwidOpName = "";
				switch (ellipses.get(1)) {
					case "IF":
						strSprwidOpName = "INFOX";
						break;
					case "CN":
						strSprwidOpName = "CARDNET";
						break;
					case "CR":
						strSprwidOpName = "C\u2192REX";
						break;
					case "GC":
						strSprwidOpName = "GCAN";
						break;
					case "JM":
						strSprwidOpName = "J-Mups";
						break;
					case "KA":
						strSprwidOpName = "KAZAPi";
						break;
					case "CP":
						strSprwidOpName = "CREPiCO";
						break;
					case "TC":
						strSprwidOpName = "Thincacloud";
						break;
					case "YA":
						strSprwidOpName = "YAMATO";
						break;
					case "RP":
						strSprwidOpName = activity.getString(R.string.text_rakutenpay);
						break;
					case "CO":
						strSprwidOpName = "Coiney";
						break;
					case "GM":
						strSprwidOpName = "GMO";
						break;
				}
				if (!isBlank(ellipses.get(0))) {
					ellipsis = new AppHelper.LabeledValue(ellipses.get(0));
					dialog_msg += "<small>";
					if (!isBlank(ellipsis.get(1))) {
						dialog_msg += ellipsis.get(1);
					} else {
						// When no label is given, the display name chosen for code JM selects a
						// different default label resource from all other codes.
						if (strSprwidOpName.equals("J-Mups")) {
							dialog_msg += activity.getString(R.string.text_credit_sprwidjm);
						} else {
							dialog_msg += activity.getString(R.string.text_credit_sprwid1);
						}
					}
					dialog_msg += ":</small> ";
					dialog_msg += ellipsis.get(0);
				}
				if (!strSprwidOpName.isEmpty()) {
					dialog_msg += "<small> (" + strSprwidOpName + ")</small>";
				}
				dialog_msg += "<br>";
			}
			// id3 is a single labeled value whose default label is text_credit_sprwid2.
			if (!isBlank(stationRecord.info.devices.sprwid.id3)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.sprwid.id3);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1);
				} else {
					dialog_msg += activity.getString(R.string.text_credit_sprwid2);
				}
				dialog_msg += ":</small> " + ellipsis.get(0) + "<br>";
			}
			dialog_msg += "</small><br>";
		}

		// The reader device section follows the same label-or-default pattern as the terminal
		// section, and its maker also uses a LabeledValue.
		if (!(isBlank(stationRecord.info.devices.icrw.maker) && isBlank(stationRecord.info.devices.icrw.modelName) && isBlank(stationRecord.info.devices.icrw.productNo) && isBlank(stationRecord.info.devices.icrw.extInfo) && isBlank(stationRecord.info.devices.icrw.softMaker) && isBlank(stationRecord.info.devices.icrw.softName))) {
			dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_terminfo_icrw1) + "</u></small></small><br>";
			AppHelper.LabeledValue	ellipsis;
			if (!isBlank(stationRecord.info.devices.icrw.maker)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.maker);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_maker);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.icrw.modelName)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.modelName);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_prodname);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.icrw.productNo)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.productNo);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_prodnum);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.icrw.extInfo)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.extInfo);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.icrw.softMaker)) {
				// Unlike the terminal software maker, this value is not normalized before it is
				// split.
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.softMaker);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_softmaker);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			if (!isBlank(stationRecord.info.devices.icrw.softName)) {
				ellipsis = new AppHelper.LabeledValue(stationRecord.info.devices.icrw.softName);
				dialog_msg += "<small>";
				if (!isBlank(ellipsis.get(1))) {
					dialog_msg += ellipsis.get(1) + " :";
				} else {
					dialog_msg += activity.getString(R.string.text_softname);
				}
				dialog_msg += "</small> " + ellipsis.get(0) + "<br>";
			}
			dialog_msg += "</small><br>";
		}

		// 最終確認日
		if (!isBlank(stationRecord.lastCheckDate)) {
			int lastCheckDate = formatter.parseDate(stationRecord.lastCheckDate);
			if (lastCheckDate > 0) {
				HolidayCalendar holidayCalendar = new HolidayCalendar();

				// The parsed value is turned into year, month and day for both the plain date text
				// and the holiday calendar suffix.
				int[] ymd = formatter.toYmd(lastCheckDate);
				dialog_msg += "<small><small><small><u>" + activity.getString(R.string.text_lastchkdate) + "</u></small></small><br>";
				dialog_msg += formatter.formatDate(ymd[0],ymd[1],ymd[2]) + holidayCalendar.formatDate(MainActivity.instance, true, ymd[0], ymd[1], ymd[2]) + "</small><br>";
			}
		}

		// Layout: a ScrollView holds one vertical LinearLayout, which holds the message TextView
		// and then one row for each link button.
		ScrollView		scrollView;
		scrollView = new ScrollView(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(0, 0, 0, 30);

		TextView	textView;
		textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView.setTextColor(Color.BLACK);
		// Padding scales with scaledDensity. For example, at 2.0 the text gets 20 px left and
		// right and 10 px top and bottom.
		int padH = (int)(activity.getResources().getDisplayMetrics().scaledDensity * 10.0F);
		int padV = (int)(activity.getResources().getDisplayMetrics().scaledDensity * 5.0F);
		textView.setPadding(padH, padV, padH, padV);
		// Every tag appended above is read here. Tags left unclosed simply keep their size to the
		// end of the text.
		textView.setText(Html.fromHtml(dialog_msg));
		if (textView.getParent() != null) {
			((ViewGroup)textView.getParent()).removeView(textView);
		}
		linearLayout.addView(textView);

		Button	button;

		AppHelper.FieldSplitter	ellipses;
		// The database helpers fill coordinate; mapLinks, when set, takes its place.
		ellipses = new AppHelper.FieldSplitter(isBlank(stationRecord.mapLinks) ? stationRecord.coordinate : stationRecord.mapLinks);
		// Exactly two fields that are equal collapse to one. For example, fields X and X give
		// scopeEnd 0, so there is a single button.
		int scopeEnd = ellipses.lastIndex();
		if (scopeEnd == 1 && ellipses.get(0).equals(ellipses.get(1))) {
			scopeEnd--;
		}

		// Both static arrays are replaced with ones of this call's size, so entries from an
		// earlier dialog are gone.
		int len = scopeEnd + 1;
		buttonLabels = new String[len];
		buttonValues = new String[len];
		AppHelper.LabeledValue	ellipsis;
		for (int index = 0; index <= scopeEnd; index++) {
			ellipsis = new AppHelper.LabeledValue(ellipses.get(index));
			// The first button's target is field 0's value part. Its label is mapLabel or the
			// default view-map text, and any label inside field 0 is ignored.
			if (index == 0) {
				buttonValues[index] = ellipsis.get(0);
				if (!isBlank(stationRecord.mapLabel)) {
					buttonLabels[index] = stationRecord.mapLabel;
				} else {
					buttonLabels[index] = activity.getString(R.string.text_viewmap);
				}
			} else {
				buttonValues[index] = ellipsis.get(0);
				// Later buttons use their formatted label when one is present. Otherwise the
				// target value itself serves as the button text.
				if (!isBlank(ellipsis.get(1, true))) {
					buttonLabels[index] = formatter.formatTitle(ellipsis.get(1, true));
				} else {
					buttonLabels[index] = ellipsis.get(0);
				}
			}
			// No button is made for an index whose label is blank, but its array entries stay in
			// place, so button ids still match array positions.
			if (!isBlank(buttonLabels[index])) {
				LinearLayout linearLayout2 = new LinearLayout(activity);
				// The first button is flush left, while the rest are indented 50 px so they read
				// as sub-links.
				linearLayout2.setPadding(index == 0 ? 0 : 50, 0, 0, 0);

				button = new Button(activity);
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				button.setText(buttonLabels[index]);
				int btnPadH = (int)(activity.getResources().getDisplayMetrics().scaledDensity * 20.0F);
				int btnPadV = (int)(activity.getResources().getDisplayMetrics().scaledDensity * 10.0F);
				button.setPadding(btnPadH, btnPadV, btnPadH, btnPadV);
				// The id is the index into buttonLabels and buttonValues, which lets one shared
				// listener class tell the buttons apart.
				button.setId(index);
				if (isBlank(buttonValues[index])) {
					// リンク先がなければ押せないようにする
					button.setEnabled(false);
				}
				button.setOnClickListener(new ShopPopupClickListener(this));
				if (button.getParent() != null) {
					((ViewGroup)button.getParent()).removeView(button);
				}
				linearLayout2.addView(button);
				if (linearLayout2.getParent() != null) {
					((ViewGroup)linearLayout2.getParent()).removeView(linearLayout2);
				}
				linearLayout.addView(linearLayout2);
			}
		}

		if (linearLayout.getParent() != null) {
			((ViewGroup)linearLayout.getParent()).removeView(linearLayout);
		}
		scrollView.addView(linearLayout);

		dialog.setView(scrollView);

		// The OK button gets a listener object that is given this dialog object.
		dialog.setPositiveButton("OK", new NoopDialogListener(this));
		dialog.create();
		dialog.show();
	}
}
