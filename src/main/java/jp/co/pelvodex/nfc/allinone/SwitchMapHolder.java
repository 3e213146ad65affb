/*
 * Maps each enum constant's ordinal to a fixed case number starting at 1, so a switch can branch
 * on the int instead of on the constant. Arrays are sized by values().length, so every ordinal is
 * a valid index. Slots for constants not listed stay 0. Each store is wrapped in its own
 * NoSuchFieldError catch, so a constant absent at run time leaves only its slot at 0 instead of
 * failing class initialization.
 */
package jp.co.pelvodex.nfc.allinone;

/** 列挙型のordinalからswitch文の分岐番号への対応表 */
class SwitchMapHolder {
	/**
	 * Example: if CURRENCY_HKD has ordinal 1, currencySwitchMap[1] holds 2.
	 */
	static final int[] currencySwitchMap = new int[CardData.Currency.values().length];
	static final int[] ticketTypeSwitchMap;

	static {
		try {
			currencySwitchMap[CardData.Currency.CURRENCY_JPY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			currencySwitchMap[CardData.Currency.CURRENCY_HKD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// Created in the static block because its size comes from TicketType.values(); EMPTY maps
		// to 11.
		ticketTypeSwitchMap = new int[CardData.TicketType.values().length];
		try {
			ticketTypeSwitchMap[CardData.TicketType.TOTAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.NORMAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.DAYTIME.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.HIMAWARI.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.HIRUWARI.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.CHOKOECO.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.SPECIAL.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.REFUND.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.UNUSED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.INVALID.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			ticketTypeSwitchMap[CardData.TicketType.EMPTY.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
	}
}
