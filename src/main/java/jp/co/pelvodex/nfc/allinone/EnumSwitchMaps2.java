/*
 * Builds four lookup tables, one per enum type, that turn an enum constant's ordinal into a small
 * fixed case number, so a switch can branch on a number that does not depend on where the constant
 * sits in its enum. Each table is an int array sized to its enum's constant count and is filled
 * once by the static initializer when the class is first initialized. A lookup indexes the table
 * by constant.ordinal(). Every assignment is guarded on its own, so a constant absent from the
 * enum loaded at run time leaves only its own slot at 0 while the rest of the table is still
 * filled.
 */
package jp.co.pelvodex.nfc.allinone;

/**
 * EnumスイッチMAP
 * <p>
 * enumの序数からswitch用のケース番号への対応表
 **/
class EnumSwitchMaps2 {
    /**
     * Indexed by ActionKind ordinal; the array length equals the number of ActionKind constants,
     * so every ordinal has a slot and no lookup is out of bounds. Slots start at 0 and the static
     * block writes case numbers 1 through 73. A 0 read back therefore means the constant got no
     * case number here, and it can be told apart from every mapped constant.
     */
    static final int[] actionKindMap = new int[CardData.ActionKind.values().length];
    /**
     * Same scheme for TransportType, with case numbers 1 to 11 and 0 for any constant not listed
     * below. Numbers are unique only within one table, so case 1 here and case 1 in actionKindMap
     * are unrelated.
     */
    static final int[] transportTypeMap = new int[CardData.TransportType.values().length];
    /**
     * CardIssuer table; only three constants are given numbers (1 to 3), and any other CardIssuer
     * constant reads back as 0.
     */
    static final int[] cardIssuerMap= new int[CardData.CardIssuer.values().length];
    /**
     * Takes its length from AppHelper.TrainType rather than a CardData enum. Calling values() here
     * means initializing this class also initializes that enum class, alongside the three CardData
     * enums used above. Case numbers run 1 to 7.
     */
    static final int[] trainTypeMap=new int[AppHelper.TrainType.values().length];
    static {
        // Runs after the four field initializers because static initializers execute in textual
        // order, so the arrays exist before any slot is written. Each assignment has its own try
        // so that a NoSuchFieldError, raised when the enum class present at run time lacks the
        // referenced constant, skips only that entry. Without the catch the error would escape the
        // static initializer, class initialization would fail with ExceptionInInitializerError,
        // and later uses of this class would fail with NoClassDefFoundError.
        try {
            // Worked example: if NEWGET_NRM had ordinal 0, this stores 1 at index 0 and
            // actionKindMap[NEWGET_NRM.ordinal()] yields 1. If the enum were reordered so it had
            // ordinal 5, index 5 would get 1 instead, so the case number stays 1 either way.
            actionKindMap[CardData.ActionKind.NEWGET_NRM.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.NEWGET_DAY.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_NRM.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_NRM_POINT_CHG.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_HANDY.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_1DAYTICKET.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_1DAYPASS.ordinal()] = 7;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_DAY.ordinal()] = 8;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_MANUAL.ordinal()] = 9;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_MANUAL_KINGAKU.ordinal()] = 10;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_MANUAL_SEIRIKEN.ordinal()] = 11;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_MULTIPLE.ordinal()] = 12;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_POINT.ordinal()] = 13;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_UNKNOWN.ordinal()] = 14;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.NORITSUGI_WARI.ordinal()] = 15;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.NORITSUGI_ADJ.ordinal()] = 16;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.OUFUKU.ordinal()] = 17;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.OUT_OF_RANGE.ordinal()] = 18;
        } catch (java.lang.NoSuchFieldError ignored) {
        }

        // Numbering continues at 19 with no gap after 18. Case numbers must stay distinct within
        // actionKindMap, because two constants sharing a number would be sent to the same switch
        // branch.
        try {
            actionKindMap[CardData.ActionKind.CHARGE_NRM.ordinal()] = 19;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_NRM_ADJ.ordinal()] = 20;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_NRM_POINT_CHG.ordinal()] = 21;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_DAY.ordinal()] = 22;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_DAY_ADJ.ordinal()] = 23;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_AUTO.ordinal()] = 24;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_AUTO_PAY.ordinal()] = 25;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_AUTO_POINT_CHG.ordinal()] = 26;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_QUICK.ordinal()] = 27;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_MADOGUCHI.ordinal()] = 28;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_INCAR.ordinal()] = 29;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_MACHINE.ordinal()] = 30;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_MACHINE_DAY.ordinal()] = 31;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_HANDY.ordinal()] = 32;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.VIEW_ALTTE_CHARGE.ordinal()] = 33;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.VIEW_ALTTE_POINT.ordinal()] = 34;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.TICKET.ordinal()] = 35;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.OTHER.ordinal()] = 36;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.ADJ.ordinal()] = 37;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.ADJ_HANDY.ordinal()] = 38;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.MADOGUCHI.ordinal()] = 39;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.EXIT.ordinal()] = 40;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.GET_ON.ordinal()] = 41;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.GET_OFF.ordinal()] = 42;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.REGISTRATION.ordinal()] = 43;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.FLAT_FEE.ordinal()] = 44;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.REISSUE.ordinal()] = 45;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.REISSUE_HANDICAP.ordinal()] = 46;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.REFUND.ordinal()] = 47;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        // Entries need not follow enum declaration order; only the number written matters. A
        // constant with no entry stays at 0, and if the same constant were listed twice the later
        // write would win.
        try {
            actionKindMap[CardData.ActionKind.CHARGE_AUTO_PAY_MANUAL.ordinal()] = 48;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_SALES.ordinal()] = 49;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_SALES_CENTER.ordinal()] = 50;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_SALES_AUTO.ordinal()] = 51;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_SALES_POINT.ordinal()] = 52;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        // These two SALES_ entries sit among the CHARGE_SALES ones; their position in the list has
        // no effect, since each line independently sets one slot.
        try {
            actionKindMap[CardData.ActionKind.SALES_SALES_AUTO_CHARGE.ordinal()] = 53;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.SALES_BANK_AUTO_CHARGE.ordinal()] = 54;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_VALUE.ordinal()] = 55;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_POINT.ordinal()] = 56;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_CENTER.ordinal()] = 57;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_UKETORI.ordinal()] = 58;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_UNKNOWN.ordinal()] = 59;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CREDIT_FACILITY.ordinal()] = 60;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.TRANS_FROM_OLD_CARD.ordinal()] = 61;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.SALES.ordinal()] = 62;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.SALES_C7.ordinal()] = 63;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.SALES_C8.ordinal()] = 64;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.SALES_CANCEL.ordinal()] = 65;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.POINT_DOWNLOAD.ordinal()] = 66;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.POINT_CHANGE.ordinal()] = 67;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.CHARGE_CHANGE.ordinal()] = 68;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.TRANS_NEW_CARD.ordinal()] = 69;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.TICKET_SALES.ordinal()] = 70;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.PAY_SALES.ordinal()] = 71;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            actionKindMap[CardData.ActionKind.REFUND_SALES.ordinal()] = 72;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // 73 is the highest ActionKind case number. Giving any further constant an unused
            // number leaves the meaning of every existing case number unchanged.
            actionKindMap[CardData.ActionKind.UNKNOWN_SALES.ordinal()] = 73;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // transportTypeMap numbering restarts at 1; as a separate table, it cannot clash with
            // the values used in actionKindMap.
            transportTypeMap[CardData.TransportType.TRAIN.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.METRO.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.LIGHT.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.ROMEN.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.ROMEN_ONEMAN.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.NEWKANSEN.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.MONORAIL.ordinal()] = 7;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.BUS.ordinal()] = 8;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.BUS_ROMEN.ordinal()] = 9;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            transportTypeMap[CardData.TransportType.BUS_TRAIN.ordinal()] = 10;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // FERRY gets 11, the last TransportType case number assigned.
            transportTypeMap[CardData.TransportType.FERRY.ordinal()] = 11;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // Same guarded pattern for CardIssuer. If COGCA is missing at run time, the error is
            // caught and ALBIS_PONTA and HINATAS are still mapped.
            cardIssuerMap[CardData.CardIssuer.COGCA.ordinal()]=1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            cardIssuerMap[CardData.CardIssuer.ALBIS_PONTA.ordinal()]=2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            cardIssuerMap[CardData.CardIssuer.HINATAS.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // TrainType entries reference AppHelper rather than CardData but follow the same
            // guarded pattern: a missing constant raises NoSuchFieldError, which is caught,
            // leaving its slot at 0.
            trainTypeMap[AppHelper.TrainType.LIMITED_EXPRESS.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            trainTypeMap[AppHelper.TrainType.EXPRESS_TRAIN.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            trainTypeMap[AppHelper.TrainType.LOCAL_TRAIN.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            trainTypeMap[AppHelper.TrainType.OPEN_WAGON.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            trainTypeMap[AppHelper.TrainType.LOCAL_EXPRESS.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            trainTypeMap[AppHelper.TrainType.RAPID_EXPRESS.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
        try {
            // SUPER_EXPRESS takes 7, the last entry. After this the static block ends; the four
            // tables are complete and this class does not write to them again.
            trainTypeMap[AppHelper.TrainType.SUPER_EXPRESS.ordinal()] = 7;
        } catch (java.lang.NoSuchFieldError ignored) {
        }
    }
}
