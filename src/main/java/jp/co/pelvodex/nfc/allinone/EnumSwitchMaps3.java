/*
 * Holds five lookup tables, each indexed by an enum constant's ordinal, that map constants to case
 * numbers counting up from 1. Code can then branch on card type, currency, postpay type, NFC-A
 * type or format type with a plain int switch. The tables are filled once in the static
 * initializer, when the class first loads, and are not changed afterwards.
 */
package jp.co.pelvodex.nfc.allinone;

class EnumSwitchMaps3 {
	/**
	 * Sized by the enum's constant count; slots for constants not listed here stay 0, which
	 * matches no case number.
	 */
	static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$V$p = new int[CardData.CardType.values().length];
	static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$V$u;
	static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$V$y;
	static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f;
	static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y;

	static {
		// Each assignment has its own try block, so if a constant is missing from the enum at run
		// time, the NoSuchFieldError is caught and only that slot stays 0 while the rest still
		// fill.
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$p[CardData.CardType.IBAPPI.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$p[CardData.CardType.HARECA.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$p[CardData.CardType.YAMANASHI_BUSICCARD.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$p[CardData.CardType.SKYRAIL_PASS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// Filled after the card-type table; for example CURRENCY_HKD maps to 2 and UNKNOWN to 3.
		$SwitchMap$jp$co$pelvodex$nfc$allinone$V$u = new int[CardData.Currency.values().length];
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$u[CardData.Currency.CURRENCY_JPY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$u[CardData.Currency.CURRENCY_HKD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$u[CardData.Currency.UNKNOWN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$jp$co$pelvodex$nfc$allinone$V$y = new int[CardData.PostpayType.values().length];
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$y[CardData.PostpayType.DOCOMO_ID.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$y[CardData.PostpayType.NANACO_QUICPAY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$y[CardData.PostpayType.QUICPAY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Indexed by MainActivity.NfcAType ordinals; NFCA_CLASSIC maps to 1 and NFCA_ULTRALIGHT to
		// 5.
		$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f = new int[MainActivity.NfcAType.values().length];
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f[MainActivity.NfcAType.NFCA_CLASSIC.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f[MainActivity.NfcAType.NFCA_PLUS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f[MainActivity.NfcAType.NFCA_PRO.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f[MainActivity.NfcAType.NFCA_DESFIRE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$MainActivity$f[MainActivity.NfcAType.NFCA_ULTRALIGHT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y = new int[CardData.FormatType.values().length];
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y[CardData.FormatType.IOCARD_OLD.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y[CardData.FormatType.IOCARD_BUS_EMONEY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y[CardData.FormatType.OLD_NOFP.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y[CardData.FormatType.STANDARD.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$co$pelvodex$nfc$allinone$V$Y[CardData.FormatType.NEWTYPE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
