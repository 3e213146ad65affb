/*
 * Orders shop groups by distance, nearest first, by comparing each distance scaled by 100 and
 * truncated to int.
 */
package jp.co.pelvodex.nfc.allinone;

import java.util.Comparator;

class DistanceComparator implements Comparator<CardData.ShopGroup> {

    final NearbyShopActivity activity;

    DistanceComparator(NearbyShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(CardData.ShopGroup c1, CardData.ShopGroup c2) {
        float d1 = c1.distance;
        // Because of truncation, 1.234 and 1.239 both become 123 and compare equal.
        int d1_i = (int)(d1 * 100.f);
        float d2 = c2.distance;
        int d2_i = (int)(d2 * 100.f);
        return ((d1_i) - (d2_i));
    }
}
