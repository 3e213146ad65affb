/*
 * Stores NFC card readings in a local SQLite database and moves them to and from mbox text files.
 * The database has two tables: card_name holds one row per card signature, and card_history holds
 * timestamped readings. A new reading enters through registerCard, which stamps a 14-digit
 * Japan-time id and hands a MailEntry to saveMessage; that method updates or inserts the card row,
 * inserts the history row and trims both tables to the limits AppHelper reports. Export writes one
 * mail message per reading; import first validates and counts the file in importMbox, then parses
 * it again in importEntries and saves each message through saveEntry. All instances share the
 * static activity, AppHelper and database handle; many methods call openDatabase first to get a
 * fresh handle, and saveMessage closes it when done.
 */
package jp.co.pelvodex.nfc.allinone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.IDN;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class CardHistory extends SQLiteOpenHelper {

	/**
	 * Registers the database cardhistorydb at schema version 20; when the stored version differs,
	 * SQLiteOpenHelper runs onUpgrade or onDowngrade, which drop and recreate the tables. The
	 * activity and MainActivity.nfcReader go into static fields shared by every instance, so a new
	 * instance replaces them for all others.
	 */
	public CardHistory(Activity act, AppHelper.TrainType type) {
		super(act, "cardhistorydb", null, 20);

		activity = act;
		history = MainActivity.nfcReader;

		// Without both the activity and the reader nothing in this class can run, so the activity
		// is finished and the process killed; the empty loop keeps the constructor from returning
		// meanwhile.
		if (activity == null || history == null) {
			if (activity != null) activity.finish();
			Process.killProcess(Process.myPid());
			while (true);
		}

		// Opens the shared handle right away so methods that use db without reopening it find one
		// ready.
		openDatabase();
	}
	
	private final int marker = 0x54D;

	/**
	 * Shared by every instance and also used by CardImageGetter and the import and export dialogs
	 * for resources, strings and permission checks.
	 */
	static Activity activity = null;
	static AppHelper history = null;
	/**
	 * Single handle for the whole process: openDatabase replaces it and saveMessage closes it at
	 * the end of every save.
	 */
	static private SQLiteDatabase db = null;
	private static ProgressDialog progressDialog = null;
	/**
	 * Number of messages counted by importMbox's validation pass; showImportResult reports it, and
	 * importEntries does not change it.
	 */
	private static int cardCount = 0;

	/**
	 * One reading on its way from a card read or an mbox message to saveMessage; reset empties
	 * every field so one instance can be reused across messages during import.
	 */
	class MailEntry {
		MailEntry() {
			reset();
		}

		public void reset() {
			id = "";
			signature = "";
			type = "";
			subtype = "";
			name = "";
			flag = "";
			modes = new ArrayList<>();
			spare1 = "";
			spare2 = "";
			info1 = "";
			info2 = "";
			info3 = "";
			info4 = "";
			subject = "";
			body = new StringBuffer();
			body.setLength(0);
		}

		String id;			// ID (YYYYMMDDHHmmss)
		String signature;	// カード固有のID（署名）
		String type;		// カードの種類
		String subtype;		// カードの種類（サブタイプ）
		String flag;		// フラグ
		/**
		 * Words from a body line starting with "# Mode:"; importEntries merges them into flag for
		 * the final entry of a file.
		 */
		List<String> modes;
		String spare1;		// スペア
		String spare2;		// スペア
		String name;		// カードのニックネーム（名前）
		String info1;		// カード情報1
		String info2;		// カード情報2
		String info3;		// カード情報3
		String info4;		// カード情報4
		String subject;		// 件名（残高情報）
		StringBuffer body;	// 本文（履歴の詳細）
	};
	
	/**
	 * Resolves the src names of <img> tags given to Html.fromHtml into drawable resources of this
	 * package, so src="error" maps to the drawable named error.
	 */
	public class CardImageGetter implements Html.ImageGetter {

		Context context = null;

		public CardImageGetter(Context context) {
			this.context = context;
		}

		@Override
		@SuppressWarnings("NewApi")
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int id;
			float size = 30;

			// The lookup goes through the static activity; the context passed to the constructor
			// is stored but not used here.
			id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
			drawable = ContextCompat.getDrawable(activity, id);
			// Bounds are 30 scaled pixels square; with a scaledDensity of 2.0 the icon is drawn 60
			// by 60 pixels.
			drawable.setBounds(
					0
					, 0
					, (int)(size * activity.getResources().getDisplayMetrics().scaledDensity)
					, (int)(size * activity.getResources().getDisplayMetrics().scaledDensity)
			);
			return drawable;
		}
	}

	// ストリームの文字列を読み取る
	private String readStream(InputStream is) throws IOException {
		BufferedReader reader = null;

		try {
			// Reads the bytes as Shift_JIS, line by line, and rejoins them with "\n", so CRLF
			// endings become LF and the last line also ends with a newline.
			reader = new BufferedReader(new InputStreamReader(is, "SJIS"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}

			return builder.toString();
		} finally {
			// Closing the reader also closes the stream passed in.
			if (reader != null) reader.close();
		}
	}

	// mboxファイルのエクスポート
	void exportMbox(Activity act, String path) {
		// Writes one mbox message per history row, grouped by card with the newest card ids first
		// and each card's readings newest first. Every address is built from the reading id, the
		// card signature and the encoded type, so both import passes can recover all three from
		// Message-Id alone.
		FileWriter fw = null;
		Cursor query = null;

		try {
			fw = new FileWriter(path);
			query = db.rawQuery("SELECT * FROM card_name ORDER BY id DESC;", null);
			// With no cards the method returns before the toast; the writer is still closed in
			// finally, leaving an empty file at path.
			if (query.getCount() == 0)
				return;

			if (query.moveToFirst()) {
				do {
					String id = query.getString(query.getColumnIndex("id"));
					String signature = query.getString(query.getColumnIndex("signature"));
					String type = query.getString(query.getColumnIndex("type"));
					String subtype = query.getString(query.getColumnIndex("subtype"));
					String name = query.getString(query.getColumnIndex("name"));
					String info1 = query.getString(query.getColumnIndex("info1"));
					String info2 = query.getString(query.getColumnIndex("info2"));
					String info3 = query.getString(query.getColumnIndex("info3"));

					// 個々のカードの情報取得
					Cursor cur = db.rawQuery("SELECT * FROM card_history WHERE signature=? ORDER BY id DESC;", new String[]{String.valueOf(signature)});
					if (cur.moveToFirst()) {
						do {
							// id is reused here for the reading's own timestamp, so the address
							// and dates below describe the reading, not the card row.
							id = cur.getString(cur.getColumnIndex("id"));

							String msg = cur.getString(cur.getColumnIndex("msg"));
							String data = cur.getString(cur.getColumnIndex("data"));
							// Splits the YYYYMMDDHHmmss stamp: characters 0-3 are the year, 4-5
							// the month, 6-7 the day, 8-9 the hour, 10-11 the minute and the rest
							// the seconds.
							int y = history.toInt(id.substring(0, 4));
							int m = history.toInt(id.substring(4, 6));
							int d = history.toInt(id.substring(6, 8));
							int h = history.toInt(id.substring(8, 10));
							int n = history.toInt(id.substring(10, 12));
							int s = history.toInt(id.substring(12));

							// 日時の設定
							Calendar cal = Calendar.getInstance();
							cal.setTimeZone(TimeZone.getTimeZone("Japan"));
							// Calendar months are zero-based, so a stored month of 03 is set as 2;
							// fields not set here, such as milliseconds, keep the current time's
							// value, which the second-precision formats below never show.
							cal.set(y, m - 1, d, h, n, s);

							String fmt;
							String mailfrom;

							AppHelper.Base64Codec encoder = history.new Base64Codec();
							// ヘッダの作成
							if (history.isNullOrEmpty(subtype)) {
								fmt = "%s.%s@%s";
								String str_type = encoder.encode(type.getBytes("UTF-8"));
								mailfrom = String.format(fmt, id, signature, str_type);
							} else {
								fmt = "%s.%s@%s.%s";
								String str_type = encoder.encode(type.getBytes("UTF-8"));
								String str_subtype = encoder.encode(subtype.getBytes("UTF-8"));
								mailfrom = String.format(fmt, id, signature, str_type, str_subtype);
							}

							// 識別子（From_line）の作成
							SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
							// The separator line is "From " followed by the address and an
							// asctime-style English date; both import passes look for this prefix
							// to start a message.
							fmt = "From %s %s\r\n";
							fw.write(String.format(Locale.ENGLISH, fmt, mailfrom, sdf.format(cal.getTime())));

							// リターンパス作成
							fw.write(String.format("Return-Path: <%s>\r\n", mailfrom));

							// メール受信日時の作成
							SimpleDateFormat fmt_date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z (zzz)"
									, Locale.ENGLISH);
							String str_date = fmt_date.format(cal.getTime());
							// Return-Path must directly follow the separator line, and Message-Id
							// must come before From: and To:, because importMbox checks both
							// against the Message-Id address it has already read. To: is written
							// without angle brackets because it is compared with the unwrapped
							// address as is.
							fw.write(String.format("Date: %s\r\n", str_date));

							// ユニークIDの作成
							fw.write(String.format("Message-Id: <%s>\r\n", mailfrom));

							// 差出人の作成
							fw.write(String.format("From: %s <%s>\r\n", name, mailfrom));

							// 宛先の作成
							fw.write(String.format("To: %s\r\n", mailfrom));

							// 件名（先頭の残高情報）の出力
							fw.write(String.format("Subject: %s\r\n", msg));

							// UserAgentの作成
							if (history.isNullOrEmpty(subtype)) {
								// Only the type is encoded here; with a subtype, the subtype
								// follows a colon in plain text.
								fw.write(String.format("User-Agent: %s\r\n", encoder.encode(type.getBytes("UTF-8"))));
							} else {
								String str_type = encoder.encode(type.getBytes("UTF-8"));
								fw.write(String.format("User-Agent: %s:%s\r\n", str_type, subtype));
							}

							// カード情報の出力
							if (!history.isNullOrEmpty(info1))
								fw.write(String.format("Info1: %s\r\n", info1));
							// Empty info values are omitted, and importEntries then leaves that
							// field as the empty string set by reset.
							if (!history.isNullOrEmpty(info2))
								fw.write(String.format("Info2: %s\r\n", info2));
							if (!history.isNullOrEmpty(info3))
								fw.write(String.format("Info3: %s\r\n", info3));

							// Content-Typeを常に明示しておきます
							fw.write("Content-Type: text/plain; charset=\"UTF-8\"\r\n");

							// 転送エンコーディングの出力
							fw.write("Content-Transfer-Encoding: 8bit\r\n");

							// ヘッダ終端
							fw.write("\r\n");

							// 本文の出力
							fw.write(String.format("%s\r\n", data));

						} while (cur.moveToNext());
					}
					cur.close();

				} while (query.moveToNext());
			}

			// The writer is closed here and again in finally; closing a Writer a second time has
			// no effect.
			fw.close();
			Toast.makeText(act, path, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// I/O and database errors are only logged, so a failed export shows no toast and may
			// leave a partial file.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (query != null) query.close();
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 指定されたアセットディレクトリ内のSQLファイルを実行する
	private void runSqlScripts(SQLiteDatabase db, String path) {
		// Runs every file in the given assets directory as SQL: each file is read as Shift_JIS and
		// split on "/", and each piece goes to execSQL, which runs one statement at a time. "/" is
		// therefore the statement separator in these files and cannot appear inside a statement.
		// The db parameter is used, not the static handle, because onCreate and onUpgrade call
		// this while the database is still being opened.
		AssetManager asset = activity.getResources().getAssets();

		try {
			String[] sql_file = asset.list(path);

			// SQL文を読み込んで実行する
			for (int i = 0; i < sql_file.length; i++) {
				InputStream sqlstream = asset.open(path + "/" + sql_file[i]);
				String sql_cmd = readStream(sqlstream);
				String[] sql_entry = sql_cmd.split("/");
				for (String stmt : sql_entry) {
					db.execSQL(stmt);
				}
			}
		} catch (IOException e) {
			// A missing directory or unreadable file is logged and ends the loop, so the remaining
			// files in the list are not run.
			e.printStackTrace();
		}
	}

	// mbox エクスポートファイル名ダイアログを表示
	final void showExportDialog(Activity act, final File file) {
		//テキスト入力欄を設定
		final EditText mbox_name = new EditText(act);
		// The default file name is carddata.dat, and selectAll makes typing replace it. OK hands
		// the name and file to FileNameConfirmListener; Cancel only closes the dialog.
		mbox_name.setText("carddata.dat");
		mbox_name.selectAll();

		//ダイアログビルダーでダイアログを設定
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setCustomTitle(history.createTitleView(act, act.getString(R.string.msg_select_outfile)));
		dlg.setMessage(file.getPath());
		dlg.setView(mbox_name);

		//OKボタン
		dlg.setPositiveButton("OK", new FileNameConfirmListener(this, file, mbox_name, act));

		//キャンセルボタン
		dlg.setNegativeButton(R.string.text_cancel, null);

		//表示
		dlg.show();
	}

	// 指定されたシグネイチャーを持つメッセージデータを戻す
	public String getDataBySignature(byte[] sign) {
		// NFCカードに付与されている固有ID
		String signature = toHex(sign);

		// データベースを開く
		openDatabase();

		// カード固有IDを持つレコードを操作
		String data = "";
		// Rows come newest first and the loop breaks after one, so only the latest reading's data
		// is returned, and its id and the card row's id are passed to AppHelper. With no rows,
		// neither is set and "" is returned.
		Cursor cur = db.rawQuery("SELECT * FROM card_history where signature='" + signature + "' ORDER BY id DESC;", null);
		if (cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				do {
					data = cur.getString(cur.getColumnIndex("data"));
					String id = cur.getString(cur.getColumnIndex("id"));
					history.setHistoryId(id);

					id = getCardId(signature);
					history.setCardId(id);
					break;
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return data;
	}

	// 指定された数のメッセージレコードを戻す
	public ArrayList<String[]> getRecentHistory(int max_entry) {
		// Returns up to max_entry readings across all cards, newest first, each as [history id,
		// signature, type, index 3, name].
		ArrayList<String[]> detail_data = new ArrayList<>();
		String query;
		String[] rec;
		
		// データベースを開く
		openDatabase();

		// レコードを日付の大きい順で処理
		try {
			query = "SELECT * FROM card_history ORDER BY id DESC LIMIT " + max_entry + ";";
			Cursor cur = db.rawQuery(query, null);
			if (cur.moveToFirst()) {
				do {
					rec = new String[5];
					rec[0] = cur.getString(cur.getColumnIndex("id"));
					rec[1] = cur.getString(cur.getColumnIndex("signature"));

					String[] card_data;
					// check is true, so a reading whose card row is missing or unnamed still gets
					// its signature as the name.
					card_data = readCardRecord(rec[1], true);

					//取得値を戻り値用ArrayListに追加
					rec[2] = card_data[2];
					// readCardRecord never fills index 3, so this entry is always null.
					rec[3] = card_data[3];
					rec[4] = card_data[4];

					detail_data.add(rec);
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// A database error makes the whole result null rather than a partial list, so callers
			// must handle null.
			detail_data = null;
		}

		return detail_data;
	}

	// Exportの予備処理
	public void showExportChooser(Activity ctx) {
		// ファイル書き込みのアクセス許可を確認する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API level M on, the storage permission is checked at run time; when it is
			// missing, the dialog's OK handler takes over and this call ends without opening the
			// browser.
			if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// アクセス許可されていないのでダイアログを表示する
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(ctx);
				alertDlg.setCustomTitle(
						history.createTitleView(ctx, activity.getString(R.string.msg_filewrite1)))
						.setMessage(R.string.msg_filewrite2)
						.setPositiveButton("OK", new StoragePermissionClickListener2(this))
						.show();

				return;
			}
		}

		// Browsing starts in an allinone directory under external storage; mkdir just returns
		// false when that directory already exists, and if an exception occurs the storage root is
		// used instead.
		String dest_path = Environment.getExternalStorageDirectory().getPath();
		try {
			String pkg = dest_path;
			pkg = pkg + "/allinone";
			File dest = new File(pkg);
			dest.mkdir();
			dest_path = pkg;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		FileBrowserDialog dlg = new FileBrowserDialog(ctx);
		// The select button is shown here, while the import browser hides it; the choice goes to
		// FileSelectionHandler.
		dlg.setShowSelectButton(true);
		dlg.setOnFileSelectedListener(new FileSelectionHandler(this, ctx));
		dlg.browse(dest_path, activity.getString(R.string.msg_select_outdir));
	}

	/**
	 * mboxファイルのエントリ数をチェックし、
	 * 処理対象の件数を超えていないかを判定します。
	 * @param act アクティビティ
	 * @param mbox インポート対象のmboxファイル
	 */
	public void importMbox(Activity act, File mbox) {
		// 読み込んだデータに含まれるカード番号の内、重複分を除いたユニークなカード毎の履歴と
		// みなし、総枚数があらかじめ設定された件数以下であれば、即座にインポートを開始します。
		// 設定件数を超えている場合は、ユーザ確認をかけてから処理を続行する形とします。
		Set<String> signatures = new HashSet<>();
		// Starts as valid, so an empty file, which breaks out on the first read, passes with
		// cardCount 0.
		boolean mbox_valid = true;

		// とりあえずメッセージの総数を０にしておく
		cardCount = 0;

		// 現在登録されているカードの個数をカウントする（署名が重複しているデータを無視するため）
		ArrayList<String[]> cards = getCardList();
		if (cards != null) {
			// 登録されたカードのシグネイチャーをセットに追加する
			for (String[] entry : cards) {
				signatures.add(entry[1]);
			}
		}

		BufferedReader mboxStream = null;
		try {
			// parse_mode drives a state machine. State 0 expects the first separator line and
			// state 1 expects Return-Path on the very next line. State 2 reads headers until a
			// blank line, state 3 skips body lines until a blank one, and state 9 decides whether
			// the line after a blank is a new separator or more body.
			int parse_mode = 0;
			mboxStream = new BufferedReader(new FileReader(mbox));
			String signature = "";
			String mboxLine;
			for (; ; ) {
				mboxLine = mboxStream.readLine();
				if (mboxLine == null) {
					// mboxファイルの終端
					if (mboxLine == null) {
						break;
					}
				}

				// mboxファイルのparse
				if (parse_mode == 0) {
					// The length test rules out a bare "From "; any other first line rejects the
					// whole file.
					if (mboxLine.length() > 10 && mboxLine.substring(0, 5).equals("From ")) {
						mbox_valid = true;
						// メッセージ数を数える
						++cardCount;
					} else {
						// From_lineがないので異常なmboxとみなす
						mbox_valid = false;
						break;
					}

					parse_mode = 1;
					continue;
				}
				if (parse_mode == 1) {
					if (mboxLine.length() > 20 && mboxLine.substring(0, 13).equals("Return-Path: ")) {
						parse_mode = 2;
						continue;
					}

					// Return-Pathがないので異常なmboxとみなす
					mbox_valid = false;
					break;
				}
				if (parse_mode == 2) {
					if (mboxLine.length() < 1) {
						// ヘッダの終端
						parse_mode = 3;
						continue;
					}

					if (mboxLine.length() > 20 && mboxLine.substring(0, 12).equals("Message-Id: ")) {
						String msgId = mboxLine.substring(12);
						signature = history.unwrapAddress(msgId);
						String[] ids = signature.split("\\.");
						if (ids.length < 2) {
							// ID情報がないので異常なmboxとみなす
							mbox_valid = false;
							break;
						}

						String mdate = ids[0];
						String[] tmp = ids[1].split("\\@");
						if (tmp.length < 2) {
							// カード情報がないので異常なmboxとみなす
							mbox_valid = false;
							break;
						}

						// Registered signatures were added before parsing, so a message for a
						// known card, or a card repeated in the file, does not grow the set.
						String msig = tmp[0];
						String mtype = tmp[1];

						if ((mtype.length() > 5) && (mtype.substring(0, 4).equals("xn--"))) {
							mtype = history.decodeLabel(IDN.toUnicode(mtype));

						} else if ((mtype.length() > 11) && (mtype.substring(0, 10).equals("=?UTF-8?B?"))) {
							mtype = mtype.substring(10);
							if ((mtype.length() > 2) && mtype.substring(mtype.length() - 2).equals("?="))
								mtype = mtype.substring(0, mtype.length() - 2);

							AppHelper.Base64Codec encoder = history.new Base64Codec();
							byte[] bytes = encoder.decode(mtype);
							mtype = new String(bytes, "UTF-8");
						}

						// ユニークなIDを数える
						signatures.add(msig);

					} else if (mboxLine.length() > 20 && mboxLine.substring(0, 6).equals("From: ")) {
						// 差出人情報をチェックする
						String[] tmp = mboxLine.substring(6).split(" ");
						// The display name before " <" must be non-empty (" <" past index 6, just
						// after "From: "), and the bracketed address must equal the Message-Id
						// address, which is why Message-Id has to come first.
						if (tmp.length >= 2) {
							// 差出人情報中のIDをMessage-Idと照合
							int ndx = mboxLine.lastIndexOf(" <");
							if ((ndx > 6) && (signature.equals(history.unwrapAddress(mboxLine.substring(ndx + 2)))))
								continue;
						}

						// 情報がIDとマッチしないので異常なmboxとみなす
						mbox_valid = false;
						break;
					} else if (mboxLine.length() > 20 && mboxLine.substring(0, 4).equals("To: ")) {
						// 宛先情報もチェックしておく
						if (signature.equals(mboxLine.substring(4)))
							continue;

						// 情報がIDとマッチしないので異常なmboxとみなす
						mbox_valid = false;
						break;
					} else {
						// 特に有効なヘッダの内容は見つからないが無視する
						continue;
					}
				}
				// In the body only a blank line matters: it switches to state 9 so the next line
				// can be tested as a separator.
				if (parse_mode == 3) {
					// ここから本文の終わりまで検索
					if (mboxLine.length() < 1) {
						// 本文をスキップする
						parse_mode = 9;
					}
					continue;
				}
				if (parse_mode == 9) {
					if (mboxLine.length() > 10 && mboxLine.substring(0, 5).equals("From ")) {
						// From_line が現れたので１通終わり
						++cardCount;
						// Each later separator counts one more message, so cardCount ends as the
						// number of messages, not of distinct cards.
						parse_mode = 1;
						continue;
					} else {
						// A line after a blank that is not a separator is still body, so blank
						// lines inside a body are accepted.
						parse_mode = 3;
						continue;
					}
				}
			}
		} catch (IOException e) {
			// ファイルアクセスエラー発生
			e.printStackTrace();
		} finally {
			if (mboxStream != null) {
				try {
					mboxStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A rejected file gets an error dialog whose title carries the error drawable through
		// CardImageGetter; the "⏎" markers in the message become <br> line breaks before HTML
		// parsing.
		if (!mbox_valid) {
			// mboxファイルとみなされないのでエラー表示する
			CardImageGetter imgGetter = new CardImageGetter(activity.getApplicationContext());

			String msg = "<img src=\"error\">" + activity.getString(R.string.text_error);
			Spanned title = Html.fromHtml(msg, imgGetter, null);

			msg = activity.getString(R.string.msg_file_import101)
					+ "⏎" + mbox.getPath()
					+ "⏎" + activity.getString(R.string.msg_file_import102);

			CharSequence content = (msg != null) ? Html.fromHtml(msg.replaceAll("⏎", "<br>"), imgGetter, null) : "";

			AlertDialog.Builder alertDlg = new AlertDialog.Builder(act);
			alertDlg
					.setCustomTitle(history.createTitleView(activity, title))
					.setMessage(content)
					.setPositiveButton("OK", null)
					.show();
			return;
		}

		// The limit is checked against existing card signatures plus those in the file. For
		// example, with a limit of 20, 18 registered cards and 3 new signatures in the file make
		// 21, so the confirmation dialog is shown instead.
		if (signatures.size() <= history.getMaxCardCount()) {
			// このまま処理しても登録可能件数を超えないのでそのまま処理を開始する
			importEntries(act, mbox);
			return;
		}

		CharSequence content = "";

		// データの登録を行うと登録可能件数を超える旨を表示する
		String msg = activity.getString(R.string.msg_file_import201)
				+ "⏎⏎" + activity.getString(R.string.msg_file_import202);

		CharSequence message = (msg != null) ? Html.fromHtml(msg.replaceAll("⏎", "<br>")) : "";
		if (message != null)
			content = message;

		// OK is handled by FileActionClickListener with this helper, the activity and the file;
		// Cancel only closes the dialog.
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setCustomTitle(
				history.createTitleView(
						activity
						, activity.getString( R.string.msg_file_import200)))
				.setMessage(content)
				.setPositiveButton("OK", new FileActionClickListener(this, act, mbox))
				.setNegativeButton(activity.getString(R.string.text_cancel), null)
				.show();
	}

	// mbox履歴のインポート
	public void saveEntry(Activity act, MailEntry entry) {
		// The activity is not used; the entry goes straight to saveMessage.
		saveMessage(entry);
	}

	// 指定されたシグネイチャーを持つメッセージデータを削除する
	public void deleteBySignature(String sig) {
		// データベースを開く
		openDatabase();

		// カード固有IDを持つ全エントリを削除する
		db.delete("card_history", "signature=?", new String[]{String.valueOf(sig)});
		// The card's history and its card_name row both go. The list refresh that follows casts
		// PastSelectActivity.currentActivity, so this must only run while that activity is
		// current.
		db.delete("card_name", "signature=?", new String[]{String.valueOf(sig)});
		((PastSelectActivity)PastSelectActivity.currentActivity).refreshList();
	}

	// 指定されたシグネイチャーを持つ特定の履歴を削除する
	public void deleteHistoryEntry(String sig, String his_id) {
		// データベースを開く
		openDatabase();
		// カード固有IDとタイムスタンプを持つ該当エントリを削除する
		db.delete("card_history", "signature=? and id = ?", new String[]{String.valueOf(sig), String.valueOf(his_id)});
		((PastSelectActivity)PastSelectActivity.currentActivity).refreshList();
	}

	// カード履歴をデータベースに保存
	public void saveMessage(MailEntry nfcEntry) {
		// Stores one reading: it updates or inserts the card row, trims cards over the card limit,
		// inserts the history row and trims that card's history to the history limit.
		boolean exist = false;
		ContentValues cv;
		int max_hist = history.getMaxHistoryCount();
		// A history limit of zero or less disables saving entirely, including the card row.
		if (max_hist <= 0)
			return;

		// Ids are fixed-length 14-digit timestamps, so comparing them as strings orders them by
		// time; for example, ...093000 sorts before ...093001.
		String signature = getCardId(nfcEntry.signature);
		// getCardId returns the card row's id, not a signature. The card row is written only when
		// none exists or when that id sorts before the entry's id, that is, the entry is newer. Otherwise only
		// the history row below is stored.
		if (signature.isEmpty() || (signature.compareTo(nfcEntry.id) < 0)) {
			// カードのレコードを追加または更新する
			cv = new ContentValues();
			cv.put("id", nfcEntry.id);                // 登録日時ID
			cv.put("signature", nfcEntry.signature);    // 署名
			// type and name are added only for a new row below, so an update keeps the stored type
			// and the user's chosen name; an empty subtype is likewise not written.
			if (!history.isNullOrEmpty(nfcEntry.subtype)) cv.put("subtype", nfcEntry.subtype);    // 種別タイプ
			cv.put("info1", nfcEntry.info1);    // カード情報1
			cv.put("info2", nfcEntry.info2);    // カード情報2
			cv.put("info3", nfcEntry.info3);    // カード情報3

			//DBに登録済かチェック
			boolean card_exists = false;
			openDatabase();

			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM card_name WHERE signature=?;", new String[]{nfcEntry.signature});
				card_exists = cursor.moveToFirst();
			} catch (SQLiteException ex) {
				card_exists = false;
			}
			// Each matching card row takes the reading's id, which moves the card to the front of
			// the id-descending lists.
			if (card_exists) {
				do {
					String index = cursor.getString(cursor.getColumnIndex("id"));
					db.update("card_name", cv, "id=?", new String[]{String.valueOf(index)});
					history.setCardId(nfcEntry.id);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cv.put("type", nfcEntry.type);        // カード種別
				// A new card is named after its signature unless the entry carries a name, as
				// imported entries do when their From: header gives one.
				cv.put("name",
						(history.isNullOrEmpty(nfcEntry.name)) ?
								nfcEntry.signature
								: nfcEntry.name);    // デフォルトのニックネーム
				history.setCardId(nfcEntry.id);
				try {
					db.insert("card_name", null, cv);
				} catch (SQLiteConstraintException ex) {
					ex.printStackTrace();
				}

				// card_name の行数をチェックして設定された値を超えている場合は、古いデータから削除する
				if (cursor != null)
					cursor.close();
				db.beginTransaction();
				try {
					// OFFSET skips the newest getMaxCardCount rows, and the loop deletes the rest
					// together with their history. For example, with a limit of 20 and 21 cards,
					// the card with the oldest id goes.
					cursor = db.rawQuery("SELECT * FROM card_name ORDER BY id DESC LIMIT -1 OFFSET " + history.getMaxCardCount() + ";", null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String id = cursor.getString(cursor.getColumnIndex("id"));
							String signatureDel = cursor.getString(cursor.getColumnIndex("signature"));
							db.delete("card_name", "id=?", new String[]{String.valueOf(id)});
							db.delete("card_history", "signature=?", new String[]{String.valueOf(signatureDel)});
						}
						cursor.close();
						// Marked once, after every excess card is deleted (a second mark throws).
						db.setTransactionSuccessful();
					}
				} catch (SQLiteException ex) {
					// On a database error the transaction ends unmarked, so SQLite rolls back
					// every deletion made in it.
					ex.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

		// 履歴の更新
		cv = new ContentValues();
		cv.put("id", nfcEntry.id);                // 登録日時ID
		cv.put("signature", nfcEntry.signature);    // 署名
		cv.put("msg", nfcEntry.subject);            // 件名（残高情報）
		cv.put("data", nfcEntry.body.toString());    // 本文（明細）
		// AppHelper gets the reading id even when the row below is not inserted.
		history.setHistoryId(nfcEntry.id);

		// 既存のエントリかチェック
		Cursor cursor = null;
		try {
			// The duplicate check matches on id alone, so a reading whose timestamp already exists
			// for any card is not inserted again; re-importing an exported file therefore adds no
			// duplicate rows.
			cursor = db.rawQuery("SELECT * FROM card_history where id=?;", new String[]{nfcEntry.id});
			exist = cursor.moveToFirst();
		} catch (SQLiteException ex) {
			exist = false;
		}
		cursor.close();

		if (!exist) {
			db.beginTransaction();
			try {
				// 履歴を追加する
				db.insert("card_history", null, cv);

				db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
			} finally {
				db.endTransaction();
			}
		}

		// card_historyからカードの履歴が最大値を超える部分を削除
		db.beginTransaction();
		try {
			// Keeps only the max_hist newest readings for this signature. For example, with
			// max_hist 3, saving a fourth reading deletes the oldest of the four.
			db.execSQL("DELETE FROM card_history WHERE id IN (SELECT id FROM card_history WHERE signature=? ORDER BY id DESC LIMIT -1 OFFSET " + max_hist + ");", new Object[]{nfcEntry.signature});
			db.setTransactionSuccessful();
		} catch (SQLiteException ex) {
		} finally {
			db.endTransaction();
		}

		// The handle is closed after every save; openDatabase reopens it on the next call that
		// uses it.
		if (db != null) {
			// 履歴を更新したデータベースのクローズ
			db.close();
		}
	}

	// 読み取ったカード情報を登録する
	public void registerCard(
			byte[] sign
			, String type
			, String sub_type
			, String msg
			, String data
			, String info1
			, String info2
			, String info3) {
		// 日本時間を利用
		Calendar nowDate = Calendar.getInstance();
		// The stamp is taken in Japan time regardless of the device's time zone.
		nowDate.setTimeZone(TimeZone.getTimeZone("Japan"));

		int year = nowDate.get(Calendar.YEAR);
		// MONTH is zero-based, hence the +1.
		int month = nowDate.get(Calendar.MONTH) + 1;
		int day = nowDate.get(Calendar.DAY_OF_MONTH);

		int hour = nowDate.get(Calendar.HOUR_OF_DAY);
		int min = nowDate.get(Calendar.MINUTE);
		int sec = nowDate.get(Calendar.SECOND);

		// 登録データをセットする
		MailEntry mbox = new MailEntry();
		// Each field is zero-padded, so month 3 and second 7 become "03" and "07" in their places.
		// Two reads within the same second get the same id, and saveMessage stores only the first
		// one's history row.
		mbox.id = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, min, sec);
		// name stays empty from reset, so a new card is named after its hex signature.
		mbox.signature = toHex(sign);           // 署名
		mbox.type = type;                       // カードタイプ
		mbox.subtype = sub_type;                // カードサブタイプ
		mbox.subject = msg;                     // 件名（残高情報）
		mbox.body.append(data);                 // 本文（明細）
		mbox.info1 = info1;
		mbox.info2 = info2;
		mbox.info3 = info3;

		// カード履歴をデータベースに追加
		saveMessage(mbox);
	}

	// 指定されたシグネイチャーを持つカードの情報を戻す
	public String[] getCardRecordBySignature(String sign, boolean check) {
		openDatabase();

		return readCardRecord(sign, check);
	}

	// 開いているデータベースから指定されたシグネイチャーを持つカードの情報を戻す
	private String[] readCardRecord(String sign, boolean check) {
		// The layout is [card id, signature, type, index 3, name]; index 3 is never filled.
		String[] info = new String[5];
		String query = "";

		// カード固有IDを持つ直近のレコードを戻す
		try {
			query = "SELECT * FROM card_name where signature=?;";
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sign)});
			// Only the first matching row is used.
			if (cursor.moveToNext()) {
				info[0] = cursor.getString(cursor.getColumnIndex("id"));
				info[1] = cursor.getString(cursor.getColumnIndex("signature"));
				info[2] = cursor.getString(cursor.getColumnIndex("type"));
				info[4] = cursor.getString(cursor.getColumnIndex("name"));
			}
			cursor.close();
		} catch (SQLiteException ex) {
		}

		// チェックフラグがセットされていて名前が空の場合は署名を既定値にする
		if (check && history.isNullOrEmpty(info[4])) {
			info[0] = "";
			info[1] = sign;
			info[2] = "";
			info[4] = sign;
		}

		return info;
	}

	// 指定されたバイト列からカードの署名をキーにカード情報読み出す
	public String[] getCardRecord(byte[] sign, boolean check) {

		return getCardRecordBySignature(toHex(sign), check);
	}

	// 指定されたバイト列の固有値をHEX形式文字列に変換
	public String toHex(byte[] bytes) {
		// Each byte becomes two uppercase hex digits, negative bytes included, so {0x01,
		// (byte)0xAB} gives "01AB"; null or empty input gives "". This string is the signature key
		// in both tables.
		String result = "";

		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				result += String.format("%02X", bytes[i]);
			}
		}

		return result;
	}

	// 指定されたシグネイチャーを持つ履歴の一覧を戻す
	public ArrayList<String[]> getHistoryList(String signature) {
		// データベースを開く
		openDatabase();

		// カード固有IDを持つレコードを日付の大きい順で処理
		int count;
		// Returns null, not an empty list, when the card has no readings.
		Cursor cur = db.rawQuery("SELECT * FROM card_history where signature=? ORDER BY id DESC;", new String[]{String.valueOf(signature)});
		count = cur.getCount();
		if (count == 0) {
			cur.close();
			return null;
		}

		// 戻り値用のArrayListの作成
		ArrayList<String[]> history_list = new ArrayList<>();

		if (cur.moveToFirst()) {
			// Each record is [id, signature, msg, data], newest first.
			do {
				if (count < 0) break;

				String id = cur.getString(cur.getColumnIndex("id"));
				String sig = cur.getString(cur.getColumnIndex("signature"));
				String msg = cur.getString(cur.getColumnIndex("msg"));
				String data = cur.getString(cur.getColumnIndex("data"));

				String[] rec = new String[4];
				rec[0] = id;
				rec[1] = sig;
				rec[2] = msg;
				rec[3] = data;

				history_list.add(rec);
			} while (count-- > 0 && cur.moveToNext());
		}
		cur.close();

		return history_list;
	}

	// importの予備処理
	public void showImportChooser(Activity ctx) {
		// ファイル書き込みのアクセス許可を確認する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Same permission gate as export, with PermissionRequestClickListener handling OK.
			if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// アクセス許可されていないのでダイアログを表示する
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(ctx);
				alertDlg.setCustomTitle(
						history.createTitleView(ctx, activity.getString(R.string.msg_filewrite1)))
						.setMessage(R.string.msg_filewrite2)
						.setPositiveButton("OK", new PermissionRequestClickListener(this))
						.show();

				return;
			}
		}

		String dest_path = Environment.getExternalStorageDirectory().getPath();
		try {
			String pkg = dest_path;
			pkg = pkg + "/allinone";
			File dest = new File(pkg);
			dest.mkdir();
			dest_path = pkg;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		FileBrowserDialog dlg = new FileBrowserDialog(ctx);
		// The select button is hidden, and FileCallback receives the picked file.
		dlg.setShowSelectButton(false);
		dlg.setOnFileSelectedListener(new FileCallback(this, ctx));
		dlg.browse(dest_path, activity.getString(R.string.msg_select_infile));
	}

	/**
	 * 指定されたmboxファイルを読み込み、解析後にdbへ書き込みます。
	 * @param act アクティビティ
	 * @param mbox インポート対象のmboxファイル
	 */
	public void importEntries(Activity act, File mbox) {

		// Stays true unless some body line in the file is exactly "(skip)"; when it stays true,
		// "dumpmode" is added to the final entry's flag.
		boolean eod = true;
		// One MailEntry is reused: reset clears it at each separator, and each finished message is
		// saved before the next one begins.
		MailEntry mboxAccess = new MailEntry();

		BufferedReader mboxStream = null;
		try {
			// The states follow importMbox, with three differences. State 0 skips any lines before
			// the first separator, and a malformed message stops parsing without an error. State 3
			// starts the body with the first line after the header.
			int parse_mode = 0;
			mboxStream = new BufferedReader(new FileReader(mbox));
			String mboxLine;
			for (; ; ) {
				mboxLine = mboxStream.readLine();
				if (mboxLine == null) {
					// mboxファイルの終端
					if (mboxLine == null) {
						break;
					}
				}

				// mboxファイルのparse
				if (parse_mode == 0) {
					if (mboxLine.length() > 10 && mboxLine.substring(0, 5).equals("From ")) {
						mboxAccess.reset();
						parse_mode = 1;
					}
					// From_lineが現れるまで読み飛ばす
					continue;
				}
				if (parse_mode == 1) {
					if (mboxLine.length() > 20 && mboxLine.substring(0, 13).equals("Return-Path: ")) {
						parse_mode = 2;
						continue;
					}

					// Return-Pathがないので異常なmboxとみなす
					break;
				}
				if (parse_mode == 2) {
					if (mboxLine.length() < 1) {
						// ヘッダの終端
						parse_mode = 3;
						continue;
					}


					if (mboxLine.length() > 20 && mboxLine.substring(0, 12).equals("Message-Id: ")) {
						String mboxMsgId = history.unwrapAddress(mboxLine.substring(12));
						String[] ids = mboxMsgId.split("\\.", 2);
						if (ids.length < 2) {
							// ID情報がないので異常なmboxとみなす
							break;
						}

						mboxAccess.id = ids[0];
						String[] tmp = ids[1].split("\\@");
						if (tmp.length < 2) {
							// カード情報がないので異常なmboxとみなす
							break;
						}

						mboxAccess.signature = tmp[0];

						String[] types = tmp[1].split("\\.");
						if (types.length >= 1)
							mboxAccess.type = types[0];
						if (types.length >= 2)
							mboxAccess.subtype = types[1];

						// カードタイプのデコード
						if ((mboxAccess.type.length() > 5) && (mboxAccess.type.substring(0, 4).equals("xn--"))) {
							mboxAccess.type = history.decodeLabel(IDN.toUnicode(mboxAccess.type));
						} else if ((mboxAccess.type.length() > 11) && (mboxAccess.type.substring(0, 10).equals("=?UTF-8?B?"))) {
							mboxAccess.type = mboxAccess.type.substring(10);
							if ((mboxAccess.type.length() > 2) && mboxAccess.type.substring(mboxAccess.type.length() - 2).equals("?="))
								mboxAccess.type = mboxAccess.type.substring(0, mboxAccess.type.length() - 2);

							AppHelper.Base64Codec encoder = history.new Base64Codec();
							byte[] bytes = encoder.decode(mboxAccess.type);
							mboxAccess.type = new String(bytes, "UTF-8");
						}

						// カードサブタイプのデコード
						if ((mboxAccess.subtype.length() > 5) && (mboxAccess.subtype.substring(0, 4).equals("xn--"))) {
							mboxAccess.subtype = history.decodeLabel(IDN.toUnicode(mboxAccess.subtype));
						} else if ((mboxAccess.subtype.length() > 11) && (mboxAccess.subtype.substring(0, 10).equals("=?UTF-8?B?"))) {
							mboxAccess.subtype = mboxAccess.subtype.substring(10);
							if ((mboxAccess.subtype.length() > 2) && mboxAccess.subtype.substring(mboxAccess.subtype.length() - 2).equals("?="))
								mboxAccess.subtype = mboxAccess.subtype.substring(0, mboxAccess.subtype.length() - 2);

							AppHelper.Base64Codec encoder = history.new Base64Codec();
							byte[] bytes = encoder.decode(mboxAccess.subtype);
							mboxAccess.subtype = new String(bytes, "UTF-8");
						}

					} else if (mboxLine.length() > 20 && mboxLine.substring(0, 6).equals("From: ")) {
						// 差出人情報を抜き出し
						int ndx = mboxLine.lastIndexOf(" <");
						// The name is the text between "From: " and the last " <"; it is set only
						// when that marker exists past the header prefix.
						if (ndx > 6)
							mboxAccess.name = mboxLine.substring(6, ndx);
					} else if (mboxLine.length() > 20 && mboxLine.substring(0, 9).equals("Subject: ")) {
						// 件名（残高情報等）の取り出し
						mboxAccess.subject = mboxLine.substring(9);
					} else if (mboxLine.length() > 8 && mboxLine.substring(0, 7).equals("Info1: ")) {
						// カード情報1の取り出し
						mboxAccess.info1 = mboxLine.substring(7);
					} else if (mboxLine.length() > 8 && mboxLine.substring(0, 7).equals("Info2: ")) {
						// カード情報2の取り出し
						mboxAccess.info2 = mboxLine.substring(7);
					} else if (mboxLine.length() > 8 && mboxLine.substring(0, 7).equals("Info3: ")) {
						// カード情報3の取り出し
						mboxAccess.info3 = mboxLine.substring(7);
					} else if (mboxLine.length() > 8 && mboxLine.substring(0, 7).equals("Info4: ")) {
						// カード情報4の取り出し
						mboxAccess.info4 = mboxLine.substring(7);
					} else if (mboxLine.length() > 8 && mboxLine.substring(0, 6).equals("Flag: ")) {
						// フラグの取り出し
						mboxAccess.flag = mboxLine.substring(6);
					} else {
						// 特に有効なヘッダの内容は見つからないが無視する
					}
					continue;
				}
				if (parse_mode == 3) {
					// ここからメッセージの本文
					mboxAccess.body.setLength(0);
					mboxAccess.body.append(mboxLine + "\n");
					parse_mode = 4;
					continue;
				}
				if (parse_mode == 4) {

					// A blank line is kept in the body but moves to state 9, where a following
					// separator ends the message.
					if (mboxLine.length() < 1) {
						// メッセージの終端
						parse_mode = 9;
					}

					mboxAccess.body.append(mboxLine + "\n");

					// A "# Mode:" line replaces modes with the words after the colon and its
					// space, so "# Mode: a b" gives [a, b].
					if ((mboxLine.length() > 7) && mboxLine.substring(0, 7).equals("# Mode:")) {
						mboxAccess.modes =
								new ArrayList<>(Arrays.asList(
										mboxLine.substring(8).split(" ")
								));
					}

					if (mboxLine.equals("(skip)"))
						eod = false;

					continue;
				}
				if (parse_mode == 9) {
					// A message is saved only when the next separator arrives; the last message
					// has none after it and is saved after the loop.
					if (mboxLine.length() > 10 && mboxLine.substring(0, 5).equals("From ")) {
						// From_line が現れたので１通終わり
						saveEntry(act, mboxAccess);
						mboxAccess.reset();
						parse_mode = 1;
						continue;
					} else {
						// 本文の続き
						mboxAccess.body.append(mboxLine + "\n");
						parse_mode = 4;
						continue;
					}
				}
			}

			// The result is shown before the final entry is saved below, and PastSelectRunnable
			// runs a second later. An IOException returns before this point and skips the final
			// save.
			showImportResult(act);
		} catch (IOException e) {
			// ファイルアクセスエラー発生
			e.printStackTrace();
			return;
		} finally {
			if (mboxStream != null) {
				try {
					mboxStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The mode merge and dumpmode apply only to this final entry; earlier messages were saved
		// with flag as read.
		if (eod)
			mboxAccess.modes.add("dumpmode");

		for (String mode : mboxAccess.modes) {
			// A mode is appended, comma-separated, only when it is not already a substring of
			// flag: flag "" with modes [a, b] becomes "a,b", while flag "ab" skips mode "a".
			if (mboxAccess.flag.indexOf(mode) < 0) {
				if (!mboxAccess.flag.isEmpty())
					mboxAccess.flag += ",";
				mboxAccess.flag += mode;
			}
		}

		saveEntry(act, mboxAccess);
	}

	//カード名の更新
	public void updateCardName(String his_id, String name) {
		openDatabase();

		try {
			// カード名を更新する
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			// his_id is matched against card_name ids, so it must be a card row id as given by
			// getCardId or getCardList.
			db.update("card_name", cv, "id = ?", new String[]{String.valueOf(his_id)});
		} finally {
			// The rename and refresh run even if the update throws. PastSelectActivity.currentActivity
			// must hold a live PastSelectActivity.
			PastSelectActivity ps = (PastSelectActivity)PastSelectActivity.currentActivity;
			ps.setRecordMessage(his_id, name);
			ps.refreshList();
		}
	}

	// 指定されたカード署名が一致するレコードを探しIDを戻す
	public String getCardId(String signature) {
		// Returns the card row's id, which saveMessage sets to the newest reading saved for that
		// card, or "" when no row matches or the query fails.
		String id = "";

		openDatabase();

		// カード固有IDを持つ直近のレコードを戻す
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM card_name where signature=?;", new String[]{String.valueOf(signature)});
			if (cursor.moveToNext())
				id = cursor.getString(cursor.getColumnIndex("id"));
			cursor.close();
		} catch (SQLiteException ex) {
		}

		return id;
	}

	// データベースを開き直す
	public void openDatabase() {
		// Always closes and reopens the shared handle, so each call gets an open handle even after
		// saveMessage closed it; getWritableDatabase also runs onCreate, onUpgrade or onDowngrade
		// when needed.
		try {
			if (db != null) {
				db.close();
				db = null;
			}
			db = getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// インポート完了を表示
	public void showImportResult(Activity act) {
		// progressDialog is static and shared across instances; it is dismissed before the result
		// is announced.
		if (progressDialog != null)
			progressDialog.dismiss();

		(new Handler()).postDelayed(new PastSelectRunnable(this, act), 1000);
		// cardCount comes from importMbox's counting pass.
		Snackbar
				.make(act.findViewById(android.R.id.content), cardCount + "件 登録完了しました", Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
	}

	// 指定されたバイト列からカードの署名をキーにカードにまつわる情報を戻す
	public String[] getCardInfo(byte[] sign) {
		// Returns info1, info2 and info3 of the card row, each left as "" when no row matches; the
		// handle is used as it is, without reopening.
		String[] info = {"", "", ""};
		String query = "";

		try {
			// カード固有IDを持つ直近のレコードを戻す
			query = "SELECT * FROM card_name where signature='" + toHex(sign) + "';";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToNext()) {
				info[0] = cursor.getString(cursor.getColumnIndex("info1"));
				info[1] = cursor.getString(cursor.getColumnIndex("info2"));
				info[2] = cursor.getString(cursor.getColumnIndex("info3"));
			}
			cursor.close();
		} catch (SQLiteException ex) {
		}
		return info;
	}

	// 識別子で示された特定のエントリを戻す
	public String getDataById(String his_id) {
		String data = "";

		openDatabase();

		// 識別子を持つレコードを処理
		Cursor cur = db.rawQuery(
				"SELECT * FROM card_history where id=?;"
				, new String[]{String.valueOf(his_id)});

		// Returns the data of the first row with that id, or "" when none exists.
		if (cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				do {
					data = cur.getString(cur.getColumnIndex("data"));
					break;
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return data;
	}

	// 指定されたバイト列からカードの署名をキーにサブタイプを戻す
	public String getSubtype(byte[] sign) {
		String subtype = "";

		// SQLiteDatabaseのインスタンスを取得
		try {
			// Opens a handle only when none exists, unlike the methods that call openDatabase.
			if (db == null)
				db = getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			// カード固有IDを持つ直近のレコードを戻す
			Cursor cursor = db.rawQuery("SELECT * FROM card_name where signature='" + toHex(sign) + "';", null);
			if (cursor.moveToNext()) {
				subtype = cursor.getString(cursor.getColumnIndex("subtype"));
			}
			cursor.close();
		} catch (SQLiteException ex) {
		}

		return subtype;
	}

	// 登録されたカードの一覧を取得し、戻り値とする
	public ArrayList<String[]> getCardList() {
		// Returns null when no cards are stored or a database error occurs; records use
		// readCardRecord's layout, with index 3 unset.
		ArrayList<String[]> card_list = new ArrayList<>();

		// データベースを開く
		openDatabase();

		// レコードをIDの大きい順で処理
		Cursor cur;
		try {
			cur = db.rawQuery("SELECT * FROM card_name ORDER BY id DESC;", null);
			int count = cur.getCount();
			if (count == 0) {
				cur.close();
				return null;
			}

			if (cur.moveToFirst()) {
				do {
					if (count < 0) break;

					String[] rec = new String[5];

					rec[0] = cur.getString(cur.getColumnIndex("id"));
					rec[1] = cur.getString(cur.getColumnIndex("signature"));
					rec[2] = cur.getString(cur.getColumnIndex("type"));
					rec[4] = cur.getString(cur.getColumnIndex("name"));

					card_list.add(rec);
				} while (count-- > 0 && cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			e.printStackTrace();
			card_list = null;
		}

		// 取得値を戻す
		return card_list;
	}

	// 指定されたバイト列からカードの種別を戻す
	public String getCardType(byte[] sign) {
		// Returns the type stored in the card row, or "" when no row matches.
		String ct = "";

		// データベースを開く
		openDatabase();

		// カード固有IDを持つ直近のレコードを戻す
		try {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM card_name where signature='"
							+ toHex(sign) + "';"
					, null);
			if (cursor.moveToNext())
				ct = cursor.getString(cursor.getColumnIndex("type"));
			cursor.close();
		} catch (SQLiteException ex) {
		}

		return ct;
	}

	// データベースの生成
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the tables by running the scripts under assets sql/create against the database
		// being created.
		try {
			runSqlScripts(db, "sql/create");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	// データベースのMigrate
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// An upgrade drops all tables through sql/drop and recreates them, so every stored
			// card and reading is lost when the version changes.
			runSqlScripts(db, "sql/drop");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		// データベースの再作成
		onCreate(db);
	}

	// データベースのDown grade
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// A lower version is handled the same way, so stored data is discarded here too.
			runSqlScripts(db, "sql/drop");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		// データベースの再作成
		onCreate(db);
	}
}
