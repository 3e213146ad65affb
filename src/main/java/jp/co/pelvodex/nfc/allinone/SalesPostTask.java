/*
 * Sends sales data in the background. The String params are joined into one "&"-separated body and
 * sent as a POST to a fixed path, using https or http. The outcome goes to the UI through
 * mainHandler. On HTTP 200 a toast is posted, the saved data is cleared and the activity is
 * finished. Any other code posts SendButtonEnabler, and an exception posts SendButtonEnabler2. The
 * connection is always disconnected and the result is always null.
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

/**
 * 売上データを送信する
 */
public final class SalesPostTask extends AsyncTask<String, Void, String> {
    private final String httpsScheme = "https:";
    private final String httpScheme = "http:";
    private final String salesPath = "//www.vendor.example/cgi/sales.cgi";

    /**
     * new Handler() binds to the Looper of the thread that first loads this class. For posts to
     * reach the UI, that must be the main thread.
     */
    private static Handler mainHandler = new Handler();

    /**
     * HTTPSを利用するかどうかを保持する（[0]のみ使用）
     */
    static boolean[] useHttps = new boolean[2];

    Activity activity;

    public SalesPostTask(Activity a) {
        activity = a;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Every constructor call overwrites the shared flag. The default is true when the
        // preference has never been set.
        useHttps[0] = preferences.getBoolean("setting_use_https", true);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                // Only & and + are escaped. Example: "a&b+c" becomes "a%26b%2Bc". Because "&" is
                // appended after every param, the body ends with "&".
                param = param.replace("&", "%26");  //URLエンコード
                param = param.replace("+", "%2B");
                sb.append(param).append("&");
            }
            try {
                String url = (useHttps[0] ? httpsScheme : httpScheme) + salesPath;
                conn = (HttpURLConnection) (new URL(url)).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain");
                conn.setRequestMethod("POST");
                OutputStreamWriter response = new OutputStreamWriter(conn.getOutputStream());
                response.write(sb.toString());
                response.close();
                conn.connect();
                // Only code 200 counts as success, so any other 2xx code takes the else branch.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    mainHandler.post(new ToastRunnable4(this));
                    ((SalesSendActivity)activity).clearSavedData();
                    activity.finish();
                } else {
                    mainHandler.post(new SendButtonEnabler(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(new SendButtonEnabler2(this));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
