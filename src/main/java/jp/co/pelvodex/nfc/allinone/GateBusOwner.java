/*
 * Shows the trip records of the currently selected card as a list, with one HTML-formatted row per
 * record, and offers a long-press menu per row. onCreateView takes the activity, card data and
 * formatter from static fields of MainActivity and then builds the rows with buildGateItems, which
 * calls buildStationHtml and getGateLabel for each stop. onCreateContextMenu records the pressed
 * row in the static selectedIndex and copies its stops into the static menuEntries.
 * onContextItemSelected reads both to open a stop info dialog or to start a selection activity, so
 * it depends on a context menu having been built first. The static skipDetails flag passes a
 * result from buildStationHtml back to buildGateItems.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Fragment whose rows and menus are built entirely from the card selected by cardData.index. Every
 * builder method dereferences formatter, cardData and mainActivity, so none of them may run before
 * onCreateView has assigned these fields.
 */
public class GateBusOwner extends android.support.v4.app.Fragment {

	/*
	 * コンストラクタ:
	 */
	public GateBusOwner() {
		/*
		 * 基底設定:
		 */
		setHasOptionsMenu(true);
		/*
		 * メニュー項目バッファの初期化:
		 */
		resetMenuEntries();
	}

	/*
	 * 一覧表表示コールバック:
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView
	(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		/*
		 * フラグメント設定:
		 */
		rootView = inflater.inflate
		(
			R.layout.fragment_gate,
			null
		);
		/*
		 * 見出し設定:
		 */
		String html = getString(R.string.gate_setsumei);
		// The string resource stores its markup with escaped angle brackets, so they are restored
		// before parsing; for example "&lt;b&gt;" becomes "<b>" and is then shown as bold text.
		if (html != null) {
			/*
			 * エスケープされたタグを戻す:
			 */
			html = html.replaceAll("&lt;", "<");
			html = html.replaceAll("&gt;", ">");
			// The heading TextView is looked up inside the layout just inflated into rootView, not
			// in the activity's layout.
			TextView textView = (TextView)rootView.findViewById
			(
				R.id.textgatesetsumei
			);
			textView.setText(Html.fromHtml(html));
		}
		/*
		 * ListViewの取得:
		 */
		listView = (ListView)rootView.findViewById
		(
			R.id.gatelistView
		);
		/*
		 * メインアクティビティへの接続:
		 */
		mainActivity = MainActivity.instance;
		// Without the activity nothing below can work, so the process is killed; the empty loop
		// keeps this thread from reaching code that would use the null reference while the kill
		// takes effect.
		if (mainActivity == null) {
			android.os.Process.killProcess
			(
				android.os.Process.myPid()
			);
			while (true) {}
		} else {
			// Stored for ResourceImageGetter, which resolves <img> names to drawables of this
			// package.
			packageName = mainActivity.getPackageName();
		}
		/*
		 * カードデータへの接続:
		 */
		cardData = MainActivity.cardReader;
		// Same handling as for a missing activity, except that the activity is finished before the
		// process is killed.
		if (cardData == null) {
			/*
			 * アプリが異常な状態になった場合
			 */
			if (mainActivity != null) {
				mainActivity.finish();
			}
			android.os.Process.killProcess
			(
				android.os.Process.myPid()
			);
			while (true) {}
		}
		/*
		 * NFCリーダへの接続:
		 */
		formatter = MainActivity.nfcReader;
		// The NFC reader object is kept as formatter and does all the text, date, time and number
		// formatting used below.
		if (formatter == null) {
			/*
			 * アプリが異常な状態になった場合
			 */
			if (mainActivity != null) {
				mainActivity.finish();
			}
			android.os.Process.killProcess
			(
				android.os.Process.myPid()
			);
			while (true) {}
		}
		// The shared flag ends up true only when isPremium() is false. While it is true, rows
		// after the first show a fixed symbol instead of station details, and context menus for
		// those rows get blank names and no report entry.
		MainActivity.flags.enabled = false;
		if (!formatter.isPremium()) {
			/*
			 * 準備が完了していない場合
			 */
			MainActivity.flags.enabled = true;
		}
		/*
		 * シンプルアダプタの用意:
		 */
		if ((CardData.cards[cardData.index].trips.size() == 0) ||
			(CardData.cards[cardData.index].trips.get(0).date == 0)) {
			/*
			 * 取引なし
			 */
			gateAdapter = new SimpleAdapter
			(
				mainActivity,
				buildNoHistoryItems(),
				R.layout.item_history0,
				new String[]
				{
					"msg"
				},
				new int[]
				{
					R.id.itemMsg
				}
			);
			// With no records (empty list, or a first record whose date is 0) the flag is cleared,
			// so the single message row is never treated as hidden, and no context menu is
			// registered.
			MainActivity.flags.enabled = false;
		} else {
			/*
			 * 取引あり
			 */
			gateAdapter = new GateAdapter
			(
				this,
				mainActivity,
				buildGateItems(),
				R.layout.item_gate,
				new String[]
				{
					"num",
					"stationtime",
					"stationname",
					"gateiomark",
					"gatename",
					"price",
					"extstaname",
					"extgatename",
					"extprice"
				},
				new int[]
				{
					R.id.gateDate,
					R.id.gateStationTime,
					R.id.gateStationName,
					R.id.gateGateIOmark,
					R.id.gateGateName,
					R.id.gatePrice,
					R.id.gateExtStationName,
					R.id.gateExtGateName,
					R.id.gateExtPrice
				}
			);
			/*
			 * 履歴エントリーに対して
			 * コンテキスト・メニューを登録:
			 */
			registerForContextMenu(listView);
		}
		// The binder is attached to whichever adapter was created above, the one-message list or
		// the trip rows.
		gateAdapter.setViewBinder(new GateViewBinder(this));
		/*
		 * ListViewへのアダプタ登録:
		 */
		listView.setAdapter(gateAdapter);
		// Invalidation and relayout are requested right after the adapter is set, so that the new
		// rows get measured and drawn.
		listView.invalidate();
		listView.requestLayout();
		// The touch listener receives this fragment, so it can reach the fields of this instance.
		listView.setOnTouchListener(new GateTouchListener(this));
		/*
		 * 通知登録の強制発行:
		 */
		gateAdapter.notifyDataSetChanged();
		/*
		 * ビュールートの返却:
		 */
		return rootView;
	}

	/*
	 * HTMLテキスト処理:
	 */
	public CharSequence toHtml
	(
		String html,
		ResourceImageGetter resolver
	) {
		// The resolver turns every <img src="name"> tag into a drawable. No tag handler is passed,
		// so unknown tags get only the default handling of Html.fromHtml.
		return (Html.fromHtml
		(
			html,
			resolver,
			null
		));
	}

    /**
     * Inner, not static, because getDrawable needs getResources(), packageName and mainActivity
     * from the enclosing fragment. The stored context is not used by getDrawable.
     */
    public class ResourceImageGetter implements Html.ImageGetter {
        Context context = null;

        public ResourceImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String gateMark) {
			// The src value of an <img> tag is taken as a drawable resource name in this package;
			// for example <img src="out"> is looked up as the drawable named out.
			int resId = getResources().getIdentifier
			(
				gateMark,
				"drawable",
				packageName
			);
            Drawable d = ContextCompat.getDrawable
			(
				mainActivity,
				resId
			);
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            // x is the target height in pixels: 20 scaled pixels times scaledDensity. With a
            // scaledDensity of 2.0 the height is 40.
            int x = (int)(getResources().getDisplayMetrics().scaledDensity * 20.0F);
            /*
             * 高さを揃えて幅を縦横比で合わせる:
             */
            int y = (int)((double)w * ((double)x / (double)h));
            // The width keeps the aspect ratio at the fixed height: an image of 60×30 with x = 40
            // gets y = 60 × 40 / 30 = 80, so its bounds are 80 wide and 40 high.
            d.setBounds(0, 0, y, x);
            return d;
        }
    }

	/*
	 * 駅名ラベルの取得:
	 */
	public String getGateLabel
	(
		int pos,
		CardData.BusStop busStop
	) {
		// pos is not used. The label depends only on the transport kind that findTransport derives
		// from stationId, formatted with an UNKNOWN action kind. Callers use the result as the
		// fallback mark in buildStationHtml and as part of the context menu titles.
		String gateIcon = cardData.formatTransport
		(
			cardData.findTransport(busStop.stationId),
			CardData.ActionKind.UNKNOWN,
			true
		);
		return (gateIcon);
	}

	/*
	 * 駅エントリーのHTMLを構築:
	 */
	public String buildStationHtml
	(
		CardData.BusStop busStop,
		String gateMark
	) {
		// Collects the prefixes placed before the label. It stays empty unless the station key
		// marks the stop as unknown.
		String commaType = "";
		String html;
		/*
		 * 推定マーク:
		 */
		if (!isBlank(busStop.stationKey)) {
			// An index value (toInt) of 90 or more marks the stop as unknown and prefixes a question mark.
			// The flag set on busStop is what the caller reads afterwards to raise the estimation
			// warning.
			if (formatter.toInt(busStop.stationKey) >= 90) {
				busStop.flags.unknown = true;
				commaType += "\u2753";
			}
		}
		// An explicit label on the stop takes precedence over the mark computed by getGateLabel;
		// both are shrunk by two small tags.
		if (isBlank(busStop.label)) {
			html = commaType + "<small><small>" + gateMark + " </small></small>";
		} else {
			html = commaType + "<small><small>" + busStop.label + " </small></small>";
		}
		/*
		 * 駅名がない場合は事業者名で表示:
		 */
		if ((busStop.stationName == null) ||
			busStop.stationName.equals("\000")) {
			// With no station name, only operator names are shown. If operator1 is null, nothing
			// besides the prefix and the label is added. An operator1 that is empty or NUL gets
			// the no-name text after its (possibly empty) formatted form.
			if (busStop.operator1 != null) {
				html += formatter.formatName(busStop.operator1);
				if (isBlank(busStop.operator1)) {
					html += getString(R.string.text_noname);
				}
				html += " <small><small><small>";
				if (!isBlank(busStop.operator2)) {
					html += " " +
							formatter.formatName(busStop.operator2);
				}
				if (!isBlank(busStop.line)) {
					html += formatter.formatName(busStop.line);
					if (!isBlank(busStop.lineGroup)) {
						html += " " +
								formatter.formatName(busStop.lineGroup);
					}
				}
				html += "</small></small></small>";
			}
			// Tells buildGateItems to leave out the gate area, name and number for this stop.
			// Callers reset the static flag to false before every stop, because this method only
			// ever sets it to true. The early return also skips fillStation.
			skipDetails = true;
			return (html);
		} else {
			// Runs only for stops that have a station name, and before the name fields below are
			// read.
			cardData.fillStation
			(
				busStop
			);
		}
		/*
		 * 駅名の確定情報表示:
		 */
		if (!isBlank(busStop.stationName)) {
			// The full name is built from the main, sub and supplementary names and their
			// romanized forms; empty strings are passed in the fourth and eighth argument
			// positions.
			html += formatter.formatName
			(
				false,
				busStop.stationName,
				busStop.subName,
				"",
				busStop.suppleName,
				busStop.romaName,
				busStop.romaSubName,
				"",
				busStop.romaSuppleName
			);
		} else
		if (busStop.operator1 != null) {
			// A station name that is empty but not null falls back to the no-name text, but only
			// when operator1 is set.
			html += getString(R.string.text_noname);
		}
		/*
		 * 補足情報:
		 */
		html += " <small><small>";
		// The angle brackets are written as entities so that, after HTML parsing, the note appears
		// in literal brackets instead of being read as a tag.
		if (busStop.flags.hailAndRide) {
			html += "<small>&lt;" + getString(R.string.text_hail_and_ride) + "&gt;</small>";
		}
		if (busStop.flags.temporary) {
			html += "<small>&lt;" + getString(R.string.text_rinji) + "&gt;</small>";
		}
		/*
		 * 駅番号の補足情報:
		 */
		String stopNumber =
				formatter.stopNumber
				(
					busStop.ekiNumber
				);
		// A stop number that formats to blank is left out; any other is shown in monospace inside
		// parentheses.
		if (!isBlank(stopNumber)) {
			html += "<small><tt>" + "(" + stopNumber + ")" + "</tt></small>";
		}
		/*
		 * 事業者名・路線名の補足情報:
		 */
		html += " ";
		// Only one operator text is used, in this order: names.name1, then operator1, then the
		// no-name text when operator1 is non-null but blank.
		if (!isBlank(busStop.names.name1)) {
			html += formatter.formatName
			(
				busStop.names.name1
			) + " ";
		} else
		if (!isBlank(busStop.operator1)) {
			html += formatter.formatName
			(
				busStop.operator1
			) + " ";
		} else
		if (busStop.operator1 != null) {
			html += getString(R.string.text_noname) + " ";
		}
		html += "<small>";
		// names.name3 replaces office; office is shown only when name3 is blank.
		if (!isBlank(busStop.names.name3)) {
			html += formatter.formatName
			(
				busStop.names.name3
			) + " ";
		} else
		if (!isBlank(busStop.office)) {
			html += formatter.formatName
			(
				busStop.office
			) + " ";
		}
		// name2 is left out when it equals operator2, because operator2 is appended right after
		// and would otherwise appear twice. name4 against line and name5 against lineGroup follow
		// the same rule.
		if (!isBlank(busStop.names.name2) && !busStop.names.name2.equals(busStop.operator2)) {
			html += formatter.formatName
			(
				busStop.names.name2
			) + " ";
		}
		if (!isBlank(busStop.operator2)) {
			html += formatter.formatName
			(
				busStop.operator2
			) + " ";
		}
		if (!isBlank(busStop.names.name4) && !busStop.names.name4.equals(busStop.line)) {
			html += formatter.formatName
			(
				busStop.names.name4
			) + " ";
		}
		if (!isBlank(busStop.line)) {
			html += formatter.formatName
			(
				busStop.line
			) + " ";
		}
		if (!isBlank(busStop.names.name5) && !busStop.names.name5.equals(busStop.lineGroup)) {
			html += formatter.formatName
			(
				busStop.names.name5
			);
		}
		if (!isBlank(busStop.lineGroup)) {
			html += formatter.formatName
			(
				busStop.lineGroup
			);
		}
		// Closes three tags: the two small tags opened before the flag notes and the one opened
		// before name3.
		html += "</small></small></small>";
		return (html);
	}

	/*
	 * 項目が選択された場合:
	 */
	@Override
	public boolean onContextItemSelected
	(
		MenuItem item
	) {
		// Ids 100 to 103 are the stop entries that onCreateContextMenu adds as 100 plus the entry
		// index; 104 is the report entry. Any other id goes to the base class.
		switch (item.getItemId()) {
			case 100:
			case 101:
			case 102:
			case 103: {
				// The offset selects the stop in menuEntries; id 102 gives offset 2, the third
				// stop copied for the pressed row. Menu ids and list positions line up because
				// every copied stop is added to menuEntries, even when it gets no menu item.
				int queue = (
								item.getItemId() - 100
				);
				// An id whose offset lies beyond the current menuEntries list is consumed without
				// opening a dialog.
				if (queue < menuEntries.size()) {
					CardData.BusStop busStop =
							menuEntries.get(queue);
					StationInfoDialog
							fareDialog = new StationInfoDialog
							(
									mainActivity,
									cardData,
									busStop
							);
					fareDialog.showInfoDialog();
				}
				return (true);
			}
			case 104: {
				Intent intent;

				// selectedIndex is static and starts at -1, and the trip list may have changed
				// since the menu was built, so it is checked against the current list before use.
				if ((selectedIndex < 0)
						|| (selectedIndex >=
						CardData.cards[cardData.index].trips.size())) {
					return (true);
				}
				// A first record with date 0 is the same no-history state that onCreateView
				// checks, so nothing is launched.
				if (CardData.cards[cardData.index].trips.get(0).date == 0) {
					return (true);
				}
				CardData.GateBusInfo gateBusInfo =
						CardData.cards[cardData.index].trips.get
								(
										selectedIndex
								);

				// The record's line type chooses between the bus stop selection screen and the
				// gate selection screen; each gets its own set of extras.
				if (formatter.isBusType(gateBusInfo.lineType)) {
					/*
					 * バス停選択画面の準備:
					 */
					intent = new Intent
							(
									mainActivity,
									GateBusSelectActivity.class
							);
					// The card's own name is used unless it is blank, in which case the name from
					// the card header is sent.
					intent.putExtra
							(
									"cardname",
									(isBlank(cardData.cardName(cardData.index))) ?
											CardData.cards[cardData.index].details.header.name
											: cardData.cardName(cardData.index)
							);
					intent.putExtra
							(
									"date",
									Integer.toString(gateBusInfo.date)
							);
					intent.putExtra
							(
									"time",
									formatter.formatTime
											(
													gateBusInfo.time
											)
							);
					intent.putExtra
							(
									"sta_iodir",
									(gateBusInfo.outbound)
											? getString(R.string.text_op_out)
											: getString(R.string.text_op_in)
							);
					// Numbers the per-stop extras across all sections. "sta_ent" and "sta_id" have
					// no index suffix, so each stop overwrites them and the values of the last
					// stop remain.
					int index = 0;
					for (CardData.GateBusInfo.GateExtInfo gateExtInfo :
							gateBusInfo.sections) {
						for (CardData.BusStop busStop : gateExtInfo.stops) {
							intent.putExtra
									(
											"sta_ent",
											busStop.entryCode
									);
							intent.putExtra
									(
											"sta_id",
											busStop.stationCode
									);
							intent.putExtra
									(
											"sta_index" + index,
											busStop.stationKey
									);
							intent.putExtra
									(
											"sta_start" + index,
											busStop.start
									);
							intent.putExtra
									(
											"sta_end" + index,
											busStop.end
									);
							intent.putExtra
									(
											"sta_vehicle" + index,
											busStop.stationId
									);
							intent.putExtra
									(
											"sta_enterprise1" + index,
											busStop.operator1
									);
							intent.putExtra
									(
											"sta_enterprise2" + index,
											busStop.operator2
									);
							intent.putExtra
									(
											"sta_eigyosyo" + index,
											busStop.office
									);
							intent.putExtra
									(
											"sta_line" + index,
											busStop.line
									);
							intent.putExtra
									(
											"sta_keito" + index,
											busStop.lineGroup
									);
							intent.putExtra
									(
											"sta_ekinum" + index,
											busStop.ekiNumber
									);
							// A null name is sent as "", an empty name as the no-name text, and
							// any other name unchanged.
							intent.putExtra
									(
											"sta_name1" + index,
											(busStop.stationName == null) ?
													""
													: ((busStop.stationName.length() == 0)) ?
													getString(R.string.text_noname)
													: busStop.stationName
							);
							intent.putExtra
							(
								"sta_name1k" + index,
								busStop.kanaName
							);
							intent.putExtra
							(
								"sta_name1r" + index,
								busStop.romaName
							);
							intent.putExtra
									(
											"sta_name2" + index,
											busStop.subName
									);
							intent.putExtra
							(
								"sta_name2k" + index,
								busStop.kanaSubName
							);
							intent.putExtra
							(
								"sta_name2r" + index,
								busStop.romaSubName
							);
							intent.putExtra
									(
											"sta_name3" + index,
											busStop.suppleName
									);
							intent.putExtra
							(
								"sta_name3k" + index,
								busStop.kanaSuppleName
							);
							intent.putExtra
							(
								"sta_name3r" + index,
								busStop.romaSuppleName
							);
							intent.putExtra
									(
											"sta_addr" + index,
											busStop.address
									);
							intent.putExtra
									(
											"sta_coord" + index,
											busStop.coordinate
									);
							/*
							 * インデックスの更新:
							 */
							index++;
						}
						/*
						 * 先頭の便情報を通知:
						 */
						ArrayList<CardData.BusInfo>
								busInfoList = gateExtInfo.buses;
						// Only the first bus of a section is sent. These keys have no index, so
						// with several sections the last section that has buses supplies the
						// values.
						if ((busInfoList != null) &&
								(busInfoList.size() > 0)) {
							CardData.BusInfo busInfo = gateExtInfo.buses.get(0);
							intent.putExtra
									(
											"car_ent",
											busInfo.entId
									);
							intent.putExtra
									(
											"car_id",
											busInfo.id
									);
							intent.putExtra
									(
											"car_index",
											busInfo.idx
									);
							intent.putExtra
									(
											"car_start",
											busInfo.start
									);
							intent.putExtra
									(
											"car_end",
											busInfo.end
									);
							intent.putExtra
									(
											"car_lastchk",
											busInfo.lastChk
									);
							intent.putExtra
							(
									"car_vehicle",
									busInfo.vehicle
							);
							intent.putExtra
									(
											"car_enterprise1",
											busInfo.enterprise1
									);
							intent.putExtra
									(
											"car_enterprise2",
											busInfo.enterprise2
									);
							intent.putExtra
									(
											"car_eigyosyo",
											busInfo.eigyosyo
									);
							intent.putExtra
									(
											"car_line",
											busInfo.line
									);
							intent.putExtra
									(
											"car_keito",
											busInfo.keito
									);
							intent.putExtra
									(
											"car_code",
											busInfo.code
									);
							intent.putExtra
									(
											"car_number",
											busInfo.number
									);
							intent.putExtra
									(
											"car_model",
											busInfo.carModel
									);
						}
					}
					// The dump starts with both addresses as four-digit hex, then 16 bytes as
					// two-digit hex separated by single spaces with none after the last; addr1
					// 0x0012 and addr2 0x0003 give the header "0012:0003 ". block1 must hold at
					// least 16 values.
					StringBuilder hexp = new StringBuilder();
					/*
					 * ダンプ値をテキスト化:
					 */
					hexp.append(String.format("%04X:%04X ",
							gateBusInfo.addr1,
							gateBusInfo.addr2
					));
					for (int v = 0; v < 16; ++v) {
						hexp.append(String.format("%02X",
								gateBusInfo.block1[v]));
						if (v < 15) {
							hexp.append(" ");
						}
					}
					// A second dump line repeats addr1, pairs it with addr3 and lists block2 in
					// the same 16-byte layout.
					if (gateBusInfo.hasBlock2) {
						hexp.append("\n");
						hexp.append(String.format("%04X:%04X ",
								gateBusInfo.addr1,
								gateBusInfo.addr3
						));
						for (int v = 0; v < 16; ++v) {
							hexp.append(String.format("%02X",
									gateBusInfo.block2[v]));
							if (v < 15) {
								hexp.append(" ");
							}
						}
					}
					// The card's carInfo history is appended only when it exists and is non-empty,
					// and only for the first row or for a record that is not outbound.
					if ((CardData.cards[cardData.index].carInfo != null) &&
							(CardData.cards[cardData.index].carInfo.items != null) &&
							(CardData.cards[cardData.index].carInfo.items.size() > 0) &&
							((selectedIndex == 0) || !gateBusInfo.outbound)) {
						hexp.append(formatter.formatHistory
								(
										CardData.cards[cardData.index].carInfo.items,
										true
								)
						);
					}
					// The bus screen receives the dump under "datastr"; the gate branch uses the
					// key "datas".
					intent.putExtra
							(
									"datastr",
									hexp.toString()
							);
				} else {
					/*
					 * 改札選択画面の準備:
					 */
					intent = new Intent
							(
									mainActivity,
									GateSelectActivity.class
							);
					// Codes are sent as four-digit uppercase hex; an entrance code of 0x1A becomes
					// "001A".
					intent.putExtra
							(
									"sta_ent",
									String.format
											(
													"%04X",
													gateBusInfo.entranceCode
											)
							);
					intent.putExtra
							(
									"sta_id",
									String.format
											(
													"%04X",
													gateBusInfo.stationId
											)
							);
					intent.putExtra
							(
									"sta_time",
									formatter.formatTime
											(
													gateBusInfo.time
											)
							);
					intent.putExtra
							(
									"iodir",
									(gateBusInfo.outbound)
											? getString(R.string.text_out)
											: getString(R.string.text_in)
							);
					intent.putExtra
							(
									"date",
									Integer.toString(gateBusInfo.date)
							);
					int index = 0;
					for (CardData.GateBusInfo.GateExtInfo gateExtInfo :
							gateBusInfo.sections) {
						// Sections without stops are skipped and do not advance index, so the
						// extras stay numbered 0, 1, 2 … across sections.
						if (gateExtInfo.stops.size() < 1) {
							continue;
						}
						// Every stop of a section gets the area, gate name, status and number of
						// that section's single entry.
						CardData.GateEntry gateEntry =
								gateExtInfo.entry;
						for (CardData.BusStop busStop : gateExtInfo.stops) {
							intent.putExtra
									(
											"in_sta_rcomp" + index,
											busStop.operator1
									);
							intent.putExtra
									(
											"in_sta_rcomp2" + index,
											busStop.operator2
									);
							intent.putExtra
									(
											"in_sta_line" + index,
											busStop.line
									);
							// The test uses the first stop of the section, not the current one. If
							// that stop has a name, every stop's own stationName is sent.
							// Otherwise only index 0 gets a name, taken from the first menu entry
							// or the no-name text, which requires menuEntries to be non-empty.
							if (!isBlank
									(
											gateExtInfo.stops.get(0).stationName
									)) {
								intent.putExtra
										(
												"in_sta_name" + index,
												busStop.stationName
										);
							} else
							if (index == 0) {
								if (!isBlank
										(
												menuEntries.get(0).stationName
										)) {
									intent.putExtra
											(
													"in_sta_name" + index,
													menuEntries.get(0).stationName
											);
								} else {
									intent.putExtra
											(
													"in_sta_name" + index,
													getString(R.string.text_noname)
											);
								}
							}
							intent.putExtra
									(
											"in_sta_pareaja" + index,
											gateEntry.area
									);
							intent.putExtra
									(
											"in_sta_pareaen" + index,
											formatter.cleanText
													(
															gateEntry.areaName
													)
									);
							intent.putExtra
									(
											"in_sta_gatename" + index,
											formatter.cleanText
													(
															gateEntry.gateName
													)
									);
							intent.putExtra
									(
											"in_sta_gatestat" + index,
											gateEntry.gateStatus
									);
							/*
							 * ゲート番号の調整:
							 */
							String
									gateNum = gateEntry.gateNum;
							// The gate number is split at its last '|' when that lies beyond index
							// 2. For "A12B|7" the pipe is at 4, so normal mode sends "A12B" and
							// simple mode sends "7". "12|3" has its pipe at 2 and is sent whole.
							if (gateNum != null) {
								int gatePos =
										gateNum.lastIndexOf("|");
								if (gatePos > 2) {
									/*
									 * 簡略表示モードの判定:
									 */
									if (!PreferenceManager
											.getDefaultSharedPreferences(mainActivity)
											.getBoolean
													(
															"setting_num_simple_gate",
															false
													)) {
										/*
										 * 通常モードは左
										 */
										gateNum = gateNum.substring
												(
														0,
														gatePos
												);
									} else {
										/*
										 * 簡略モードは右
										 */
										gateNum = gateNum.substring
												(
														gatePos + 1
												);
									}
								}
							}
							intent.putExtra
									(
											"in_sta_gatenum" + index,
											gateNum
									);
							index++;
						}
					}
					// Same card name fallback as in the bus branch.
					intent.putExtra
							(
									"cardname",
									(isBlank(cardData.cardName(cardData.index))) ?
											CardData.cards[cardData.index].details.header.name
											: cardData.cardName(cardData.index)
							);
					StringBuilder hexp = new StringBuilder();
					// The record's own history is formatted with false and the card's carInfo
					// items with true, so the two lists go through formatHistory with different
					// settings.
					if (gateBusInfo.history != null) {
						/*
						 * 履歴データ一覧:
						 */
						hexp.append(formatter.formatHistory
								(
										gateBusInfo.history,
										false
								)
						);
					}
					if ((CardData.cards[cardData.index].carInfo != null) &&
							(CardData.cards[cardData.index].carInfo.items != null) &&
							(CardData.cards[cardData.index].carInfo.items.size() > 0) &&
							((selectedIndex == 0) || !gateBusInfo.outbound)) {
						hexp.append(formatter.formatHistory
								(
										CardData.cards[cardData.index].carInfo.items,
										true
								)
						);
					}
					intent.putExtra
							(
									"datas",
									hexp.toString()
							);
				}
				// Starts whichever activity the chosen branch prepared.
				startActivity(intent);
				return (true);
			}
			default: {

			}
			// Unknown ids leave the switch and go to the base class, which decides whether the
			// selection is consumed.
			break;
		}
		return (super.onContextItemSelected
				(
						item
				)
		);
	}

	/*
	 * 空文字チェック:
	 */
	public boolean isBlank
	(
		String value
	) {
		// A string counts as blank when it is null, empty, or a single NUL character; any other
		// single character, a space for example, is not blank.
		return ((value == null) ||
				(value.length() == 0) ||
				(value.equals("\000")));
	}

	/*
	 * 一覧表のリスト化:
	 */
	public List<Map<String, ?>> buildGateItems
	(
	) {
		// Builds one map per record, keyed by the names the row adapter binds, and stops at the
		// first record whose date is 0.
		List<Map<String, ?>> itemList =
				new ArrayList<Map<String, ?>>();
		// Uses the default locale's grouping, so 12345 is shown as "12,345" in locales that group
		// with commas.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		ResourceImageGetter imgGetter = new ResourceImageGetter
				(
						mainActivity.getApplicationContext()
				);
		/*
		 * アプリの設定データベース:
		 */
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences
						(
								mainActivity
						);
		// A ListIterator is used so that the discount check further down can look at the next
		// record and step back again.
		ListIterator<CardData.GateBusInfo> gateBusInfoListIterator =
				CardData.cards[cardData.index].trips.listIterator();
		int count = 0;
		while (gateBusInfoListIterator.hasNext()) {
			CardData.GateBusInfo gateBusInfo =
					gateBusInfoListIterator.next();
			// Records after the first zero-date entry are never shown, even if some of them have
			// dates.
			if (gateBusInfo.date == 0) {
				break;
			}
			Map<String, Object>
					item = new HashMap<String, Object>();
			// The three parts returned by splitDate are passed in order to both date formatters.
			int[] ymd = formatter.splitDate(gateBusInfo.date);
			// The row number is count + 1, so the first record shows "No.1". It is followed by an
			// ideographic space, the formatted date and the text from the holiday calendar.
			item.put
			(
				"num",
				toHtml
				(
					"No.<big>" +
							(count + 1) +
							"</big>\u3000" +
							formatter.formatDate
							(
								ymd[0],
								ymd[1],
								ymd[2]
							) +
							holder.formatDate
							(
								mainActivity,
								true,
								ymd[0],
								ymd[1],
								ymd[2]
							),
					imgGetter
				)
			);
			/*
			 * 金額のフォーマット:
			 */
			item.put
			(
				"price_normal",
				numberFormat.format
				(
					gateBusInfo.price
				)
			);
			// The time is wrapped in four small tags and shown in monospace bold.
			item.put
					(
							"stationtime",
							Html.fromHtml
									(
											"<small><small><small><small><tt><b>" +
													formatter.formatTime
															(
																	gateBusInfo.time
															) +
													"</b></tt></small></small></small></small>"
									)
					);
			/*
			 * 入出場マーク:
			 */
			String
					ioKey;
			// The image name picks the exit or entry mark, which imgGetter turns into a drawable
			// scaled to the fixed height.
			if (gateBusInfo.outbound) {
				ioKey = "<img src=\"out\">";
			} else {
				ioKey = "<img src=\"in\">";
			}
			item.put
			(
				"gateiomark",
				toHtml
				(
					"<small><small><small><b>" +
							ioKey +
							"</b></small></small></small> ",
					imgGetter
				)
			);
			String stationName = "";
			String gateName = "";
			String extStationName = "";
			String extGateName = "";
			// While the shared flag is set, every row after the first gets a fixed symbol as its
			// station text, and its gate and alternate fields stay empty.
			if (MainActivity.flags.enabled && (count > 0)) {
				stationName = "<small><small>\ud83d\udcb0</small></small>";
			} else
			if (gateBusInfo.sections.size() > 0) {
				// The dupSta and dupVeh1 strings hold the previous stop's operator, office, line,
				// line group and name. They start as "" and carry over between sections and from
				// stops into alternates.
				String dupSta1 = "";
				String dupSta2 = "";
				String dupSta3 = "";
				String dupSta4 = "";
				String dupSta5 = "";
				String dupVeh1 = "";
				boolean dupTrain = false;
				boolean extDupTrain = false;
				boolean dupStation = false;
				boolean extDupStation = false;
				boolean estimated = false;
				boolean extEstimated = false;
				boolean dupBus = false;
				boolean extDupBus = false;
				// Counted across all sections: the first stop fills stationName and each later one
				// adds an "or" line to gateName.
				int stopCount = 0;
				int extStopCount = 0;
				for (CardData.GateBusInfo.GateExtInfo gateExtInfo : gateBusInfo.sections) {
					if (gateExtInfo.stops.size() > 0) {
						for (CardData.BusStop busStop : gateExtInfo.stops) {
							// Cleared before each stop because buildStationHtml only ever sets it.
							skipDetails = false;
							if (stopCount > 0) {
								gateName += "<small><small><small><small>" +
										getString(R.string.text_or) +
										"</small></small></small></small><br>";
								/*
								 * 直前の駅と同じかどうか:
								 */
								if (((dupSta1 == null) || (busStop.operator1 == null) || dupSta1.equals(busStop.operator1)) &&
										((dupSta2 == null) || (busStop.operator2 == null) || dupSta2.equals(busStop.operator2)) &&
										((dupSta3 == null) || (busStop.office == null) || dupSta3.equals(busStop.office)) &&
										((dupSta4 == null) || (busStop.line == null) || dupSta4.equals(busStop.line)) &&
										((dupSta5 == null) || (busStop.lineGroup == null) || dupSta5.equals(busStop.lineGroup)) &&
										((dupVeh1 == null) || (busStop.stationName == null) || dupVeh1.equals(busStop.stationName))) {
									// A field counts as equal when either side is null or both
									// match. A stop that matches the previous one on all six
									// fields adds only the "or" line and raises the
									// duplicate-train warning.
									dupTrain = true;
								} else {
									gateName += buildStationHtml
									(
										busStop,
										getGateLabel
										(
											count,
											busStop
										)
									);
									if (busStop.flags.unknown) {
										estimated = true;
									}
									gateName += "<br>";
									// A later stop that differs from its predecessor is shown in
									// full and raises the duplicate-station warning.
									dupStation = true;
								}
							} else {
								stationName += buildStationHtml
								(
									busStop,
									getGateLabel
									(
										count,
										busStop
									)
								);
								if (busStop.flags.unknown) {
									estimated = true;
								}
							}
							// Remembered for the comparison with the next stop or alternate,
							// whichever branch was taken.
							dupSta1 = busStop.operator1;
							dupSta2 = busStop.operator2;
							dupSta3 = busStop.office;
							dupSta4 = busStop.line;
							dupSta5 = busStop.lineGroup;
							dupVeh1 = busStop.stationName;
							/*
							 * ステータスのHTML:
							 */
							String statusHtml = "";
							// Formatted once per stop and appended after each bus entry or gate
							// detail.
							if ((gateExtInfo.entry != null) &&
									!isBlank(gateExtInfo.entry.gateStatus)) {
								statusHtml = formatter.formatGateStatus
								(
									gateExtInfo.entry.gateStatus
								);
							}
							// The transport kind found from stationId chooses between listing the
							// section's buses and showing the gate entry details.
							if (formatter.isBusType(cardData.findTransport(busStop.stationId))) {
								int busCount = 0;
								// Cleared for each bus-type stop, so only the last such stop
								// decides whether the duplicate-bus warning appears.
								dupBus = false;
								for (CardData.BusInfo busInfo : gateExtInfo.buses) {
									/*
									 * 便情報:
									 */
									if (busCount > 0) {
										gateName += "<small><small><small><small><br>" +
												getString(R.string.text_or) +
												"</small></small></small></small><br>";
										dupBus = true;
									}
									// Uses the same threshold of 90 as the station key test in
									// buildStationHtml.
									if (!formatter.isNullOrEmpty(busInfo.idx)) {
										if (formatter.toInt(busInfo.idx) >= 90) {
											gateName += "\u2753";
										}
									}
									gateName += "<small><small>";
									if (!isBlank(busInfo.code)) {
										gateName += busInfo.code + " ";
									}
									String busNumber = busInfo.number;
									// A null bus number adds nothing, a blank one adds the no-name
									// text, and otherwise each occurrence of the separator
									// character is wrapped in a small tag.
									if (busNumber == null) {
										gateName += "";
									} else if (isBlank(busNumber)) {
										gateName += getString(R.string.text_noname);
									} else {
										gateName += busNumber.replaceAll
										(
											"\u30fb",
											"<small>\u30fb</small>"
										);
									}
									gateName += " ";
									gateName += statusHtml;
									gateName += "</small></small>";
									gateName += "<br>";
									busCount++;
								}
							} else
							if (!skipDetails) {
								if (gateExtInfo.entry != null) {
									/*
									 * 推定マーク:
									 */
									if (!formatter.isNullOrEmpty(gateExtInfo.entry.stationName)) {
										// The entry's stationName is parsed with toInt and
										// compared against the same threshold of 90.
										if (formatter.toInt(gateExtInfo.entry.stationName) >= 90) {
											gateName += "\u2753";
										}
									}
									gateName += "<small><small>";
									/*
									 * 改札エリア:
									 */
									if (gateExtInfo.entry.area != null) {
										// If formatArea yields nothing for a non-empty area code,
										// a generic area label followed by a no-break space is
										// used. If the result is still empty, the no-name text is
										// used. Angle brackets are then escaped so the area shows
										// as literal text.
										String value = formatter.formatArea
										(
											gateExtInfo.entry.area,
											gateExtInfo.entry.areaName,
											false
										);
										if (!gateExtInfo.entry.area.isEmpty() &&
												value.isEmpty()) {
											value = getString(R.string.text_gatearea)
													+ "\u00a0";
										}
										if (value.isEmpty()) {
											value = getString(R.string.text_noname);
										}
										gateName += value.replace
										(
											"<",
											"&lt;"
										).replace
										(
											">",
											"&gt;"
										);
									}
									gateName += " ";
									/*
									 * 改札名:
									 */
									if (gateExtInfo.entry.gateName != null) {
										// A gate name that exists but is empty or NUL shows the
										// no-name text.
										if (formatter.isNullOrEmpty(gateExtInfo.entry.gateName)) {
											gateName += getString(R.string.text_noname);
										} else {
											gateName += formatter.cleanText
											(
												gateExtInfo.entry.gateName
											);
										}
									}
									/*
									 * 改札番号:
									 */
									if (!isBlank(gateExtInfo.entry.gateNum)) {
										// The gate number is split at the last '|' exactly as in
										// the intent extras, using the preferences read once at
										// the start of the method.
										gateName += " (";
										String value = gateExtInfo.entry.gateNum;
										int gatePos =
												value.lastIndexOf("|");
										if (gatePos > 2) {
											/*
											 * 簡略表示モードの判定:
											 */
											if (!prefs.getBoolean("setting_num_simple_gate", false)) {
												value = value.substring
												(
														0,
														gatePos
												);
											} else {
												value = value.substring
														(
																gatePos + 1
														);
											}
										}
										gateName += value;
										gateName += ")";
									}
									gateName += statusHtml;
									gateName += "</small></small>";
									gateName += "<br>";
								}
							}
							// Counts shown and duplicate stops alike, so the "or" separator comes
							// before every stop after the first.
							stopCount++;
						}
					}
					/*
					 * 代替候補:
					 */
					if (gateExtInfo.alternates.size() > 0) {
						// Alternates repeat the stop logic but write to the ext strings and flags.
						// Unlike the stop loop, a bus entry here ends without a trailing <br>.
						for (CardData.BusStop busStop : gateExtInfo.alternates) {
							skipDetails = false;
							if (extStopCount > 0) {
								extGateName += "<small><small><small><small>" +
										getString(R.string.text_or) +
										"</small></small></small></small><br>";
								/*
								 * 直前の駅と同じかどうか:
								 */
								if (((dupSta1 == null) || (busStop.operator1 == null) || dupSta1.equals(busStop.operator1)) &&
										((dupSta2 == null) || (busStop.operator2 == null) || dupSta2.equals(busStop.operator2)) &&
										((dupSta3 == null) || (busStop.office == null) || dupSta3.equals(busStop.office)) &&
										((dupSta4 == null) || (busStop.line == null) || dupSta4.equals(busStop.line)) &&
										((dupSta5 == null) || (busStop.lineGroup == null) || dupSta5.equals(busStop.lineGroup)) &&
										((dupVeh1 == null) || (busStop.stationName == null) || dupVeh1.equals(busStop.stationName))) {
									extDupTrain = true;
								} else {
									extGateName += buildStationHtml
									(
										busStop,
										getGateLabel
										(
											count,
											busStop
										)
									);
									if (busStop.flags.unknown) {
										extEstimated = true;
									}
									extGateName += "<br>";
									extDupStation = true;
								}
							} else {
								extStationName += buildStationHtml
								(
									busStop,
									getGateLabel
									(
										count,
										busStop
									)
								);
								if (busStop.flags.unknown) {
									extEstimated = true;
								}
							}
							dupSta1 = busStop.operator1;
							dupSta2 = busStop.operator2;
							dupSta3 = busStop.office;
							dupSta4 = busStop.line;
							dupSta5 = busStop.lineGroup;
							dupVeh1 = busStop.stationName;
							/*
							 * ステータスのHTML:
							 */
							String statusHtml = "";
							if ((gateExtInfo.entry != null) &&
									!isBlank(gateExtInfo.entry.gateStatus)) {
								statusHtml = formatter.formatGateStatus
								(
									gateExtInfo.entry.gateStatus
								);
							}
							if (formatter.isBusType(cardData.findTransport(busStop.stationId))) {
								int busCount = 0;
								extDupBus = false;
								for (CardData.BusInfo busInfo : gateExtInfo.buses) {
									/*
									 * 便情報:
									 */
									if (busCount > 0) {
										extGateName += "<small><small><small><small><br>" +
												getString(R.string.text_or) +
												"</small></small></small></small><br>";
										extDupBus = true;
									}
									if (!formatter.isNullOrEmpty(busInfo.idx)) {
										if (formatter.toInt(busInfo.idx) >= 90) {
											extGateName += "\u2753";
										}
									}
									extGateName += "<small><small>";
									if (!isBlank(busInfo.code)) {
										extGateName += busInfo.code + " ";
									}
									String busNumber = busInfo.number;
									if (busNumber == null) {
										extGateName += "";
									} else if (isBlank(busNumber)) {
										extGateName += getString(R.string.text_noname);
									} else {
										extGateName += busNumber.replaceAll
										(
											"\u30fb",
											"<small>\u30fb</small>"
										);
									}
									extGateName += " ";
									extGateName += statusHtml;
									extGateName += "</small></small>";
									busCount++;
								}
							} else
							if (!skipDetails) {
								if (gateExtInfo.entry != null) {
									/*
									 * 推定マーク:
									 */
									if (!formatter.isNullOrEmpty(gateExtInfo.entry.stationName)) {
										if (formatter.toInt(gateExtInfo.entry.stationName) >= 90) {
											extGateName += "\u2753";
										}
									}
									extGateName += "<small><small>";
									/*
									 * 改札エリア:
									 */
									if (gateExtInfo.entry.area != null) {
										String value = formatter.formatArea
										(
											gateExtInfo.entry.area,
											gateExtInfo.entry.areaName,
											false
										);
										if (!gateExtInfo.entry.area.isEmpty() &&
												value.isEmpty()) {
											value = getString(R.string.text_gatearea)
													+ "\u00a0";
										}
										if (value.isEmpty()) {
											value = getString(R.string.text_noname);
										}
										extGateName += value.replace
										(
											"<",
											"&lt;"
										).replace
										(
											">",
											"&gt;"
										);
									}
									extGateName += " ";
									/*
									 * 改札名:
									 */
									if (gateExtInfo.entry.gateName != null) {
										if (formatter.isNullOrEmpty(gateExtInfo.entry.gateName)) {
											extGateName += getString(R.string.text_noname);
										} else {
											extGateName += formatter.cleanText
											(
												gateExtInfo.entry.gateName
											);
										}
									}
									/*
									 * 改札番号:
									 */
									if (!isBlank(gateExtInfo.entry.gateNum)) {
										extGateName += " (";
										String value = gateExtInfo.entry.gateNum;
										int gatePos =
												value.lastIndexOf("|");
										if (gatePos > 2) {
											/*
											 * 簡略表示モードの判定:
											 */
											if (!prefs.getBoolean("setting_num_simple_gate", false)) {
												value = value.substring
												(
														0,
														gatePos
												);
											} else {
												value = value.substring
														(
																gatePos + 1
														);
											}
										}
										extGateName += value;
										extGateName += ")";
									}
									extGateName += statusHtml;
									extGateName += "</small></small>";
									extGateName += "<br>";
								}
							}
							extStopCount++;
						}
					}
				}
				/*
				 * 警告表示:
				 */
				boolean gateWarned = false;
				boolean extWarned = false;
				// The duplicate warnings are hidden only when isPremium() is true and this setting
				// is on; in all other cases they are shown.
				boolean stationDup = prefs.getBoolean
				(
					"setting_station_dup",
					false
				);
				if (!formatter.isPremium() || !stationDup) {
					if (dupTrain) {
						gateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_dup_train) +
								"</small></small></small>";
						gateWarned = true;
					}
					if (extDupTrain) {
						extGateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_dup_train) +
								"</small></small></small>";
						extWarned = true;
					}
					if (dupStation) {
						gateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_dup_station) +
								"</small></small></small>";
						gateWarned = true;
					}
					if (extDupStation) {
						extGateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_dup_station) +
								"</small></small></small>";
						extWarned = true;
					}
				}
				// The estimation warning follows the same rule as the duplicate warnings.
				boolean estimation = prefs.getBoolean
				(
					"setting_estimation",
					false
				);
				if (!formatter.isPremium() || !estimation) {
					if (estimated) {
						gateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_estimation) +
								"</small></small></small>";
						gateWarned = true;
					}
					if (extEstimated) {
						extGateName += "<br><small><small><small>" +
								"<font color=\"#ff8000\"><b>" +
								"⚠" +
								"</b></font>" +
								" " +
								getString(R.string.text_estimation) +
								"</small></small></small>";
						extWarned = true;
					}
				}
				// The duplicate-bus warnings do not depend on premium status or on any setting.
				if (dupBus) {
					gateName += "<br><small><small><small>" +
							"<font color=\"#ff8000\"><b>" +
							"⚠" +
							"</b></font>" +
							" " +
							getString(R.string.text_dup_bus) +
							"</small></small></small>";
					gateWarned = true;
				}
				if (extDupBus) {
					extGateName += "<br><small><small><small>" +
							"<font color=\"#ff8000\"><b>" +
							"⚠" +
							"</b></font>" +
							" " +
							getString(R.string.text_dup_bus) +
							"</small></small></small>";
					extWarned = true;
				}
				if (gateWarned) {
					gateName += "<br>";
				}
				if (extWarned) {
					extGateName += "<br>";
				}
			}
			// Only the gate and alternate gate texts are parsed with imgGetter, so only those
			// fields get drawables for <img> tags.
			item.put
			(
				"stationname",
				Html.fromHtml
				(
					stationName
				)
			);
			item.put
			(
				"gatename",
				toHtml
				(
					gateName,
					imgGetter
				)
			);
			item.put
			(
				"extstaname",
				Html.fromHtml
				(
					extStationName
				)
			);
			item.put
			(
				"extgatename",
				toHtml
				(
					extGateName,
					imgGetter
				)
			);
			/*
			 * 運賃表示:
			 */
			String costLine = "";
			// For a valid price, a negative amount is labelled as a cost and any other as a face
			// value, and the absolute value is printed; -210 shows as the cost label followed by
			// 210 between the yen prefix and suffix.
			if (gateBusInfo.priceValid) {
				if (gateBusInfo.price < 0L) {
					costLine += "<small>" +
							getString(R.string.type_cost) +
							" " +
							"</small>";
				} else {
					costLine += "<small>" +
							getString(R.string.type_face) +
							" " +
							"</small>";
				}
				costLine += "<small>" +
						getString(R.string.text_yenbefore) +
						"</small>" + numberFormat.format
						(
								Math.abs
										(
												gateBusInfo.price
										)
						) + "<small>" +
						getString(R.string.text_yenafter) +
						"</small>";
			} else {
				/*
				 * 無効な運賃金額の場合:
				 */
				costLine +=
						"<small>" +
								getString(R.string.type_face) + " " +
								"</small>" +
								getString(R.string.invalid_price);
			}
			// Bits 4 to 6 of typeCode are masked; a value of 0x40 adds the teiki image and skips
			// all discount notes. A typeCode of 0x42 therefore gets only the image, even though
			// its low nibble is 2.
			if ((gateBusInfo.typeCode & 0x70) == 0x40) {
				/*
				 * 定期:
				 */
				costLine += "<small><small>\u3000</small></small>" +
						"<img src=\"teiki\">";
			} else {
				// A zero price on one of the three listed card types adds a note to inbound
				// records. On outbound records it adds the postpay image when priceIndex points at
				// a price list entry whose amount is also zero.
				if ((gateBusInfo.price == 0L) &&
						((cardData.cardType(cardData.index) == CardData.CardType.SUICA) ||
								(cardData.cardType(cardData.index) == CardData.CardType.SAPICA) ||
								(cardData.cardType(cardData.index) == CardData.CardType.IRUCA))) {
					if (!gateBusInfo.outbound) {
						costLine +=
								"<small><small>(" +
										getString(R.string.info_atobiki)
										+ ")</small></small>";
					} else {
						int alterIndex = gateBusInfo.priceIndex;
						if ((CardData.cards[cardData.index].priceList.size() > 0) &&
								(alterIndex < CardData.cards[cardData.index].priceList.size()) &&
								(gateBusInfo.price == 0L) &&
								(gateBusInfo.priceIndex >= 0) &&
								(CardData.cards[cardData.index].priceList.get(alterIndex).amount == 0L)) {
							costLine += "<small><small>\u3000</small></small>" + "<img src=\"postpay\">";
						}
					}
				}
				// For records that are not reserved: a low nibble of 2 selects a note from
				// discountCode. Code 0 gives one note, codes 4, 8 and 12 give another, and any
				// other code gives none.
				if (!gateBusInfo.reserved) {
					if ((gateBusInfo.typeCode & 0x0f) == 0x02) {
						int discountCode = gateBusInfo.discountCode;
						if (discountCode == 0) {
							costLine +=
									"<small><small>(" +
											getString(R.string.info_oknoriwari)
											+ ")</small></small>";
						} else
						if ((discountCode == 4) || (discountCode == 8) || (discountCode == 12)) {
							costLine +=
									"<small><small>(" +
											getString(R.string.info_noriwari)
											+ ")</small></small>";
						}
					} else {
						/*
						 * 次の履歴を確認:
						 */
						if (gateBusInfoListIterator.hasNext()) {
							CardData.GateBusInfo gateBusInfoNext =
									gateBusInfoListIterator.next();

							// Steps back after the peek, so the outer loop still visits the next
							// record.
							gateBusInfoListIterator.previous();
							if (gateBusInfoNext.reserved &&
									gateBusInfo.outbound) {
								costLine +=
										"<small><small>(" +
												getString(R.string.info_noriwari)
												+ ")</small></small>";
							}
						}
					}
				} else {
					// Reserved records always get this note, whatever their type code.
					costLine += "<small><small>(" +
							getString(R.string.info_oknoriwari) +
							")</small></small>";
				}
			}
			// The card type check adds an image after all other notes.
			if (cardData.cardType(cardData.index) == CardData.CardType.EXIC) {
				costLine +=
						"<small><small>\u3000</small></small>" +
								"<img src=\"exic\">";
			}
			item.put
			(
				"price",
				Html.fromHtml
				(
					costLine,
					imgGetter,
					null
				)
			);
			// The alternate price is always shown with the face value label and its absolute
			// amount, without checking priceValid.
			costLine = "<small>" + getString(R.string.type_face) + " " + "</small>";
			costLine += "<small>" +
					getString(R.string.text_yenbefore) +
					"</small>" + numberFormat.format
					(
							Math.abs
									(
											gateBusInfo.extPrice
									)
					) + "<small>" +
					getString(R.string.text_yenafter) +
					"</small>";
			item.put
			(
				"extprice",
				Html.fromHtml
						(
								costLine
						)
			);
			// count increases only for records that were added, so the row numbers stay
			// consecutive.
			itemList.add(item);
			/*
			 * エントリー番号のカウントアップ:
			 */
			count++;
		}
		/*
		 * エントリーを返却:
		 */
		return (itemList);
	}

	/*
	 * 改札履歴が存在しない場合の処理:
	 */
	public List<Map<String, ?>> buildNoHistoryItems
	(
	) {
		// One row whose "msg" key matches the single field bound by the no-history adapter.
		final List<Map<String, ?>> itemList =
				new ArrayList<Map<String, ?>>();
		/*
		 * エントリーのリスト化:
		 */
		HashMap<String, Object>
				item = new HashMap<String, Object>();
		item.put
		(
			"msg",
			getString(R.string.nohistoryinfo)
		);
		/*
		 * エントリーの追加:
		 */
		itemList.add(item);
		/*
		 * エントリーの返却:
		 */
		return (itemList);
	}

	/*
	 * メニュー項目バッファを空にする:
	 */
	public void resetMenuEntries
	(
	) {
		/*
		 * リストの作成:
		 */
		menuEntries = new ArrayList<CardData.BusStop>();
	}

	/*
	 * コンテキスト・メニューの作成:
	 */
	@Override
	public void onCreateContextMenu
	(
		ContextMenu menu,
		View view,
		ContextMenu.ContextMenuInfo menuInfo
	) {
		/*
		 * 基底コールバック:
		 */
		super.onCreateContextMenu
		(
			menu,
			view,
			menuInfo
		);
		/*
		 * アダプタ参照位置:
		 */
		int position =
				((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// A press on an empty list or beyond the last record returns before selectedIndex and
		// menuEntries are updated, so both keep their earlier values.
		if (CardData.cards[cardData.index].trips.size() == 0) {
			return;
		}
		else
		if (position >= CardData.cards[cardData.index].trips.size()) {
			return;
		}
		// Static, so onContextItemSelected can read which row was pressed.
		selectedIndex = position;
		/*
		 * 前回分をクリアして再設定:
		 */
		resetMenuEntries();
		CardData.GateBusInfo gateBusInfo =
				CardData.cards[cardData.index].trips.get
						(
								selectedIndex
						);
		int index = 0;
		/*
		 * リストの作成:
		 */
		for (CardData.GateBusInfo.GateExtInfo gateExtInfo :
				gateBusInfo.sections) {
			for (CardData.BusStop busStop : gateExtInfo.stops) {
				// The name changes below are made on this new object; the fields of the card's own
				// stop are not reassigned.
				CardData.BusStop itemEntry =
						new CardData.BusStop(busStop);
				/*
				 * 無効名称の処理:
				 */
				if (MainActivity.flags.enabled && (position > 0)) {
					// Hidden rows and stops without a name get blank names and therefore no menu
					// item. An empty name on any stop after the first ends this section's loop
					// without adding that stop; the first such stop shows the no-name text.
					itemEntry.stationName =
							itemEntry.subName =
									itemEntry.romaName = "";
				} else
				if (busStop.stationName == null) {
					itemEntry.stationName =
							itemEntry.subName =
									itemEntry.romaName = "";
				} else
				if (busStop.stationName.length() == 0) {
					if (index != 0) {
						break;
					} else {
						itemEntry.stationName =
								getString(R.string.text_noname);
						itemEntry.subName =
								itemEntry.romaName = "";
					}
				}
				// Carries the section's gate number into the copy, for use by the stop info
				// dialog.
				if (gateExtInfo.entry != null) {
					itemEntry.entryNo =
							gateExtInfo.entry.gateNo;
				}
				/*
				 * メニュー項目の追加:
				 */
				if (!isBlank(itemEntry.stationName) && (index < 4)) {
					String itemTitle =
							"<small>" +
									"<b>" +
									"<font color=\"#0080ff\">" + "\u24d8" + "</font>" +
									"</b>" + " " +
									getGateLabel
									(
											selectedIndex,
											itemEntry
									) + " " + "</small>";
					// The title is an info marker in blue, the transport label from getGateLabel,
					// and the stop name with its romanized form.
					menu.add
					(
						0,
						100 + index,
						0,
						Html.fromHtml
						(
							itemTitle +
									cardData.formatLabel
											(
													formatter.formatName
															(
																	itemEntry.stationName,
																	itemEntry.romaName
															)
											)
						)
					);
				}
				/*
				 * リスト追加:
				 */
				menuEntries.add(itemEntry);
				/*
				 * インクリメント:
				 */
				index++;
			}
		}
		// The report item appears only for rows that are not hidden, and only when the first
		// copied stop has both operator1 and stationName set.
		if ((!MainActivity.flags.enabled || (position < 1)) &&
				(menuEntries.size() > 0)) {
			CardData.BusStop
					busStop = menuEntries.get(0);
			if ((busStop.operator1 != null) &&
					(busStop.stationName != null)) {
				// From API level 19 the symbol is shown without a color; older versions wrap it in
				// a red font tag.
				menu.add
				(
					0,
					104,
					0,
					Html.fromHtml
					(
						((Build.VERSION.SDK_INT >= 19)
							? "<small>📛 </small>"	// Android 4.4以降
							: "<small><font color=\"#ff0000\">📛</font> </small>") +
						getString(R.string.text_report1)
					)
				);
			}
		}
	}

	/**
	 * Static, so one value is shared by all instances. It stays -1 until a context menu is first
	 * built for a valid row.
	 */
	static int
		selectedIndex = -1;
	/**
	 * Written by buildStationHtml and read by buildGateItems right after each call.
	 */
	static boolean
		skipDetails = false;
	/**
	 * Static, but the constructor of every instance replaces it with a new empty list.
	 */
	static ArrayList<CardData.BusStop>
		menuEntries;

	View
		rootView;
	ListView
		listView;
	private AppHelper
		formatter;
	CardData
		cardData;
	SimpleAdapter
		gateAdapter;
	private String
		packageName;
	/**
	 * Supplies the extra date text shown after each record's date in the row heading.
	 */
	private HolidayCalendar
		holder = new HolidayCalendar();

	/*
	 * Androidアクティビティ:
	 */
	private static MainActivity
		mainActivity;

}
