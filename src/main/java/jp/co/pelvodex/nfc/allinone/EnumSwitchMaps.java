/*
 * Builds, once when the class is initialized, one int table per CardData enum that turns a
 * constant's ordinal() into a fixed case number for switch statements. Each table is sized from
 * its enum's values().length and filled in a static block, so a lookup is
 * table[constant.ordinal()]. That lookup needs a non-null constant, because ordinal() is called on
 * it. Within a table the numbers run consecutively from 0x01 in the order the constants are listed
 * here, not in enum declaration order. Reordering the enum therefore leaves every number
 * unchanged. Any constant a block does not list keeps the int default 0, a number no table
 * assigns.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * CardData内の各Enum型をswitchで分岐するための番号表をここに集約
 * switch分岐は数値でしか行えないので、Enumの序数に対応する番号の配列をフィールドで保持
 */
class EnumSwitchMaps {
	/** CardData.CardIssuerの分岐用番号 */
	static final int[] cardIssuer;
	/** CardData.CardServiceの分岐用番号 */
	static final int[] cardService;
	/** CardData.CardTypeの分岐用番号 */
	static final int[] cardType;
	/** CardData.CardKindの分岐用番号 */
	static final int[] cardKind;
	/** CardData.CardKind2の分岐用番号 */
	static final int[] cardKind2;
	/** CardData.MemoryArea（NDEF Parseの際のメモリ領域）の分岐用番号 */
	static final int[] memoryArea;
	/** CardData.TransportType（移動手段）の分岐用番号 */
	static final int[] transportType;
	/** CardData.ActionKind（利用時の行為）の分岐用番号 */
	static final int[] actionKind;
	/** CardData.CardGroupの分岐用番号 */
	static final int[] cardGroup = new int[CardData.CardGroup.values().length];
	static {
		// The array being filled here comes from the field initializer above, and this block reads
		// it. The initialized declaration therefore has to stay above this block. Only two
		// CardGroup constants are numbered, so any further CardGroup constant reads back as 0.
		cardGroup[CardData.CardGroup.NESICA.ordinal()] = 0x01;
		cardGroup[CardData.CardGroup.DOUTOR_VALUECARD.ordinal()] = 0x02;
	}
	static {
		// transportType is a blank final, like the other seven tables filled in the blocks below.
		// Java therefore requires this block to assign it exactly once during class
		// initialization, and dropping or repeating the assignment is a compile error. Sizing from
		// values() keeps every TransportType ordinal in bounds.
		transportType = new int[CardData.TransportType.values().length];
		// The index is the ordinal() as it is when this block runs. The slot always matches the
		// enum actually loaded, and the stored value, not the ordinal, is the case number.
		transportType[CardData.TransportType.BUS.ordinal()] = 0x01;
		transportType[CardData.TransportType.BUS_ROMEN.ordinal()] = 0x02;
		transportType[CardData.TransportType.BUS_TRAIN.ordinal()] = 0x03;
		transportType[CardData.TransportType.FERRY.ordinal()] = 0x04;
		transportType[CardData.TransportType.NEWKANSEN.ordinal()] = 0x05;
		transportType[CardData.TransportType.TRAIN.ordinal()] = 0x06;
		transportType[CardData.TransportType.LIGHT.ordinal()] = 0x07;
		transportType[CardData.TransportType.ROMEN.ordinal()] = 0x08;
		transportType[CardData.TransportType.ROMEN_ONEMAN.ordinal()] = 0x09;
		transportType[CardData.TransportType.MONORAIL.ordinal()] = 0x0a;
		transportType[CardData.TransportType.CHARGE.ordinal()] = 0x0b;
		transportType[CardData.TransportType.SALES.ordinal()] = 0x0c;
		transportType[CardData.TransportType.MADOGUCHI.ordinal()] = 0x0d;
		transportType[CardData.TransportType.CAR.ordinal()] = 0x0e;
		transportType[CardData.TransportType.METRO.ordinal()] = 0x0f;
		transportType[CardData.TransportType.TAXI.ordinal()] = 0x10;
		// UNKNOWN is the 17th and last entry, hence 0x11 (16 + 1). Its number differs from the 0
		// left in unlisted slots, so an explicit UNKNOWN and a constant this block never names
		// produce different values.
		transportType[CardData.TransportType.UNKNOWN.ordinal()] = 0x11;
	}
	static {
		// This is the largest table, with 73 constants numbered 0x01 to 0x49 (0x49 = 73).
		// Inserting an entry in the middle would renumber every later entry by one. Any code
		// switching on the old numbers would then take the wrong branch, while appending after
		// UNKNOWN with 0x4a keeps existing numbers stable.
		actionKind = new int[CardData.ActionKind.values().length];
		actionKind[CardData.ActionKind.PAY_NRM.ordinal()] = 0x01;
		actionKind[CardData.ActionKind.PAY_HANDY.ordinal()] = 0x02;
		actionKind[CardData.ActionKind.NORITSUGI_WARI.ordinal()] = 0x03;
		actionKind[CardData.ActionKind.NORITSUGI_ADJ.ordinal()] = 0x04;
		actionKind[CardData.ActionKind.NEWGET_NRM.ordinal()] = 0x05;
		actionKind[CardData.ActionKind.CHARGE_NRM.ordinal()] = 0x06;
		actionKind[CardData.ActionKind.CHARGE_NRM_ADJ.ordinal()] = 0x07;
		actionKind[CardData.ActionKind.CHARGE_AUTO.ordinal()] = 0x08;
		actionKind[CardData.ActionKind.CHARGE_AUTO_PAY.ordinal()] = 0x09;
		actionKind[CardData.ActionKind.CHARGE_AUTO_PAY_MANUAL.ordinal()] = 0x0a;
		actionKind[CardData.ActionKind.CHARGE_QUICK.ordinal()] = 0x0b;
		actionKind[CardData.ActionKind.CHARGE_POINT.ordinal()] = 0x0c;
		actionKind[CardData.ActionKind.CHARGE_INCAR.ordinal()] = 0x0d;
		actionKind[CardData.ActionKind.CHARGE_MACHINE.ordinal()] = 0x0e;
		actionKind[CardData.ActionKind.CHARGE_MADOGUCHI.ordinal()] = 0x0f;
		actionKind[CardData.ActionKind.CHARGE_HANDY.ordinal()] = 0x10;
		actionKind[CardData.ActionKind.VIEW_ALTTE_CHARGE.ordinal()] = 0x11;
		actionKind[CardData.ActionKind.VIEW_ALTTE_POINT.ordinal()] = 0x12;
		actionKind[CardData.ActionKind.TICKET.ordinal()] = 0x13;
		actionKind[CardData.ActionKind.REFUND.ordinal()] = 0x14;
		actionKind[CardData.ActionKind.REISSUE.ordinal()] = 0x15;
		actionKind[CardData.ActionKind.REISSUE_HANDICAP.ordinal()] = 0x16;
		actionKind[CardData.ActionKind.ADJ.ordinal()] = 0x17;
		actionKind[CardData.ActionKind.ADJ_HANDY.ordinal()] = 0x18;
		actionKind[CardData.ActionKind.SALES.ordinal()] = 0x19;
		actionKind[CardData.ActionKind.SALES_C7.ordinal()] = 0x1a;
		actionKind[CardData.ActionKind.SALES_C8.ordinal()] = 0x1b;
		actionKind[CardData.ActionKind.SALES_CANCEL.ordinal()] = 0x1c;
		actionKind[CardData.ActionKind.CHARGE_SALES.ordinal()] = 0x1d;
		actionKind[CardData.ActionKind.CHARGE_SALES_AUTO.ordinal()] = 0x1e;
		actionKind[CardData.ActionKind.CHARGE_UKETORI.ordinal()] = 0x1f;
		actionKind[CardData.ActionKind.TRANS_NEW_CARD.ordinal()] = 0x20;
		actionKind[CardData.ActionKind.UNKNOWN_SALES.ordinal()] = 0x21;
		actionKind[CardData.ActionKind.NEWGET_DAY.ordinal()] = 0x22;
		actionKind[CardData.ActionKind.OTHER.ordinal()] = 0x23;
		actionKind[CardData.ActionKind.OUT_OF_RANGE.ordinal()] = 0x24;
		// Numbering simply continues past OUT_OF_RANGE at 0x25. The table is not grouped by name
		// prefix, and CHARGE_ and PAY_ entries appear both above and below this point, so a number
		// cannot be inferred from a name.
		actionKind[CardData.ActionKind.CHARGE_NRM_POINT_CHG.ordinal()] = 0x25;
		actionKind[CardData.ActionKind.CHARGE_CHANGE.ordinal()] = 0x26;
		actionKind[CardData.ActionKind.PAY_NRM_POINT_CHG.ordinal()] = 0x27;
		actionKind[CardData.ActionKind.CHARGE_SALES_POINT.ordinal()] = 0x28;
		actionKind[CardData.ActionKind.CHARGE_VALUE.ordinal()] = 0x29;
		actionKind[CardData.ActionKind.SALES_SALES_AUTO_CHARGE.ordinal()] = 0x2a;
		actionKind[CardData.ActionKind.SALES_BANK_AUTO_CHARGE.ordinal()] = 0x2b;
		actionKind[CardData.ActionKind.CHARGE_AUTO_POINT_CHG.ordinal()] = 0x2c;
		actionKind[CardData.ActionKind.CHARGE_DAY.ordinal()] = 0x2d;
		actionKind[CardData.ActionKind.CHARGE_DAY_ADJ.ordinal()] = 0x2e;
		actionKind[CardData.ActionKind.CHARGE_MACHINE_DAY.ordinal()] = 0x2f;
		actionKind[CardData.ActionKind.CREDIT_FACILITY.ordinal()] = 0x30;
		actionKind[CardData.ActionKind.POINT_DOWNLOAD.ordinal()] = 0x31;
		actionKind[CardData.ActionKind.POINT_CHANGE.ordinal()] = 0x32;
		actionKind[CardData.ActionKind.CHARGE_CENTER.ordinal()] = 0x33;
		actionKind[CardData.ActionKind.CHARGE_SALES_CENTER.ordinal()] = 0x34;
		actionKind[CardData.ActionKind.CHARGE_UNKNOWN.ordinal()] = 0x35;
		actionKind[CardData.ActionKind.MADOGUCHI.ordinal()] = 0x36;
		actionKind[CardData.ActionKind.OUFUKU.ordinal()] = 0x37;
		actionKind[CardData.ActionKind.FLAT_FEE.ordinal()] = 0x38;
		actionKind[CardData.ActionKind.PAY_DAY.ordinal()] = 0x39;
		actionKind[CardData.ActionKind.PAY_1DAYTICKET.ordinal()] = 0x3a;
		actionKind[CardData.ActionKind.PAY_1DAYPASS.ordinal()] = 0x3b;
		actionKind[CardData.ActionKind.PAY_MANUAL.ordinal()] = 0x3c;
		actionKind[CardData.ActionKind.PAY_MANUAL_KINGAKU.ordinal()] = 0x3d;
		actionKind[CardData.ActionKind.PAY_MANUAL_SEIRIKEN.ordinal()] = 0x3e;
		actionKind[CardData.ActionKind.PAY_MULTIPLE.ordinal()] = 0x3f;
		actionKind[CardData.ActionKind.TICKET_SALES.ordinal()] = 0x40;
		actionKind[CardData.ActionKind.EXIT.ordinal()] = 0x41;
		actionKind[CardData.ActionKind.REFUND_SALES.ordinal()] = 0x42;
		actionKind[CardData.ActionKind.CANCEL.ordinal()] = 0x43;
		actionKind[CardData.ActionKind.TOUCH.ordinal()] = 0x44;
		actionKind[CardData.ActionKind.TRANS_FROM_OLD_CARD.ordinal()] = 0x45;
		actionKind[CardData.ActionKind.RENEWAL_COMMUTER_PASS.ordinal()] = 0x46;
		actionKind[CardData.ActionKind.GET_ON.ordinal()] = 0x47;
		actionKind[CardData.ActionKind.GET_OFF.ordinal()] = 0x48;
		// UNKNOWN takes the final number 0x49. An ActionKind constant left out of this block reads
		// back as 0 instead, which is a different value.
		actionKind[CardData.ActionKind.UNKNOWN.ordinal()] = 0x49;
	}
	static {
		// Eleven issuers, numbered 0x01 to 0x0b in listing order. The array has values().length
		// slots, so any CardIssuer constant beyond these eleven stays 0.
		cardIssuer = new int[CardData.CardIssuer.values().length];
		cardIssuer[CardData.CardIssuer.COGCA.ordinal()] = 0x01;
		cardIssuer[CardData.CardIssuer.ALBIS_PONTA.ordinal()] = 0x02;
		cardIssuer[CardData.CardIssuer.HINATAS.ordinal()] = 0x03;
		cardIssuer[CardData.CardIssuer.COCACOLA_POINT.ordinal()] = 0x04;
		cardIssuer[CardData.CardIssuer.COCACOLA_ICECOLD_UNKNOWN.ordinal()] = 0x05;
		cardIssuer[CardData.CardIssuer.COCACOLA_ICECOLD_COCACOLA.ordinal()] = 0x06;
		cardIssuer[CardData.CardIssuer.COCACOLA_ICECOLD_SPRITE.ordinal()] = 0x07;
		cardIssuer[CardData.CardIssuer.TIMES_CLUB_CARD.ordinal()] = 0x08;
		cardIssuer[CardData.CardIssuer.EASYPAY.ordinal()] = 0x09;
		cardIssuer[CardData.CardIssuer.COCOLO.ordinal()] = 0x0a;
		cardIssuer[CardData.CardIssuer.MYHOTTOMOTTO.ordinal()] = 0x0b;
	}
	static {
		// These numbers are independent of the other tables. For example, 0x01 here and 0x01 in
		// cardIssuer are unrelated, because each lookup goes through its own array indexed by its
		// own enum's ordinals.
		cardService = new int[CardData.CardService.values().length];
		cardService[CardData.CardService.HEIWADO_HOPCARD.ordinal()] = 0x01;
		cardService[CardData.CardService.SUN_IPLUS_EDY.ordinal()] = 0x02;
		cardService[CardData.CardService.KANSAISUPER_OSAIFU.ordinal()] = 0x03;
		cardService[CardData.CardService.BUNKADO_PREMIUM.ordinal()] = 0x04;
		cardService[CardData.CardService.CUPID_HEARTFUL_CARD.ordinal()] = 0x05;
		cardService[CardData.CardService.KURONEKO_MEMBERS.ordinal()] = 0x06;
		cardService[CardData.CardService.CLUB_DAM_MEMBERS_CARD.ordinal()] = 0x07;
		// AEON_CARD_EMPLOYEE also exists in CardKind2. It gets 0x08 here but 0x0a in cardKind2, so
		// a value from one table must not be compared against cases meant for the other.
		cardService[CardData.CardService.AEON_CARD_EMPLOYEE.ordinal()] = 0x08;
		cardService[CardData.CardService.A_SMILE_CARD.ordinal()] = 0x09;
		cardService[CardData.CardService.LAOX_MEMBERS_CARD.ordinal()] = 0x0a;
		cardService[CardData.CardService.FUJITA_KANKO_MEMBER.ordinal()] = 0x0b;
		cardService[CardData.CardService.SUNSHINE_POINT_CARD.ordinal()] = 0x0c;
		cardService[CardData.CardService.NANKOKUSUPER_EDY.ordinal()] = 0x0d;
	}
	static {
		// Forty-two card types, numbered 0x01 to 0x2a. The last, FELICA_LITE, is entry 42, and 42
		// is 0x2a.
		cardType = new int[CardData.CardType.values().length];
		// SUICA and ICSCA also exist in CardKind, where they get 0x03 and 0x02. Constants that
		// share a name in two enums never share a slot, since each enum has its own array and its
		// own ordinals.
		cardType[CardData.CardType.SUICA.ordinal()] = 0x01;
		cardType[CardData.CardType.SAPICA.ordinal()] = 0x02;
		cardType[CardData.CardType.IRUCA.ordinal()] = 0x03;
		cardType[CardData.CardType.EXIC.ordinal()] = 0x04;
		cardType[CardData.CardType.PASPY.ordinal()] = 0x05;
		cardType[CardData.CardType.KITAMIBUS_ICCARD.ordinal()] = 0x06;
		cardType[CardData.CardType.DO_CARD.ordinal()] = 0x07;
		cardType[CardData.CardType.ASACA_CARD.ordinal()] = 0x08;
		cardType[CardData.CardType.NORUCA.ordinal()] = 0x09;
		cardType[CardData.CardType.ODECA.ordinal()] = 0x0a;
		cardType[CardData.CardType.RYUTO.ordinal()] = 0x0b;
		cardType[CardData.CardType.AYUCA.ordinal()] = 0x0c;
		cardType[CardData.CardType.NICEPASS.ordinal()] = 0x0d;
		cardType[CardData.CardType.LULUCA.ordinal()] = 0x0e;
		cardType[CardData.CardType.ICA.ordinal()] = 0x0f;
		cardType[CardData.CardType.ICOUSA.ordinal()] = 0x10;
		cardType[CardData.CardType.ECOMYCA.ordinal()] = 0x11;
		cardType[CardData.CardType.PASSCA.ordinal()] = 0x12;
		cardType[CardData.CardType.EMICA.ordinal()] = 0x13;
		cardType[CardData.CardType.OHMI_BUSICCARD.ordinal()] = 0x14;
		cardType[CardData.CardType.RANDEN_CARD.ordinal()] = 0x15;
		cardType[CardData.CardType.CICA.ordinal()] = 0x16;
		cardType[CardData.CardType.HANICA.ordinal()] = 0x17;
		cardType[CardData.CardType.TSUKICA.ordinal()] = 0x18;
		cardType[CardData.CardType.ITAPPY.ordinal()] = 0x19;
		cardType[CardData.CardType.NICOPA.ordinal()] = 0x1a;
		cardType[CardData.CardType.IC_E_CARD.ordinal()] = 0x1b;
		cardType[CardData.CardType.DESUCA.ordinal()] = 0x1c;
		cardType[CardData.CardType.HIMAWARI_BUSCARD.ordinal()] = 0x1d;
		cardType[CardData.CardType.NAGASAKI_SMARTCARD.ordinal()] = 0x1e;
		cardType[CardData.CardType.KUMAMON_ICCARD.ordinal()] = 0x1f;
		cardType[CardData.CardType.MIYAKOH_BUSCA.ordinal()] = 0x20;
		cardType[CardData.CardType.RAPICA.ordinal()] = 0x21;
		cardType[CardData.CardType.IWASAKI_ICCARD.ordinal()] = 0x22;
		cardType[CardData.CardType.E_MONEY.ordinal()] = 0x23;
		cardType[CardData.CardType.ICSCA.ordinal()] = 0x24;
		cardType[CardData.CardType.KURURU.ordinal()] = 0x25;
		cardType[CardData.CardType.SETAMARU.ordinal()] = 0x26;
		cardType[CardData.CardType.NATCH.ordinal()] = 0x27;
		cardType[CardData.CardType.OCTOPUS_CARD.ordinal()] = 0x28;
		cardType[CardData.CardType.OKICA.ordinal()] = 0x29;
		cardType[CardData.CardType.FELICA_LITE.ordinal()] = 0x2a;
	}
	static {
		// Six memory-area constants, numbered 0x01 to 0x06 in the order listed.
		memoryArea = new int[CardData.MemoryArea.values().length];
		memoryArea[CardData.MemoryArea.NDEF.ordinal()] = 0x01;
		memoryArea[CardData.MemoryArea.LOCK.ordinal()] = 0x02;
		// NULL here is an enum constant, not a Java null reference. It has a slot like the others
		// and maps to 0x03, whereas passing an actual null reference fails as soon as ordinal() is
		// called on it.
		memoryArea[CardData.MemoryArea.NULL.ordinal()] = 0x03;
		memoryArea[CardData.MemoryArea.MEMC.ordinal()] = 0x04;
		memoryArea[CardData.MemoryArea.PROP.ordinal()] = 0x05;
		memoryArea[CardData.MemoryArea.TERM.ordinal()] = 0x06;
	}
	static {
		// Fifty-three constants, numbered 0x01 to 0x35. The numbers follow listing order only, so
		// UNKNOWN sits third with 0x03 rather than at the end as it does in the transportType,
		// actionKind and cardKind tables.
		cardKind2 = new int[CardData.CardKind2.values().length];
		cardKind2[CardData.CardKind2.OSAKA_UNIV.ordinal()] = 0x01;
		cardKind2[CardData.CardKind2.MEICA.ordinal()] = 0x02;
		cardKind2[CardData.CardKind2.UNKNOWN.ordinal()] = 0x03;
		cardKind2[CardData.CardKind2.UNIVERSITY_CARD.ordinal()] = 0x04;
		cardKind2[CardData.CardKind2.TEIKYO_UNIV.ordinal()] = 0x05;
		cardKind2[CardData.CardKind2.TEIKYO_UNIV2.ordinal()] = 0x06;
		cardKind2[CardData.CardKind2.SHIMANE_UNIV.ordinal()] = 0x07;
		cardKind2[CardData.CardKind2.QUICPAY.ordinal()] = 0x08;
		cardKind2[CardData.CardKind2.SPEEDPASS_PLUS.ordinal()] = 0x09;
		// Same name as a CardService constant, but numbered 0x0a here against 0x08 in cardService.
		// Each value is meaningful only within its own table.
		cardKind2[CardData.CardKind2.AEON_CARD_EMPLOYEE.ordinal()] = 0x0a;
		cardKind2[CardData.CardKind2.AEON_BANK_CARD.ordinal()] = 0x0b;
		cardKind2[CardData.CardKind2.EDY_010B.ordinal()] = 0x0c;
		cardKind2[CardData.CardKind2.EDY.ordinal()] = 0x0d;
		cardKind2[CardData.CardKind2.WAON.ordinal()] = 0x0e;
		cardKind2[CardData.CardKind2.NANACO.ordinal()] = 0x0f;
		cardKind2[CardData.CardKind2.NANACO_QUICPAY.ordinal()] = 0x10;
		cardKind2[CardData.CardKind2.DOCOMO_ID.ordinal()] = 0x11;
		cardKind2[CardData.CardKind2.MOBILE_NGSK_SMARTCARD.ordinal()] = 0x12;
		cardKind2[CardData.CardKind2.MOBILE_SUICA.ordinal()] = 0x13;
		cardKind2[CardData.CardKind2.HIROCA.ordinal()] = 0x14;
		cardKind2[CardData.CardKind2.YUMEKA_IC.ordinal()] = 0x15;
		cardKind2[CardData.CardKind2.SMILE_MONEY.ordinal()] = 0x16;
		cardKind2[CardData.CardKind2.FCF_CAMPUS.ordinal()] = 0x17;
		cardKind2[CardData.CardKind2.JAL_MILEAGE_BANK.ordinal()] = 0x18;
		cardKind2[CardData.CardKind2.ANA_MILEAGE_CLUB.ordinal()] = 0x19;
		cardKind2[CardData.CardKind2.D_POINTCARD.ordinal()] = 0x1a;
		cardKind2[CardData.CardKind2.EDY_R.ordinal()] = 0x1b;
		cardKind2[CardData.CardKind2.GOLD_POINT_CARD.ordinal()] = 0x1c;
		cardKind2[CardData.CardKind2.GOLD_POINT_CARD_PLUS.ordinal()] = 0x1d;
		cardKind2[CardData.CardKind2.BIC_POINT.ordinal()] = 0x1e;
		cardKind2[CardData.CardKind2.FELICA_POCKET.ordinal()] = 0x1f;
		cardKind2[CardData.CardKind2.KAZASU_FOLDER.ordinal()] = 0x20;
		// The sequence continues unbroken through this block, with each line one more than the
		// line above. A missing or duplicated number would make two constants share a case, or
		// leave a gap.
		cardKind2[CardData.CardKind2.CARD_NUMBER_NAME.ordinal()] = 0x21;
		cardKind2[CardData.CardKind2.MACHICA.ordinal()] = 0x22;
		cardKind2[CardData.CardKind2.GLORY_SHASHOKU.ordinal()] = 0x23;
		cardKind2[CardData.CardKind2.TOTTORI_UNIV.ordinal()] = 0x24;
		cardKind2[CardData.CardKind2.KO_UNIV.ordinal()] = 0x25;
		cardKind2[CardData.CardKind2.TOKYO_SCI_UNIV.ordinal()] = 0x26;
		cardKind2[CardData.CardKind2.KOGAKUIN_UNIV.ordinal()] = 0x27;
		cardKind2[CardData.CardKind2.RIKKYO_UNIV.ordinal()] = 0x28;
		cardKind2[CardData.CardKind2.DENDAI.ordinal()] = 0x29;
		cardKind2[CardData.CardKind2.GIFU_UNIV.ordinal()] = 0x2a;
		cardKind2[CardData.CardKind2.MEIJO_UNIV.ordinal()] = 0x2b;
		cardKind2[CardData.CardKind2.TUT_UNIV.ordinal()] = 0x2c;
		cardKind2[CardData.CardKind2.KANSAI_UNIV.ordinal()] = 0x2d;
		cardKind2[CardData.CardKind2.PASMO_IDENTITY.ordinal()] = 0x2e;
		cardKind2[CardData.CardKind2.SB_TOUCH.ordinal()] = 0x2f;
		cardKind2[CardData.CardKind2.SAN_A_EDY.ordinal()] = 0x30;
		cardKind2[CardData.CardKind2.NIITSUFOOD_GREEN.ordinal()] = 0x31;
		cardKind2[CardData.CardKind2.MITSUBISHI_MEAL_P.ordinal()] = 0x32;
		cardKind2[CardData.CardKind2.SMARTON.ordinal()] = 0x33;
		cardKind2[CardData.CardKind2.NISSAN_ZESP2.ordinal()] = 0x34;
		// The last cardKind2 entry is the 53rd, and 53 is 0x35. Any CardKind2 constant added later
		// must also be listed here, or it reads back as 0.
		cardKind2[CardData.CardKind2.AICHIDENKI.ordinal()] = 0x35;
	}
	static {
		// Eighteen CardKind constants, numbered 0x01 to 0x12. This is the last block in the class,
		// but the blocks run in textual order and each fills its own field, so their relative
		// order does not matter.
		cardKind = new int[CardData.CardKind.values().length];
		cardKind[CardData.CardKind.KITACA.ordinal()] = 0x01;
		cardKind[CardData.CardKind.ICSCA.ordinal()] = 0x02;
		// SUICA gets 0x03 here, while CardType.SUICA gets 0x01 in cardType. The two enums are
		// distinct types with separate tables.
		cardKind[CardData.CardKind.SUICA.ordinal()] = 0x03;
		cardKind[CardData.CardKind.MOBILE_S.ordinal()] = 0x04;
		cardKind[CardData.CardKind.PASMO.ordinal()] = 0x05;
		cardKind[CardData.CardKind.TOICA.ordinal()] = 0x06;
		cardKind[CardData.CardKind.MANACA.ordinal()] = 0x07;
		cardKind[CardData.CardKind.ICOCA.ordinal()] = 0x08;
		cardKind[CardData.CardKind.PITAPA.ordinal()] = 0x09;
		cardKind[CardData.CardKind.SUGOCA.ordinal()] = 0x0a;
		cardKind[CardData.CardKind.NIMOCA.ordinal()] = 0x0b;
		cardKind[CardData.CardKind.HAYAKAKEN.ordinal()] = 0x0c;
		cardKind[CardData.CardKind.INFO_IO_BUS_EMONEY.ordinal()] = 0x0d;
		cardKind[CardData.CardKind.INFO_SUICACARD.ordinal()] = 0x0e;
		cardKind[CardData.CardKind.INFO_STANDARD.ordinal()] = 0x0f;
		cardKind[CardData.CardKind.INFO_NEWTYPE.ordinal()] = 0x10;
		cardKind[CardData.CardKind.RAILWAY_MUSEUM.ordinal()] = 0x11;
		// UNKNOWN is the 18th and last entry, 0x12. It stays distinct from the 0 that any unlisted
		// CardKind constant holds.
		cardKind[CardData.CardKind.UNKNOWN.ordinal()] = 0x12;
	}
}
