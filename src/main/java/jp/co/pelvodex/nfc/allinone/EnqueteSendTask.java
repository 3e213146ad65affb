/*
 * Posts survey answers to the server in the background and acts on the reply. The constructor
 * stores the activity and reads the setting_use_https preference, which decides the URL scheme.
 * doInBackground joins its string arguments into a body, POSTs it, and scans the reply lines for
 * status, activate_date and hash. After a parsed reply the send state is saved. OK saves the
 * activation and closes the activity; INVALID or OLDAPP invalidates the send and closes it; any
 * other status, and any exception, re-enables the send button on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class EnqueteSendTask extends AsyncTask<String, Void, String> {
    private static int sendId;
    private static String keyA;
    private static String keyB;
    static Activity activity = null;
    private static String keyC;
    /**
     * Bound to the looper of the thread that first initialises this class. The posted runnables
     * touch views, so that thread needs to be the UI thread.
     */
    private static Handler handler = new Handler();
    /**
     * A one-element array that the constructor writes and doInBackground reads; being static, a
     * newer task's setting replaces an older one's.
     */
    static boolean[] useHttps = new boolean[1];
    private static boolean status = false;

    private final String httpsPrefix = "https:";
    private final String httpPrefix = "http:";
    private final String enqueuePath = "//www.survey-host.example/cgi/enquete.cgi";


    public EnqueteSendTask(Activity activity) {
        super();
        EnqueteSendTask.activity = activity;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(EnqueteSendTask.activity);
        // Defaults to HTTPS when the setting has never been saved.
        EnqueteSendTask.useHttps[0] = pref.getBoolean("setting_use_https", true);
    }

    @Override
    protected String doInBackground(String... params) {
        // Each argument is followed by '&', so the arguments a=1 and b=2 give the body "a=1&b=2&",
        // and no arguments give an empty body.
        String data = "";
        for (String param : params) {
            new AppHelper.KeyValueParser(param);
            data += param + "&";
        }

        HttpURLConnection connection = null;
        String str;
        try {
            EnqueteSendTask.status = true;
            // Only the scheme prefix depends on the preference; the host path appended next is the
            // same either way.
            String url = (EnqueteSendTask.useHttps[0]? this.httpsPrefix:this.httpPrefix);
            url += this.enqueuePath;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestMethod("POST");
            // getOutputStream already opens the connection, so the body is fully written and
            // closed before connect() and getInputStream fetch the reply.
            OutputStreamWriter ps = new OutputStreamWriter(connection.getOutputStream());
            ps.write(data);
            ps.close();

            connection.connect();
            InputStream inputStream = connection.getInputStream();
            boolean status = false;
            boolean invalid = false;
            String hash = "";
            int activateDate = 0;
            // The header value, when present, is passed to InputStreamReader as a charset name; an
            // unknown name throws and ends in the catch below.
            String encoding = connection.getContentEncoding();
            if (encoding == null) {
                encoding = "UTF-8";
            }
            InputStreamReader streamReader = new InputStreamReader(inputStream, encoding);
            BufferedReader reader = new BufferedReader(streamReader);
            // Lines are matched by prefix, and a bare "status=" fails the length check and is
            // ignored. Flags are only ever set, so a reply holding both status=OK and
            // status=INVALID sets both, and the OK branch wins because it is tested first.
            while ((str = reader.readLine())!=null) {
                if (str.length() > 7 && str.substring(0, 7).equals("status=")) {
                    if (str.substring(7).equals("OK")) {
                        status = true;
                    }
                    else if (str.substring(7).equals("INVALID")) {
                        invalid = true;
                    }
                    else if (str.substring(7).equals("OLDAPP")) {
                        invalid = true;
                    }
                }
                else if (str.length() > 14 && str.substring(0, 14).equals("activate_date=")) {
                    try {
                        // A non-numeric value keeps the previous activateDate, which is 0 if no
                        // valid line came earlier.
                        activateDate = Integer.parseInt(str.substring(14));
                    } catch (NumberFormatException e) {
                    }
                }
                else if (str.length() > 5 && str.substring(0, 5).equals("hash=")) {
                    try {
                        hash = str.substring(5);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            reader.close();
            streamReader.close();
            inputStream.close();

            // Saved for every reply that was read through, whatever its status; it is skipped only
            // when an exception occurs before this point.
            MainActivity.nfcReader.saveSendState(
                    EnqueteSendTask.sendId,
                    EnqueteSendTask.keyA,
                    EnqueteSendTask.keyB,
                    EnqueteSendTask.keyC
                    );

            if (status) {
                MainActivity.nfcReader.saveActivation(activateDate, hash);
                EnqueteSendTask.activity.finish();
            }
            else if (! invalid) {
                MainActivity.nfcReader.dispatchLogLines();
                // the button is re-enabled on the UI thread, with the toast
                handler.post(new SendEnableRunnable(this));
            }
            else {
                MainActivity.nfcReader.dispatchLogLines();
                if (EnqueteSendTask.status) {
                    handler.post(new FreeDayToastRunnable(this));
                }
                // INVALID and OLDAPP both end here: the send id is invalidated and the activity
                // closed.
                MainActivity.nfcReader.invalidateSend(EnqueteSendTask.sendId);
                EnqueteSendTask.activity.finish();
            }

        } catch (Exception e) {
            // Connection errors, HTTP error responses and charset failures all land here and are
            // handled like an unrecognised status, so the send button becomes usable again.
            e.printStackTrace();
            MainActivity.nfcReader.dispatchLogLines();
            handler.post(new SendEnableRunnable(this));
        } finally {
            // Runs on every path, including after finish() in the branches above.
            if (connection != null)
                connection.disconnect();
        }
        // The result is always null; outcomes are reported only through the side effects above.
        return null;
    }

}
