package jp.co.pelvodex.nfc.allinone;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * カード情報を保持するモデル
 * Holds the 16 card slots that the readers fill and the screens read, the index of the slot on
 * show, and the names, labels and amounts derived from a slot. MainActivity creates the one
 * instance (MainActivity.cardReader).
 */
public class CardData {
	/** Number of card slots. */
	static final int SLOT_COUNT = 16;

	/** カードスロット (16 slots, never null; every slot's sub-objects read without checks are non-null too) */
	public static final Card[] cards = new Card[SLOT_COUNT];

	static {
		for (int i = 0; i < SLOT_COUNT; i++) {
			cards[i] = new Card();
		}
	}

	/** 表示中のカードスロット番号 */
	public int index;

	/** True once a read has put a card into a slot. */
	boolean hasValidData;

	public CardData() {
	}

	// ------------------------------------------------------------------
	// One card slot and its parts
	// ------------------------------------------------------------------

	/** 1枚のカードの読取結果 */
	static class Card {
		/** Read from a card. */
		boolean loaded;
		/** Stored in the card history since it was read. */
		boolean saved;
		/** Offered in the card list. */
		boolean selectable = true;
		/** The card type was picked by the user (FeliCa Lite issuers). */
		boolean userSelected;
		/** IDm (UID for NFC-A) of the card read into the slot, hex; null before a reading. */
		String idm;

		Details details = new Details();
		Info info = new Info();
		Header header = new Header();
		Summary summary = new Summary();
		Log log;
		ArrayList<Ride> rides = new ArrayList<>();
		/** Gate and bus trips; a date of 0 ends the list. */
		ArrayList<GateBusInfo> trips = new ArrayList<>();
		CarInfo carInfo;
		ArrayList<Price> priceList = new ArrayList<>();
		/** A date of 0 ends the list. */
		ArrayList<HistoryEntry2> histories = new ArrayList<>();
		History history;
		HistoryData historyData = new HistoryData();
		ArrayList<BlockRecord> historyBlocks = new ArrayList<>();
		Issue issue = new Issue();
		Ndef ndef = new Ndef();
		Pocket pocket;
		PointData pointData = new PointData();
		Points points = new Points();
		Record record = new Record();
		/** Block records of the history; a date of 0 ends the list. */
		ArrayList<BlockRequest> records = new ArrayList<>();
		Reservation reservation;
		ArrayList<Reward> rewardHistory = new ArrayList<>();
		Ticket ticket;
		UserInfo userInfo;
		CommuterPass commuterPass = new CommuterPass();
		/** Charge history; a date of 0 ends the list (never empty: [0] is read unchecked). */
		Charge[] chargeHistory = { new Charge() };
		/** The stored value as the card keeps it, before a variant's offset (Octopus). */
		long storedValue;

		/** カード種別・発行者・表示形式 */
		static class Details {
			Header header = new Header();
			/** System codes of the card (first one decides the exclusion). */
			int[] codes = new int[1];
			ArrayList<CardEntry> entries = new ArrayList<>();
			ArrayList<ExtraField> extraFields = new ArrayList<>();
			int gateCount;
			GateMode gateMode = GateMode.BOTH;
			int historyCount;
			HistoryMode historyMode = HistoryMode.BOTH;
			int historyFormat;
			DateMode dateMode = DateMode.YMD;
			TimeMode timeMode = TimeMode.HMonly;
			Granularity granularity = Granularity.MIN_01;
			PriceUnit priceUnit = PriceUnit.YEN_01;
			PriceUnit amountUnit = PriceUnit.NONE;
			ExtraType extraType = ExtraType.NONE;
			Category category = Category.OTHER;
			String remark;
			String variantName;

			static class Header {
				CardType type = CardType.UNKNOWN;
				String name;
				String reading;
				CardIssuer issuer = CardIssuer.UNKNOWN;
				String issuerName;
				Currency currency = Currency.INVALID;
				CardKind kind = CardKind.UNKNOWN;
				CardKind2 kind2 = CardKind2.UNKNOWN;
				ExtraCardType extraKind = ExtraCardType.NONE;
				FormatType variant = FormatType.STANDARD;
			}
		}

		/** 利用者が入力した情報・表示件数 */
		static class Info {
			/** Texts the user typed for this card; slot 0 is the card's own note. */
			String[] inputTexts = new String[4];
			ArrayList<Item> items = new ArrayList<>();
			int maxCount;
			int recordCount;
			String startDate;
			ArrayList<TabType> updatedTabs = new ArrayList<>();

			static class Item {
				String name;
			}
		}

		/** 残高の内訳 */
		static class Header {
			Balance balance = new Balance();
			boolean kind;

			static class Balance {
				long primary;
				long secondary;
				long tertiary;
			}
		}

		static class Summary {
			int balance;
		}

		/** 入出場記録 */
		static class Log {
			ActionKind action = ActionKind.UNKNOWN;
			boolean entering;
			Fare[] fares = new Fare[0];
			ArrayList<Object> historyList = new ArrayList<>();
			Entry[] records = new Entry[0];

			static class Fare {
				int fare;
				int surcharge;
			}

			static class Entry {
				boolean before;
				int date;
				Direction direction = Direction.IN;
				int gateCode;
				boolean reportable;
				int stationCode;
				ArrayList<BusStop> stations = new ArrayList<>();
				int time;
			}
		}

		static class Ride {
			ArrayList<Object> rideHistory;
		}

		static class CarInfo {
			ArrayList<Object> items;
		}

		static class Price {
			long amount;
		}

		/** 発行・最終チャージの情報 */
		static class Issue {
			int date;
			ArrayList<BusStop> stops = new ArrayList<>();
			ArrayList<FareRecord> fareRecords = new ArrayList<>();
			ArrayList<BusInfo> busInfos = new ArrayList<>();
		}

		static class Ndef {
			ArrayList<TlvEntry> entries = new ArrayList<>();
		}

		static class Pocket {
			int fpNo;
			int pocketNumber;
		}

		static class Points {
			int pointNow;
			int pointNobe;
			int pointCoupon;
		}

		/** 指定席情報 (3 legs; a fromCode of 0 ends the legs) */
		static class Reservation {
			int date;
			byte[][] blocks = new byte[1][16];
			int fare;
			int baseFare;
			int expressFee;
			String ticketNo;
			Segment[] segments = { new Segment(), new Segment(), new Segment() };

			static class Segment {
				int fromCode;
				int toCode;
				String fromName;
				String toName;
				int departTime;
				int arriveTime;
				String trainName;
				int trainNo;
				int carNumber;
				int seatRow;
				/** 1 is seat A. */
				int seatColumn;
				String reserveCode;
			}
		}

		static class Reward {
			int date;
			int amount;
			long balance;
		}

		/** 乗車券情報 */
		static class Ticket {
			byte[] raw = new byte[16];
			int date;
			int time;
			int fromStation;
			int toStation;
			int seatStation;
			int seatTime;
			int price;
		}

		/** 利用者情報 */
		static class UserInfo {
			String name;
			String phone;
			boolean hasPhone;
			int birthday;
			int validFrom;
			int validTo;
			String[] numbers = new String[3];
			String[] numberLabels = new String[3];
		}

		static class CommuterPass {
			ArrayList<HistoryRecord> records = new ArrayList<>();
		}

		/** チャージ履歴 */
		static class Charge {
			int date;
			int seqNo = -1;
			int amount;
			int premium;
			long busId;
			int railId;
			int operatorCode;
			int stopCode;
			TransportType transportType = TransportType.UNKNOWN;
		}
	}

	// ------------------------------------------------------------------
	// Named records
	// ------------------------------------------------------------------

	/** 履歴ブロック (one history record of the card) */
	static class BlockRequest {
		int date;
		int seqNo = -1;
		int commandCode;
		int entryCode;
		int blockHigh;
		int blockLow;
		int blockLow2;
		byte[] blockData = new byte[16];
		byte[] blockData2 = new byte[16];
		boolean hasSecondBlock;
		String transactionId;
		TransportType transport = TransportType.UNKNOWN;
		ActionKind nameMode = ActionKind.UNKNOWN;
		long fare;
		long points;
		long balance;
		boolean balanceFlag;
		boolean pointFlag;
		long charge;
		long discharge;
		long refund;
		long adjust;
		boolean leap;
		int yearCode;
		boolean dayCode;
		/** Where the ride began. */
		Leg boarding = new Leg();
		/** Where the ride ended or the payment took place. */
		Leg records = new Leg();

		static class Leg {
			int itemId;
			int time = -1;
			boolean present;
			boolean nameHidden;
			boolean noDirection;
			boolean reliable;
			boolean commuterPass;
			ArrayList<BusStop> items = new ArrayList<>();
		}
	}

	static class History {
		ArrayList<HistoryItem> items = new ArrayList<>();
		ArrayList<HistoryEntry> entries = new ArrayList<>();

		static class HistoryItem {
			int time;
			String title;
			String subtitle;
			String detail;
		}
	}

	/** ポケット・フォルダの項目 */
	static class HistoryEntry {
		EntryType type = EntryType.NONE;
		String text;
		String info;
		int value;
	}

	static class HistoryData {
		ArrayList<HistoryEntry> entries = new ArrayList<>();

		static class HistoryEntry {
			TicketType type = TicketType.EMPTY;
			String name;
			int time;
			long balance;
			long cost;
			boolean hasBonus;
			long bonus;
			boolean hasRebate;
			long rebate;
		}
	}

	static class HistoryEntry2 {
		int date;
		Time time = new Time();
		long amount;
		long total;

		static class Time {
			int value;
		}
	}

	/** 定期券の記録 */
	static class HistoryRecord {
		int date;
		int time = -1;
		long total;
		String label;
		int startDate;
		int endDate;
		ArrayList<RouteStop> stops = new ArrayList<>();

		static class RouteStop {
			StopRole role = StopRole.INVALID;
			ArrayList<BusStop> stations = new ArrayList<>();
		}
	}

	static class PointData {
		ArrayList<PointEntry> entries = new ArrayList<>();

		static class PointEntry {
			int date;
			long point;
		}
	}

	/** 利用記録 (manaca) */
	static class Record {
		int serviceCode;
		byte[][] blocks = new byte[0][];
		ArrayList<DayRecord> days = new ArrayList<>();
		BalanceInfo balanceInfo = new BalanceInfo();
		Card.Issue lastCharge = new Card.Issue();

		static class BalanceInfo {
			int date;
			int number;
			int time;
		}

		static class DayRecord {
			int date;
			ArrayList<RecordGroup> beforeGroups = new ArrayList<>();
			ArrayList<RecordGroup> afterGroups = new ArrayList<>();

			static class RecordGroup {
				int time;
				ArrayList<BusStop> stops = new ArrayList<>();
			}
		}
	}

	/** 近傍検索の結果 */
	static class NearbyResult {
		float distance;
		BusStop shop;
	}

	/** 近傍店舗 (records of one place) */
	static class ShopGroup {
		float distance;
		String title;
		String line1;
		String line2;
		String line3;
		String categories;
		String extra;
		/** Map position "lat,lon". */
		String location;
		ArrayList<String> names = new ArrayList<>();
		ArrayList<BusStop> stops = new ArrayList<>();
	}

	static class BlockRecord {
		byte[] data = new byte[16];
		int serviceCode;
	}

	static class BusInfo {
		String carModel;
		String code;
		String detail;
		String eigyosyo;
		String end;
		String enterprise1;
		String enterprise2;
		String entId;
		String id;
		String idx;
		String keito;
		String lastChk;
		String line;
		String name;
		String number;
		String start;
		String statusCode;
		String vehicle;
	}

	static class CardEntry {
		int busStopCode;
		int createDate;
		int credit;
		int deposit;
		int expiry;
		String label;
		int makeDate;
		int makeTime;
		int maxCharge;
		String subValue;
		int updateDate;
		String value;
	}

	static class ExtraField {
		String label;
		String value;
	}

	static class FareRecord {
		String area;
		String ekiNumber;
		String end;
		String endDate;
		String enterprise;
		String gateCode;
		String gateName;
		String gateNum;
		String gateNumber;
		String gateUid;
		String index;
		String key;
		String lastCheck;
		String lastChk;
		String line;
		String lineInfo;
		String lineName;
		String name;
		String nameSuffix;
		String note;
		String paidArea;
		String paidAreaEn;
		String start;
		String startDate;
		String stationNumber;
		String status;
		String statusCode;
		String subName;
		String supplementName;
		String suppleName;
		String typeName;
		String vehicle;
	}

	static class GateBusInfo {
		int addr1;
		int addr2;
		int addr3;
		byte[] block1 = new byte[16];
		byte[] block2 = new byte[16];
		int date;
		int discountCode;
		int entranceCode;
		long extPrice;
		boolean hasBlock2;
		ArrayList<Object> history = new ArrayList<>();
		TransportType lineType;
		boolean outbound;
		long price;
		int priceIndex;
		boolean priceValid;
		boolean reserved;
		ArrayList<GateExtInfo> sections = new ArrayList<>();
		int stationId;
		int time;
		int typeCode;
	
		static class GateExtInfo {
			ArrayList<BusStop> alternates = new ArrayList<>();
			ArrayList<BusInfo> buses = new ArrayList<>();
			ArrayList<Object> details = new ArrayList<>();
			GateEntry entry;
			ArrayList<BusStop> stops = new ArrayList<>();
		}
	}

	static class GateEntry {
		String area;
		String areaName;
		String gateName;
		String gateNo;
		String gateNum;
		String gateStatus;
		String stationName;
	}

	static class SalesShopEntry {
		String address;
		String category;
		String dispName;
		String eng;
		String kana;
		String name;
		String name1;
		String name2;
		String name3;
		String sangyo;
		String shopName;
		String shopNameKana;
		String shopNameRoman;
		int tone;
	}

	static class TlvEntry {
		String language;
		String payload;
		byte[] payloadBytes;
		ArrayList<Integer> terminatorBytes = new ArrayList<>();
		MemoryArea tlvType;
		short tnf;
		String type;
		ArrayList<Integer> typeBytes = new ArrayList<>();
	}

	/** 駅・停留所・店舗などの記録 */
	static class BusStop {
		BusStop() {
		}

		/** A copy: edits of the copy never reach the original record. */
		BusStop(BusStop src) {
			copyFields(src, this);
		}

		/** The stop a bus entry names (a charge or issue in a bus). */
		BusStop(BusInfo bus) {
			if (bus == null) {
				return;
			}
			code = bus.code;
			name = bus.name;
			stopName = bus.name;
			detail = bus.detail;
			line = bus.line;
			keito = bus.keito;
			number = bus.number;
			vehicle = bus.vehicle;
			start = bus.start;
			end = bus.end;
			enterprise1 = bus.enterprise1;
			enterprise2 = bus.enterprise2;
			office = bus.eigyosyo;
			id = bus.id;
			idx = bus.idx;
			index = bus.idx;
			statusCode = bus.statusCode;
			lastCheckDate = bus.lastChk;
		}

		String actionCode;
		String address;
		String aliases;
		String altName;
		String area;
		String areaCode;
		String baseCode;
		String category;
		String code;
		String company1;
		String company2;
		String companyId;
		String companyName;
		String companyName2;
		String connectionInfo;
		String connectionNote;
		String coordinate;
		String destinationName;
		String detail;
		String directionName;
		String displayCode;
		String ekiNumber;
		String end;
		String endDate;
		String ent2;
		String enterprise;
		String enterprise1;
		String enterprise2;
		String entityId;
		String entranceId;
		String entryCode;
		String entryNo;
		String extraInfo;
		Flags flags = new Flags();
		String groupCode;
		String hexCode;
		String hexId;
		String id;
		String id1;
		String id2;
		String idm;
		String idx;
		String index;
		TerminalGroup info = new TerminalGroup();
		String kana;
		String kanaName;
		String kanaNameSub;
		String kanaSubName;
		String kanaSuppleName;
		String keito;
		String key;
		String kind;
		String label;
		String lastCheckDate;
		String line;
		String lineCode;
		String lineGroup;
		String lineId;
		String lineName;
		String lineNote;
		String lineType;
		String location;
		String mapLabel;
		String mapLinks;
		String name;
		String name1;
		String nameEn;
		String namePart1;
		String namePart2;
		String namePart3;
		String namePart4;
		String namePart5;
		String namePart6;
		Names names = new Names();
		String nearStationInfo;
		String nearStationNote;
		String note;
		String number;
		String office;
		String operator1;
		String operator2;
		int operatorCode;
		String operatorHex;
		OperatorInfo operatorInfo = new OperatorInfo();
		String operatorName;
		String otherInfo;
		String otherNote;
		String platformNumber;
		String poleNumber;
		String rawCode;
		String reading;
		String regionCode;
		String remarks;
		String romaName;
		String romaSubName;
		String romaSuppleName;
		String routeName;
		String searchCode;
		String serialHex;
		String serviceCode;
		String shop1;
		String shop1Sub;
		String shop2;
		String shop2Sub;
		String shop3;
		String shop3Sub;
		String shop4;
		String shop4Sub;
		String shortNames;
		String sortKey;
		String start;
		String startDate;
		String stationCode;
		String stationId;
		String stationIdDate;
		String stationInfo;
		String stationKey;
		String stationName;
		String statusCode;
		String stopArea;
		String stopCode;
		String stopId;
		String stopName;
		String stopNote;
		String stopReading;
		String subDetail;
		String subName;
		String subNameEn;
		String suppleName;
		String systemCode;
		String telephone;
		String transferInfo;
		TransitionInfo transitionInfo = new TransitionInfo();
		String type;
		String typeCode;
		String vehicle;
		String vehicleCode;
		// Fields of the station/shop records read from the bundled databases (BusStopRecord view)
		String c_id;
		String c_name;
		String c_post;
		String line_code;
		String line_end;
		String line_name;
		String line_name2;
		String line_name_sub;
		String line_post;
		String line_start;
		String pay_amount;
		String pay_detail;
		String pay_type;
		String rcomp1;
		String rcomp2;
		String shop2k;
		String shop2r;
		String shop3r;
		String shop4r;
		String station_addr;
		String station_kana;
		String station_kana2;
		String station_kanasub;
		String station_name;
		String station_phone;
		String station_post;
		String station_roma;
		String stationId1;
		String extra;
		/** Shop details of a nearby-shop record. */
		ShopDetail shopDetail = new ShopDetail();
		static class ShopDetail {
			String remark;
			Sales sales = new Sales();
			static class Sales {
				Partner partner = new Partner();
				static class Partner {
					String tradeName;
					String typeCode;
				}
			}
		}
		static class Flags {
			boolean freeRide;
			boolean hailAndRide;
			boolean hailAndRide1;
			boolean hailAndRide2;
			boolean licenseMaintenance;
			boolean subsidized;
			boolean temporary;
			boolean unknown;
		}
		static class Names {
			String name1;
			String name2;
			String name3;
			String name4;
			String name5;
		}
		static class OperatorInfo {
			String companyName;
			String companyName2;
			String lineName;
			String routeName;
		}
		static class TransitionInfo {
			String connectionInfo;
			String nearStationInfo;
			String otherInfo;
			String stationInfo;
			String transferInfo;
		}
	
		static class TerminalGroup {
			String acquirer;
			String region;
			String cardName;
			String category;
			String cyberneOperatorCode;
			ArrayList<TerminalEntry> controls = new ArrayList<>();
			Devices devices = new Devices();
			String issuer;
			String jihankiBrand;
			ManageShops manageShops = new ManageShops();
			String managementNote;
			String primaryKey;
			String readerCode;
			String secondaryKey;
			static class Devices {
				Icrw icrw = new Icrw();
				Sprwid sprwid = new Sprwid();
				Terminal terminal = new Terminal();
				static class Icrw {
					String extInfo;
					String maker;
					String modelName;
					String productNo;
					String softMaker;
					String softName;
				}
				static class Sprwid {
					String id1;
					String id2;
					String id3;
				}
				static class Terminal {
					String extInfo;
					String flag;
					String machineNum;
					String maker;
					String modelName;
					String productNo;
					String softMaker;
					String softName;
				}
			}
			static class ManageShops {
				String shop0;
				String shop1;
				String shop2;
				String shop3;
				String shop4;
			}
		
			class TerminalEntry {
				String ctrl0;
				String ctrl1;
				String ctrl2;
				String ctrl3;
				String ctrl4;
			}
		}
	}

	// ------------------------------------------------------------------
	// Instance methods
	// ------------------------------------------------------------------

	/** The slot for an index, or the current slot when the index is out of range. */
	Card slot(int i) {
		return cards[(i >= 0 && i < SLOT_COUNT) ? i : index];
	}

	/** True for null or "" (a string of spaces is not empty). */
	boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * カード名: the name the user gave the card (slot 0 of its input texts), trimmed; "" when
	 * none was given, so callers fall back to the card's own name.
	 */
	String cardName(int i) {
		String[] texts = slot(i).info.inputTexts;
		if (texts == null || texts.length == 0 || texts[0] == null) {
			return "";
		}
		return texts[0].trim();
	}

	/** カード種別 */
	CardType cardType(int i) {
		CardType t = slot(i).details.header.type;
		return t == null ? CardType.UNKNOWN : t;
	}

	/** 交通系カードの事業者 */
	CardKind cardSubKind(int i) {
		CardKind k = slot(i).details.header.kind;
		return k == null ? CardKind.UNKNOWN : k;
	}

	/** 電子マネー等のカード種別 */
	CardKind2 getCardKind(int i) {
		CardKind2 k = slot(i).details.header.kind2;
		return k == null ? CardKind2.UNKNOWN : k;
	}

	/** The postpay service of a slot; NONE for cards that are not postpay. */
	PostpayType cardKindAt(int i) {
		switch (getCardKind(i)) {
			case DOCOMO_ID:
				return PostpayType.DOCOMO_ID;
			case NANACO_QUICPAY:
				return PostpayType.NANACO_QUICPAY;
			case QUICPAY:
				return PostpayType.QUICPAY;
			default:
				return PostpayType.NONE;
		}
	}

	/** The reading of the card's name (shown as the note line); "" when there is none. */
	String cardNote(int i) {
		String r = slot(i).details.header.reading;
		return r == null ? "" : r;
	}

	/** 発行者名: the issuer's name, else the card's own name; never null. */
	String getCardIssuerName(int i) {
		Card.Details.Header h = slot(i).details.header;
		if (!isEmpty(h.issuerName)) {
			return h.issuerName;
		}
		return h.name == null ? "" : h.name;
	}

	/**
	 * The pages the slot has data for, in display order: the card information for every loaded
	 * card (first or after the others, by setting_top_cardinfo), then each page whose fragment finds its data in the slot (a page the ZandakaDialog
	 * asked for through info.updatedTabs too).
	 */
	ArrayList<TabType> tabsOf(int i) {
		Card c = slot(i);
		ArrayList<TabType> tabs = new ArrayList<>();
		if (!c.loaded) {
			return tabs;
		}
		tabs.add(TabType.TAB_INFO);
		if (!c.records.isEmpty() && c.records.get(0).date != 0) {
			tabs.add(TabType.TAB_HISTORY);
		}
		if (firstDate(c.histories) != 0) {
			tabs.add(TabType.TAB_LIST);
		}
		boolean balances = c.info.updatedTabs.contains(TabType.TAB_ZANDAKA);
		for (HistoryData.HistoryEntry e : c.historyData.entries) {
			balances |= e.type != TicketType.EMPTY;
		}
		if (balances) {
			tabs.add(TabType.TAB_ZANDAKA);
		}
		if (c.chargeHistory.length > 0 && c.chargeHistory[0] != null && c.chargeHistory[0].date != 0) {
			tabs.add(TabType.TAB_CHARGE);
		}
		if (!c.commuterPass.records.isEmpty()) {
			tabs.add(TabType.TAB_COMMUTER);
		}
		if (c.log != null && c.log.records.length > 0) {
			tabs.add(TabType.TAB_ENTER);
		}
		if (!c.trips.isEmpty() && c.trips.get(0).date != 0) {
			tabs.add(TabType.TAB_GATE);
		}
		if (c.details.header.extraKind == ExtraCardType.MANACA && !c.record.days.isEmpty()) {
			tabs.add(TabType.TAB_MANACA);
		}
		if (c.history != null && !c.history.items.isEmpty()) {
			tabs.add(TabType.TAB_KAZASU);
		}
		if (c.history != null && !c.history.entries.isEmpty()) {
			tabs.add(TabType.TAB_POCKET);
		}
		CardKind2 kind2 = getCardKind(i);
		if (((kind2 == CardKind2.NANACO || kind2 == CardKind2.WAON) && !c.pointData.entries.isEmpty())
				|| (kind2 == CardKind2.GIFU_UNIV && !c.rewardHistory.isEmpty())) {
			tabs.add(TabType.TAB_POINT);
		}
		Card.Reservation r = c.reservation;
		if (r != null && (r.blocks[0][0] != 0 || r.blocks[0][1] != 0)) {
			tabs.add(isEmpty(r.ticketNo) ? TabType.TAB_SEAT : TabType.TAB_SEAT2);
		}
		if (c.ticket != null && (c.ticket.raw[0] != 0 || c.ticket.raw[1] != 0)) {
			tabs.add(TabType.TAB_TICKET);
		}
		if (c.userInfo != null) {
			tabs.add(TabType.TAB_USER);
		}
		// NdefListFragment always shows the first slot's records.
		if (!cards[0].ndef.entries.isEmpty()) {
			tabs.add(TabType.TAB_NDEF);
		}
		for (TabType t : c.info.updatedTabs) {
			if (!tabs.contains(t)) {
				tabs.add(t);
			}
		}
		// The card information page follows the card's pages unless "setting_top_cardinfo" puts it first.
		AppHelper helper = MainActivity.nfcReader;
		if (helper != null && !helper.prefs.getBoolean("setting_top_cardinfo", false)) {
			tabs.remove(TabType.TAB_INFO);
			tabs.add(TabType.TAB_INFO);
		}
		// The ad page follows the card's pages for users without a licence.
		if (helper != null && !helper.isPremium()) {
			tabs.add(TabType.TAB_ADS);
		}
		return tabs;
	}

	private static int firstDate(ArrayList<HistoryEntry2> list) {
		for (HistoryEntry2 e : list) {
			if (e.date > 0) {
				return e.date;
			}
		}
		return 0;
	}

	/**
	 * 最新の状態に更新: recounts the current slot's history records up to the end marker (a
	 * date of 0) and shows the balance box only when the card holds a balance.
	 */
	void refresh() {
		Card c = cards[index];
		int n = 0;
		for (BlockRequest bq : c.records) {
			if (bq.date == 0) {
				break;
			}
			n++;
		}
		c.info.recordCount = n;
		applyOctopusVariant(c);
		Card.Header.Balance b = c.header.balance;
		c.header.kind = c.loaded && (b.primary != 0L || b.secondary != 0L || b.tertiary != 0L
				|| hasBalance(c));
	}

	private boolean hasBalance(Card c) {
		for (BlockRequest bq : c.records) {
			if (bq.date == 0) {
				break;
			}
			if (bq.balanceFlag) {
				return true;
			}
		}
		return false;
	}

	/** True when the current card's records carry a daily balance (own column in the list). */
	boolean hasSplitRecords() {
		return hasBalance(cards[index]);
	}

	/** The label of the balance box. */
	String getLabel() {
		return text(R.string.zangaku);
	}

	/** The service-point text of the current card: its points, or "" when it keeps none. */
	String getTitle() {
		Card.Points p = cards[index].points;
		if (p.pointNow == 0 && p.pointNobe == 0) {
			return "";
		}
		return NumberFormat.getNumberInstance().format(p.pointNow) + " " + text(R.string.text_pt);
	}

	/** Background colour of the service-point box. */
	int getTitleColor() {
		switch (getCardKind(index)) {
			case WAON:
				return 0xFFFFE4E1;
			case NANACO:
			case NANACO_QUICPAY:
				return 0xFFFFF8DC;
			case EDY:
			case EDY_010B:
			case EDY_R:
				return 0xFFE0F0FF;
			default:
				return isEmpty(getTitle()) ? 0xFFCCCCCC : 0xFFFFFFE0;
		}
	}

	/** Name of the drawable shown in the service-point box ("" for none). */
	String getIconPath() {
		if (isEmpty(getTitle())) {
			return "";
		}
		return cardKindAt(index) != PostpayType.NONE ? "postpay" : "presentb";
	}

	/** Alt text of that icon. */
	String getIconAlt() {
		return isEmpty(getIconPath()) ? "" : text(R.string.text_pt);
	}

	/** Service-point text of the commuter page (same as the history page's title). */
	String getServicePointText() {
		return getTitle();
	}

	int getServicePointColor() {
		return getTitleColor();
	}

	/** Drawable id of the service-point icon, 0 for none. */
	int getServicePointIcon() {
		String name = getIconPath();
		if (isEmpty(name) || MainActivity.instance == null) {
			return 0;
		}
		return MainActivity.instance.getResources().getIdentifier(name, "drawable",
				MainActivity.instance.getPackageName());
	}

	/** The point icon of the current card as HTML. */
	String getPointIcon() {
		return "<img src=\"presentb\">";
	}

	/**
	 * The balance after a record, in the card's unit (AYUCA: tenths of a yen); -1 when the record
	 * carries no balance.
	 */
	long getBalanceValue(BlockRequest bq) {
		if (bq == null || !bq.balanceFlag) {
			return -1L;
		}
		return bq.balance;
	}

	/** Prefix of an amount: a minus sign for negative amounts, else nothing. */
	String formatAmount(long amount) {
		return amount < 0L ? "-" : "";
	}

	/**
	 * Charge and refund message of a record as three fields (HTML-escaped prefix, amount,
	 * HTML-escaped suffix) for AppHelper.FieldSplitter.
	 */
	String getBalanceInfo(int i, BlockRequest bq) {
		String pre = "";
		String amount = "";
		String post = "";
		NumberFormat nf = NumberFormat.getNumberInstance();
		if (bq != null) {
			long value = 0L;
			if (bq.charge > 0L) {
				value = bq.charge;
				pre = escape("<small>+</small>");
			} else if (bq.refund > 0L) {
				value = bq.refund;
				pre = escape("<small>-</small>");
			}
			if (value > 0L) {
				amount = nf.format(value);
				post = escape("<small>" + text(R.string.text_yen) + "</small>");
			}
		}
		return pre + DELIMITER + amount + DELIMITER + post;
	}

	/** Field delimiter of AppHelper.FieldSplitter ("|"). */
	static final String DELIMITER = "|";

	private static String escape(String html) {
		return html.replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Station names in the history menu: line breaks of the built text become spaces. */
	String formatStationName(String name) {
		if (name == null) {
			return "";
		}
		return name.replace("\n", " ").trim();
	}

	/** A station name in the gate page's menu: the same form as in the history menu. */
	String formatLabel(String name) {
		return formatStationName(name);
	}

	/** A station name for the dialog title: full-width spaces trimmed, line breaks removed. */
	String convertName(String name) {
		if (name == null) {
			return "";
		}
		return name.replace("\n", "").replace("\r", "").replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
	}

	/**
	 * 移動手段の判別: the transport of a vehicle/type code (a letter code such as "B" for a
	 * bus, or a Japanese name); UNKNOWN for blank or unknown codes.
	 */
	TransportType findTransport(String code) {
		if (code == null) {
			return TransportType.UNKNOWN;
		}
		String c = code.trim().toUpperCase(Locale.ROOT);
		if (c.isEmpty()) {
			return TransportType.UNKNOWN;
		}
		for (TransportType t : TransportType.values()) {
			if (t.name().equals(c)) {
				return t;
			}
		}
		if (c.contains("新幹線")) return TransportType.NEWKANSEN;
		if (c.contains("地下鉄")) return TransportType.METRO;
		if (c.contains("モノレール")) return TransportType.MONORAIL;
		if (c.contains("路面")) return TransportType.ROMEN;
		if (c.contains("バス")) return TransportType.BUS;
		if (c.contains("船") || c.contains("フェリー")) return TransportType.FERRY;
		if (c.contains("タクシー")) return TransportType.TAXI;
		if (c.contains("鉄道") || c.contains("電車")) return TransportType.TRAIN;
		switch (c.charAt(0)) {
			case 'T':
				return TransportType.TRAIN;
			case 'B':
				return TransportType.BUS;
			case 'M':
			case 'S':
				return TransportType.METRO;
			case 'L':
				return TransportType.LIGHT;
			case 'R':
				return TransportType.ROMEN;
			case 'N':
				return TransportType.NEWKANSEN;
			case 'O':
				return TransportType.MONORAIL;
			case 'F':
				return TransportType.FERRY;
			case 'C':
				return TransportType.CAR;
			case 'X':
				return TransportType.TAXI;
			default:
				return TransportType.UNKNOWN;
		}
	}

	/**
	 * 移動手段・行為の表示: an icon (emoji) when icon is true, else a short text; the action
	 * decides for records without a transport (charges, sales, boarding a bus).
	 */
	String formatTransport(TransportType transport, ActionKind action, boolean icon) {
		TransportType t = transport == null ? TransportType.UNKNOWN : transport;
		if (t == TransportType.UNKNOWN && action != null) {
			String n = action.name();
			if (action == ActionKind.GET_ON || action == ActionKind.GET_OFF) {
				t = TransportType.BUS;
			} else if (n.startsWith("CHARGE") || n.startsWith("VIEW_ALTTE")) {
				t = TransportType.CHARGE;
			} else if (n.contains("SALES") || n.startsWith("PAY_") && n.contains("POINT")) {
				t = TransportType.SALES;
			} else if (n.startsWith("MADOGUCHI") || n.startsWith("REISSUE") || n.startsWith("REFUND")) {
				t = TransportType.MADOGUCHI;
			}
		}
		switch (t) {
			case TRAIN:
				return icon ? "\uD83D\uDE83" : "電車";
			case METRO:
				return icon ? "\uD83D\uDE87" : "地下鉄";
			case LIGHT:
				return icon ? "\uD83D\uDE88" : "ライトレール";
			case ROMEN:
			case ROMEN_ONEMAN:
				return icon ? "\uD83D\uDE8B" : "路面電車";
			case NEWKANSEN:
				return icon ? "\uD83D\uDE84" : "新幹線";
			case MONORAIL:
				return icon ? "\uD83D\uDE9D" : "モノレール";
			case BUS:
			case BUS_ROMEN:
			case BUS_TRAIN:
				return icon ? "\uD83D\uDE8C" : "バス";
			case FERRY:
				return icon ? "\u26F4" : "船";
			case CHARGE:
				return icon ? "\uD83D\uDCB4" : "チャージ";
			case SALES:
				return icon ? "\uD83D\uDED2" : "物販";
			case MADOGUCHI:
				return icon ? "\uD83C\uDFE2" : "窓口";
			case CAR:
				return icon ? "\uD83D\uDE97" : "車";
			case TAXI:
				return icon ? "\uD83D\uDE95" : "タクシー";
			default:
				return "";
		}
	}

	/**
	 * 運賃表示: two fields for AppHelper.FieldSplitter, the action and the payment text; field 1
	 * reads e.g. "入場 (現金)". entering tells the direction for gate actions.
	 */
	String formatFare(boolean entering, CardType type, ActionKind action, PaymentMethod payment) {
		String act;
		ActionKind a = action == null ? ActionKind.UNKNOWN : action;
		switch (a) {
			case GET_ON:
				act = "乗車";
				break;
			case GET_OFF:
				act = "降車";
				break;
			case EXIT:
				act = "出場";
				break;
			case TOUCH:
				act = entering ? "入場" : "出場";
				break;
			case UNKNOWN:
			case INVALID:
				act = "";
				break;
			default:
				act = formatTransport(TransportType.UNKNOWN, a, false);
				if (isEmpty(act)) {
					act = entering ? "入場" : "出場";
				}
				break;
		}
		String pay = payment == PaymentMethod.CASH ? "現金" : "";
		String f1 = act + (isEmpty(pay) ? "" : " (" + pay + ")");
		return formatTransport(TransportType.UNKNOWN, a, true) + DELIMITER + f1;
	}

	/**
	 * 停留所名の補完: fills the shown name of a stop from its other name fields when it has
	 * none, and marks it unknown when no name is found.
	 */
	void fillStation(BusStop stop) {
		if (stop == null) {
			return;
		}
		if (isEmpty(stop.name)) {
			String[] candidates = { stop.stationName, stop.stopName, stop.name1, stop.station_name,
					stop.shop1, stop.label };
			for (String s : candidates) {
				if (!isEmpty(s)) {
					stop.name = s;
					break;
				}
			}
		}
		if (isEmpty(stop.stationName)) {
			stop.stationName = stop.name;
		}
		if (isEmpty(stop.stopName)) {
			stop.stopName = stop.name;
		}
		stop.flags.unknown = isEmpty(stop.name);
	}

	/** A string resource, or "" before the activity exists. */
	private static String text(int id) {
		return MainActivity.instance == null ? "" : MainActivity.instance.getString(id);
	}

	/**
	 * Copies every field of one record into another of the same class: nested records are
	 * copied in turn, lists and arrays are new containers holding the same elements.
	 */
	static void copyFields(Object from, Object to) {
		if (from == null) {
			return;
		}
		for (java.lang.reflect.Field f : from.getClass().getDeclaredFields()) {
			int mod = f.getModifiers();
			if (java.lang.reflect.Modifier.isStatic(mod) || f.isSynthetic()) {
				continue;
			}
			try {
				f.setAccessible(true);
				Object v = f.get(from);
				Class<?> t = f.getType();
				if (v == null || t.isPrimitive() || v instanceof String || t.isEnum()) {
					f.set(to, v);
				} else if (v instanceof ArrayList) {
					f.set(to, new ArrayList<>((ArrayList<?>) v));
				} else if (t.isArray()) {
					int n = java.lang.reflect.Array.getLength(v);
					Object a = java.lang.reflect.Array.newInstance(t.getComponentType(), n);
					System.arraycopy(v, 0, a, 0, n);
					f.set(to, a);
				} else if (t.getEnclosingClass() != null
						&& java.lang.reflect.Modifier.isStatic(t.getModifiers())) {
					java.lang.reflect.Constructor<?> c = t.getDeclaredConstructor();
					c.setAccessible(true);
					Object copy = c.newInstance();
					copyFields(v, copy);
					f.set(to, copy);
				} else {
					f.set(to, v);
				}
			} catch (ReflectiveOperationException e) {
				// a field that can't be copied keeps its default
			}
		}
	}

	// ------------------------------------------------------------------
	// Reading log (MainActivity.logBuffer, the data of a stored reading)
	// ------------------------------------------------------------------

	/** One ">>>System:" part of a reading log: a FeliCa system, "NFC-A", or a web result. */
	static class LogSystem {
		final String name;
		String idm;
		/** Service code -> its blocks in block order. */
		final java.util.LinkedHashMap<Integer, ArrayList<byte[]>> services = new java.util.LinkedHashMap<>();
		/** "# BALANCE=" values (amount, expiry, store; tab-separated). */
		final ArrayList<String> balances = new ArrayList<>();
		/** "# TOTAL=" value. */
		String total;
		/** "# HISTORY=" values (date, time, usage, store, -, amount; tab-separated). */
		final ArrayList<String> histories = new ArrayList<>();

		LogSystem(String name) {
			this.name = name;
		}

		/** The FeliCa system code, -1 for the named parts. */
		int code() {
			return name.length() == 4 ? parseHex(name) : -1;
		}

		ArrayList<byte[]> blocks(int service) {
			ArrayList<byte[]> b = services.get(service);
			return b == null ? new ArrayList<byte[]>() : b;
		}

		boolean hasData() {
			for (ArrayList<byte[]> list : services.values()) {
				for (byte[] b : list) {
					if (!isBlank(b)) {
						return true;
					}
				}
			}
			return total != null || !balances.isEmpty() || !histories.isEmpty();
		}
	}

	/** The parts of a reading log, in log order. Lines of no known kind are skipped. */
	static ArrayList<LogSystem> parseLog(String log) {
		ArrayList<LogSystem> systems = new ArrayList<>();
		LogSystem sys = null;
		ArrayList<byte[]> blocks = null;
		for (String raw : log.split("\n")) {
			String line = raw.endsWith("\r") ? raw.substring(0, raw.length() - 1) : raw;
			if (line.startsWith(">>>System:")) {
				sys = new LogSystem(line.substring(10).trim());
				systems.add(sys);
				blocks = null;
			} else if (sys == null) {
				continue;
			} else if (line.startsWith(">>>Service:")) {
				int code = parseHex(line.substring(11).trim());
				blocks = code < 0 ? null : new ArrayList<byte[]>();
				if (blocks != null) {
					sys.services.put(code, blocks);
				}
			} else if (line.startsWith(">>>")) {
				blocks = null;
			} else if (line.startsWith("# IDM=")) {
				sys.idm = line.substring(6).trim();
			} else if (line.startsWith("# BLOCK=")) {
				byte[] b = hexBytes(line.substring(8).trim());
				if (blocks != null && b != null && b.length == 16) {
					blocks.add(b);
				}
			} else if (line.startsWith("# BALANCE=")) {
				sys.balances.add(line.substring(10));
			} else if (line.startsWith("# TOTAL=")) {
				sys.total = line.substring(8);
			} else if (line.startsWith("# HISTORY=")) {
				sys.histories.add(line.substring(10));
			}
		}
		return systems;
	}

	/**
	 * 読取ログの解析: puts a reading log (the app's ">>>System:" / "# KEY=" lines) into the
	 * current slot, which is cleared first. FeliCa system 0003 is read as a transit card in the
	 * common Japanese layout, else a regional bus card's own system (REGIONAL_SYSTEMS) as its
	 * kind, else the common area FE00 as Edy, nanaco or WAON e-money when it holds one, 88B4 as
	 * FeliCa Lite (issuer asked on the card page), the web parts
	 * (CoGCa, litta) as the balances and history of the point card read before them; any other
	 * card is loaded with its IDm only. An issuer the user picked for this same card is kept.
	 * A regional bus card of the shared layout (system 8FC1, no 0003) is read by decodeAreaBus.
	 */
	void readLog(String log) {
		Card old = cards[index];
		Card c = new Card();
		cards[index] = c;
		c.loaded = true;
		c.saved = false;
		hasValidData = false;
		ArrayList<LogSystem> systems = parseLog(log == null ? "" : log);
		ArrayList<Integer> codes = new ArrayList<>();
		boolean web = false;
		for (LogSystem s : systems) {
			if (c.idm == null && s.idm != null && !s.idm.isEmpty()) {
				c.idm = s.idm;
			}
			int code = s.code();
			if (code >= 0 && !codes.contains(code)) {
				codes.add(code);
			}
			web |= isWebPart(s);
			hasValidData |= s.hasData();
		}
		LogSystem transit = null;
		LogSystem lite = null;
		LogSystem common = null;
		LogSystem areaBus = null;
		for (LogSystem s : systems) {
			if (s.code() == 0x0003 && transit == null) {
				transit = s;
			} else if (s.code() == 0x88B4 && lite == null) {
				lite = s;
			} else if (s.code() == 0xFE00 && common == null) {
				common = s;
			} else if (s.code() == AREA_BUS_SYSTEM && areaBus == null) {
				areaBus = s;
			}
		}
		if (transit != null) {
			decodeTransit(c, transit);
		} else if (decodeRegional(c, systems)) {
			// a regional bus card
		} else if (areaBus != null && decodeAreaBus(c, areaBus)) {
			// a regional bus card of the shared layout: its stops are named by its issuer's loader
		} else if ((common == null || !decodeEmoney(c, common)) && lite != null) {
			decodeLite(c, lite);
		}
		decodeOtherKinds(c, systems);
		for (LogSystem s : systems) {
			if (isWebPart(s)) {
				decodeWeb(c, s);
			}
		}
		// The issuer of a FeliCa Lite card is known only from the user's pick.
		Card.Details.Header h = c.details.header;
		if (old.userSelected && old.idm != null && old.idm.equals(c.idm) && h.type == CardType.FELICA_LITE
				&& h.issuer == CardIssuer.UNKNOWN) {
			c.userSelected = true;
			h.issuer = old.details.header.issuer;
			h.name = old.details.header.name;
		}
		// A web result has no system code of its own: code 0 comes first, so the group read that
		// fetched it is not started again (MainActivity.isExcludedCode).
		int n = codes.size() + (web ? 1 : 0);
		c.details.codes = new int[Math.max(n, 1)];
		for (int i = 0; i < codes.size(); i++) {
			c.details.codes[i + (web ? 1 : 0)] = codes.get(i);
		}
		refresh();
	}

	private static boolean isWebPart(LogSystem s) {
		return "CoGCa".equalsIgnoreCase(s.name) || "litta".equalsIgnoreCase(s.name);
	}

	/**
	 * FeliCa Lite: its issuer is not on the card, so the card page asks for it. The points the
	 * card page shows for a point card (Coca-Cola) are read from the first user blocks of service
	 * 000B. The layout is the project's own reading (not published): block 1 bytes 0-3 the points
	 * now, bytes 4-7 the points collected in all, bytes 8-9 the coupons (all big-endian).
	 */
	private void decodeLite(Card c, LogSystem s) {
		Card.Details.Header h = c.details.header;
		h.type = CardType.FELICA_LITE;
		h.issuer = CardIssuer.UNKNOWN;
		h.currency = Currency.INVALID;
		h.name = text(R.string.card_tech_felicalite);
		ArrayList<byte[]> blocks = s.blocks(0x000B);
		if (blocks.size() > 1) {
			byte[] b = blocks.get(1);
			c.points.pointNow = (int) be(b, 0, 4);
			c.points.pointNobe = (int) be(b, 4, 4);
			c.points.pointCoupon = (int) be(b, 8, 2);
		}
	}

	// ------------------------------------------------------------------
	// Regional bus and tram cards of one shared layout (one system for many issuers)
	// ------------------------------------------------------------------

	/** FeliCa system of the shared-layout regional cards (the project's own choice). */
	static final int AREA_BUS_SYSTEM = 0x8FC1;

	/**
	 * The card kinds of the regional layout by their issuer code (byte 0 of the attribute block):
	 * code 1 is the first. The names (R.array.area_bus_card_names) are in the same order.
	 */
	static final CardType[] AREA_BUS_KINDS = {CardType.KITAMIBUS_ICCARD, CardType.CICA, CardType.NICOPA,
			CardType.ASACA_CARD, CardType.DO_CARD, CardType.RANDEN_CARD, CardType.OHMI_BUSICCARD,
			CardType.MIYAKOH_BUSCA, CardType.HARECA, CardType.ICOUSA, CardType.SKYRAIL_PASS, CardType.PASSCA,
			CardType.ECOMYCA, CardType.NAGASAKI_SMARTCARD, CardType.YAMANASHI_BUSICCARD, CardType.KUMAMON_ICCARD};

	/**
	 * 地域交通カード: a regional bus or tram card. The layout is the project's own reading (none is
	 * published): the services and fields of the 0003 transit layout (balance in 008B, use
	 * history 090F newest first, fares and charges from the balances; see decodeTransit), with
	 * byte 0 of the attribute block the issuer code (AREA_BUS_KINDS), and in a ride on board
	 * (terminal 05: a bus or tram reader) byte 2 the line or operator class the issuer's stop
	 * table is kept by, byte 3 not 0 when the stop code is a number of the issuer's route table
	 * (TransitListBuilder), bytes 6-7 the stop code (big-endian); bytes 8-9 (the vehicle) are not
	 * decoded. False when the issuer code is none of the kinds.
	 */
	private boolean decodeAreaBus(Card c, LogSystem s) {
		ArrayList<byte[]> attr = s.blocks(0x008B);
		int issuer = attr.isEmpty() ? 0 : attr.get(0)[0] & 0xFF;
		if (issuer < 1 || issuer > AREA_BUS_KINDS.length) {
			return false;
		}
		decodeTransit(c, s);
		CardType kind = AREA_BUS_KINDS[issuer - 1];
		c.details.header.type = kind;
		c.details.header.issuerName = c.details.header.name = MainActivity.instance == null ? kind.name()
				: MainActivity.instance.getResources().getStringArray(R.array.area_bus_card_names)[issuer - 1];
		for (BlockRequest bq : c.records) {
			if (bq.transport == TransportType.BUS) {
				byte[] b = bq.blockData;
				int line = b[2] & 0xFF;
				int stop = (int) be(b, 6, 2);
				bq.records.items = busRows(areaBusStops(kind, line, stop, b[3] != 0, bq.date),
						String.format(Locale.ROOT, "%X-%04X", line, stop), stop);
			}
		}
		return true;
	}

	/**
	 * The stops of a regional ride from its issuer's loader. Which loader serves which kind is read
	 * from the operators the loaders name (Kitami bus, Nara Kotsu, Sanyo and Shinki buses,
	 * Asahikawa Denki Kido and Dohoku bus); for the loaders that name none (only operator codes) the
	 * pairing is the project's own reading.
	 */
	private ArrayList<BusStop> areaBusStops(CardType kind, int line, int stop, boolean routeTable, int date) {
		MainActivity main = MainActivity.instance;
		if (main == null || MainActivity.nfcReader == null) {
			return null;
		}
		try {
			switch (kind) {
				case KITAMIBUS_ICCARD:
					return new BusStopProvider(main).loadBusStops(line, stop, date);
				case CICA:
					return new BusStopListBuilder(main).loadStops(stop, date);
				case NICOPA:
					return new BusStopSearch(main).search(stop, date);
				case ASACA_CARD:
				case DO_CARD:
					return new BusStopSearcher(main).searchBusStops(MainActivity.nfcReader, line, stop, date);
				case RANDEN_CARD:
					return new BusStopFetcher(main).fetch(stop, date);
				case OHMI_BUSICCARD:
					return new BusStopLoader2(main).loadBusStops(stop, date);
				case MIYAKOH_BUSCA:
					return new FilteredBusStopFetcher(main).fetchFiltered(stop, date);
				case HARECA:
					return new StationListLoader(main).loadStations(stop, date);
				case ICOUSA:
					return new StationListLoader2(main).loadStations(stop, date);
				case SKYRAIL_PASS:
					return new StationSearch(main).search(stop, date);
				case PASSCA:
					return new StopLoader(main).loadStops(stop, date);
				case ECOMYCA:
					return new BusStopRecordLoader(main).loadRecords(line, stop, date);
				case NAGASAKI_SMARTCARD:
					return new BusStopLoaderHelper(main).buildBusStopList(line, stop, date);
				case YAMANASHI_BUSICCARD:
					return new TransitListBuilder(main, this).loadTransitEntries(line, stop, date, routeTable);
				case KUMAMON_ICCARD:
					return new CardListLoader(main).findCards(line, stop, date);
				default:
					return null;
			}
		} catch (RuntimeException | Error e) {
			// a missing bus-stop database leaves the stop unnamed
			return null;
		}
	}

	/**
	 * 交通系カード (system 0003, common layout): balance from the attribute service 008B, use
	 * history from 090F (newest first; each also one ride for the reports' data), gate records
	 * from 108F, entry records from 10CB, charges from the history.
	 */
	private void decodeTransit(Card c, LogSystem s) {
		Card.Details d = c.details;
		yenCard(d, CardType.SUICA, R.string.card_kotsukei, TimeMode.NONE);

		ArrayList<byte[]> hist = s.blocks(0x090F);
		ArrayList<BlockRequest> recs = new ArrayList<>();
		for (int i = 0; i < hist.size(); i++) {
			byte[] b = hist.get(i);
			BlockRequest bq = isBlank(b) ? null : transitRecord(b, d.header.name);
			if (bq != null && bq.date != 0) {
				bq.blockHigh = 0x090F;
				bq.blockLow = i;
				recs.add(bq);
				Card.Ride ride = new Card.Ride();
				ride.rideHistory = new ArrayList<Object>();
				ride.rideHistory.add(b);
				c.rides.add(ride);
			}
		}
		// The amount of a record is the change of balance since the one before it (older).
		ArrayList<Card.Charge> charges = new ArrayList<>();
		for (int i = 0; i < recs.size(); i++) {
			BlockRequest bq = recs.get(i);
			if (i + 1 < recs.size()) {
				bq.fare = recs.get(i + 1).balance - bq.balance;
				bq.pointFlag = true;
				if (bq.fare < 0L && bq.nameMode.name().startsWith("CHARGE")) {
					bq.charge = -bq.fare;
					Card.Charge ch = chargeOf(bq);
					// Where it was charged, for the charge page: the station (bytes 6-7) and its
					// area (byte 15).
					ch.busId = be(bq.blockData, 6, 2);
					ch.railId = (bq.blockData[15] >> 6) & 3;
					charges.add(ch);
				}
			}
		}
		c.records = recs;
		d.historyCount = recs.size();
		c.info.maxCount = hist.size();
		if (!charges.isEmpty()) {
			c.chargeHistory = charges.toArray(new Card.Charge[0]);
		}

		ArrayList<byte[]> attr = s.blocks(0x008B);
		long balance = 0L;
		if (!attr.isEmpty()) {
			balance = le16(attr.get(0), 11);
		} else if (!recs.isEmpty()) {
			balance = recs.get(0).balance;
		}
		c.header.balance.primary = balance;
		c.summary.balance = (int) balance;

		ArrayList<byte[]> gates = s.blocks(0x108F);
		for (int i = 0; i < gates.size(); i++) {
			GateBusInfo g = isBlank(gates.get(i)) ? null : gateRecord(gates.get(i));
			if (g != null && g.date != 0) {
				g.addr1 = 0x108F;
				g.addr2 = i;
				c.trips.add(g);
			}
		}
		d.gateCount = c.trips.size();

		Card.Log log = new Card.Log();
		ArrayList<Card.Log.Entry> entries = new ArrayList<>();
		for (byte[] b : s.blocks(0x10CB)) {
			Card.Log.Entry e = isBlank(b) ? null : entryRecord(b);
			if (e != null) {
				entries.add(e);
				log.historyList.add(b);
			}
		}
		if (!entries.isEmpty()) {
			log.records = entries.toArray(new Card.Log.Entry[0]);
			// The card keeps no status of its own beyond its entries: no status row.
			log.action = ActionKind.INVALID;
			log.entering = log.records[0].direction == Direction.IN;
			c.log = log;
		}

		// Commuter pass: service 184B, the keyless read-only code of the pass (1848 needs a key).
		// Its first block is the pass.
		ArrayList<byte[]> pass = s.blocks(0x184B);
		HistoryRecord r = pass.isEmpty() ? null : commuterPass(pass.get(0));
		if (r != null) {
			c.commuterPass.records.add(r);
		}
	}

	/** A card of a kind and name whose history holds rides and charges in yen, dated by day. */
	private static void yenCard(Card.Details d, CardType type, int name, TimeMode time) {
		d.header.type = type;
		d.header.name = text(name);
		// The issuer is not told by these layouts: the card's kind names it.
		d.header.issuerName = d.header.name;
		d.header.currency = Currency.CURRENCY_JPY;
		d.dateMode = DateMode.YMD;
		d.timeMode = time;
		d.historyMode = HistoryMode.BOTH;
		d.priceUnit = PriceUnit.YEN_01;
		d.amountUnit = PriceUnit.YEN_01;
	}

	/**
	 * One commuter pass from its block, null for a blank block, a block without valid dates (or
	 * ending before it starts) or without both end stations. The layout as read here (not
	 * published; dates and stations are coded as in the 090F history, the rest is unsure):
	 * bytes 2-3 valid from, 4-5 valid until (7/4/5-bit dates), 6-7 from station, 8-9 to station,
	 * 10-11 and 12-13 via stations (0 for none), each a line byte and a station byte; byte 15 the
	 * areas, 2 bits each (7-6 from, 5-4 to as in 090F; 3-2 and 1-0 the vias: a guess, the station
	 * lookup falls back to any area). Bytes 0-1 (kind?) and 14 are not decoded; no price is
	 * known, so the total stays 0.
	 */
	private HistoryRecord commuterPass(byte[] b) {
		if (b == null || b.length < 16 || isBlank(b)) {
			return null;
		}
		int from = packedDate(b[2], b[3]);
		int until = packedDate(b[4], b[5]);
		int[] codes = new int[4];
		for (int i = 0; i < 4; i++) {
			codes[i] = ((b[6 + i * 2] & 0xFF) << 8) | (b[7 + i * 2] & 0xFF);
		}
		if (from == 0 || until == 0 || until < from || codes[0] == 0 || codes[1] == 0) {
			return null;
		}
		int region = b[15] & 0xFF;
		HistoryRecord r = new HistoryRecord();
		r.date = from;
		r.time = -1;
		r.label = "";
		r.startDate = from;
		r.endDate = until;
		// In route order: from, the vias, to.
		int[] order = {0, 2, 3, 1};
		StopRole[] roles = {StopRole.FROM, StopRole.TO, StopRole.VIA, StopRole.VIA};
		for (int i : order) {
			if (codes[i] == 0) {
				continue;
			}
			HistoryRecord.RouteStop stop = new HistoryRecord.RouteStop();
			stop.role = roles[i];
			for (BusStop st : lookupStations((region >> (6 - i * 2)) & 3, codes[i], from)) {
				stop.stations.add(passStation(st));
			}
			r.stops.add(stop);
		}
		return r;
	}

	/** A station of a commuter pass in the fields the holder page shows. */
	private static BusStop passStation(BusStop st) {
		BusStop p = new BusStop(st);
		if (st.name == null || st.name.isEmpty() || st.name.equals("\0")) {
			// Unknown station: its company (or "no name") with its code.
			p.namePart1 = null;
			p.companyName = st.enterprise == null ? "" : st.enterprise;
			p.lineName = st.id;
		} else {
			p.namePart1 = st.name;
			p.namePart2 = st.subName;
			p.namePart3 = st.suppleName;
			p.namePart4 = st.romaName;
			p.namePart5 = st.romaSubName;
			p.namePart6 = st.romaSuppleName;
			p.reading = st.kanaName;
			p.companyName = st.enterprise;
			p.lineName = st.line;
		}
		return p;
	}

	/** One block of the 090F history of a card of the given name. */
	private BlockRequest transitRecord(byte[] b, String card) {
		BlockRequest bq = new BlockRequest();
		bq.blockData = b.clone();
		int terminal = b[0] & 0xFF;
		int process = b[1] & 0x7F;
		bq.commandCode = terminal;
		bq.entryCode = b[1] & 0xFF;
		bq.date = packedDate(b[4], b[5]);
		setWeekday(bq);
		bq.balance = le16(b, 10);
		bq.balanceFlag = true;
		bq.seqNo = ((b[13] & 0xFF) << 8) | (b[14] & 0xFF);
		bq.transactionId = String.format(Locale.ROOT, "%06X", ((b[12] & 0xFF) << 16) | bq.seqNo);
		bq.nameMode = transitAction(process);
		bq.boarding.reliable = true;
		bq.records.reliable = true;
		int region = b[15] & 0xFF;
		int in = ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
		int out = ((b[8] & 0xFF) << 8) | (b[9] & 0xFF);
		if (terminal == 0xC7 || terminal == 0xC8 || process == 0x46 || process == 0x49 || process == 0x4A
				|| process == 0x4B) {
			// Sales: bytes 6-7 hold the time (5/6/5 bits, seconds halved).
			bq.transport = TransportType.SALES;
			bq.records.present = true;
			bq.records.time = ((b[6] & 0xF8) >> 3) * 3600 + (((b[6] & 0x07) << 3) | ((b[7] & 0xE0) >> 5)) * 60
					+ (b[7] & 0x1F) * 2;
			// Bytes 8-9: the shop terminal, looked up with the terminal kind (byte 0).
			bq.records.itemId = out;
			bq.records.items = salesShops(card, terminal, out, bq.date);
		} else if (terminal == 0x05 || process == 0x0D || process == 0x0F || process == 0x1F || process == 0x23) {
			// Bus: bytes 6-7 the operator code, bytes 8-9 the stop code (both big-endian), named
			// through the bus-stop database; the one stop is where the fare was paid.
			bq.transport = TransportType.BUS;
			bq.records.present = true;
			bq.records.items = busStops(in, out, bq.date);
		} else if (bq.nameMode.name().startsWith("CHARGE")) {
			// A charge at a station machine: bytes 6-7 name the station.
			bq.records.present = in != 0;
			bq.records.items = historyStops(lookupStations((region >> 6) & 3, in, bq.date));
		} else {
			bq.transport = TransportType.TRAIN;
			bq.boarding.present = in != 0;
			bq.boarding.items = historyStops(lookupStations((region >> 6) & 3, in, bq.date));
			bq.records.present = out != 0;
			bq.records.items = historyStops(lookupStations(exitArea(region, in, out, bq.date), out, bq.date));
		}
		return bq;
	}

	/** The charge-history entry of a record that put money on the card. */
	private static Card.Charge chargeOf(BlockRequest bq) {
		Card.Charge ch = new Card.Charge();
		ch.date = bq.date;
		ch.seqNo = bq.seqNo;
		ch.amount = (int) bq.charge;
		ch.transportType = TransportType.CHARGE;
		return ch;
	}

	/** The kind of a 090F record from its process type (bit 7, paid partly in cash, removed). */
	private static ActionKind transitAction(int process) {
		switch (process) {
			case 0x01:
			case 0x0D:
			case 0x0F:
			case 0x13:
				return ActionKind.PAY_NRM;
			case 0x02:
				return ActionKind.CHARGE_NRM;
			case 0x03:
			case 0x23:
				return ActionKind.TICKET;
			case 0x04:
			case 0x05:
				return ActionKind.ADJ;
			case 0x06:
				return ActionKind.MADOGUCHI;
			case 0x07:
				return ActionKind.NEWGET_NRM;
			case 0x11:
				return ActionKind.REISSUE;
			case 0x14:
			case 0x15:
				return ActionKind.CHARGE_AUTO;
			case 0x1F:
				return ActionKind.CHARGE_INCAR;
			case 0x46:
			case 0x4B:
				return ActionKind.SALES;
			case 0x48:
				return ActionKind.CHARGE_POINT;
			case 0x49:
				return ActionKind.CHARGE_SALES;
			case 0x4A:
				return ActionKind.SALES_CANCEL;
			default:
				return ActionKind.OTHER;
		}
	}

	/**
	 * One block of the 108F gate records: byte 0 bit 7 set for an entry, bytes 2-3 the station,
	 * bytes 4-5 the gate, bytes 6-7 the date, bytes 8-9 the time (BCD), bytes 10-11 the fare (LE).
	 * A bus trip (the project's own reading, not published): byte 1 is 05, the terminal kind of a
	 * bus's fare box in the 090F history; bytes 2-3 are then the operator, bytes 4-5 the stop (as
	 * in a 090F bus record) and bytes 12-13 the vehicle number.
	 */
	private GateBusInfo gateRecord(byte[] b) {
		GateBusInfo g = new GateBusInfo();
		g.block1 = b.clone();
		g.history.add(b.clone());
		g.typeCode = b[0] & 0xFF;
		// Bit 7 set: entered; clear: left.
		g.outbound = (g.typeCode & 0x80) == 0;
		g.stationId = ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		g.entranceCode = ((b[4] & 0xFF) << 8) | (b[5] & 0xFF);
		g.date = packedDate(b[6], b[7]);
		g.time = bcd(b[8]) * 3600 + bcd(b[9]) * 60;
		// The fare paid at the exit is a cost.
		g.price = -le16(b, 10);
		g.priceValid = true;
		g.priceIndex = -1;
		GateBusInfo.GateExtInfo x = new GateBusInfo.GateExtInfo();
		GateEntry e = new GateEntry();
		if ((b[1] & 0xFF) == 0x05) {
			g.lineType = TransportType.BUS;
			for (BusStop st : busStops(g.stationId, g.entranceCode, g.date)) {
				BusStop stop = new BusStop(st);
				stop.stationName = st.shop1 == null ? "" : st.shop1;
				stop.operator1 = st.rcomp1;
				stop.operator2 = st.company2;
				stop.stationId = st.vehicle;
				stop.stationKey = st.index;
				stop.lineGroup = st.lineType;
				stop.entryCode = String.format(Locale.ROOT, "%04X", g.stationId);
				stop.stationCode = String.format(Locale.ROOT, "%04X", g.entranceCode);
				x.stops.add(stop);
			}
			x.buses = busNumbers(g.stationId, (int) be(b, 12, 2), g.date);
		} else {
			g.lineType = TransportType.TRAIN;
			for (BusStop st : lookupStations(0, g.stationId, g.date)) {
				BusStop stop = new BusStop(st);
				stop.stationName = st.name;
				stop.operator1 = st.enterprise == null ? "" : st.enterprise;
				stop.stationId = st.vehicle;
				x.stops.add(stop);
			}
			e.gateNum = String.format(Locale.ROOT, "%04X", g.entranceCode);
			gateName(e, ((long) g.stationId << 16) | g.entranceCode, g.date);
		}
		x.entry = e;
		g.sections.add(x);
		return g;
	}

	/**
	 * The gate's name, paid area and state from the gate database, keyed by station and gate
	 * (station << 16 | gate); the entry keeps its number when the database has no such gate.
	 */
	private void gateName(GateEntry e, long gate, int date) {
		MainActivity main = MainActivity.instance;
		ArrayList<FareRecord> found = null;
		if (main != null) {
			try {
				found = new TransitDataLoader(main).loadRecords(this, gate, date);
			} catch (RuntimeException | Error ex) {
				// a missing gate database leaves the gate with its number
				found = null;
			}
		}
		if (found == null || found.isEmpty() || found.get(0).gateName == null) {
			return;
		}
		FareRecord f = found.get(0);
		e.gateName = f.gateName;
		e.gateNum = f.gateNum;
		e.area = f.paidArea;
		e.areaName = f.paidAreaEn;
		e.gateStatus = f.status;
		// The row's index: 90 or more marks a guessed gate.
		e.stationName = f.gateCode;
	}

	/**
	 * The vehicle of a bus trip from the vehicle numbers of its operator. Each operator the bundled
	 * database serves has its own lookup (they differ in how the number is keyed); any other
	 * operator goes through the general one.
	 */
	private static ArrayList<BusInfo> busNumbers(int operator, int car, int date) {
		MainActivity main = MainActivity.instance;
		AppHelper helper = MainActivity.nfcReader;
		if (main == null || helper == null || car == 0) {
			return new ArrayList<>();
		}
		try {
			switch (operator) {
				case 3643:
					return new BusDataLoader(main).loadBusList(helper, car, date);
				case 3616:
					return new BusDataLoader2(main).getBusRecords(helper, car, date);
				case 3352:
					return new BusStopLoader(main).findBusNumbers(helper, car, date);
				default:
					return new TransitDataLoader(main).loadBusRoutes(helper, operator, car, date);
			}
		} catch (RuntimeException | Error ex) {
			// a missing vehicle database leaves the trip without a vehicle
			return new ArrayList<>();
		}
	}

	/**
	 * One block of the 10CB entry records (the station where the card last entered the gates).
	 * The layout as read here is the project's own (not published): that of a 108F gate record,
	 * byte 0 bit 7 set for an entry, bytes 2-3 the station, bytes 4-5 the gate, bytes 6-7 the
	 * date, bytes 8-9 the time (BCD). Null without a date.
	 */
	private Card.Log.Entry entryRecord(byte[] b) {
		Card.Log.Entry e = new Card.Log.Entry();
		e.direction = (b[0] & 0x80) != 0 ? Direction.IN : Direction.OUT;
		e.stationCode = (int) be(b, 2, 2);
		e.gateCode = (int) be(b, 4, 2);
		e.date = packedDate(b[6], b[7]);
		e.time = bcd(b[8]) * 3600 + bcd(b[9]) * 60;
		e.reportable = true;
		for (BusStop st : lookupStations(0, e.stationCode, e.date)) {
			BusStop p = new BusStop(st);
			// The entry page's names: "" for a station the database does not know.
			p.name1 = isEmpty(st.name) || st.name.equals("\0") ? "" : st.name;
			p.company1 = st.enterprise == null ? "" : st.enterprise;
			p.vehicleCode = st.vehicle;
			p.index = st.idx;
			p.entranceId = String.format(Locale.ROOT, "%04X", e.gateCode);
			p.stationId = String.format(Locale.ROOT, "%04X", e.stationCode);
			e.stations.add(p);
		}
		return e.date == 0 ? null : e;
	}

	/** Stations of the history list: the names in the fields its rows show. */
	private static ArrayList<BusStop> historyStops(ArrayList<BusStop> found) {
		ArrayList<BusStop> list = new ArrayList<>();
		for (BusStop st : found) {
			BusStop b = new BusStop(st);
			if (st.name == null || st.name.isEmpty() || st.name.equals("\0")) {
				// Unknown station: "no name" with its code.
				b.shop1 = null;
				b.rcomp1 = st.enterprise == null ? "" : st.enterprise;
				b.line = st.id;
			} else {
				b.shop1 = st.name;
				b.rcomp1 = st.enterprise;
			}
			list.add(b);
		}
		return list;
	}

	/**
	 * The area in which a ride's exit station is looked up: where the entry station (in its area,
	 * bits 7-6 of the region byte) and the exit station are a transfer station, a shared section
	 * or one ticket's stations, the area the matching-station database gives the exit (the
	 * project's own reading of its zones as these areas); else the record's own (bits 5-4).
	 */
	private static int exitArea(int region, int in, int out, int date) {
		int area = (region >> 4) & 3;
		MainActivity main = MainActivity.instance;
		if (main == null || in == 0) {
			return area;
		}
		try {
			int zone = new MatchingStationDatabase(main, version(R.integer.db_matching_station_version))
					.lookupZone(date, (region >> 6) & 3, in, out);
			return zone >= 0 ? zone : area;
		} catch (RuntimeException | Error e) {
			// a missing matching-station database keeps the record's own area
			return area;
		}
	}

	/**
	 * Stations of a code (line byte, station byte) in an area, valid on a date; one record
	 * holding only the code when the station database is out of reach or has no such station.
	 */
	private static ArrayList<BusStop> lookupStations(int area, int code, int date) {
		ArrayList<BusStop> list = null;
		if (code == 0) {
			return new ArrayList<>();
		}
		MainActivity main = MainActivity.instance;
		if (main != null) {
			try {
				list = new StationDatabaseHelper(main, version(R.integer.db_cyberne_train_version)).queryStations(area, code, date, false);
			} catch (RuntimeException | Error e) {
				// a missing station database leaves the station unnamed
				list = null;
			}
		}
		if (list == null || list.isEmpty()) {
			list = new ArrayList<>();
			BusStop b = new BusStop();
			b.id = String.format(Locale.ROOT, "%X-%04X", area, code);
			b.code = String.format(Locale.ROOT, "%04X", code);
			list.add(b);
		}
		// The station's code as the reports send it (_id10/_id20).
		for (BusStop b : list) {
			b.stationId1 = String.format(Locale.ROOT, "%04X", code);
		}
		return list;
	}

	/**
	 * Stops of a bus record valid on a date, in the fields the history rows show. The bus-stop
	 * database keys them by operator (entity) and stop code, the stop code written in BCD
	 * (TransitDataLoader). A stop it does not know keeps its operator's name (when known) and
	 * shows its codes "operator-stop".
	 */
	private static ArrayList<BusStop> busStops(int operator, int stop, int date) {
		ArrayList<BusStop> found = null;
		MainActivity main = MainActivity.instance;
		if (main != null && MainActivity.nfcReader != null) {
			try {
				if (operator == HANKYU_BUS || operator == HANSHIN_BUS) {
					// Hankyu and Hanshin buses (PiTaPa) share stops: BusRecordLoader searches the
					// record's own operator first (search kind 1 Hankyu, 7 Hanshin) and, for rides
					// from 2016-03-15 on, the other one's stop of the same code.
					found = new BusRecordLoader(main).loadRecords(MainActivity.nfcReader, stop,
							operator == HANSHIN_BUS ? 7 : 1, date);
				} else {
					// The common layout carries no line class of TransitDataLoader's operators: 0
					// keeps every row of the stop.
					found = new TransitDataLoader(main).loadBusStops(MainActivity.nfcReader, stop, 0, operator, date);
				}
			} catch (RuntimeException | Error e) {
				// a missing bus-stop database leaves the stop unnamed
				found = null;
			}
		}
		return busRows(found, String.format(Locale.ROOT, "%04X-%04X", operator, stop), stop);
	}

	/** Bus operator codes (bytes 6-7 of a 090F bus record) of Hankyu and Hanshin buses. */
	static final int HANKYU_BUS = 0x0E22;
	static final int HANSHIN_BUS = 0x0E31;

	/**
	 * Stops found for a bus record in the fields the history rows show (rideStops), with the stop
	 * code as the reports send it; an unknown stop (or none found) shows its operator (when known)
	 * and its codes.
	 */
	private static ArrayList<BusStop> busRows(ArrayList<BusStop> found, String codes, int stop) {
		ArrayList<BusStop> list = rideStops(found, codes);
		for (BusStop b : list) {
			b.stationId1 = String.format(Locale.ROOT, "%04X", stop);
		}
		return list;
	}

	/**
	 * Shops of a purchase from the shop database (terminal kind, terminal number, date of the
	 * purchase), in the fields the history rows and the shop report read: shop1 the name (null
	 * when unknown), the second to fourth names in rcomp1, line and keito, their romaji in romaName,
	 * shop2r, shop3r, shop4r. An empty list when the database is out of reach.
	 */
	private static ArrayList<BusStop> salesShops(String card, int kind, int terminal, int date) {
		MainActivity main = MainActivity.instance;
		if (main == null) {
			return new ArrayList<>();
		}
		try {
			return shopEntries(new SalesDatabaseHelper(main, version(R.integer.db_cyberne_sales_version))
					.findByCardId(card == null ? "" : card, kind, terminal, date));
		} catch (RuntimeException | Error e) {
			// a missing shop database leaves the purchase without a shop
			return new ArrayList<>();
		}
	}

	/**
	 * Shops of a WAON payment terminal (see salesShops for the fields). The WAON shop database
	 * keeps no card or issuer name: both are the card's own.
	 */
	private static ArrayList<BusStop> waonShops(String card, String terminal, int date) {
		MainActivity main = MainActivity.instance;
		if (main == null) {
			return new ArrayList<>();
		}
		try {
			ArrayList<BusStop> shops = shopEntries(new WaonDatabase(main, version(R.integer.db_waon_version)).findShopsById(terminal, date));
			for (BusStop shop : shops) {
				shop.info.cardName = card;
				shop.info.issuer = card;
			}
			return shops;
		} catch (RuntimeException | Error e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Shops of a purchase with a card of its own e-money (the issuer's site names the store), from
	 * the original e-money shop database by the card's name and the store; empty when unknown.
	 */
	private static ArrayList<BusStop> originalShops(String card, String store, int date) {
		MainActivity main = MainActivity.instance;
		if (main == null || store.isEmpty()) {
			return new ArrayList<>();
		}
		try {
			ArrayList<BusStop> shops = shopEntries(new OriginalEmoneyDbHelper(main, version(R.integer.db_original_emoney_version)).findByCard(card, store, date));
			shops.removeIf(shop -> shop.shop1 == null);
			return shops;
		} catch (RuntimeException | Error e) {
			return new ArrayList<>();
		}
	}

	private static ArrayList<BusStop> shopEntries(ArrayList<BusStop> found) {
		ArrayList<BusStop> list = new ArrayList<>();
		for (BusStop shop : found) {
			BusStop b = new BusStop(shop);
			b.romaName = shop.shop1Sub;
			b.rcomp1 = shop.shop2;
			b.shop2r = shop.shop2Sub;
			b.line = shop.shop3;
			b.shop3r = shop.shop3Sub;
			b.keito = shop.shop4;
			b.shop4r = shop.shop4Sub;
			list.add(b);
		}
		return list;
	}

	// ------------------------------------------------------------------
	// Regional bus cards (FeliCa systems of their own)
	// ------------------------------------------------------------------

	/**
	 * System codes of the regional bus cards and the kinds they stand for, in pairs. The codes
	 * are the project's own reading (no public list of them was at hand); a card whose system is
	 * not listed here is not read as one of these kinds.
	 */
	static final int[] REGIONAL_SYSTEMS = {0x8194, 0x8E4B, 0x8F4B, 0x80DE, 0x8D4B};
	static final CardType[] REGIONAL_KINDS = {CardType.RAPICA, CardType.HIMAWARI_BUSCARD, CardType.NATCH,
			CardType.ICA, CardType.NICEPASS};
	/** Service of the ride records and of the gate records (NicePass) of these systems. */
	static final int BUS_RIDES = 0x220F;
	static final int BUS_GATES = 0x224B;

	/** The first system of the log that is a regional bus card, read as its kind; false for none. */
	private boolean decodeRegional(Card c, ArrayList<LogSystem> systems) {
		for (LogSystem s : systems) {
			for (int k = 0; k < REGIONAL_SYSTEMS.length; k++) {
				if (s.code() == REGIONAL_SYSTEMS[k]) {
					decodeBusCard(c, s, REGIONAL_KINDS[k]);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 地域バスカード: rides from service 220F (newest first) on the history page, each also a
	 * trip of the gate page with the vehicle the bus database names, charges on the bus also on
	 * the charge page; NicePass gate records (224B) on the entry page. The balance is that of the
	 * newest ride.
	 */
	private void decodeBusCard(Card c, LogSystem s, CardType kind) {
		Card.Details d = c.details;
		yenCard(d, kind, kind == CardType.RAPICA ? R.string.card_rapica : kind == CardType.ICA ? R.string.card_ica
				: kind == CardType.NICEPASS ? R.string.card_nicepass : kind == CardType.NATCH ? R.string.card_natch
				: R.string.card_himawari_buscard, TimeMode.HMonly);
		ArrayList<byte[]> rides = s.blocks(BUS_RIDES);
		ArrayList<Card.Charge> charges = new ArrayList<>();
		for (byte[] b : rides) {
			BlockRequest bq = isBlank(b) ? null : busRide(kind, b);
			if (bq != null) {
				c.records.add(bq);
				c.trips.add(busTrip(kind, b, bq));
			}
			if (bq != null && bq.charge > 0L) {
				// The charge page names the stop by these (RapicaDbHelper.searchRecords: operator,
				// stop code and its length in bits).
				Card.Charge ch = chargeOf(bq);
				ch.operatorCode = b[0] & 0x0F;
				ch.busId = be(b, 5, 3);
				ch.stopCode = 24;
				charges.add(ch);
			}
		}
		if (!charges.isEmpty()) {
			c.chargeHistory = charges.toArray(new Card.Charge[0]);
		}
		d.historyCount = c.records.size();
		d.gateCount = c.trips.size();
		c.info.maxCount = rides.size();
		long balance = c.records.isEmpty() ? 0L : c.records.get(0).balance;
		c.header.balance.primary = balance;
		c.summary.balance = (int) balance;
		if (kind == CardType.NICEPASS) {
			ArrayList<Card.Log.Entry> gates = new ArrayList<>();
			for (byte[] b : s.blocks(BUS_GATES)) {
				Card.Log.Entry e = isBlank(b) ? null : nicepassGate(b);
				if (e != null) {
					gates.add(e);
				}
			}
			if (!gates.isEmpty()) {
				c.log = new Card.Log();
				c.log.records = gates.toArray(new Card.Log.Entry[0]);
				c.log.entering = c.log.records[0].direction == Direction.IN;
				c.log.action = c.log.entering ? ActionKind.GET_ON : ActionKind.GET_OFF;
			}
		}
	}

	/**
	 * One ride record (service 220F). The layout is the project's own reading, one for all these
	 * kinds: byte 0 bit 7 set for boarding, clear for alighting, bits 3-0 the operator of the
	 * card's group (RapiCa's operator 1-5, ICa's operator number; 0 for the others), bit 6 set
	 * for a charge on the bus (bytes 10-11 then the amount charged); bytes 1-2 the date (7/4/5
	 * bits, as in the transit history); bytes 3-4 the time (BCD hour, minute); bytes 5-7 the stop
	 * code (ICa: bytes 5-6 the stop, byte 7 its number there, the station column of ica.db);
	 * bytes 8-9 the vehicle number; bytes 10-11 the fare and 12-13 the balance after
	 * (little-endian); bytes 14-15 the sequence number. Null for a record without a date.
	 */
	private BlockRequest busRide(CardType kind, byte[] b) {
		BlockRequest bq = new BlockRequest();
		bq.blockData = b.clone();
		bq.date = packedDate(b[1], b[2]);
		if (bq.date == 0) {
			return null;
		}
		setWeekday(bq);
		bq.commandCode = b[0] & 0xFF;
		boolean charge = (b[0] & 0x40) != 0;
		bq.fare = charge ? -le16(b, 10) : le16(b, 10);
		bq.charge = charge ? le16(b, 10) : 0L;
		bq.balance = le16(b, 12);
		bq.balanceFlag = true;
		bq.pointFlag = true;
		bq.seqNo = (int) be(b, 14, 2);
		bq.nameMode = charge ? ActionKind.CHARGE_INCAR : ActionKind.PAY_NRM;
		bq.transport = TransportType.BUS;
		bq.records.present = true;
		bq.records.reliable = true;
		bq.records.time = bcd(b[3]) * 3600 + bcd(b[4]) * 60;
		long stop = be(b, 5, 3);
		String code = String.format(Locale.ROOT, "%X-%06X", b[0] & 0x0F, stop);
		bq.records.items = rideStops(busStopsOf(kind, (b[0] & 0x80) != 0, b[0] & 0x0F, stop, bq.date), code);
		return bq;
	}

	/** Stops of a ride as the card kind's own loader finds them; null when its database is out of reach. */
	private static ArrayList<BusStop> busStopsOf(CardType kind, boolean boarding, int operator, long stop, int date) {
		MainActivity main = MainActivity.instance;
		if (main == null || MainActivity.nfcReader == null) {
			return null;
		}
		try {
			switch (kind) {
				case HIMAWARI_BUSCARD:
					return new BusDataSource(main).loadStops((int) stop, date);
				case NATCH:
					return new BusSearchHelper(main).filterStops(MainActivity.nfcReader, boarding, (int) stop, date);
				case NICEPASS:
					return new NicepassDbHelper(main, version(R.integer.db_nicepass_busstop_version)).findRecord((int) stop, date);
				case ICA:
					return new IcaDatabaseHelper(main, version(R.integer.db_ica_busstop_version))
							.queryStations((int) (stop & 0xFF), (int) (stop >> 8), operator, date);
				default:
					// RapiCa: the stop code has 6 hex digits.
					return new RapicaDbHelper(main, version(R.integer.db_rapica_busstop_version))
							.searchRecords(operator, 0L, stop, 24, date);
			}
		} catch (RuntimeException | Error e) {
			// a missing bus-stop database leaves the stop unnamed
			return null;
		}
	}

	/** Vehicles of a ride as the card kind's own loader finds them (none for ICa, which names no vehicle). */
	private ArrayList<BusInfo> busesOf(CardType kind, int operator, int vehicle, int date) {
		MainActivity main = MainActivity.instance;
		AppHelper h = MainActivity.nfcReader;
		ArrayList<BusInfo> list = new ArrayList<>();
		if (main == null || h == null || vehicle == 0) {
			return list;
		}
		try {
			switch (kind) {
				case HIMAWARI_BUSCARD:
					return new BusDataSource(main).loadBusHistory(h, vehicle, date);
				case NATCH:
					return new BusSearchHelper(main).loadBuses(h, vehicle, date);
				case NICEPASS:
					return new NicepassDbHelper(main, version(R.integer.db_nicepass_busstop_version)).loadBuses(h, vehicle, date);
				case RAPICA:
					RapicaDbHelper rapica = new RapicaDbHelper(main, version(R.integer.db_rapica_busstop_version));
					return rapica.searchCyberne(this, rapica.lineCodeFor(operator), vehicle, date);
				default:
					return list;
			}
		} catch (RuntimeException | Error e) {
			// a missing bus database leaves the vehicle unnamed
			return list;
		}
	}

	private static int version(int id) {
		return MainActivity.instance.getResources().getInteger(id);
	}

	/**
	 * A ride as a trip of the gate page: its stop and, for a bus stop, the vehicles found by the
	 * vehicle number (bytes 8-9 of the ride record).
	 */
	private GateBusInfo busTrip(CardType kind, byte[] b, BlockRequest bq) {
		GateBusInfo g = new GateBusInfo();
		g.block1 = b.clone();
		// Only the direction: the ride's charge and operator bits are not the gate page's
		// commuter-pass (0x40) and transfer (low nibble 2) codes.
		g.typeCode = b[0] & 0x80;
		g.outbound = (b[0] & 0x80) == 0;
		g.date = bq.date;
		g.time = bq.records.time;
		g.price = -bq.fare;
		g.priceValid = true;
		g.priceIndex = -1;
		g.lineType = TransportType.BUS;
		GateBusInfo.GateExtInfo x = new GateBusInfo.GateExtInfo();
		for (BusStop st : bq.records.items) {
			BusStop stop = new BusStop(st);
			stop.stationName = st.shop1;
			stop.operator1 = st.rcomp1;
			stop.stationId = st.vehicle == null ? "B" : st.vehicle;
			x.stops.add(stop);
		}
		x.buses = busesOf(kind, b[0] & 0x0F, (int) be(b, 8, 2), bq.date);
		x.entry = new GateEntry();
		g.sections.add(x);
		return g;
	}

	/**
	 * Stops of a ride in the fields the history rows show, whichever loader found them (their
	 * rows name the stop and its operator under different fields). A stop without a name shows
	 * its operator (or "no name") with its code.
	 */
	private static ArrayList<BusStop> rideStops(ArrayList<BusStop> found, String code) {
		ArrayList<BusStop> list = new ArrayList<>();
		if (found == null || found.isEmpty()) {
			BusStop b = new BusStop();
			b.rcomp1 = "";
			b.line = code;
			b.vehicle = "B";
			list.add(b);
			return list;
		}
		for (BusStop st : found) {
			BusStop b = new BusStop(st);
			String name = firstOf(st.name, st.stopName, st.station_name);
			String company = firstOf(st.company1, st.enterprise1, st.enterprise, st.line_name);
			b.rcomp1 = company == null ? "" : company;
			b.rcomp2 = firstOf(st.company2, st.enterprise2, st.line_name2);
			b.keito = firstOf(st.lineType, st.keito, st.line_post);
			b.vehicle = firstOf(st.vehicle, st.pay_type, "B");
			if (name == null) {
				b.shop1 = null;
				b.line = code;
			} else {
				// name: the stop's details dialog (StationInfoDialog)
				b.shop1 = b.name = name;
				b.line = firstOf(st.line, st.line_code);
			}
			list.add(b);
		}
		return list;
	}

	/** The first of the values that is neither null, empty nor "\0"; null for none. */
	private static String firstOf(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty() && !v.equals("\0")) {
				return v;
			}
		}
		return null;
	}

	/**
	 * One NicePass gate record (service 224B), the project's own reading: byte 0 bit 7 set for
	 * entering, clear for leaving; bytes 1-2 the date (7/4/5 bits); bytes 3-4 the time (BCD
	 * hour, minute); bytes 5-6 the gate code, named through the gate database. Null without a
	 * date.
	 */
	private Card.Log.Entry nicepassGate(byte[] b) {
		Card.Log.Entry e = new Card.Log.Entry();
		e.date = packedDate(b[1], b[2]);
		if (e.date == 0) {
			return null;
		}
		e.direction = (b[0] & 0x80) != 0 ? Direction.IN : Direction.OUT;
		e.time = bcd(b[3]) * 3600 + bcd(b[4]) * 60;
		e.gateCode = (int) be(b, 5, 2);
		e.stationCode = e.gateCode;
		MainActivity main = MainActivity.instance;
		ArrayList<FareRecord> gates = new ArrayList<>();
		if (main != null) {
			try {
				gates = new NicepassDbHelper(main, version(R.integer.db_nicepass_busstop_version)).loadGates(this, e.gateCode, e.date);
			} catch (RuntimeException | Error x) {
				// a missing gate database leaves the gate unnamed
				gates = new ArrayList<>();
			}
		}
		for (FareRecord f : gates) {
			BusStop st = new BusStop();
			st.name1 = f.name == null ? "" : f.name;
			st.name = f.name;
			st.subName = f.subName;
			st.suppleName = f.suppleName;
			st.company1 = f.enterprise;
			st.line = f.line;
			st.ekiNumber = f.ekiNumber;
			st.vehicleCode = f.vehicle;
			st.index = f.gateCode;
			e.stations.add(st);
		}
		return e;
	}

	// ------------------------------------------------------------------
	// E-money of the FeliCa common area (system FE00)
	// ------------------------------------------------------------------

	/** Edy: balance (1317) and history (170F). */
	static final int EDY_BALANCE = 0x1317;
	static final int EDY_HISTORY = 0x170F;
	/** nanaco: balance (5597) and history (564F). */
	static final int NANACO_BALANCE = 0x5597;
	static final int NANACO_HISTORY = 0x564F;
	/** WAON: balance (6817), history (680B, two blocks a record) and points (684F). */
	static final int WAON_BALANCE = 0x6817;
	static final int WAON_HISTORY = 0x680B;
	static final int WAON_POINTS = 0x684F;

	/**
	 * 電子マネー (common area FE00): Edy, nanaco or WAON, told by the services the card has
	 * (first found in that order; one slot holds one kind). Balance from the balance service (the
	 * newest record's balance when it can't be read), the use history newest first, the charges
	 * of the history, WAON's points. False when the area holds none of the three.
	 */
	private boolean decodeEmoney(Card c, LogSystem s) {
		Card.Details d = c.details;
		int balanceService;
		ArrayList<BlockRequest> recs = new ArrayList<>();
		boolean edy = s.services.containsKey(EDY_BALANCE) || s.services.containsKey(EDY_HISTORY);
		if (edy || s.services.containsKey(NANACO_BALANCE) || s.services.containsKey(NANACO_HISTORY)) {
			// Edy (times to the second) or nanaco (to the minute): one block a record.
			d.header.kind2 = edy ? CardKind2.EDY : CardKind2.NANACO;
			d.header.name = edy ? "Edy" : "nanaco";
			d.timeMode = edy ? TimeMode.HMS : TimeMode.HMonly;
			d.granularity = edy ? Granularity.SEC_01 : Granularity.MIN_01;
			balanceService = edy ? EDY_BALANCE : NANACO_BALANCE;
			int service = edy ? EDY_HISTORY : NANACO_HISTORY;
			ArrayList<byte[]> hist = s.blocks(service);
			for (int i = 0; i < hist.size(); i++) {
				byte[] b = hist.get(i);
				BlockRequest bq = isBlank(b) ? null : edy ? edyRecord(b) : nanacoRecord(b);
				addEmoneyRecord(recs, bq, service, i);
			}
			c.info.maxCount = hist.size();
		} else if (s.services.containsKey(WAON_BALANCE) || s.services.containsKey(WAON_HISTORY)) {
			d.header.kind2 = CardKind2.WAON;
			d.header.name = "WAON";
			d.timeMode = TimeMode.HMonly;
			d.granularity = Granularity.MIN_01;
			balanceService = WAON_BALANCE;
			ArrayList<byte[]> hist = s.blocks(WAON_HISTORY);
			for (int i = 0; i + 1 < hist.size(); i += 2) {
				byte[] b1 = hist.get(i);
				byte[] b2 = hist.get(i + 1);
				BlockRequest bq = isBlank(b1) && isBlank(b2) ? null : waonRecord(b1, b2);
				if (bq != null) {
					bq.blockLow2 = i + 1;
				}
				addEmoneyRecord(recs, bq, WAON_HISTORY, i);
				if (bq != null && isFareKind(bq.nameMode)) {
					// A payment: the terminal id (first block, bytes 0-5, the project's own
					// reading) names the shop through the WAON shop database.
					bq.transactionId = String.format(Locale.ROOT, "%012X", be(b1, 0, 6));
					bq.records.items = waonShops(d.header.name, bq.transactionId, bq.date);
					bq.records.nameHidden = false;
				}
			}
			c.info.maxCount = hist.size() / 2;
			// Points: block 0, bytes 0-2 (LE) as the point balance. Unsure: this layout is not
			// confirmed on a real card; nothing is shown when the service can't be read.
			ArrayList<byte[]> pts = s.blocks(WAON_POINTS);
			if (!pts.isEmpty()) {
				byte[] p = pts.get(0);
				PointData.PointEntry e = new PointData.PointEntry();
				e.point = (p[0] & 0xFF) | ((p[1] & 0xFF) << 8) | ((p[2] & 0xFF) << 16);
				c.pointData.entries.add(e);
				c.points.pointNow = (int) e.point;
			}
		} else {
			return false;
		}
		d.header.type = CardType.E_MONEY;
		d.header.issuerName = d.header.name;
		d.header.currency = Currency.CURRENCY_JPY;
		d.dateMode = DateMode.YMD;
		d.historyMode = HistoryMode.BOTH;
		d.priceUnit = PriceUnit.YEN_01;
		d.amountUnit = PriceUnit.YEN_01;

		// Newest first (WAON's records need not be in time order on the card).
		java.util.Collections.sort(recs, new java.util.Comparator<BlockRequest>() {
			@Override
			public int compare(BlockRequest a, BlockRequest b) {
				if (a.date != b.date) {
					return a.date > b.date ? -1 : 1;
				}
				if (a.records.time != b.records.time) {
					return a.records.time > b.records.time ? -1 : 1;
				}
				return a.seqNo > b.seqNo ? -1 : a.seqNo < b.seqNo ? 1 : 0;
			}
		});
		ArrayList<Card.Charge> charges = new ArrayList<>();
		for (BlockRequest bq : recs) {
			if (bq.charge > 0L) {
				charges.add(chargeOf(bq));
			}
		}
		c.records = recs;
		d.historyCount = recs.size();
		if (!charges.isEmpty()) {
			c.chargeHistory = charges.toArray(new Card.Charge[0]);
		}

		// Balance block 0, little-endian: Edy and nanaco bytes 0-3, WAON bytes 0-1 (unsure whether
		// WAON's byte 2 belongs to it; its limit of 50,000 yen fits in 16 bits).
		ArrayList<byte[]> bal = s.blocks(balanceService);
		long balance = 0L;
		if (!bal.isEmpty()) {
			balance = balanceService == WAON_BALANCE ? le16(bal.get(0), 0) : le32(bal.get(0), 0);
		} else if (!recs.isEmpty()) {
			balance = recs.get(0).balance;
		}
		c.header.balance.primary = balance;
		c.summary.balance = (int) balance;
		return true;
	}

	/** Adds a decoded e-money record (none for blank blocks or a date that can't be read). */
	private static void addEmoneyRecord(ArrayList<BlockRequest> recs, BlockRequest bq, int service, int block) {
		if (bq == null || bq.date == 0) {
			return;
		}
		bq.blockHigh = service;
		bq.blockLow = block;
		bq.transactionId = String.format(Locale.ROOT, "%04X", bq.seqNo);
		setWeekday(bq);
		bq.balanceFlag = true;
		// The shop is not on the card: the row shows the time and the kind only.
		bq.records.present = true;
		bq.records.nameHidden = true;
		bq.records.reliable = true;
		if (bq.transport == TransportType.UNKNOWN && isFareKind(bq.nameMode)) {
			bq.transport = TransportType.SALES;
		}
		recs.add(bq);
	}

	/** A purchase at a shop (a sales entry, not a charge). */
	static boolean isFareKind(Enum<?> a) {
		return a.name().contains("SALES") && !a.name().startsWith("CHARGE");
	}

	/**
	 * One block of the Edy history 170F (all fields big-endian): byte 0 kind (0x20 payment, 0x02
	 * charge, 0x04 Edy gift), bytes 1-3 sequence number, bytes 4-7 time (upper 15 bits days since
	 * 2000-01-01, lower 17 bits seconds of the day), bytes 8-11 amount (no sign: the kind tells
	 * it), bytes 12-15 balance after. Unsure: other kinds are shown as unknown without an amount.
	 */
	static BlockRequest edyRecord(byte[] b) {
		BlockRequest bq = new BlockRequest();
		bq.blockData = b.clone();
		int kind = b[0] & 0xFF;
		bq.commandCode = kind;
		bq.seqNo = (int) be(b, 1, 3);
		long stamp = be(b, 4, 4);
		bq.date = dateAfter2000((int) (stamp >>> 17));
		int seconds = (int) (stamp & 0x1FFFF);
		bq.records.time = seconds < 86400 ? seconds : -1;
		long amount = be(b, 8, 4);
		bq.balance = be(b, 12, 4);
		bq.pointFlag = true;
		switch (kind) {
			case 0x20:
				bq.nameMode = ActionKind.PAY_SALES;
				bq.fare = amount;
				break;
			case 0x02:
				bq.nameMode = ActionKind.CHARGE_SALES;
				bq.charge = amount;
				bq.fare = -amount;
				break;
			case 0x04:
				bq.nameMode = ActionKind.CHARGE_POINT;
				bq.charge = amount;
				bq.fare = -amount;
				break;
			default:
				bq.nameMode = ActionKind.UNKNOWN_SALES;
				bq.pointFlag = false;
				break;
		}
		return bq;
	}

	/**
	 * One block of the nanaco history 564F (big-endian): byte 0 kind (0x47 payment, 0x6F and
	 * 0x70 charge, 0x83 points changed into money, 0x35 balance carried over from another card),
	 * bytes 1-4 amount (no sign: the kind tells it), bytes 5-8 balance after, bytes 9-12 time
	 * (11 bits year, 4 month, 5 day, 6 hour, 6 minute), bytes 13-14 sequence number.
	 * Unsure: the kinds other than 0x47/0x6F, and whether the year counts from 2000 (taken so;
	 * a value of 2000 or more is read as the year itself).
	 */
	static BlockRequest nanacoRecord(byte[] b) {
		BlockRequest bq = new BlockRequest();
		bq.blockData = b.clone();
		int kind = b[0] & 0xFF;
		bq.commandCode = kind;
		long amount = be(b, 1, 4);
		bq.balance = be(b, 5, 4);
		long stamp = be(b, 9, 4);
		int y = (int) (stamp >>> 21);
		bq.date = ymd(y < 2000 ? 2000 + y : y, (int) (stamp >> 17) & 0x0F, (int) (stamp >> 12) & 0x1F);
		bq.records.time = hm((int) (stamp >> 6) & 0x3F, (int) stamp & 0x3F);
		bq.seqNo = (int) be(b, 13, 2);
		bq.pointFlag = true;
		switch (kind) {
			case 0x47:
				bq.nameMode = ActionKind.PAY_SALES;
				bq.fare = amount;
				break;
			case 0x6F:
			case 0x70:
				bq.nameMode = ActionKind.CHARGE_SALES;
				bq.charge = amount;
				bq.fare = -amount;
				break;
			case 0x83:
				bq.nameMode = ActionKind.CHARGE_SALES_POINT;
				bq.charge = amount;
				bq.fare = -amount;
				break;
			case 0x35:
				bq.nameMode = ActionKind.TRANS_FROM_OLD_CARD;
				bq.fare = -amount;
				break;
			default:
				bq.nameMode = ActionKind.UNKNOWN_SALES;
				bq.pointFlag = false;
				break;
		}
		return bq;
	}

	/**
	 * One record of the WAON history 680B, two blocks. First block: terminal data (kept for the
	 * report dump), bytes 13-14 sequence number. Second block: byte 0 kind, then bit fields from
	 * bit 8 (big-endian): year since 2005 (5 bits), month (4), day (5), hour (5), minute (6),
	 * balance after (18), amount paid (18), amount charged (17). The amounts carry the sign: a
	 * payment with an automatic charge holds both. Unsure: the place of the sequence number and
	 * the kind codes (0x04 payment, 0x0C charge, 0x10 automatic charge, 0x18 points changed into
	 * money) are not confirmed on a real card.
	 */
	static BlockRequest waonRecord(byte[] b1, byte[] b2) {
		BlockRequest bq = new BlockRequest();
		bq.blockData = b1.clone();
		bq.blockData2 = b2.clone();
		int kind = b2[0] & 0xFF;
		bq.commandCode = kind;
		bq.seqNo = (int) be(b1, 13, 2);
		bq.date = ymd(2005 + (int) bits(b2, 8, 5), (int) bits(b2, 13, 4), (int) bits(b2, 17, 5));
		bq.records.time = hm((int) bits(b2, 22, 5), (int) bits(b2, 27, 6));
		bq.balance = bits(b2, 33, 18);
		long paid = bits(b2, 51, 18);
		long charged = bits(b2, 69, 17);
		bq.charge = charged;
		bq.fare = paid > 0L ? paid : -charged;
		bq.pointFlag = true;
		switch (kind) {
			case 0x04:
				bq.nameMode = charged > 0L ? ActionKind.SALES_SALES_AUTO_CHARGE : ActionKind.PAY_SALES;
				break;
			case 0x0C:
				bq.nameMode = ActionKind.CHARGE_SALES;
				break;
			case 0x10:
				bq.nameMode = ActionKind.CHARGE_SALES_AUTO;
				break;
			case 0x18:
				bq.nameMode = ActionKind.CHARGE_SALES_POINT;
				break;
			default:
				bq.nameMode = charged > 0L && paid == 0L ? ActionKind.CHARGE_UNKNOWN : ActionKind.UNKNOWN_SALES;
				break;
		}
		return bq;
	}

	/** YYYYMMDD of a day count after 1 January 2000 (Edy). */
	static int dateAfter2000(int days) {
		java.util.Calendar cal = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(2000, java.util.Calendar.JANUARY, 1);
		cal.add(java.util.Calendar.DAY_OF_MONTH, days);
		return cal.get(java.util.Calendar.YEAR) * 10000 + (cal.get(java.util.Calendar.MONTH) + 1) * 100
				+ cal.get(java.util.Calendar.DAY_OF_MONTH);
	}

	/** YYYYMMDD of a year, month and day; 0 when the month or day is out of range. */
	private static int ymd(int y, int m, int d) {
		return m < 1 || m > 12 || d < 1 || d > 31 ? 0 : y * 10000 + m * 100 + d;
	}

	/** Seconds of the day of an hour and minute; -1 when out of range. */
	private static int hm(int h, int m) {
		return h < 24 && m < 60 ? h * 3600 + m * 60 : -1;
	}

	/**
	 * Web results (CoGCa, litta): the card's balances ("# BALANCE=" per store, "# TOTAL=") and its
	 * history ("# HISTORY=date, time, usage, store, -, amount").
	 */
	private void decodeWeb(Card c, LogSystem s) {
		Card.Details d = c.details;
		if (d.header.type == CardType.UNKNOWN) {
			d.header.type = CardType.FELICA_LITE;
		}
		if ("CoGCa".equalsIgnoreCase(s.name)) {
			d.header.issuer = CardIssuer.COGCA;
			d.header.name = text(R.string.card_cogca);
			d.historyFormat = 5;
		}
		d.header.currency = Currency.CURRENCY_JPY;
		d.dateMode = DateMode.YMD;
		d.timeMode = TimeMode.HMonly;
		d.granularity = Granularity.MIN_01;
		d.priceUnit = PriceUnit.YEN_01;
		d.amountUnit = PriceUnit.NONE;

		for (String v : s.balances) {
			String[] f = v.split("\t", -1);
			HistoryData.HistoryEntry e = new HistoryData.HistoryEntry();
			e.type = TicketType.NORMAL;
			e.balance = amountOf(f[0]);
			e.time = f.length > 1 ? dateOf(f[1]) : 0;
			e.name = f.length > 2 ? f[2].trim() : "";
			c.historyData.entries.add(e);
		}
		if (s.total != null) {
			setTotal(c, amountOf(s.total), null);
		}

		for (String v : s.histories) {
			String[] f = v.split("\t", -1);
			BlockRequest bq = new BlockRequest();
			bq.date = dateOf(f[0]);
			if (bq.date == 0) {
				continue;
			}
			setWeekday(bq);
			int time = f.length > 1 ? timeOf(f[1]) : -1;
			String usage = f.length > 2 ? f[2].trim() : "";
			bq.nameMode = "PAY.SALES".equals(usage) ? ActionKind.PAY_SALES
					: "CHARGE.SALES".equals(usage) ? ActionKind.CHARGE_SALES
					: "GET.CHARGE.SALES".equals(usage) ? ActionKind.CHARGE_SALES_POINT
					: "GET.CORRECTION.SALES".equals(usage) ? ActionKind.CHARGE_NRM_ADJ
					: ActionKind.UNKNOWN_SALES;
			long amount = amountOf(f[f.length - 1]);
			if (bq.nameMode.name().startsWith("CHARGE")) {
				bq.charge = amount;
				bq.fare = -amount;
			} else {
				bq.fare = amount;
			}
			bq.pointFlag = true;
			bq.transport = TransportType.SALES;
			bq.records.present = true;
			bq.records.reliable = true;
			bq.records.time = time;
			String store = f.length > 3 ? f[3].trim() : "";
			ArrayList<BusStop> shops = originalShops(d.header.name, store, bq.date);
			if (shops.isEmpty()) {
				BusStop shop = new BusStop();
				shop.shop1 = store;
				shops.add(shop);
			}
			bq.records.items.addAll(shops);
			c.records.add(bq);
		}
		d.historyCount = c.records.size();
		// The issuer's site gives the whole history it keeps.
		c.info.maxCount = c.records.size();
	}

	/** Weekday and holiday of a record's date (for the history rows). */
	private static void setWeekday(BlockRequest bq) {
		int y = bq.date / 10000;
		int m = (bq.date / 100) % 100;
		int dd = bq.date % 100;
		HolidayCalendar cal = new HolidayCalendar();
		bq.yearCode = cal.dayOfWeek(y, m, dd);
		bq.dayCode = cal.isHolidayFromTable(y, m, dd);
	}

	/** YYYYMMDD of a date packed as 7 bits year (2000+), 4 bits month, 5 bits day; 0 for none. */
	static int packedDate(byte hi, byte lo) {
		int v = ((hi & 0xFF) << 8) | (lo & 0xFF);
		int y = v >> 9;
		int m = (v >> 5) & 0x0F;
		int d = v & 0x1F;
		if (v == 0 || m < 1 || m > 12 || d < 1) {
			return 0;
		}
		return (2000 + y) * 10000 + m * 100 + d;
	}

	/** Little-endian 16-bit value at an offset. */
	static long le16(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	/** Little-endian 32-bit value at an offset. */
	static long le32(byte[] b, int off) {
		return le16(b, off) | (le16(b, off + 2) << 16);
	}

	/** Big-endian value of n bytes at an offset. */
	static long be(byte[] b, int off, int n) {
		long v = 0L;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | (b[off + i] & 0xFF);
		}
		return v;
	}

	/** Bit field of a block: count bits from bit index from (bit 0 is the top bit of byte 0). */
	static long bits(byte[] b, int from, int count) {
		long v = 0L;
		for (int i = from; i < from + count; i++) {
			v = (v << 1) | ((b[i >> 3] >> (7 - (i & 7))) & 1);
		}
		return v;
	}

	private static int bcd(byte b) {
		return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
	}

	static boolean isBlank(byte[] b) {
		for (byte x : b) {
			if (x != 0) {
				return false;
			}
		}
		return true;
	}

	static int parseHex(String s) {
		try {
			return Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static byte[] hexBytes(String s) {
		if (s.length() % 2 != 0) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int v = parseHex(s.substring(i * 2, i * 2 + 2));
			if (v < 0) {
				return null;
			}
			b[i] = (byte) v;
		}
		return b;
	}

	/** The amount at the start of a text ("1500円</td>", "-300"); 0 when there is none. */
	static long amountOf(String s) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(-?)\\s*([0-9][0-9,]*)").matcher(s);
		if (!m.find()) {
			return 0L;
		}
		long v = Long.parseLong(m.group(2).replace(",", ""));
		return m.group(1).isEmpty() ? v : -v;
	}

	/** YYYYMMDD of "yyyymmdd" (or "yyyy/mm/dd"); 0 for anything else. */
	static int dateOf(String s) {
		String t = s.replaceAll("[^0-9]", "");
		if (t.length() != 8) {
			return 0;
		}
		int v = Integer.parseInt(t);
		int m = (v / 100) % 100;
		int d = v % 100;
		return m >= 1 && m <= 12 && d >= 1 && d <= 31 ? v : 0;
	}

	/** Seconds of the day of "hhmm" (or "hh:mm"); -1 when there is no time. */
	static int timeOf(String s) {
		String t = s.replaceAll("[^0-9]", "");
		if (t.length() != 4) {
			return -1;
		}
		int h = Integer.parseInt(t.substring(0, 2));
		int m = Integer.parseInt(t.substring(2));
		return h < 24 && m < 60 ? h * 3600 + m * 60 : -1;
	}

	// ------------------------------------------------------------------
	// Octopus, university cards, seats and ticket, manaca, FeliCa Pocket and Kazasu folder,
	// NFC-A and its NDEF memory
	// ------------------------------------------------------------------

	/** Octopus: system 8008, its stored value in service 0117. */
	static final int OCTOPUS_SYSTEM = 0x8008;
	static final int OCTOPUS_BALANCE = 0x0117;
	/** University (co-op) purse of the common area: balance 50D7, purchases 50CF. */
	static final int UNIV_BALANCE = 0x50D7;
	static final int UNIV_HISTORY = 0x50CF;
	/**
	 * The NDEF memory of an NFC-A tag (NFC Forum Type 2) in a reading log: a ">>>Service:0004"
	 * part whose blocks are the 16-byte reads from page 4 on (MainActivity.readCard).
	 */
	static final int NDEF_PAGES = 0x0004;

	/** Reserved seats (1F0B) and the ticket (1F4B) of a transit card (system 0003). */
	static final int SEAT_SERVICE = 0x1F0B;
	static final int TICKET_SERVICE = 0x1F4B;
	/** FeliCa Pocket and Kazasu folder of the common area. */
	static final int POCKET_SERVICE = 0x57CB;
	static final int FOLDER_SERVICE = 0x58CB;
	/** manaca's own records (system 0003). */
	static final int MANACA_SERVICE = 0x1E8B;
	/** Holder data of a university card (common area). */
	static final int UNIV_MEMBER = 0x50CB;

	/**
	 * What a card may hold besides its kind (the seats, ticket and manaca records of system 0003,
	 * FeliCa Pocket and Kazasu folder of the common area), then the kinds the decoders above leave
	 * unrecognised: Octopus, university cards, NFC-A.
	 */
	private void decodeOtherKinds(Card c, ArrayList<LogSystem> systems) {
		for (LogSystem s : systems) {
			if (s.code() == 0x0003) {
				decodeSeats(c, s);
				decodeManaca(c, s);
			} else if (s.code() == 0xFE00) {
				decodePocketAndFolder(c, s);
			}
		}
		if (c.details.header.type != CardType.UNKNOWN) {
			return;
		}
		for (LogSystem s : systems) {
			if (s.code() == OCTOPUS_SYSTEM && s.services.containsKey(OCTOPUS_BALANCE)) {
				decodeOctopus(c, s);
				return;
			} else if (s.code() == 0xFE00 && decodeUniversity(c, s)) {
				return;
			} else if ("NFC-A".equals(s.name)) {
				decodeNfcA(c, s);
				return;
			}
		}
	}

	/**
	 * Octopus (Hong Kong): block 0 of service 0117, bytes 0-3 big-endian, is the stored value in
	 * tenths of HK$ plus the card's allowed negative balance, which depends on the card: HK$35,
	 * or HK$50 for the cards after 1 October 2017 (public descriptions of the card). The card does
	 * not tell which, so the card page asks (ZandakaDialogClickListener sets info.startDate) and
	 * refresh() applies the pick.
	 */
	private void decodeOctopus(Card c, LogSystem s) {
		Card.Details d = c.details;
		d.header.type = CardType.OCTOPUS_CARD;
		d.header.name = text(R.string.card_octopus_card);
		d.header.currency = Currency.CURRENCY_HKD;
		ArrayList<byte[]> bal = s.blocks(OCTOPUS_BALANCE);
		if (!bal.isEmpty()) {
			c.storedValue = be(bal.get(0), 0, 4);
		}
	}

	/**
	 * The Octopus variant the user picked (info.startDate "0": HK$35, a later base date: HK$50):
	 * its name, and the balance (tenths of HK$) on the balance page.
	 */
	private void applyOctopusVariant(Card c) {
		if (c.details.header.type != CardType.OCTOPUS_CARD || c.info.startDate == null) {
			return;
		}
		boolean old = "0".equals(c.info.startDate);
		c.details.variantName = text(old ? R.string.card_octopus_card_hk35 : R.string.card_octopus_card_hk50);
		c.historyData.entries.clear();
		setTotal(c, c.storedValue - (old ? 350L : 500L), c.details.variantName);
	}

	/** The card's balance, also the total at the top of the balance page (named when name is given). */
	private static void setTotal(Card c, long balance, String name) {
		c.header.balance.primary = balance;
		c.summary.balance = (int) balance;
		HistoryData.HistoryEntry e = new HistoryData.HistoryEntry();
		e.type = TicketType.TOTAL;
		e.name = name;
		e.balance = balance;
		c.historyData.entries.add(0, e);
	}

	/**
	 * 大学・生協のカード (common area FE00): told by the issuer code, the first two bytes of the IDm,
	 * which StationNameResolver names. Its purse (project's own reading, not published): balance
	 * service 50D7 block 0 bytes 0-3 (little-endian); purchases 50CF, one block a purchase, newest
	 * first: bytes 0-1 date (packed as in the transit history), 2-3 time (BCD hh mm), bytes 4-7
	 * amount, 8-11 the running total of the purchases (big-endian); the holder from 50CB. False for
	 * other cards.
	 */
	private boolean decodeUniversity(Card c, LogSystem s) {
		MainActivity main = MainActivity.instance;
		if (main == null || MainActivity.nfcReader == null) {
			return false;
		}
		StationNameResolver resolver = new StationNameResolver(main);
		CardKind2 kind = resolver.getKindByCode(MainActivity.nfcReader.toCode(c.idm));
		String name = resolver.getNameByCode(c.idm);
		if (kind == CardKind2.UNKNOWN || name == null) {
			return false;
		}
		Card.Details d = c.details;
		d.header.type = CardType.E_MONEY;
		d.header.kind2 = kind;
		d.header.name = name;
		d.header.currency = Currency.CURRENCY_JPY;
		d.timeMode = TimeMode.HMonly;
		d.amountUnit = PriceUnit.YEN_01;
		ArrayList<byte[]> bal = s.blocks(UNIV_BALANCE);
		if (!bal.isEmpty()) {
			setTotal(c, le32(bal.get(0), 0), null);
		}
		ArrayList<byte[]> hist = s.blocks(UNIV_HISTORY);
		for (byte[] b : hist) {
			HistoryEntry2 e = new HistoryEntry2();
			e.date = packedDate(b[0], b[1]);
			if (isBlank(b) || e.date == 0) {
				continue;
			}
			e.time.value = bcd(b[2]) * 3600 + bcd(b[3]) * 60;
			e.amount = be(b, 4, 4);
			e.total = be(b, 8, 4);
			c.histories.add(e);
		}
		c.info.maxCount = hist.size();
		d.historyCount = c.histories.size();
		c.userInfo = universityHolder(s);
		return true;
	}

	/**
	 * 利用者情報 of a university card from service 50CB (project's own reading, not published):
	 * block 0 the student number (ASCII), blocks 1-2 the holder's name (Shift_JIS), block 3 bytes
	 * 0-3 the birthday, 4-7 valid from, 8-11 valid until (BCD yyyymmdd; 0 for none). None when
	 * the service can't be read.
	 */
	private static Card.UserInfo universityHolder(LogSystem s) {
		ArrayList<byte[]> b = s.blocks(UNIV_MEMBER);
		if (b.size() < 4) {
			return null;
		}
		Card.UserInfo u = new Card.UserInfo();
		u.numbers = new String[] {cardText(b.get(0), "US-ASCII"), "", ""};
		u.numberLabels = new String[] {text(R.string.text_student_no), "", ""};
		byte[] name = new byte[32];
		System.arraycopy(b.get(1), 0, name, 0, 16);
		System.arraycopy(b.get(2), 0, name, 16, 16);
		u.name = cardText(name, "Windows-31J");
		u.phone = "";
		byte[] d = b.get(3);
		u.birthday = bcdDate(d, 0);
		u.validFrom = bcdDate(d, 4);
		u.validTo = bcdDate(d, 8);
		return u;
	}

	/** Text of a block padded with NULs or spaces. */
	private static String cardText(byte[] b, String charset) {
		int n = b.length;
		while (n > 0 && (b[n - 1] == 0 || b[n - 1] == ' ')) {
			n--;
		}
		return new String(b, 0, n, java.nio.charset.Charset.forName(charset));
	}

	/** YYYYMMDD of four BCD bytes; 0 when they hold no date. */
	private static int bcdDate(byte[] b, int off) {
		int v = bcd(b[off]) * 1000000 + bcd(b[off + 1]) * 10000 + bcd(b[off + 2]) * 100 + bcd(b[off + 3]);
		return dateOf(String.format(Locale.ROOT, "%08d", v));
	}

	/**
	 * 指定席・乗車券 of a transit card (project's own reading of services 1F0B and 1F4B; not
	 * published, the report dump names 1F0B block 0 as the seat block). 1F0B: block 0 bytes 0-1
	 * the date (packed as in 090F); blocks 1-3 one leg each: bytes 0-1 from and 2-3 to station
	 * (line and station byte, area 0), 4-5 departure and 6-7 arrival (BCD hh mm), byte 8 the train
	 * (1 Kodama, 2 Hikari, 3 Nozomi, 4 Tsubame, 5 Sakura, 6 Mizuho; 0 an unreserved seat), 9-10
	 * its number, 11 the car, 12 the row, 13 the seat (1 is A), 14-15 the reservation code; block
	 * 4 bytes 0-3 the fare, 4-7 the base fare, 8-11 the express fee (big-endian), 12-15 the express
	 * ticket number (BCD, 0 for none). 1F4B block 0: bytes 0-1 date, 2-3 time (BCD), 4-5 from,
	 * 6-7 to station, 8-9 the station where the reserved seat begins (0 for none), 10-11 its time
	 * (BCD), 12-15 the price (big-endian).
	 */
	private void decodeSeats(Card c, LogSystem s) {
		ArrayList<byte[]> seat = s.blocks(SEAT_SERVICE);
		if (!seat.isEmpty() && !isBlank(seat.get(0))) {
			Card.Reservation r = new Card.Reservation();
			r.blocks = seat.toArray(new byte[0][]);
			r.date = packedDate(seat.get(0)[0], seat.get(0)[1]);
			int[] trains = {0, R.string.shinkansen_kodama, R.string.shinkansen_hikari, R.string.shinkansen_nozomi,
					R.string.shinkansen_tsubame, R.string.shinkansen_sakura, R.string.shinkansen_mizuho};
			for (int i = 0; i < 3 && i + 1 < seat.size(); i++) {
				byte[] b = seat.get(i + 1);
				Card.Reservation.Segment g = r.segments[i];
				g.fromCode = (int) be(b, 0, 2);
				g.toCode = (int) be(b, 2, 2);
				g.departTime = bcd(b[4]) * 3600 + bcd(b[5]) * 60;
				g.arriveTime = bcd(b[6]) * 3600 + bcd(b[7]) * 60;
				int train = b[8] & 0xFF;
				g.trainName = train > 0 && train < trains.length ? text(trains[train]) : "";
				g.trainNo = (int) be(b, 9, 2);
				g.carNumber = b[11] & 0xFF;
				g.seatRow = b[12] & 0xFF;
				g.seatColumn = b[13] & 0xFF;
				g.reserveCode = String.format(Locale.ROOT, "%04X", be(b, 14, 2));
			}
			if (seat.size() > 4) {
				byte[] b = seat.get(4);
				r.fare = (int) be(b, 0, 4);
				r.baseFare = (int) be(b, 4, 4);
				r.expressFee = (int) be(b, 8, 4);
				long no = be(b, 12, 4);
				r.ticketNo = no == 0 ? "" : String.format(Locale.ROOT, "%08X", no);
			}
			c.reservation = r;
		}
		ArrayList<byte[]> ticket = s.blocks(TICKET_SERVICE);
		if (!ticket.isEmpty() && !isBlank(ticket.get(0))) {
			byte[] b = ticket.get(0);
			Card.Ticket t = new Card.Ticket();
			t.raw = b.clone();
			t.date = packedDate(b[0], b[1]);
			t.time = bcd(b[2]) * 3600 + bcd(b[3]) * 60;
			t.fromStation = (int) be(b, 4, 2);
			t.toStation = (int) be(b, 6, 2);
			t.seatStation = (int) be(b, 8, 2);
			t.seatTime = bcd(b[10]) * 3600 + bcd(b[11]) * 60;
			t.price = (int) be(b, 12, 4);
			c.ticket = t;
		}
	}

	/**
	 * manaca の詳細 from service 1E8B of system 0003 (project's own reading, not published):
	 * block 0 the issue and block 1 the last charge: bytes 0-1 date (packed as in 090F), 2-3
	 * station (line and station byte, area 0), 4-5 the ticket machine's number; block 2 the
	 * balance record: bytes 0-1 date, 2-3 time (BCD hh mm), 4-5 its number; blocks 3-5 a day of
	 * rides each, newest first: bytes 0-1 date, 2-3 time and 4-5 station of the first half
	 * (boarding), 6-7 time and 8-9 station of the second half (alighting; station 0: none).
	 */
	private void decodeManaca(Card c, LogSystem s) {
		ArrayList<byte[]> b = s.blocks(MANACA_SERVICE);
		if (b.size() < 3 || isBlank(b.get(0))) {
			return;
		}
		c.details.header.kind = CardKind.MANACA;
		c.details.header.extraKind = ExtraCardType.MANACA;
		manacaEvent(c.issue, b.get(0));
		manacaEvent(c.record.lastCharge, b.get(1));
		byte[] bal = b.get(2);
		c.record.balanceInfo.date = packedDate(bal[0], bal[1]);
		c.record.balanceInfo.time = bcd(bal[2]) * 3600 + bcd(bal[3]) * 60;
		c.record.balanceInfo.number = (int) be(bal, 4, 2);
		for (int i = 3; i < b.size() && i < 6; i++) {
			byte[] d = b.get(i);
			Record.DayRecord day = new Record.DayRecord();
			day.date = packedDate(d[0], d[1]);
			if (day.date == 0) {
				continue;
			}
			manacaHalf(day.beforeGroups, d, 2, day.date);
			manacaHalf(day.afterGroups, d, 6, day.date);
			c.record.days.add(day);
		}
	}

	/** An issue or charge: its station, and the ticket machine named from the machine database. */
	private static void manacaEvent(Card.Issue e, byte[] b) {
		e.date = packedDate(b[0], b[1]);
		int station = (int) be(b, 2, 2);
		if (e.date == 0 || station == 0) {
			return;
		}
		e.stops.add(manacaStop(station, e.date));
		MainActivity main = MainActivity.instance;
		if (main != null) {
			try {
				e.fareRecords = new TicketVendorDbHelper(main, version(R.integer.db_cyberne_ticket_vendor)).queryTickets(0, station, be(b, 4, 2), e.date, false);
			} catch (RuntimeException | Error x) {
				// a missing machine database leaves the machine unconfirmed
				e.fareRecords = new ArrayList<>();
			}
		}
	}

	/** One half of a day's ride: its time (BCD at off) and station (after it). */
	private static void manacaHalf(ArrayList<Record.DayRecord.RecordGroup> groups, byte[] d, int off, int date) {
		int station = (int) be(d, off + 2, 2);
		if (station == 0) {
			return;
		}
		Record.DayRecord.RecordGroup g = new Record.DayRecord.RecordGroup();
		g.time = bcd(d[off]) * 3600 + bcd(d[off + 1]) * 60;
		g.stops.add(manacaStop(station, date));
		groups.add(g);
	}

	/** A station of the manaca page in the fields it shows (stop and line name never null). */
	private static BusStop manacaStop(int station, int date) {
		BusStop st = lookupStations(0, station, date).get(0);
		BusStop p = new BusStop(st);
		p.stopName = st.name == null || st.name.equals("\0") ? "" : st.name;
		p.lineName = st.line == null ? "" : st.line;
		p.actionCode = "T";
		return p;
	}

	/**
	 * FeliCa ポケット (service 57CB) and かざすフォルダ (service 58CB) of the common area, beside
	 * any e-money of the card; a card with nothing else is named after them. Project's own
	 * reading (not published). 57CB: block 0 bytes 0-3 the FP number (BE), byte 4 the number of
	 * pockets; then a block a pocket: byte 0 its kind (1 points, 2 member ID, 3 coupon, 4 stamp
	 * rally, 5 closed money; 0 empty), bytes 1-4 the points or member number (BE), bytes 5-15 its
	 * name (Shift_JIS). 58CB: two blocks an item: bytes 0-1 of the first the date it was saved
	 * (packed as in 090F; 0 ends the items), 2-15 its title; the second block its text.
	 */
	private void decodePocketAndFolder(Card c, LogSystem s) {
		ArrayList<byte[]> pockets = s.blocks(POCKET_SERVICE);
		ArrayList<byte[]> folder = s.blocks(FOLDER_SERVICE);
		CardKind2 kind = null;
		if (!pockets.isEmpty() && !isBlank(pockets.get(0))) {
			kind = CardKind2.FELICA_POCKET;
			c.pocket = new Card.Pocket();
			c.pocket.fpNo = (int) be(pockets.get(0), 0, 4);
			c.pocket.pocketNumber = pockets.get(0)[4] & 0xFF;
			c.history = c.history == null ? new History() : c.history;
			EntryType[] kinds = EntryType.values();
			for (int i = 1; i < pockets.size(); i++) {
				byte[] b = pockets.get(i);
				int k = b[0] & 0xFF;
				if (k == 0 || k >= kinds.length) {
					continue;
				}
				HistoryEntry e = new HistoryEntry();
				e.type = kinds[k];
				e.value = (int) be(b, 1, 4);
				e.info = Long.toString(be(b, 1, 4));
				e.text = i + DELIMITER + cardText(java.util.Arrays.copyOfRange(b, 5, 16), "Windows-31J");
				c.history.entries.add(e);
			}
		}
		if (!folder.isEmpty() && !isBlank(folder.get(0))) {
			kind = kind == null ? CardKind2.KAZASU_FOLDER : kind;
			c.history = c.history == null ? new History() : c.history;
			for (int i = 0; i + 1 < folder.size(); i += 2) {
				byte[] b = folder.get(i);
				int date = packedDate(b[0], b[1]);
				if (date == 0) {
					break;
				}
				History.HistoryItem item = new History.HistoryItem();
				item.time = date;
				item.title = cardText(java.util.Arrays.copyOfRange(b, 2, 16), "Windows-31J");
				item.subtitle = String.format(Locale.ROOT, "%d/%02d/%02d", date / 10000, date / 100 % 100, date % 100);
				item.detail = cardText(folder.get(i + 1), "Windows-31J");
				c.history.items.add(item);
			}
		}
		Card.Details.Header h = c.details.header;
		if (kind != null && h.type == CardType.UNKNOWN) {
			h.type = CardType.E_MONEY;
			h.kind2 = kind;
			h.name = text(kind == CardKind2.FELICA_POCKET ? R.string.card_felica_pocket : R.string.card_kazasu_folder);
		}
	}

	/** NFC-A: named by its technology; the TLVs of its NDEF memory, when it has one. */
	private void decodeNfcA(Card c, LogSystem s) {
		c.details.header.name = text(R.string.card_tech_nfc_a);
		java.io.ByteArrayOutputStream mem = new java.io.ByteArrayOutputStream();
		for (byte[] b : s.blocks(NDEF_PAGES)) {
			mem.write(b, 0, b.length);
		}
		c.ndef.entries.addAll(parseTlvs(mem.toByteArray()));
	}

	/**
	 * The TLVs of an NFC Forum Type 2 tag's data area (NFC Forum Type 2 Tag specification): type
	 * 00 NULL (no length), 01 Lock Control, 02 Memory Control, 03 NDEF message, FD proprietary,
	 * FE terminator (ends the list); a length byte, or FF and two bytes. An NDEF TLV gives one
	 * entry per record of its message.
	 */
	static ArrayList<TlvEntry> parseTlvs(byte[] mem) {
		ArrayList<TlvEntry> list = new ArrayList<>();
		int p = 0;
		while (p < mem.length && (mem[p] & 0xFF) != 0xFE) {
			int t = mem[p++] & 0xFF;
			TlvEntry e = new TlvEntry();
			if (t == 0x00) {
				e.tlvType = MemoryArea.NULL;
				e.terminatorBytes.add(0);
				list.add(e);
				continue;
			}
			if (p >= mem.length) {
				break;
			}
			int len = mem[p++] & 0xFF;
			if (len == 0xFF && p + 1 < mem.length) {
				len = (int) be(mem, p, 2);
				p += 2;
			}
			byte[] value = java.util.Arrays.copyOfRange(mem, p, Math.min(p + len, mem.length));
			p += len;
			if (t == 0x03) {
				list.addAll(ndefRecords(value));
				continue;
			}
			e.tlvType = t == 0x01 ? MemoryArea.LOCK : t == 0x02 ? MemoryArea.MEMC : MemoryArea.PROP;
			e.payloadBytes = value;
			list.add(e);
		}
		return list;
	}

	/** The records of an NDEF message: text and URI records as text, others as bytes. */
	private static ArrayList<TlvEntry> ndefRecords(byte[] message) {
		ArrayList<TlvEntry> list = new ArrayList<>();
		android.nfc.NdefRecord[] records;
		try {
			records = new android.nfc.NdefMessage(message).getRecords();
		} catch (android.nfc.FormatException | RuntimeException e) {
			TlvEntry bad = new TlvEntry();
			bad.tlvType = MemoryArea.NDEF;
			bad.tnf = android.nfc.NdefRecord.TNF_UNKNOWN;
			bad.payloadBytes = message;
			list.add(bad);
			return list;
		}
		for (android.nfc.NdefRecord r : records) {
			TlvEntry e = new TlvEntry();
			e.tlvType = MemoryArea.NDEF;
			e.tnf = r.getTnf();
			byte[] type = r.getType();
			byte[] payload = r.getPayload();
			if (e.tnf == android.nfc.NdefRecord.TNF_WELL_KNOWN || e.tnf == android.nfc.NdefRecord.TNF_MIME_MEDIA
					|| e.tnf == android.nfc.NdefRecord.TNF_EXTERNAL_TYPE) {
				e.type = new String(type, java.nio.charset.StandardCharsets.US_ASCII);
			} else {
				for (byte b : type) {
					e.typeBytes.add(b & 0xFF);
				}
			}
			if (e.tnf == android.nfc.NdefRecord.TNF_WELL_KNOWN && "T".equals(e.type) && payload.length > 0) {
				// Text record: status byte (bit 7 UTF-16, bits 5-0 the language code's length).
				int langLen = payload[0] & 0x3F;
				java.nio.charset.Charset cs = (payload[0] & 0x80) != 0 ? java.nio.charset.StandardCharsets.UTF_16
						: java.nio.charset.StandardCharsets.UTF_8;
				if (1 + langLen <= payload.length) {
					e.language = new String(payload, 1, langLen, java.nio.charset.StandardCharsets.US_ASCII);
					e.payload = new String(payload, 1 + langLen, payload.length - 1 - langLen, cs);
				}
			} else if (r.toUri() != null) {
				e.payload = r.toUri().toString();
			}
			if (e.payload == null) {
				e.payloadBytes = payload;
			}
			list.add(e);
		}
		return list;
	}

	// ------------------------------------------------------------------
	// Enums (constant order follows the switch-map classes where they tell)
	// ------------------------------------------------------------------

	/** 利用時の行為 */
	enum ActionKind {
		PAY_NRM, PAY_HANDY, NORITSUGI_WARI, NORITSUGI_ADJ, NEWGET_NRM, CHARGE_NRM, CHARGE_NRM_ADJ,
		CHARGE_AUTO, CHARGE_AUTO_PAY, CHARGE_AUTO_PAY_MANUAL, CHARGE_QUICK, CHARGE_POINT, CHARGE_INCAR,
		CHARGE_MACHINE, CHARGE_MADOGUCHI, CHARGE_HANDY, VIEW_ALTTE_CHARGE, VIEW_ALTTE_POINT, TICKET,
		REFUND, REISSUE, REISSUE_HANDICAP, ADJ, ADJ_HANDY, SALES, SALES_C7, SALES_C8, SALES_CANCEL,
		CHARGE_SALES, CHARGE_SALES_AUTO, CHARGE_UKETORI, TRANS_NEW_CARD, UNKNOWN_SALES, NEWGET_DAY, OTHER,
		OUT_OF_RANGE, CHARGE_NRM_POINT_CHG, CHARGE_CHANGE, PAY_NRM_POINT_CHG, CHARGE_SALES_POINT,
		CHARGE_VALUE, SALES_SALES_AUTO_CHARGE, SALES_BANK_AUTO_CHARGE, CHARGE_AUTO_POINT_CHG, CHARGE_DAY,
		CHARGE_DAY_ADJ, CHARGE_MACHINE_DAY, CREDIT_FACILITY, POINT_DOWNLOAD, POINT_CHANGE, CHARGE_CENTER,
		CHARGE_SALES_CENTER, CHARGE_UNKNOWN, MADOGUCHI, OUFUKU, FLAT_FEE, PAY_DAY, PAY_1DAYTICKET,
		PAY_1DAYPASS, PAY_MANUAL, PAY_MANUAL_KINGAKU, PAY_MANUAL_SEIRIKEN, PAY_MULTIPLE, TICKET_SALES,
		EXIT, REFUND_SALES, CANCEL, TOUCH, TRANS_FROM_OLD_CARD, RENEWAL_COMMUTER_PASS, GET_ON, GET_OFF,
		PAY_POINT, PAY_SALES, PAY_UNKNOWN, REGISTRATION, UNKNOWN, INVALID
	}

	/** 移動手段 */
	enum TransportType {
		BUS, BUS_ROMEN, BUS_TRAIN, FERRY, NEWKANSEN, TRAIN, LIGHT, ROMEN, ROMEN_ONEMAN, MONORAIL, CHARGE,
		SALES, MADOGUCHI, CAR, METRO, TAXI, UNKNOWN
	}

	/** カード種別 */
	enum CardType {
		SUICA, SAPICA, IRUCA, EXIC, PASPY, KITAMIBUS_ICCARD, DO_CARD, ASACA_CARD, NORUCA, ODECA, RYUTO,
		AYUCA, NICEPASS, LULUCA, ICA, ICOUSA, ECOMYCA, PASSCA, EMICA, OHMI_BUSICCARD, RANDEN_CARD, CICA,
		HANICA, TSUKICA, ITAPPY, NICOPA, IC_E_CARD, DESUCA, HIMAWARI_BUSCARD, NAGASAKI_SMARTCARD,
		KUMAMON_ICCARD, MIYAKOH_BUSCA, RAPICA, IWASAKI_ICCARD, E_MONEY, ICSCA, KURURU, SETAMARU, NATCH,
		OCTOPUS_CARD, OKICA, FELICA_LITE, IBAPPI, HARECA, YAMANASHI_BUSICCARD, SKYRAIL_PASS, UNKNOWN
	}

	/** 交通系カードの発行事業者 */
	enum CardKind {
		KITACA, ICSCA, SUICA, MOBILE_S, PASMO, TOICA, MANACA, ICOCA, PITAPA, SUGOCA, NIMOCA, HAYAKAKEN,
		INFO_IO_BUS_EMONEY, INFO_SUICACARD, INFO_STANDARD, INFO_NEWTYPE, RAILWAY_MUSEUM, UNKNOWN
	}

	/** 電子マネー・会員証などのカード種別 */
	enum CardKind2 {
		OSAKA_UNIV, MEICA, UNKNOWN, UNIVERSITY_CARD, TEIKYO_UNIV, TEIKYO_UNIV2, SHIMANE_UNIV, QUICPAY,
		SPEEDPASS_PLUS, AEON_CARD_EMPLOYEE, AEON_BANK_CARD, EDY_010B, EDY, WAON, NANACO, NANACO_QUICPAY,
		DOCOMO_ID, MOBILE_NGSK_SMARTCARD, MOBILE_SUICA, HIROCA, YUMEKA_IC, SMILE_MONEY, FCF_CAMPUS,
		JAL_MILEAGE_BANK, ANA_MILEAGE_CLUB, D_POINTCARD, EDY_R, GOLD_POINT_CARD, GOLD_POINT_CARD_PLUS,
		BIC_POINT, FELICA_POCKET, KAZASU_FOLDER, CARD_NUMBER_NAME, MACHICA, GLORY_SHASHOKU, TOTTORI_UNIV,
		KO_UNIV, TOKYO_SCI_UNIV, KOGAKUIN_UNIV, RIKKYO_UNIV, DENDAI, GIFU_UNIV, MEIJO_UNIV, TUT_UNIV,
		KANSAI_UNIV, PASMO_IDENTITY, SB_TOUCH, SAN_A_EDY, NIITSUFOOD_GREEN, MITSUBISHI_MEAL_P, SMARTON,
		NISSAN_ZESP2, AICHIDENKI, KANAZAWA_UNIV, KYOTO_UNIV, MOMOCA, HIROSHIMA_UNIV, DOSHISHA, RITSCO,
		INVALID
	}

	/** FeliCa Lite カードの発行者 */
	enum CardIssuer {
		COGCA, ALBIS_PONTA, HINATAS, COCACOLA_POINT, COCACOLA_ICECOLD_UNKNOWN, COCACOLA_ICECOLD_COCACOLA,
		COCACOLA_ICECOLD_SPRITE, TIMES_CLUB_CARD, EASYPAY, COCOLO, MYHOTTOMOTTO, AEON_MEMBERS_CARD, UNKNOWN
	}

	/** Edy/WAON 等の付帯サービス */
	enum CardService {
		HEIWADO_HOPCARD, SUN_IPLUS_EDY, KANSAISUPER_OSAIFU, BUNKADO_PREMIUM, CUPID_HEARTFUL_CARD,
		KURONEKO_MEMBERS, CLUB_DAM_MEMBERS_CARD, AEON_CARD_EMPLOYEE, A_SMILE_CARD, LAOX_MEMBERS_CARD,
		FUJITA_KANKO_MEMBER, SUNSHINE_POINT_CARD, NANKOKUSUPER_EDY
	}

	enum CardGroup {
		NESICA, DOUTOR_VALUECARD
	}

	/** NDEF Parseの際のメモリ領域 */
	enum MemoryArea {
		NDEF, LOCK, NULL, MEMC, PROP, TERM
	}

	/** 通貨 */
	enum Currency {
		CURRENCY_JPY, CURRENCY_HKD, UNKNOWN, INVALID
	}

	/** 回数券などの券種 */
	enum TicketType {
		TOTAL, NORMAL, DAYTIME, HIMAWARI, HIRUWARI, CHOKOECO, SPECIAL, REFUND, UNUSED, INVALID, EMPTY
	}

	/** 後払い系の種別 (NONE: not a postpay card) */
	enum PostpayType {
		DOCOMO_ID, NANACO_QUICPAY, QUICPAY, NONE
	}

	/** 交通系カードの形式 */
	enum FormatType {
		IOCARD_OLD, IOCARD_BUS_EMONEY, OLD_NOFP, STANDARD, NEWTYPE
	}

	/** NONE: the card has no extra issuer (the default; a switch needs a non-null value). */
	enum ExtraCardType {
		MANACA, NONE
	}

	enum Brand {
		WAON, EDY, NANACO, QUICPAY, NANACO_QUICPAY
	}

	enum IssuerGroup {
		COGCA, HINATAS
	}

	enum Category {
		OTHER
	}

	enum ExtraType {
		NONE
	}

	enum DateMode {
		YMD, MDonly
	}

	enum TimeMode {
		HMS, HMonly, NONE
	}

	enum Granularity {
		SEC_01, SEC_02, MIN_01, MIN_10
	}

	enum PriceUnit {
		NONE, YEN_01, YEN_10
	}

	enum GateMode {
		BOTH, IN_ONLY, OUT_ONLY
	}

	enum HistoryMode {
		BOTH, SEPARATE
	}

	/** 入出場の別 */
	enum Direction {
		IN, OUT, MIDWAY, LASTIN
	}

	enum EntryType {
		NONE, POINT, MEMBER_ID, COUPON, STAMP_RALLY, CLOSED_MONEY
	}

	enum PaymentMethod {
		CASH
	}

	/** 定期券経路上の駅の役割 */
	enum StopRole {
		FROM, VIA, TO, INVALID
	}

	/** 画面のタブ: its title and the page it shows */
	enum TabType {
		/** カード情報 (every loaded card) */
		TAB_INFO(R.string.tab_info),
		/** 利用履歴 */
		TAB_HISTORY(R.string.tab_history),
		/** 利用履歴 (simple list) */
		TAB_LIST(R.string.tab_list),
		/** 残高・回数券 */
		TAB_ZANDAKA(R.string.tab_zandaka),
		/** チャージ履歴 */
		TAB_CHARGE(R.string.tab_charge),
		/** 定期券 */
		TAB_COMMUTER(R.string.tab_commuter),
		/** 入場記録 */
		TAB_ENTER(R.string.tab_enter),
		/** 改札・バス乗降記録 */
		TAB_GATE(R.string.tab_gate),
		/** manaca 詳細 */
		TAB_MANACA(R.string.tab_manaca),
		/** かざすフォルダ */
		TAB_KAZASU(R.string.tab_kazasu),
		/** FeliCa ポケット */
		TAB_POCKET(R.string.tab_pocket),
		/** ポイント */
		TAB_POINT(R.string.tab_point),
		/** 指定席 */
		TAB_SEAT(R.string.tab_seat),
		/** 指定席 (with fares and ticket number) */
		TAB_SEAT2(R.string.tab_seat),
		/** 乗車券 */
		TAB_TICKET(R.string.tab_ticket),
		/** 利用者情報 */
		TAB_USER(R.string.tab_user),
		/** NDEF */
		TAB_NDEF(R.string.tab_ndef),
		/** 広告 */
		TAB_ADS(R.string.tab_ads);

		/** Title of the tab (string resource). */
		final int titleRes;

		TabType(int titleRes) {
			this.titleRes = titleRes;
		}

		/** A new page for the tab. */
		android.support.v4.app.Fragment newFragment() {
			switch (this) {
				case TAB_INFO:
					return new CardInfoFragment();
				case TAB_LIST:
					return new HistoryFragment();
				case TAB_ZANDAKA:
					return new BalanceFragment();
				case TAB_CHARGE:
					return new ChargeHistoryFragment();
				case TAB_COMMUTER:
					return new CommuterFragment();
				case TAB_ENTER:
					return new EnterHistoryFragment();
				case TAB_GATE:
					return new GateBusOwner();
				case TAB_MANACA:
					return new ManacaInfoFragment();
				case TAB_KAZASU:
					return new KazasuFolderFragment();
				case TAB_POCKET:
					return new PocketFragment();
				case TAB_POINT:
					return new PointFragment();
				case TAB_SEAT:
					return new ReservedSeatFragment();
				case TAB_SEAT2:
					return new ReservedSeatFragment2();
				case TAB_TICKET:
					return new RyokinListFragment();
				case TAB_USER:
					return new UserDataFragment();
				case TAB_NDEF:
					return new NdefListFragment();
				case TAB_ADS:
					return new AdsFragment();
				case TAB_HISTORY:
				default:
					return new HistoryFragment2();
			}
		}
	}
}
