/*
 * Opens a popup menu for a tapped nearby-shop group. The menu has a map item with id 0, then one
 * item for each shop whose index is not blank. Shops are sorted in place, and their category names
 * are collected into a sorted set, with blank names shown as the unknown label. When the set holds
 * two or more categories, each category gets its own submenu. The group and the menu's clicks go
 * to ShopMenuItemClickListener2.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Html;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// 近傍店舗クリック時処理
class NearbyShopItemClickListener implements AdapterView.OnItemClickListener {
    final NearbyShopActivity activity;

    // コンストラクタ
    NearbyShopItemClickListener(NearbyShopActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    // リストビューをクリックしたときの処理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // 店舗リストの範囲内か確認
        if (index < NearbyShopActivity.filteredShops.size()) {
            // PopupMenuを生成
            final android.widget.PopupMenu menu;
            menu = new android.widget.PopupMenu(NearbyShopActivity.activity, view);
            android.view.Menu mainMenu = menu.getMenu();

            // メニューにGoogleマップ起動項目を追加
            mainMenu.add(0, 0, 0, "\uD83D\uDDFE " + activity.getString(R.string.text_googlemap));

            // カテゴリ名を収集
            final CardData.ShopGroup shopGroup = NearbyShopActivity.filteredShops.get(index);
            // Sorting reorders the group's own list, so the item ids given below follow this
            // sorted order.
            Collections.sort(shopGroup.stops, new SortKeyComparator(this));
            Set<String> categorySet = new TreeSet<String>();
            for (CardData.BusStop stop : shopGroup.stops) {
                String category = NearbyShopActivity.shopData.categoryName(stop.lineType, stop.category);
                if (activity.isBlank(category)) {
                    category = activity.getString(R.string.text_fumei);
                }
                categorySet.add(category);
            }

            // サブメニュー有無で項目追加方法を変える
            if (categorySet.size() < 2) {
                // Item ids run 1, 2, 3 over the non-blank shops, leaving 0 for the map item.
                int itemIndex = 0;
                for (final CardData.BusStop stop : shopGroup.stops) {
                    if (activity.isBlank(stop.index)) {
                        continue;
                    }
                    String s = activity.describeShop(stop);
                    mainMenu.add(0, ++itemIndex, 0, Html.fromHtml(s));
                }

            } else {
                // サブメニューを生成
                List<SubMenu> subMenuList = new ArrayList<SubMenu>();
                int categoryIndex = 0;
                for (String category : categorySet) {
                    String[] categoryParts = NearbyShopActivity.shopData.splitCategory(category);
                    // Submenu ids are 1000, 2000 and so on, in the TreeSet's sorted order; for
                    // example, categories B and A give A=1000 and B=2000. The title joins the
                    // first two parts returned by splitCategory.
                    SubMenu subMenu = mainMenu.addSubMenu(0, (categoryIndex * 1000) + 1000, 0, Html.fromHtml(categoryParts[0] + categoryParts[1]));
                    subMenuList.add(subMenu);
                    categoryIndex++;
                }

                // カテゴリごとにサブメニューに項目を追加
                int itemIndex = 0;
                for (CardData.BusStop stop : shopGroup.stops) {
                    if (activity.isBlank(stop.index)) {
                        continue;
                    }

                    // 店舗名
                    activity.describeShop(stop);

                    // カテゴリ
                    String category = NearbyShopActivity.shopData.categoryName(stop.lineType, stop.category);
                    // Blank names must map to the same unknown label used when building the set,
                    // or no submenu would match.
                    if (activity.isBlank(category)) {
                        category = activity.getString(R.string.text_fumei);
                    }

                    // カテゴリに対応するサブメニュー
                    Iterator iterator = subMenuList.iterator();
                    // subMenuList was built from this same set in the same order, so stepping
                    // through both together pairs each category with its submenu.
                    for (String s : categorySet) {
                        SubMenu subMenu = (SubMenu) iterator.next();
                        if (s.equals(category)) {
                            subMenu.setHeaderTitle(category);
                            // The id itemIndex+1 reproduces the single-menu numbering, because
                            // itemIndex advances only for non-blank shops.
                            subMenu.add(0, itemIndex + 1, 0, Html.fromHtml(activity.describeShop(stop)));
                            break;
                        }
                    }
                    itemIndex++;
                }
            }

            // クリックリスナーを定義
            menu.setOnMenuItemClickListener(new ShopMenuItemClickListener2(this, shopGroup));
            menu.show();
        }
    }
}
