/*
 * Orders bus stops by comparing, as plain strings, the category code of the primary key, then the
 * primary key, a tab and the secondary key.
 */
package jp.co.pelvodex.nfc.allinone;

import java.util.Comparator;

class SortKeyComparator implements Comparator<CardData.BusStop> {
    final NearbyShopItemClickListener owner;

    SortKeyComparator(NearbyShopItemClickListener outer) {
        this.owner = outer;
    }

	@Override
	public int compare(CardData.BusStop bs1, CardData.BusStop bs2) {
		// The tab sorts below printable characters, so "AB\tZ" comes before "ABC\tA" and a primary
		// key sorts before longer keys that start with it.
		String t1 = owner.activity.toCategoryCode(bs1.info.primaryKey) + bs1.info.primaryKey + "\t" + bs1.info.secondaryKey;
		String t2 = owner.activity.toCategoryCode(bs2.info.primaryKey) + bs2.info.primaryKey + "\t" + bs2.info.secondaryKey;
		return t1.compareTo(t2);
	}
}
