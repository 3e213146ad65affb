/*
 * Builds three static lookup tables that turn enum constants into small case numbers, one each for
 * CardData.CardType, CardData.ExtraCardType and CardData.ActionKind. Each array has one slot per
 * constant, indexed by ordinal; listed constants get numbers counting from 1, and every other slot
 * stays 0. Each assignment sits in its own try block that ignores NoSuchFieldError, so a listed
 * constant that is absent from the enum at run time leaves its slot at 0 while the remaining
 * entries are still filled.
 */
package jp.co.pelvodex.nfc.allinone;

class EnumSwitchMap
{
    /**
     * Example: SUICA maps to 1, SAPICA to 2 and so on up to E_MONEY at 7; any other CardType reads
     * 0.
     */
    static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType = new int[ CardData.CardType.values().length ];
    static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$ExtraCardType;
    /**
     * Sized and indexed by CardData.ActionKind ordinals: PAY_NRM 1, PAY_HANDY 2, GET_ON 3, GET_OFF
     * 4.
     */
    static final int[] $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType;

    static
    {
        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.SUICA.ordinal() ] = 1;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.SAPICA.ordinal() ] = 2;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.RYUTO.ordinal() ] = 3;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.SETAMARU.ordinal() ] = 4;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.EMICA.ordinal() ] = 5;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.AYUCA.ordinal() ] = 6;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$CardType[ CardData.CardType.E_MONEY.ordinal() ] = 7;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        // Only MANACA is given a number here, so every other ExtraCardType reads 0.
        $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$ExtraCardType = new int[ CardData.ExtraCardType.values().length ];

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$ExtraCardType[ CardData.ExtraCardType.MANACA.ordinal() ] = 1;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType = new int[ CardData.ActionKind.values().length ];

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType[ CardData.ActionKind.PAY_NRM.ordinal() ] = 1;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType[ CardData.ActionKind.PAY_HANDY.ordinal() ] = 2;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType[ CardData.ActionKind.GET_ON.ordinal() ] = 3;
        }
        catch ( NoSuchFieldError ignored )
        {
        }

        try
        {
            $SwitchMap$jp$co$pelvodex$nfc$allinone$CardData$BusEventType[ CardData.ActionKind.GET_OFF.ordinal() ] = 4;
        }
        catch ( NoSuchFieldError ignored )
        {
        }
    }
}
