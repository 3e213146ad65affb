package jp.co.pelvodex.nfc.allinone;

/** 列挙型のordinalからswitch文の分岐番号への対応表 */
class SwitchMapHolder {
	/**
	 * Arrays are sized by enum count. Ordinals with no mapping stay 0; branch numbers start at 1.
	 */
	static final int[] currencySwitchMap = new int[CardInfo.Currency.values().length];
	static final int[] ticketTypeSwitchMap;

	static {
		try {
			// Catching NoSuchFieldError lets the class still load if a constant is absent at run
			// time. That entry then stays 0.
			currencySwitchMap[CardInfo.Currency.CURRENCY_JPY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			currencySwitchMap[CardInfo.Currency.CURRENCY_HKD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		ticketTypeSwitchMap = new int[CardInfo.TicketType.values().length];
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.TOTAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.NORMAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.DAYTIME.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.HIMAWARI.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.HIRUWARI.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.CHOKOECO.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.SPECIAL.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.REFUND.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.UNUSED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.INVALID.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardInfo.TicketType.EMPTY.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
	}
}
