/*
 * Background task that posts station data. The string arguments are joined into one text/plain
 * body and sent by POST, over https or http depending on the setting_use_https preference (default
 * true) read in the constructor. A 200 reply posts SendToastRunnable4 and finishes the activity;
 * any other reply or an exception posts SendEnableRunnable2 instead. The activity and the flag
 * array are static, so the most recently constructed task sets them for all instances.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StationPostTask2 extends AsyncTask<String, Void, String> {
    private final String httpsPrefix = "https:";
    private final String httpPrefix = "http:";
    private final String stationPath = "//www.station-data.example/cgi/station.cgi";

    private static Handler handler = new Handler();

    // 実行中のアクティビティ
    static Activity activity = null;

    // HTTPS使用フラグ
    static boolean[] httpsFlags = new boolean[2];

    public StationPostTask2(final Activity act) {
        activity = act;

        // 暗号化POSTフラグ
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(activity);
        // Only the first slot of httpsFlags is read or written in this class.
        httpsFlags[0] = preferences.getBoolean("setting_use_https", true);
    }

    @Override
    protected String doInBackground(String... params) {
        // 駅情報の送信
        HttpURLConnection connection = null;
        String body2 = "";

        // Each parameter is followed by '&', so ("a=1", "b=2") gives "a=1&b=2&", and no parameters
        // give an empty body.
        for(final String str : params) {
            body2 += str;
            body2 += '&';
        }

        try {
            String urlStr;
            if(httpsFlags[0]) {
                urlStr = this.httpsPrefix + this.stationPath;
            }
            else {
                urlStr = this.httpPrefix + this.stationPath;
            }
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type","text/plain");
            connection.setRequestMethod("POST");
            OutputStreamWriter out =
                    new OutputStreamWriter(connection.getOutputStream());

            // The body is written with the platform default charset; getResponseCode then waits
            // for the server's reply.
            out.write(body2);
            out.close();
            connection.connect();
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                handler.post(new SendToastRunnable4(this));
                activity.finish();
            }
            else {
                // views belong to the UI thread: the button is re-enabled there, with the toast
                handler.post(new SendEnableRunnable2(this));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            handler.post(new SendEnableRunnable2(this));
        }
        finally {
            // disconnect runs on every path, including after an exception.
            if(connection != null) {
                connection.disconnect();
            }
        }

        // The result is always null; outcomes reach the UI only through the posted runnables.
        return null;
    }
}
