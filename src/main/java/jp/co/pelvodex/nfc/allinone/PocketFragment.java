/*
 * Shows the current card's history entries as rows of name, type and info, or a single no-history
 * message row when the history is null or empty. onCreateView takes the static
 * MainActivity.instance and MainActivity.cardReader, selects CardData.cards[cardReader.index], and
 * feeds buildPocketItems or buildHistoryItems into a SimpleAdapter whose keys map to the row
 * layout's text views. Wide landscape screens get side padding on the list.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PocketFragment extends Fragment {
	View view;
    /**
     * Static, so it is shared by all instances and refreshed from MainActivity.instance on each
     * onCreateView.
     */
    private static MainActivity mainActivity = null;
	private CardData pocketSource;
	ListView listView;
	SimpleAdapter adapter;

	
	public PocketFragment()
	{
		setHasOptionsMenu(true);
	}
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = MainActivity.instance;
        pocketSource = MainActivity.cardReader;
        // 取得できない時はアクティビティを閉じてプロセスを終了する
        if (mainActivity == null || pocketSource == null) {
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());

            // The empty loop keeps this thread from going on to the code below, which dereferences
            // pocketSource, while the process is being killed.
            for(;;)
            { }
        }
        view = inflater.inflate(R.layout.fragment_felica_pocket,  null);

		// 横向きの幅広画面では左右に余白を付ける
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float dpWidth = metrics.widthPixels / metrics.density;
		Configuration cfg = getResources().getConfiguration();
		listView = (ListView)view.findViewById(R.id.pocketlistView);
		// True only for landscape with at least 720 dp of width, e.g. 1920 px at density 2.0 is
		// 960 dp and gets padding, while 1280 px at 2.0 is 640 dp and does not.
		if (!(dpWidth < 720 || cfg.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
			// The product is cut to whole pixels, e.g. 1.5 gives 150 px of padding on each
			// side.
			float sdensity = getResources().getDisplayMetrics().scaledDensity;
			listView.setPadding((int)(100*sdensity), 0, (int)(100*sdensity), 0);
		}

		// 履歴をlistViewで表示
		listView = (ListView)view.findViewById(R.id.pocketlistView);

		// 履歴がとれたかによって表示モードを切り替え
		// 指定のカード種別の履歴を抽出
		if (CardData.cards[pocketSource.index].history == null || CardData.cards[pocketSource.index].history.entries.size() == 0 ) {
			// 履歴が無い場合も０件の場合も履歴無しとする
			adapter = new SimpleAdapter(mainActivity,
							buildHistoryItems(),
							R.layout.item_history0,
							new String[] {
								"msg",
							},
							new int[] {
								R.id.itemMsg,
							}
		        );
		}
		else {
			adapter = new SimpleAdapter(mainActivity,
							buildPocketItems(),
							R.layout.item_felica_pocket,
							new String[] {
								"name",
								"type",
					            "info",
					        },
							new int[] {
								R.id.pocketName,
					            R.id.pocketType,
								R.id.pocketInfo,
							}
				);
		}

        // アダプタをセット
		adapter.setViewBinder(new TextViewBinder2(this));
		listView.setAdapter(adapter);
		listView.requestLayout();
		// タッチ時のリスナーを設定
		listView.setOnTouchListener( new PocketListTouchListener(this));
        // 表示更新の通知
        adapter.notifyDataSetChanged();
		return view;
	}
	
	// ポケット情報を名前・種別・情報の一覧にする
	public List<Map<String,?>> buildPocketItems() {
		List<Map<String,?>> list = new ArrayList<Map<String,?>>();
		// 指定のカード種別の履歴を抽出
        String toType;
        if (CardData.cards[pocketSource.index].history == null) {
        	return list;
        }
        ListIterator<CardData.HistoryEntry> lit = CardData.cards[pocketSource.index].history.entries.listIterator();
        if (lit == null) {
        	return list;
        }
     	while (lit.hasNext()) {
            CardData.HistoryEntry h = lit.next();
            if (h.type == CardData.EntryType.NONE) {
            	continue;
            }
        	Map<String,Object> amap = new HashMap<String,Object>();
            AppHelper.FieldSplitter s = new AppHelper.FieldSplitter(h.text);
            // 1番目のフィールドはsmallにして表示
            // Row1
			toType = (s.get(0).isEmpty() ? ""
						: ("<small><small>" + s.get(0) + "</small></small>"));
            // The first field becomes a doubly shrunk prefix of the second, e.g. fields "A" and
            // "B" give <small><small>A</small></small>B; an empty first field shows only the
            // second, and the field text is parsed as HTML too.
            amap.put("name", Html.fromHtml(toType + s.get(1)));
            // Row2
            toType = "";
            // Only POINT and MEMBER_ID put an info value; other listed types set just the label,
            // and an unlisted type gets an empty label.
            switch(h.type)
            {
            	case POINT:
                	// A negative value shows the unconfirmed text, e.g. -1 shows that text while
                	// 120 shows "120".
                	amap.put("info", (h.value >= 0 ? Long.toString(h.value) : getString(R.string.text_unconfirmed)));
                	toType = getString(R.string.text_point);
                	break;
            	case MEMBER_ID:
                	toType = getString(R.string.text_memberno);
                	amap.put("info", h.info);
                	break;
            	case COUPON:
                	toType = getString(R.string.text_coupon);
                	break;
            	case STAMP_RALLY:
                	toType = getString(R.string.text_stamp_rally);
                	break;
            	case CLOSED_MONEY:
                	toType = getString(R.string.text_closed_money);
                	break;
            	default:
                	break;
            }
        	amap.put("type", toType);

        	list.add(amap);
      	}	// while
    	return list;
    }


	/**
	 * Builds the one message row bound to the item_history0 layout when there is nothing to list.
	 */
	public List<Map<String,?>> buildHistoryItems() {

		List<Map<String,?>> list = new ArrayList<Map<String,?>>();
    	Map<String,Object> amap = new HashMap<String,Object>();
    	amap.put("msg", getString(R.string.nohistoryinfo));
    	list.add(amap);

        return list;
	}

}
