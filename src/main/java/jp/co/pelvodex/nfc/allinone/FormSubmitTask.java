package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the premium application form of PremiumApplActivity ("key=value" strings) to the
 * maker's order server, in the way of AuthTask. The server answers "status=OK" when it took the
 * application and "status=INVALID" when it refused it. Nothing is granted here: a licence only
 * comes later through AuthTask.
 */
final class FormSubmitTask extends AsyncTask<String, Void, String> {
	static Activity activity;

	private static final String httpsScheme = "https:";
	private static final String httpScheme = "http:";
	private static final String applPath = "//www.company.example/cgi/appl.cgi";
	private static final String STATUS_OK = "OK";
	private static final String STATUS_INVALID = "INVALID";

	private static Handler handler;
	private final boolean useHttps;

	FormSubmitTask(PremiumApplActivity activity) {
		FormSubmitTask.activity = activity;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		useHttps = prefs.getBoolean("setting_use_https", true);
	}

	/** Returns the status the server gave ("OK", "INVALID", another text), or null on failure. */
	@Override
	protected String doInBackground(String... params) {
		StringBuilder postParam = new StringBuilder();
		for (String param : params) {
			postParam.append(param).append("&");
		}

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL((useHttps ? httpsScheme : httpScheme) + applPath);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "text/plain");
			urlConnection.setRequestMethod("POST");
			OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
			writer.write(postParam.toString());
			writer.close();
			urlConnection.connect();

			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream in = urlConnection.getInputStream();
			String charset = urlConnection.getContentEncoding();
			if (charset == null) {
				charset = "UTF-8";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			String status = "";
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("status=")) {
					status = line.substring(7).trim();
				}
			}
			reader.close();
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/** Runs on the UI thread: toast the outcome, close the form only when the server took it. */
	@Override
	protected void onPostExecute(String status) {
		if (STATUS_OK.equals(status)) {
			handler.post(new PremiumToastRunnable2(this));
			activity.finish();
			return;
		}
		if (STATUS_INVALID.equals(status)) {
			handler.post(new PremiumPreMsgToastRunnable(this));
		} else {
			handler.post(new SendMsgToastRunnable(this));
		}
		// The user may correct the form and send again.
		Button button = (Button) activity.findViewById(R.id.buttonSend);
		if (button != null) {
			button.setEnabled(true);
		}
	}
}
