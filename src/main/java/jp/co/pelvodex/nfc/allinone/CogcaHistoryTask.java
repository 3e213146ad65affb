/*
 * Fetches a CoGCa card's balance and usage history page in the background and turns its HTML into
 * the app's log format. doInBackground reads the card number and PIN from key-value parameters. It
 * then either parses lines from StringArraySource or, when that yields null, requests the history
 * page over HTTPS and parses it line by line. parseLine is a state machine kept in static fields
 * that appends tagged lines to the shared output buffer until it reaches state 4. Only a fully
 * parsed page is appended to MainActivity.logBuffer and saved. Failures are reported by toasts
 * posted through the Handler, and the spinner from onPreExecute is dismissed when the task ends or
 * is cancelled.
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

public final class CogcaHistoryTask extends AsyncTask<String, Void, String> {

	private final String urlPrefix;
	private final String urlSuffix;

	private static Handler handler = new Handler();
	private static ProgressDialog progressDialog;
	static MainActivity mainActivity;

	private static String cardNumber = "";
	private static String pinCode = "";
	private static String date = "";
	private static String time = "";
	private static String storeName = "";
	private static String expiry = "";
	private static String usage = "";
	private static String amount = "";

	/**
	 * Tracks parseLine's progress: 0 before the balance table, 1 inside it, 2 after the point
	 * table marker, 3 inside the history tbody, and 4 once the tbody has closed and parsing is
	 * done.
	 */
	private static int parseState = 0;
	/**
	 * Tracks the position within a history row: 0 expects the date and time cell, 1 the store
	 * cell, and it is reset to 0 after each amount cell.
	 */
	private static int parseStep = 0;

	/**
	 * Accumulates the log lines of one parse; every task instance shares it and the other static
	 * fields, which are reset before each parse.
	 */
	private static StringBuilder output = new StringBuilder();

	public CogcaHistoryTask(MainActivity activity) {
		urlPrefix = "https://my.cogca.jp/app/history_result?cogca_number=";
		urlSuffix = "&pin_code=";
		mainActivity = activity;
	}

	private void parseLine(String line) {

		int position;

		// The balance table header starts a CoGCa block, and lines before it are ignored because
		// every later branch needs parseState above 0.
		if (line.contains(("<table class=\"zandakaTb\">")) == true) {
			output.append("\n");
			output.append(">>>System:CoGCa\n");
			output.append(">>>INFO,1\n");
			parseState = 1;
		}

		if (parseState == 1) {

			// Each offset added below equals the length of the matched tag, so the substring
			// starts right after it; a tag at column 0 is not matched because the tests require
			// position > 0.
			position = line.indexOf("<th colspan=\"2\">");
			if (position > 0) {
				position += 16;
				String str = line.substring(position);
				int pos = str.indexOf("</th>");

				if (pos > 0) {
					storeName = str.substring(0, pos);
				}

				return;
			}

			position = line.indexOf("<td>(\u6709\u52b9\u671f\u9650\uff1a");
			if (position > 0) {
				// 10 skips the tag, the opening parenthesis and the five-character label, leaving
				// the date, and removing slashes turns YYYY/MM/DD into YYYYMMDD.
				position += 10;
				String str = line.substring(position);
				int pos = str.indexOf(")</td>");

				if (pos > 0) {
					expiry = str.substring(0, pos);
					expiry = expiry.replace("/", "");
				}

				return;
			}

			position = line.indexOf("<td class=\"v_suti\">");
			if (position > 0) {
				position += 19;
				String str = line.substring(position);
				int pos = str.indexOf(" \u5186</td>");

				if (pos > 0) {
					amount = str.substring(0, pos);
					amount = amount.replace(",", "");
					// The balance line reuses the store name and expiry taken from earlier rows,
					// and commas are stripped, so amount text 1,500 is written as 1500.
					output.append("# BALANCE=" + amount + "\t" + expiry + "\t" + storeName + "\n");
				}

				return;
			}

			position = line.indexOf("<td class=\"suti\"><strong>");
			if (position > 0) {
				position += 25;
				String str = line.substring(position);
				int pos = str.indexOf("</strong>\u5186</td>");

				if (pos > 0) {
					amount = str.substring(0, pos);
					amount = amount.replace(",", "");
					output.append("# TOTAL=" + amount + "\n");
				}

				return;
			}

			if (line.indexOf("point_table") > 0) {
				output.append(">>>HISTORY,1\n");
				parseState = 2;
				return;
			}
		}

		if (parseState == 2) {

			position = line.indexOf("<tbody>");
			if (position > 0) {
				// Row fields are cleared once, when the history body opens.
				parseState = 3;
				parseStep = 0;
				date = "";
				time = "";
				storeName = "";
				usage = "";
				amount = "";
				return;
			}

		}

		if (parseState == 3) {

			position = line.indexOf("<td><p>");
			if (position > 0) {

				position += 7;
				String str = line.substring(position);
				int pos = str.indexOf("</p></td>");

				// Plain cells alternate by parseStep: the first in a row holds date and time, and
				// the next holds the store name. For example, YYYY/MM/DD hh:mm gives date YYYYMMDD
				// and time hhmm.
				if (parseStep == 0) {

					parseStep = 1;

					if (pos > 0) {
						str = str.substring(0,pos);
						String[] arr = str.split(" ");
						if (arr.length > 1) {
							date = arr[0];
							date = date.replace("/", "");
							time = arr[1];
							time = time.replace(":", "");
						}
					}

				}
				else {

					parseStep = 2;

					if (pos > 0) {
						storeName = str.substring(0,pos);
					}

				}

				return;
			}

			position = line.indexOf("<td><p class=\"t_right\">");
			if (position > 0) {

				position += 23;
				line = line.substring(position);
				int pos = line.indexOf("</p></td>");

				if (pos > 0) {
					line = line.substring(0,pos);
					// The amount cell holds the amount and a usage label separated by a space.
					// Known labels map to fixed usage codes, and any other label is kept as
					// written.
					String[] arr = line.split(" ");
					if (arr.length > 1) {
						amount = arr[0];
						amount = amount.replace("\u5186", "");
						amount = amount.replace(",", "");
						usage = arr[1];
						if (usage.equals("\u3054\u5229\u7528"))
							usage = "PAY.SALES";
						else if (usage.equals("\u30C1\u30E3\u30FC\u30B8"))
							usage = "CHARGE.SALES";
						else if (usage.equals("\u7372\u5F97"))
							usage = "GET.CHARGE.SALES";
						else if (usage.equals("\u88DC\u6B63"))
							usage = "GET.CORRECTION.SALES";
					}
				}

				parseStep = 0;

				// Each amount cell ends a row and emits one HISTORY line, with the empty field
				// between store and amount written as two tabs.
				output.append("# HISTORY=" + date + "\t" + time
						+ "\t" + usage + "\t" + storeName + "\t\t" + amount + "\n");
			}

			// Reaching the closing tbody sets state 4, which the callers take as a complete parse
			// and stop reading.
			position = line.indexOf("</tbody>");
			if (position > 0) {
				parseState = 4;
			}

		}

	}

	@Override
	protected String doInBackground(String... params) {

		// Only the cogca_number and pin_code keys are used and others are ignored, so a missing
		// key leaves the previous static value.
		for (String str: params) {

			AppHelper.KeyValueParser parser = new AppHelper.KeyValueParser(str);
			if (parser.get(0).equals("cogca_number"))
				cardNumber = parser.get(1);
			if (parser.get(0).equals("pin_code"))
				pinCode = parser.get(1);

		}

		// When StringArraySource supplies lines, they are parsed in place of the network page and
		// the method returns without connecting.
		String[] data = new StringArraySource().getStrings();

		if (data != null) {

			String line = "";

			// Static parse state survives earlier tasks, so it must be reset before each parse.
			output.setLength(0);
			date = "";
			time = "";
			storeName = "";
			expiry = "";
			usage = "";
			amount = "";
			parseState = 0;
			parseStep = 0;

			for (String str: data) {

				line = str;
				parseLine(line);

				if (parseState == 4)
					break;
			}

			// Only a parse that reached the tbody close is logged.
			if (parseState == 4) {
				MainActivity.logBuffer.append(output);
				mainActivity.saveAndRefresh();
			}

			return null;
		}

		HttpURLConnection connection = null;

		try {

			// The card number and PIN are URL-encoded as UTF-8 query values.
			connection = (HttpURLConnection)new URL(urlPrefix + URLEncoder.encode(cardNumber, "UTF-8")
					+ urlSuffix + URLEncoder.encode(pinCode, "UTF-8")).openConnection();

			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.connect();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = connection.getInputStream();
				// A gzip Content-Encoding means the body must be unwrapped before it is read as
				// text.
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					inputStream = new GZIPInputStream(inputStream);
				}

				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line = "";

				output.setLength(0);
				date = "";
				time = "";
				storeName = "";
				expiry = "";
				usage = "";
				amount = "";
				parseState = 0;
				parseStep = 0;

				while ((line = bufferedReader.readLine()) != null) {

					parseLine(line);

					if (parseState == 4)
						break;
				}

				bufferedReader.close();
				inputStreamReader.close();
				inputStream.close();

				// A 200 response that never reaches state 4 is reported with the PIN error toast,
				// while non-200 responses get the send error toast.
				if (parseState == 4) {
					MainActivity.logBuffer.append(output);
					mainActivity.saveAndRefresh();
				}
				else
					handler.post(new PinErrorToast(this));

			}
			else
				handler.post(new SendToastRunnable(this));

		} catch (final Exception e) {
			e.printStackTrace();
			// Any exception ends in a generic toast, which is posted through the Handler rather
			// than shown from this background thread.
			handler.post(new ToastRunnable(this));
		} finally {
			// The connection is released in every outcome.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String data) {
		// The dialog from onPreExecute is closed whether or not the fetch succeeded.
		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {

		// The spinner is shown on the activity before doInBackground starts.
		progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setMessage(mainActivity.getString(R.string.info_reading_network));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

	}

}
