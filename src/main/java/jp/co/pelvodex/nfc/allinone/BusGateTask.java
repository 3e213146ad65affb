/*
 * Sends its string arguments as one POST body to a fixed endpoint off the UI thread, choosing
 * https or http from a saved preference. It reports the outcome only by posting runnables to a
 * shared static Handler. The constructor must run first, because it loads the scheme choice that
 * doInBackground reads.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BusGateTask extends AsyncTask<String, Void, String> {
	private final String httpsPrefix ="https:";
	private final String httpPrefix ="http:";
	private final String endpointPath = "//www.busgate.example/cgi/busgate.cgi";

	private static Handler handler = new Handler();
	Activity activity = null;

    /**
     * Only index 0 is read, and since the array is static, each new task overwrites it for every
     * instance.
     */
    static boolean[] useHttps = new boolean[2];

    public BusGateTask(Activity activity) {
    	this.activity = activity;

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);

        // The default is true, so https is used when the preference was never saved.
        useHttps[0] = preferences.getBoolean("setting_use_https", true);
    }

    @Override
	protected String doInBackground(String... args) {
		HttpURLConnection connection = null;

		try {
			// postBody を作成。
			String postBody = "";
			// A "&" follows each argument, so args "a=1+2" and "b=x&y" give "a=1%2B2&b=x%26y&",
			// and no arguments give an empty body.
			for (String arg: args) {
				// "&", "+" だけ、手作業で encode する。
				postBody += arg.replace("&", "%26").replace("+", "%2B")
						+ "&";
			}

			String baseUrl = (useHttps[0] ? httpsPrefix : httpPrefix) + endpointPath;
			connection = (HttpURLConnection) new URL(baseUrl).openConnection();

			// POST リクエストの送信処理
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setRequestMethod("POST");
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			writer.write(postBody);
			writer.close();

			connection.connect();

            // A 200 status shows one message and finishes the activity, any other status posts
            // another runnable, and an exception posts a third.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	handler.post(new ToastRunnable5(this));
            	activity.finish();
            } else {
            	handler.post(new SendCompleteRunnable(this));
            }

		} catch (Exception ex) {
    		ex.printStackTrace();

    		handler.post(new SendCompleteTask(this));
    	}
	    finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
}
