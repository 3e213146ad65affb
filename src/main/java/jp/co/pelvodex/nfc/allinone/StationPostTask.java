/*
 * Posts station data to a fixed script path in the background. doInBackground joins its string
 * arguments into one body and picks https or http from the "setting_use_https" preference read in
 * the constructor. It sends the body as a text/plain POST and reports the outcome by posting a
 * success, failure or exception runnable to a shared static Handler. On HTTP 200 it also finishes
 * the activity.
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

public final class StationPostTask extends AsyncTask<String,Void, String> {
    Activity activity;
    private final String httpsPrefix = "https:";
    private final String httpPrefix = "http:";
    private final String scriptPath = "//www.station-report.example/cgi/station2.cgi";
    private static Handler handler = new Handler();
    /**
     * The array is static, so every instance shares the scheme choice last read by a constructor;
     * this code uses only index 0.
     */
    static boolean[] useHttps = new boolean[2];

    public StationPostTask(Activity act){
        this.activity = act;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        useHttps[0] = sp.getBoolean("setting_use_https", true);

    }

    @Override
    protected String doInBackground(String... parameters) {
        String parameter = "";
        for(String param : parameters) {
            // Only & and + are escaped, and every argument gets a trailing &, e.g. "a=1&2" and
            // "b=x+y" become "a=1%262&b=x%2By&".
            param = param.replace("&", "%26").replace("+","%2B");
            parameter += param + "&";
        }
        HttpURLConnection connection = null;
        try {
            String urlPrefix = "";
            // The preference defaults to true, so https is used unless the setting is turned off.
            urlPrefix = (useHttps[0] ? httpsPrefix : httpPrefix );
            URL url = new URL(urlPrefix + scriptPath);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestMethod("POST");
            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(parameter);
            outputStreamWriter.close();

            connection.connect();

            int status_code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if(status_code == HttpURLConnection.HTTP_OK){
                handler.post(new SendSuccessRunnable(this));
                activity.finish();
            }else{
                handler.post(new SendFailureRunnable(this));
            }

        } catch (Exception e){
            // Any exception, such as a network error, posts the exception runnable instead; in
            // every case the finally block disconnects a connection that was opened.
            e.printStackTrace();
            handler.post(new ExceptionRunnable(this));
        }finally {
            if(connection != null) {
                connection.disconnect();
            }

        }
        // The result is always null; outcomes are reported only through the handler.
        return null;
    }

}
