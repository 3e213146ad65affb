/*
 * Part of the REPLACEMENT servers (not part of the app): the card issuers' web sites, served by
 * ReportServer from an account file, in the markup the app's scrapers read:
 *  - the gift card site (www.giftcard.ne.jp, CardBalanceTask, Shift_JIS):
 *      GET /gift/carduser/CardUserLoginPage/open.do?key=...  -> login form with a Struts token and
 *          a session cookie (JSESSIONID=...; Path=/gift);
 *      GET /gift/carduser/CardUserLoginPage/login.do;jsessionid=ID?org.apache.struts.taglib.html.TOKEN=T
 *          &cardNo=N&pinOrPassword=P -> balance and history, or the form again with an error
 *          (unknown session, used token, unknown card or wrong PIN);
 *  - the CoGCa site (my.cogca.jp, CogcaHistoryTask, UTF-8):
 *      GET /app/history_result?cogca_number=N&pin_code=P -> balances per store, their total and
 *          the history, or an error page.
 *
 * Account file (UTF-8 text; '#' starts a comment line; fields separated by blanks; the last field,
 * a name, is the rest of the line). Rows of "store"/"use" belong to the card above them:
 *   giftcard <card number> <PIN> <balance yen>
 *   use <yyyy/mm/dd> <hh:mm> <charge yen> <payment yen> <bonus yen> <detail>
 *   cogca <card number> <PIN>
 *   store <expiry yyyy/mm/dd> <balance yen> <store name>
 *   use <yyyy/mm/dd> <hh:mm> <amount yen> <pay|charge|get|correction|other word> <store name>
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IssuerSites {
	static final String GIFT_OPEN = "/gift/carduser/CardUserLoginPage/open.do";
	static final String GIFT_LOGIN = "/gift/carduser/CardUserLoginPage/login.do";
	/** The page key of the card brand the app asks for. */
	static final String GIFT_KEY = "a9e4d84b27f9583d";
	static final String TOKEN_NAME = "org.apache.struts.taglib.html.TOKEN";
	static final String COGCA_HISTORY = "/app/history_result";

	private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");

	private final Map<String, GiftCard> giftCards;
	private final Map<String, CogcaCard> cogcaCards;
	/** session id -> the form token it was last given ("" once used). */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private IssuerSites(Map<String, GiftCard> giftCards, Map<String, CogcaCard> cogcaCards) {
		this.giftCards = giftCards;
		this.cogcaCards = cogcaCards;
	}

	static IssuerSites load(File accountFile) throws IOException {
		Map<String, GiftCard> gift = new LinkedHashMap<>();
		Map<String, CogcaCard> cogca = new LinkedHashMap<>();
		Object current = null;
		int number = 0;
		for (String raw : Files.readAllLines(accountFile.toPath(), StandardCharsets.UTF_8)) {
			number++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String where = accountFile + ":" + number + ": ";
			String[] f = line.split("\\s+");
			try {
				switch (f[0]) {
				case "giftcard":
					need(f, 4, where);
					current = new GiftCard(f[2], yen(f[3]));
					gift.put(f[1], (GiftCard) current);
					break;
				case "cogca":
					need(f, 3, where);
					current = new CogcaCard(f[2]);
					cogca.put(f[1], (CogcaCard) current);
					break;
				case "store":
					need(f, 4, where);
					if (!(current instanceof CogcaCard)) {
						throw new IOException(where + "'store' belongs under a 'cogca' line");
					}
					((CogcaCard) current).stores.add(new String[] {f[1], String.valueOf(yen(f[2])), rest(line, 3)});
					break;
				case "use":
					if (current instanceof GiftCard) {
						need(f, 7, where);
						((GiftCard) current).uses.add(new String[] {f[1], f[2], String.valueOf(yen(f[3])),
								String.valueOf(yen(f[4])), String.valueOf(yen(f[5])), rest(line, 6)});
					} else if (current instanceof CogcaCard) {
						need(f, 6, where);
						((CogcaCard) current).uses.add(new String[] {f[1], f[2], String.valueOf(yen(f[3])),
								f[4], rest(line, 5)});
					} else {
						throw new IOException(where + "'use' belongs under a card line");
					}
					break;
				default:
					throw new IOException(where + "unknown line kind '" + f[0] + "'");
				}
			} catch (NumberFormatException e) {
				throw new IOException(where + "not a number: " + e.getMessage());
			}
		}
		return new IssuerSites(gift, cogca);
	}

	private static void need(String[] f, int n, String where) throws IOException {
		if (f.length < n) {
			throw new IOException(where + "'" + f[0] + "' needs " + (n - 1) + " fields");
		}
	}

	private static long yen(String s) {
		return Long.parseLong(s.replace(",", ""));
	}

	/** The text from field index on (fields are separated by blanks). */
	private static String rest(String line, int index) {
		String[] parts = line.split("\\s+", index + 1);
		return parts.length > index ? parts[index] : "";
	}

	boolean serves(String path) {
		return path.equals(GIFT_OPEN) || path.equals(GIFT_LOGIN) || path.equals(COGCA_HISTORY);
	}

	ReportServer.Reply handle(ReportServer.Request request, String path) {
		if (!request.method.equals("GET")) {
			return ReportServer.Reply.text(405, "Method Not Allowed", "GET only\n").header("Allow", "GET");
		}
		Map<String, String> query = ReportServer.pairs(request.query, true);
		switch (path) {
		case GIFT_OPEN:
			return giftOpen(query);
		case GIFT_LOGIN:
			return giftLogin(request, query);
		default:
			return cogcaHistory(query);
		}
	}

	// ------------------------------------------------------------------ gift card site

	private ReportServer.Reply giftOpen(Map<String, String> query) {
		if (!GIFT_KEY.equals(query.get("key"))) {
			return ReportServer.Reply.html(404, "Not Found", SHIFT_JIS,
					"<html><body><p>ページが見つかりません。</p></body></html>\n");
		}
		String session = hex(16).toUpperCase(Locale.ROOT);
		return giftForm(session, null).header("Set-Cookie", "JSESSIONID=" + session + "; Path=/gift");
	}

	private ReportServer.Reply giftLogin(ReportServer.Request request, Map<String, String> query) {
		String session = sessionOf(request);
		String expected = session == null ? null : sessions.get(session);
		String token = query.get(TOKEN_NAME);
		if (expected == null || expected.isEmpty() || !expected.equals(token)) {
			// unknown session, or a form token that was not given or is used up: a fresh form
			String fresh = hex(16).toUpperCase(Locale.ROOT);
			return giftForm(fresh, "セッションの有効期限が切れました。もう一度ログインしてください。")
					.header("Set-Cookie", "JSESSIONID=" + fresh + "; Path=/gift");
		}
		sessions.put(session, "");
		String number = query.getOrDefault("cardNo", "").trim();
		GiftCard card = giftCards.get(number);
		if (card == null || !card.pin.equals(query.getOrDefault("pinOrPassword", "").trim())) {
			return giftForm(session, "カード番号または確認コードが正しくありません。");
		}
		return giftBalance(number, card);
	}

	/** The session id of a login request: from the path (";jsessionid=") or the Cookie header. */
	private static String sessionOf(ReportServer.Request request) {
		int at = request.path.indexOf(";jsessionid=");
		if (at >= 0) {
			String id = request.path.substring(at + ";jsessionid=".length());
			int end = id.indexOf(';');
			return end < 0 ? id : id.substring(0, end);
		}
		String cookie = request.header("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String p = part.trim();
				if (p.startsWith("JSESSIONID=")) {
					return p.substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	/** The login form with a new token for the session, and an error text if given. */
	private ReportServer.Reply giftForm(String session, String error) {
		String token = hex(16);
		sessions.put(session, token);
		StringBuilder h = new StringBuilder();
		h.append("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">\n");
		h.append("<title>カード残高照会</title>\n</head>\n<body>\n");
		if (error != null) {
			h.append("<p class=\"error\">").append(escape(error)).append("</p>\n");
		}
		h.append("<form name=\"CardUserLoginForm\" method=\"get\" action=\"").append(GIFT_LOGIN)
				.append(";jsessionid=").append(session).append("\">\n");
		h.append("<div><input type=\"hidden\" name=\"").append(TOKEN_NAME).append("\" value=\"")
				.append(token).append("\"></div>\n");
		h.append("<table>\n");
		h.append("<tr><td class=\"moji12b\">カード番号</td><td><input type=\"text\" name=\"cardNo\" value=\"\"></td></tr>\n");
		h.append("<tr><td class=\"moji12b\">確認コード</td><td><input type=\"password\" name=\"pinOrPassword\" value=\"\"></td></tr>\n");
		h.append("</table>\n<input type=\"submit\" value=\"照会\">\n</form>\n</body>\n</html>\n");
		return ReportServer.Reply.html(200, "OK", SHIFT_JIS, h.toString());
	}

	private ReportServer.Reply giftBalance(String number, GiftCard card) {
		StringBuilder h = new StringBuilder();
		h.append("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">\n");
		h.append("<title>カード残高照会</title>\n</head>\n<body>\n");
		h.append("<p>カード番号 ").append(escape(number)).append("</p>\n");
		h.append("<table class=\"balance\">\n<tr>\n");
		h.append("<td class=\"moji12b\">利用可能残高</td>\n");
		h.append("<td class=\"moji12\">").append(amount(card.balance)).append("円</td>\n");
		h.append("</tr>\n</table>\n");
		h.append("<table class=\"history\">\n");
		h.append("<tr><td class=\"moji12b\" colspan=\"5\">利用履歴</td></tr>\n");
		h.append("<tr class=\"td01\"><th>日時</th><th>内容</th><th>チャージ</th><th>ご利用</th><th>付与</th></tr>\n");
		for (String[] use : card.uses) {
			h.append("<tr class=\"td02\">\n");
			h.append("<td>").append(escape(use[0])).append(' ').append(escape(use[1])).append("</td>\n");
			h.append("<td>").append(escape(use[5])).append("</td>\n");
			for (int i = 2; i <= 4; i++) {
				long yen = Long.parseLong(use[i]);
				h.append("<td align=\"right\">").append(yen == 0 ? "" : amount(yen) + "円").append("</td>\n");
			}
			h.append("</tr>\n");
		}
		h.append("</table>\n");
		h.append("<div class=\"referpage\"><a href=\"").append(GIFT_OPEN).append("?key=").append(GIFT_KEY)
				.append("\">戻る</a></div>\n</body>\n</html>\n");
		return ReportServer.Reply.html(200, "OK", SHIFT_JIS, h.toString());
	}

	// ------------------------------------------------------------------ CoGCa site

	private ReportServer.Reply cogcaHistory(Map<String, String> query) {
		CogcaCard card = cogcaCards.get(query.getOrDefault("cogca_number", "").trim());
		StringBuilder h = new StringBuilder();
		h.append("<!DOCTYPE html>\n<html lang=\"ja\">\n<head>\n <meta charset=\"UTF-8\">\n");
		h.append(" <title>CoGCa ご利用履歴</title>\n</head>\n<body>\n");
		if (card == null || !card.pin.equals(query.getOrDefault("pin_code", "").trim())) {
			h.append(" <p class=\"error\">カード番号または PIN コードが正しくありません。</p>\n</body>\n</html>\n");
			return ReportServer.Reply.html(200, "OK", StandardCharsets.UTF_8, h.toString());
		}
		long total = 0;
		h.append(" <h2>残高</h2>\n <table class=\"zandakaTb\">\n");
		for (String[] store : card.stores) {
			long yen = Long.parseLong(store[1]);
			total += yen;
			h.append("  <tr><th colspan=\"2\">").append(escape(store[2])).append("</th></tr>\n");
			h.append("  <tr>\n");
			h.append("   <td>(有効期限：").append(escape(store[0])).append(")</td>\n");
			h.append("   <td class=\"v_suti\">").append(amount(yen)).append(" 円</td>\n");
			h.append("  </tr>\n");
		}
		h.append("  <tr><th>合計</th><td class=\"suti\"><strong>").append(amount(total)).append("</strong>円</td></tr>\n");
		h.append(" </table>\n");
		h.append(" <h2>ご利用履歴</h2>\n <table class=\"point_table\">\n");
		h.append("  <thead><tr><th>日時</th><th>店舗</th><th>金額</th></tr></thead>\n");
		h.append("  <tbody>\n");
		for (String[] use : card.uses) {
			h.append("   <tr>\n");
			h.append("    <td><p>").append(escape(use[0])).append(' ').append(escape(use[1])).append("</p></td>\n");
			h.append("    <td><p>").append(escape(use[4])).append("</p></td>\n");
			h.append("    <td><p class=\"t_right\">").append(amount(Long.parseLong(use[2]))).append("円 ")
					.append(escape(usageWord(use[3]))).append("</p></td>\n");
			h.append("   </tr>\n");
		}
		h.append("  </tbody>\n </table>\n</body>\n</html>\n");
		return ReportServer.Reply.html(200, "OK", StandardCharsets.UTF_8, h.toString());
	}

	/** The site's word for a kind of use. */
	private static String usageWord(String kind) {
		switch (kind.toLowerCase(Locale.ROOT)) {
		case "pay":
			return "ご利用";
		case "charge":
			return "チャージ";
		case "get":
			return "獲得";
		case "correction":
			return "補正";
		default:
			return kind;
		}
	}

	// ------------------------------------------------------------------ helpers

	private static String amount(long yen) {
		return String.format(Locale.ROOT, "%,d", yen);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	/** A gift card: PIN, balance and history rows {date, time, charge, payment, bonus, detail}. */
	private static final class GiftCard {
		final String pin;
		final long balance;
		final List<String[]> uses = new ArrayList<>();

		GiftCard(String pin, long balance) {
			this.pin = pin;
			this.balance = balance;
		}
	}

	/** A CoGCa card: PIN, stores {expiry, balance, name} and history {date, time, amount, kind, store}. */
	private static final class CogcaCard {
		final String pin;
		final List<String[]> stores = new ArrayList<>();
		final List<String[]> uses = new ArrayList<>();

		CogcaCard(String pin) {
			this.pin = pin;
		}
	}
}
