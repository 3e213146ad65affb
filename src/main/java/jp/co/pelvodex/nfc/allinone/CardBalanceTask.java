/*
 * Logs in to a remote card-user site in the background and turns the returned HTML into balance
 * and history lines that are appended to MainActivity.logBuffer. doInBackground takes the card
 * number and PIN from key/value parameters, fetches the login page to capture the JSESSIONID
 * cookie and the Struts form token, then requests the login URL with those values and feeds each
 * response line to parseLine. parseLine is a two-level state machine (parseState and rowState)
 * that, like the other parse results, lives in static fields reset just before the second response
 * is read. onPreExecute shows a progress dialog that onPostExecute or onCancelled dismisses, and
 * failures are reported by posting runnables to a Handler.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

public final class CardBalanceTask extends AsyncTask<String, Void, String> {
    /**
     * Shared by every instance and replaced by each constructor call; it is used to build the
     * progress dialog and to deliver the result through showResult.
     */
    static MainActivity mainActivity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onCancelled, so it only exists
     * once a task has started.
     */
    private static ProgressDialog progressDialog;
    /**
     * A no-argument Handler binds to the looper of the thread on which this class is first
     * initialized, and the failure runnables are posted there.
     */
    private static Handler handler = new Handler();
    /**
     * Collects the trimmed lines of a history row's third amount cell, which may span several
     * lines, until the line holding its closing </td> arrives.
     */
    private static String cellBuffer = "";
    private static String cardNumber = "";
    private static String pinCode = "";
    /**
     * Struts form token scraped from the first page; an empty value means the first request
     * failed, and the login request is then skipped.
     */
    private static String token = "";
    private static String sessionId = "";
    private static String historyDate = "";
    private static String historyTime = "";
    private static String historyDetail = "";
    private static String historyType = "";
    private static String balance = "";
    private static long chargeAmount = 0L;
    private static long payAmount = 0L;
    private static long otherAmount = 0L;
    private static int parseState = 0;
    /**
     * Position within the current history row: 0 waits for a row start, 1 reads the date/time
     * cell, 2 the detail cell, 3 and 4 the first two amount cells, and 5 collects the third amount
     * cell.
     */
    private static int rowState = 0;
    /**
     * Output for one login response; it is cleared before parsing and appended to the log only
     * when parsing reaches state 3.
     */
    private static StringBuilder result = new StringBuilder();
    private final String openUrl;
    private final String loginUrl;
    private final String tokenParam;
    private final String cardNoParam;
    private final String pinParam;

    public CardBalanceTask(final MainActivity mainActivity) {
        openUrl = "https://www.giftcard.ne.jp/gift/carduser/CardUserLoginPage/open.do?key=a9e4d84b27f9583d";
        loginUrl = "https://www.giftcard.ne.jp/gift/carduser/CardUserLoginPage/login.do;jsessionid=";
        tokenParam = "?org.apache.struts.taglib.html.TOKEN=";
        cardNoParam = "&cardNo=";
        pinParam = "&pinOrPassword=";
        CardBalanceTask.mainActivity = mainActivity;
    }

    // parseState: 0 = searching, 1 = balance section, 2 = history table, 3 = finished
    private void parseLine(final String line) {
        // Matching runs on the lower-cased line, so every marker below is written in lower case
        // and the stored balance and detail text are lower-cased too.
        final String lowerCase = line.toLowerCase();
        if (CardBalanceTask.parseState == 0) {
            // Both headings are only looked for in state 0: the balance label writes the header
            // lines and moves to state 1, and the history heading moves to state 2 with a fresh
            // rowState.
            if (lowerCase.contains("=\"moji12b\">利用可能残高</")) {
                CardBalanceTask.result.append("\n");
                CardBalanceTask.result.append(">>>System:litta\n");
                CardBalanceTask.result.append(">>>INFO,1\n");
                CardBalanceTask.parseState = 1;
                return;
            }
            if (lowerCase.contains(">利用履歴<")) {
                CardBalanceTask.result.append(">>>HISTORY,1\n");
                CardBalanceTask.parseState = 2;
                CardBalanceTask.rowState = 0;
                return;
            }
        }
        if (CardBalanceTask.parseState == 1) {
            final int index = lowerCase.indexOf("=\"moji12\">");
            if (index >= 0) {
                // The balance is everything after the marker up to the end of the line, with
                // commas removed; for a line ending '="moji12">12,345' the stored balance is
                // '12345'.
                CardBalanceTask.balance = lowerCase.substring(index + "=\"moji12\">".length());
                CardBalanceTask.balance = CardBalanceTask.balance.replace(",", "");
                CardBalanceTask.result.append("# TOTAL=" + CardBalanceTask.balance + "\n");
                return;
            }
            // Returning to state 0 at the end of the balance row lets the history heading still be
            // found further down the page.
            if (lowerCase.indexOf("</tr>") >= 0) {
                CardBalanceTask.parseState = 0;
                return;
            }
            if (lowerCase.indexOf("</TR>") >= 0) {
                CardBalanceTask.parseState = 0;
                return;
            }
        }
        if (CardBalanceTask.parseState == 2) {
            // State 3 ends parsing for good, and doInBackground's read loop stops on it.
            if (lowerCase.indexOf("\"referpage\"") >= 0) {
                CardBalanceTask.parseState = 3;
                return;
            }
            // A row starts only when none is in progress; the three amounts are zeroed so values
            // from the previous row do not carry into this one.
            if (CardBalanceTask.rowState == 0 && lowerCase.indexOf("<tr class=\"td02\">") >= 0) {
                CardBalanceTask.rowState = 1;
                CardBalanceTask.chargeAmount = 0L;
                CardBalanceTask.payAmount = 0L;
                CardBalanceTask.otherAmount = 0L;
                return;
            }
            if (CardBalanceTask.rowState == 1) {
                // The line after the row start is taken as the date/time cell: text 'yyyy/mm/dd
                // hh:mm' gives date 'yyyymmdd' and time 'hhmm'. Without a space the previous row's
                // date and time are kept.
                final String[] split = this.cellText(lowerCase).split(" ");
                if (split.length > 1) {
                    CardBalanceTask.historyDate = split[0].replace("/", "");
                    CardBalanceTask.historyTime = split[1].replace(":", "");
                }
                CardBalanceTask.rowState = 2;
                return;
            }
            if (CardBalanceTask.rowState == 2) {
                // Whatever the next line holds is taken as the detail cell.
                CardBalanceTask.historyDetail = this.cellText(lowerCase);
                CardBalanceTask.rowState = 3;
                return;
            }
            // The charge and pay cells come from the next lines that contain '<td'; lines without
            // it are skipped while waiting.
            if (CardBalanceTask.rowState == 3 && lowerCase.indexOf("<td") >= 0) {
                CardBalanceTask.chargeAmount = this.parseAmount(lowerCase);
                CardBalanceTask.rowState = 4;
                return;
            }
            if (CardBalanceTask.rowState == 4 && lowerCase.indexOf("<td") >= 0) {
                CardBalanceTask.payAmount = this.parseAmount(lowerCase);
                CardBalanceTask.rowState = 5;
                CardBalanceTask.cellBuffer = "";
                return;
            }
            if (CardBalanceTask.rowState == 5) {
                // Lines are joined without their surrounding whitespace, so a cell split over
                // several lines reaches parseAmount as one string.
                CardBalanceTask.cellBuffer = CardBalanceTask.cellBuffer + lowerCase.trim();
                if (lowerCase.indexOf("</td>") < 0) {
                    return;
                }
                CardBalanceTask.otherAmount = this.parseAmount(CardBalanceTask.cellBuffer);
                // Stays inside the history table and waits for the next row start.
                CardBalanceTask.parseState = 2;
                CardBalanceTask.rowState = 0;
                String type;
                // The type is decided in order: no charge but a positive third amount, then any
                // charge, then any pay. Charge 0, pay 500, other 0 gives PAY.SALES; charge 0, pay
                // 0, other 300 gives GET.CHARGE.SALES.
                if (CardBalanceTask.chargeAmount == 0L && CardBalanceTask.otherAmount > 0L) {
                    type = "GET.CHARGE.SALES";
                }
                else if (CardBalanceTask.chargeAmount > 0L) {
                    type = "CHARGE.SALES";
                }
                else if (CardBalanceTask.payAmount > 0L) {
                    type = "PAY.SALES";
                }
                else {
                    type = "UNKNOWN";
                }
                CardBalanceTask.historyType = type;
                // Fields are tab-separated with an empty column before the amount, which is the
                // sum of all three cells; charge 0, pay 500 and other 0 print 500.
                CardBalanceTask.result.append("# HISTORY=" + CardBalanceTask.historyDate + "\t" + CardBalanceTask.historyTime + "\t" + CardBalanceTask.historyType + "\t" + CardBalanceTask.historyDetail + "\t\t" + (CardBalanceTask.chargeAmount + CardBalanceTask.payAmount + CardBalanceTask.otherAmount) + "\n");
            }
        }
    }

    /**
     * For a plain "<td>" cell, "&nbsp;" counts as 0, so "<td>1,200円</td>" gives 1200. An empty
     * right-aligned cell gives 0. A line with neither tag is parsed whole. Non-numeric text throws
     * NumberFormatException, which doInBackground reports as a connection error.
     */
    private long parseAmount(final String s) {
        // The plain '<td>' form is checked first, so a line holding both forms is read from the
        // plain cell.
        int n = s.indexOf("<td>");
        String amountText;
        if (n >= 0) {
            final String afterTag = s.substring(n + "<td>".length());
            n = afterTag.indexOf("</td>");
            String substring = afterTag;
            if (n >= 0) {
                substring = afterTag.substring(0, n);
            }
            amountText = substring.replace("&nbsp;", "0").replace(",", "").replace("円", "");
        }
        else {
            final int index = s.indexOf("<td align=\"right\">");
            String text = s;
            if (index >= 0) {
                final String afterTag = s.substring(index + "<td align=\"right\">".length());
                final int index2 = afterTag.indexOf("</td>");
                String cell = afterTag;
                if (index2 >= 0) {
                    cell = afterTag.substring(0, index2);
                }
                final String replace = cell.replace(",", "").replace("円", "");
                String value = replace;
                if (replace.isEmpty()) {
                    value = "0";
                }
                text = value;
            }
            amountText = text;
        }
        return Long.parseLong(amountText);
    }

    /**
     * Returns the text inside the first "<td>" with a leading "litta&nbsp;" removed. A line
     * without "<td>" is returned unchanged.
     */
    private String cellText(final String s) {
        String text = s;
        final int n = s.indexOf("<td>");
        if (n >= 0) {
            text = s.substring(n + "<td>".length());
            final int index = text.indexOf("</td>");
            String cell = text;
            if (index >= 0) {
                cell = text.substring(0, index);
            }
            text = cell;
            if (cell.startsWith("litta&nbsp;")) {
                text = cell.substring("litta&nbsp;".length());
            }
        }
        return text;
    }

    @Override
    protected String doInBackground(final String... array) {
        // The site's pages are Shift_JIS.
        String charsetName = "Shift_JIS";
        // Each parameter is split by AppHelper.KeyValueParser; get(0) is compared as the key and
        // get(1) is taken as the value. Other keys are ignored, and a repeated key keeps its last
        // value.
        for (String param : array) {
            final AppHelper.KeyValueParser keyValueParser = new AppHelper.KeyValueParser(param);
            if (keyValueParser.get(0).equals("litta_number")) {
                CardBalanceTask.cardNumber = keyValueParser.get(1);
            }
            if (keyValueParser.get(0).equals("pin_code")) {
                CardBalanceTask.pinCode = keyValueParser.get(1);
            }
        }
        HttpURLConnection connection = null;
        try {
            // This first request only collects the session cookie and the form token; the rest of
            // its body is read and discarded.
            connection = (HttpURLConnection)new URL("https://www.giftcard.ne.jp/gift/carduser/CardUserLoginPage/open.do?key=a9e4d84b27f9583d").openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                // The cookie is cut before '; Path=' and the part after 'JSESSIONID=' becomes
                // sessionId. Any exception here, including one from a missing header, lands in the
                // catch and clears the token.
                String cookie = connection.getHeaderField("Set-Cookie");
                final int index = cookie.indexOf("; Path=");
                if (index > 0) {
                    cookie = cookie.substring(0, index);
                }
                if (cookie.substring(0, "JSESSIONID=".length()).equals("JSESSIONID=")) {
                    CardBalanceTask.sessionId = cookie.substring("JSESSIONID=".length());
                }
                InputStream inputStream = connection.getInputStream();
                // Gzip-encoded bodies are unwrapped before the text is decoded as Shift_JIS.
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charsetName);
                final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // The whole page is scanned, so if several lines match, the last one sets the
                    // token. The token is the text between the value attribute and the following
                    // '"></div>'.
                    final int index2 = line.indexOf("org.apache.struts.taglib.html.TOKEN\" value=\"");
                    if (index2 >= 0) {
                        final String substring = line.substring(index2 + "org.apache.struts.taglib.html.TOKEN\" value=\"".length());
                        final int index3 = substring.indexOf("\"></div>");
                        if (index3 >= 0) {
                            CardBalanceTask.token = substring.substring(0, index3);
                        }
                    }
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
            else {
                CardBalanceTask.token = "";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            CardBalanceTask.token = "";
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Without a token the login request is never made and the task ends after posting a
        // message runnable.
        if (MainActivity.nfcReader.isNullOrEmpty(CardBalanceTask.token)) {
            CardBalanceTask.handler.post(new ShowSentToast(this));
            return null;
        }
        try {
            // The token, card number and PIN are URL-encoded in Shift_JIS and sent as query
            // parameters. The session id goes both into the path and into a Cookie header.
            connection = (HttpURLConnection)new URL("https://www.giftcard.ne.jp/gift/carduser/CardUserLoginPage/login.do;jsessionid=" + CardBalanceTask.sessionId + "?org.apache.struts.taglib.html.TOKEN=" + URLEncoder.encode(CardBalanceTask.token, charsetName) + "&cardNo=" + URLEncoder.encode(CardBalanceTask.cardNumber, charsetName) + "&pinOrPassword=" + URLEncoder.encode(CardBalanceTask.pinCode, charsetName)).openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", "JSESSIONID=" + CardBalanceTask.sessionId);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream2 = connection.getInputStream();
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    inputStream2 = new GZIPInputStream(inputStream2);
                }
                final InputStreamReader inputStreamReader2 = new InputStreamReader(inputStream2, charsetName);
                final BufferedReader bufferedReader2 = new BufferedReader(inputStreamReader2);
                // The parse state is static and may still hold values from an earlier run, so all
                // of it is reset before the first line is parsed.
                CardBalanceTask.result.setLength(0);
                CardBalanceTask.historyDate = "";
                CardBalanceTask.historyTime = "";
                CardBalanceTask.historyDetail = "";
                CardBalanceTask.historyType = "";
                CardBalanceTask.balance = "";
                CardBalanceTask.chargeAmount = 0L;
                CardBalanceTask.payAmount = 0L;
                CardBalanceTask.otherAmount = 0L;
                CardBalanceTask.parseState = 0;
                CardBalanceTask.rowState = 0;
                String line2;
                // Reading stops at the end of the stream or as soon as parseLine reaches state 3,
                // leaving the rest of the page unread.
                do {
                    line2 = bufferedReader2.readLine();
                    if (line2 == null) {
                        break;
                    }
                    this.parseLine(line2);
                } while (CardBalanceTask.parseState != 3);
                bufferedReader2.close();
                inputStreamReader2.close();
                inputStream2.close();
                // Only a response that reached the history end marker counts as success; any other
                // 200 response posts a different runnable instead.
                if (CardBalanceTask.parseState == 3) {
                    MainActivity.logBuffer.append(CardBalanceTask.result);
                    CardBalanceTask.mainActivity.showResult();
                }
                else {
                    CardBalanceTask.handler.post(new ShowPinErrorToast(this));
                }
            }
            else {
                // A non-200 login response and any exception during the login request post the
                // same runnable.
                CardBalanceTask.handler.post(new ToastRunnable2(this));
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            CardBalanceTask.handler.post(new ToastRunnable2(this));
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The return value is unused; results go out through logBuffer and showResult instead.
        return null;
    }

    @Override
    protected void onPostExecute(final String s) {
        CardBalanceTask.progressDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        CardBalanceTask.progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        CardBalanceTask.progressDialog = new ProgressDialog(CardBalanceTask.mainActivity);
        CardBalanceTask.progressDialog.setMessage(CardBalanceTask.mainActivity.getString(R.string.info_reading_network));
        // Style 0 is ProgressDialog.STYLE_SPINNER, so the dialog shows a spinner rather than a
        // progress value.
        CardBalanceTask.progressDialog.setProgressStyle(0);
        CardBalanceTask.progressDialog.setIndeterminate(false);
        CardBalanceTask.progressDialog.show();
    }
}
