/*
 * Fragment for the NDEF tab: onCreateView reads the TLV entries of CardData.cards[0] and binds
 * them to a ListView, one row per entry, or a single message row when there are none.
 * buildNdefItems turns each entry into two HTML-rendered strings: a name from the TLV type, plus
 * the TNF label for NDEF records, and an info block listing type, terminator bytes, language and
 * payload. Building the view needs MainActivity.instance and MainActivity.cardReader to be set,
 * and the premium check then decides whether the list or an information text is shown.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// NDEFタブの画面
public class NdefListFragment extends Fragment {

    static MainActivity mainActivity;
    private CardData mainData;

    ListView listView;
	SimpleAdapter adapter;
	View rootView;


    public NdefListFragment() {
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// NDEFタブの画面生成

        mainActivity = MainActivity.instance;
        mainData = MainActivity.cardReader;
        // Without both statics the tab cannot be built, so the activity, if present, is finished
        // and the process is killed instead of returning a view.
        if (mainActivity == null || mainData == null) {
            if(mainActivity != null ) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            while(true){}
        }

		rootView = inflater.inflate(R.layout.fragment_ndef, null);

        // Only cards[0] is shown. An empty entry list gets the single-row layout keyed by "msg";
        // otherwise each map's "name" and "info" go to the two text views of item_ndef.
        listView =
		(ListView)rootView.findViewById(R.id.ndeflistView);

		// NDEFデータありなし
		if(CardData.cards[0].ndef.entries.size() == 0)
		// NDEFデータ無し
		adapter = new SimpleAdapter(mainActivity,
			buildEmptyItems(),
			R.layout.item_history0,
			new String[] { "msg" },
			new int[] { R.id.itemMsg });

		// NDEFデータ有り
		else
		adapter = new SimpleAdapter(mainActivity,
				buildNdefItems(),
				R.layout.item_ndef,
				new String[] { "name", "info" },
				new int[] { R.id.ndefName, R.id.ndefInfo });
		adapter.setViewBinder(new TextViewBinder8(this));
		listView.setAdapter(adapter);
		listView.requestLayout();


		listView.setOnTouchListener(new NdefListTouchListener(this));
		adapter.notifyDataSetChanged();

		// プレミアム版ならヘッダーは表示しない
		if(MainActivity.nfcReader.isPremium()) {
			LinearLayout header =
					(LinearLayout)rootView.findViewById(R.id.header);
			header.setVisibility(View.GONE);
		}
		// 無料版はNDEF一覧を隠して案内テキストを表示
		else {
			ScrollView header =
					(ScrollView)rootView.findViewById(R.id.ndeflistscrollView);
			header.setVisibility(View.GONE);
			TextView text = (TextView)rootView.findViewById(R.id.textheader);
			// The string resource uses ⏎ for line breaks and full-width ＜ ＞ to mark text shown at
			// double big size; these are turned into HTML before rendering.
			text.setText(Html.fromHtml(getString(R.string.info_premium_service_ndef).
					replaceAll("⏎", "<br>").replaceAll("＜", "<big><big>").
					replaceAll("＞", "</big></big>")));
			text.setOnClickListener(new PremiumInfoClickListener(this));
		}

		return rootView;
	}

	// NDEFデータ表示リストの(再)生成
	public List<Map<String, ?>> buildNdefItems() {
		List<Map<String, ?>> result = new ArrayList<>();
		for(CardData.TlvEntry rec : CardData.cards[0].ndef.entries) {
			Map<String, Object> map = new HashMap<>();
			String name = "", info = "";
			// Each TLV type gives a name. Only NDEF entries also get an info label, chosen from
			// the record's TNF, with reserved and any unlisted TNF value sharing one label.
			switch(rec.tlvType) {
				case NULL:
					name = getString(R.string.ndef_tlv_null);
					info = "";
					break;
				case LOCK:
					name = getString(R.string.ndef_tlv_lock);
					info = "";
					break;
				case MEMC:
					name = getString(R.string.ndef_tlv_memc);
					info = "";
					break;
				case NDEF:
					name = getString(R.string.ndef_tlv_ndef);
					switch(rec.tnf) {
						case NdefRecord.TNF_EMPTY:
							info = getString(R.string.ndef_type_empty);
							break;
						case NdefRecord.TNF_WELL_KNOWN:
							info = getString(R.string.ndef_type_wellknown);
							break;
						case NdefRecord.TNF_MIME_MEDIA:
							info = getString(R.string.ndef_type_rfc2046);
							break;
						case NdefRecord.TNF_ABSOLUTE_URI:
							info = getString(R.string.ndef_type_rfc3986);
							break;
						case NdefRecord.TNF_EXTERNAL_TYPE:
							info = getString(R.string.ndef_type_external);
							break;
						case NdefRecord.TNF_UNKNOWN:
							info = getString(R.string.ndef_type_unknown);
							break;
						case NdefRecord.TNF_UNCHANGED:
							info = getString(R.string.ndef_type_unchanged);
							break;
						case NdefRecord.TNF_RESERVED:
						default:
							info = getString(R.string.ndef_type_reserved);
							break;
					}
		    break;
				case PROP:
					name = getString(R.string.ndef_tlv_prop);
					info = "";
					break;
			}

			// NDEFに値が有る場合
			if(!info.isEmpty()) {
                // The TNF label goes on a second line of the name, e.g. the NDEF TLV name, then
                // <br>, then the well-known label.
                name += "<br>" + info;
            }

			map.put("name", Html.fromHtml(name));

			// The TNF label is already merged into name, so info is reused to collect the detail
			// lines for the second text view.
			info = "";

			// NDEFデータタイプ
			if(rec.type != null && !rec.type.isEmpty()) {
				// Each detail section is a double-shrunk heading followed by the value and a <br>.
				// A text type takes priority over typeBytes.
				info += "<small><small>" + getString(R.string.ndef_data_type) + "</small></small><br>";
				// & is escaped first so the entities added next are not escaped twice; "a<b"
				// becomes "a&lt;b".
				info += rec.type
						.replace("&", "&amp;")
						.replace("<", "&lt;")
						.replace(">", "&gt;") + "<br>";
			}
			// NDEFデータタイプ(バイト列)
			else if(rec.typeBytes != null && rec.typeBytes.size() > 0) {
				// typeBytes values are formatted without masking, so only values in 0..255 give
				// two hex digits; e.g. {84, 101} gives "54 65".
				String type = "";
				for(int v: rec.typeBytes) {
					if(!type.isEmpty()) type += " ";
					type += String.format("%02X", v);
				}
				info += "<small><small>" + getString(R.string.ndef_data_type) + "</small></small><br>";
				info += type + "<br>";
			}
			// NULL TLVのバイト列
			if(rec.terminatorBytes != null && rec.terminatorBytes.size() > 0) {
				// Terminator bytes are listed whether or not a type was shown, in the same
				// space-separated hex form.
				String type = "";
				for(int v: rec.terminatorBytes) {
					if(!type.isEmpty()) type += " ";
					type += String.format("%02X", v);
				}
				info += "<small><small>" + getString(R.string.ndef_tlv_null) + "</small></small><br>";
				info += type + "<br>";
			}
			if(rec.payload != null && !rec.payload.isEmpty()) {
				info += "<small><small>" + getString(R.string.ndef_data_payload) + "</small></small><br>";
				// A language tag is shown as written, followed by its display name in the device's
				// default locale, e.g. "en (English)" on an English device.
				if(rec.language != null && !rec.language.isEmpty()) {
					// 言語が有れば表示
					Locale locale = new Locale(rec.language);
					info += "<small><small>" + getString(R.string.text_language) + ":</small></small> ";
					info += rec.language;
					info += " <small><small>(" + locale.getDisplayLanguage() + ")</small></small><br>";
				}
				// Escaped so that markup-like characters in the payload show as literal text after
				// Html.fromHtml.
				info += rec.payload
						.replace("&", "&amp;")
						.replace("<", "&lt;")
						.replace(">", "&gt;") + "<br>";
				}
			// バイナリのペイロードはhex表示
			else if(rec.payloadBytes != null && rec.payloadBytes.length > 0) {
				// Raw payload bytes are used only when there is no text payload.
				String hex = "";
				for(int b = 0; b < rec.payloadBytes.length; b++) {
					if(!hex.isEmpty()) hex += " ";
					// Masking with 0xFF maps a signed byte to 0..255, so byte -1 becomes "FF"
					// instead of "FFFFFFFF".
					hex += String.format("%02X", rec.payloadBytes[b] & 0xFF);
				}
				info += "<small><small>" + getString(R.string.ndef_data_payload) + "</small></small><br>";
				if(rec.language != null && !rec.language.isEmpty()) {
					// 言語が有れば表示
					Locale locale = new Locale(rec.language);
					info += "<small><small>" + getString(R.string.text_language) + ":</small></small> ";
					info += rec.language;
					info += " <small><small>(" + locale.getDisplayLanguage() + ")</small></small><br>";
				}
				info += hex + "<br>";
			}

			// NDEFデータ(文字列・バイナリ)
			map.put("info", Html.fromHtml(info));

			// リストに追加
			result.add(map);
		}
		return result;
	}

    // NDEF0件表示リストの生成
    public List<Map<String, ?>> buildEmptyItems() {
        // Used when cards[0] has no entries; the single row's "msg" value feeds R.id.itemMsg.
        List<Map<String, ?>> result = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("msg", getString(R.string.noreadableinfo));
        result.add(map);
        return result;
    }
}
