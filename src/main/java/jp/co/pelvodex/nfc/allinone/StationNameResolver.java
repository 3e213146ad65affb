/*
 * Resolves display names and card kinds from a fixed table of code, CardKind2 and string resource
 * entries. getNameByCode first turns an IDm string into a number with nfcReader.toCode. All three
 * lookups then scan the table in order and stop at the first match, and a shared static activity
 * supplies getString.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

public final class StationNameResolver {
	/**
	 * Static, so each new resolver replaces the activity used by every instance.
	 */
	private static Activity activity;
	public StationNameResolver(Activity param) {
		activity = param;
	}

	class StationEntry {
		int code;
		CardData.CardKind2 kind;
		int	stringRes;

		StationEntry(int param1, CardData.CardKind2 param2, int param3) {
			code = param1;
			kind = param2;
			stringRes = param3;
		}
	}

	/**
	 * Entries with code -1 are found by kind; a code lookup reaches them only for -1, and then the
	 * first, MEICA, wins. INVALID appears twice, so getNameByKind(INVALID) returns the code-7
	 * name, and the two Teikyo kinds share one string.
	 */
	StationEntry[] stations = {
		new StationEntry(    7, CardData.CardKind2.INVALID,         R.string.card_kitami_it_univ),
		new StationEntry(   37, CardData.CardKind2.KANAZAWA_UNIV,   R.string.card_kanazawa_univ),
		new StationEntry(   48, CardData.CardKind2.KYOTO_UNIV,      R.string.card_kyoto_univ),
		new StationEntry(   59, CardData.CardKind2.TOTTORI_UNIV,    R.string.card_tottori_univ),
		new StationEntry(   60, CardData.CardKind2.SHIMANE_UNIV,    R.string.card_shimane_univ),
		new StationEntry(   61, CardData.CardKind2.MOMOCA,          R.string.card_momoca),
		new StationEntry(   62, CardData.CardKind2.HIROSHIMA_UNIV,  R.string.card_hiroshima_univ),
		new StationEntry(   67, CardData.CardKind2.INVALID,         R.string.card_kochi_univ),
		new StationEntry(   85, CardData.CardKind2.TUT_UNIV,        R.string.card_tut_univ),
		new StationEntry( 2063, CardData.CardKind2.KOGAKUIN_UNIV,   R.string.card_tokyo_kogakuin_univ),
		new StationEntry( 2094, CardData.CardKind2.TEIKYO_UNIV,     R.string.card_teikyo_univ),
		new StationEntry( 2108, CardData.CardKind2.DENDAI,          R.string.card_dendai),
		new StationEntry( 2111, CardData.CardKind2.TOKYO_SCI_UNIV,  R.string.card_tokyo_sci_univ),
		new StationEntry( 2137, CardData.CardKind2.RIKKYO_UNIV,     R.string.card_rikkyo_univ),
		new StationEntry( 2195, CardData.CardKind2.DOSHISHA,        R.string.card_doshisha),
		new StationEntry( 2200, CardData.CardKind2.RITSCO,          R.string.card_ritsumei_univ),
		new StationEntry( 2218, CardData.CardKind2.KANSAI_UNIV,     R.string.card_kansai_univ),
		new StationEntry(   -1, CardData.CardKind2.MEICA,           R.string.card_nagoya_univ),
		new StationEntry(   -1, CardData.CardKind2.OSAKA_UNIV,      R.string.card_osaka_univ),
		new StationEntry(   -1, CardData.CardKind2.KO_UNIV,         R.string.card_ko_univ),
		new StationEntry(   -1, CardData.CardKind2.TEIKYO_UNIV2,    R.string.card_teikyo_univ),
		new StationEntry(   -1, CardData.CardKind2.GIFU_UNIV,       R.string.card_gifu_univ),
		new StationEntry(   -1, CardData.CardKind2.MEIJO_UNIV,      R.string.card_meijo_univ),
	};

	
	public String getNameByCode(String idm) {
		int code = MainActivity.nfcReader.toCode(idm);
		for (int i = 0; i < stations.length; i++) {
			if (stations[i].code == code) {
				// A negative stringRes marks an entry without a name, treated like no match.
				if (stations[i].stringRes < 0) return null;
				return activity.getString(stations[i].stringRes);
			}
		}
		return null;
	}
	
	/**
	 * Matches by enum identity; kinds absent from the table, such as UNKNOWN, give null.
	 */
	public String getNameByKind(CardData.CardKind2 kind) {
		for (int i = 0; i < stations.length; i++) {
			if (stations[i].kind == kind) {
				if (stations[i].stringRes < 0) return null;
				return activity.getString(stations[i].stringRes);
			}
		}
		return null;
	}

	/**
	 * Returns UNKNOWN when no entry has the code, e.g. 9999 gives UNKNOWN while 7 gives INVALID.
	 */
	public CardData.CardKind2 getKindByCode(int code) {
		CardData.CardKind2 kind = CardData.CardKind2.UNKNOWN;
		for (int i = 0; i < stations.length; i++) {
			if (stations[i].code == code) {
				kind = stations[i].kind;
				break;
			}
		}
		return kind;
	}
}
