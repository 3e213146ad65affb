/*
 * Sends an order's authentication request as a POST from a background thread and acts on the
 * server's reply. doInBackground copies the mail address, order number, order type and password
 * out of its "key=value" arguments into static fields, joins every argument into the request body,
 * then reads the reply line by line for status, start and end values. The request is recorded
 * through MainActivity.nfcReader whenever a reply is read. An OK reply also stores the start/end
 * range, an INVALID reply invalidates the order type, and both finish the activity. Any other
 * reply, or any exception, posts ButtonEnableRunnable so the user can send again.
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

    public final class AuthTask extends AsyncTask<String, Void, String> {
        /**
         * Static, so ButtonEnableRunnable and the other posted runnables reach the screen through
         * AuthTask.activity; each new task replaces it.
         */
        static Activity activity;

        private final String httpsScheme = "https:";
        private final String httpScheme = "http:";
        private final String authPath = "//www.company.example/cgi/auth.cgi";
        /**
         * Only index 0 is read or written here: true selects the https scheme, false the http
         * scheme.
         */
        static boolean[] useHttpsFlags = new boolean[2];

        private static String mailAddress;
        private static String orderNumber;
        private static String password;
        private static int orderType;

        private static boolean postPending = false;
        /**
         * Shared by every task; posting to it moves the toast and button work off the background
         * thread onto the Looper the handler was created on.
         */
        private static Handler handler = new Handler();

        public AuthTask(Activity activity) {

            AuthTask.activity = activity;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    AuthTask.activity);
            // The setting defaults to true, so with no stored preference the request goes over
            // https.
            AuthTask.useHttpsFlags[0] = prefs.getBoolean("setting_use_https", true);
        }

        @Override
        protected String doInBackground(String... params) {

            String postParam = "";

            // For example, the arguments "mailaddr=x" and "ordertype=2" set mailAddress to "x" and
            // orderType to 2, and give the body "mailaddr=x&ordertype=2&".
            for (String param : params) {

                AppHelper.KeyValueParser keyValue = new AppHelper.KeyValueParser(param);

                if (keyValue.get(0).equals("mailaddr")) {
                    AuthTask.mailAddress = keyValue.get(1);
                }

                if (keyValue.get(0).equals("ordernumber")) {
                    AuthTask.orderNumber = keyValue.get(1);
                }

                if (keyValue.get(0).equals("ordertype")) {
                    try {
                        // A non-numeric value is ignored, so orderType keeps whatever an earlier
                        // task left in this static field.
                        AuthTask.orderType = Integer.parseInt(keyValue.get(1));
                    } catch (NumberFormatException e) {}
                }

                if (keyValue.get(0).equals("password")) {
                    AuthTask.password = keyValue.get(1);
                }

                // Every argument is appended, recognized or not, each followed by "&", so the body
                // always ends with "&".
                postParam += param + "&";
            }

            HttpURLConnection urlConnection = null;

            try {

                AuthTask.postPending = true;

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(AuthTask.useHttpsFlags[0] ? httpsScheme : httpScheme);
                urlBuilder.append(authPath);
                String authURL = urlBuilder.toString();

                URL url = new URL(authURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "text/plain");
                urlConnection.setRequestMethod("POST");
                OutputStreamWriter writer = new OutputStreamWriter(
                        urlConnection.getOutputStream());
                writer.write(postParam);
                writer.close();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                // レスポンスヘッダからcharsetを取得し、設定
                String charset = urlConnection.getContentEncoding();
                if (charset == null) {
                    charset = "UTF-8";
                }

                InputStreamReader reader = new InputStreamReader(in, charset);
                BufferedReader bufferedReader = new BufferedReader(reader);

                String responseLines;
                String statusOk = "";
                String statusInvalid = "";

                int start = 0;
                int end = 0;

                // The reply is read as lines such as "status=OK", "status=INVALID", "start=N" and
                // "end=N". Each length check needs at least one character after the prefix, so a
                // bare "status=" is skipped, and unknown lines are ignored.
                while ((responseLines = bufferedReader.readLine()) != null) {

                    if (responseLines.length() > 7 && responseLines.substring(0, 7).equals("status=")) {

                        if (responseLines.substring(7).equals("OK")) {

                            statusOk = "OK";
                        } else if (responseLines.substring(7).equals("INVALID")) {

                            statusInvalid = "INVALID";
                        }

                    } else if (responseLines.length() > 6 && responseLines.substring(0, 6).equals("start=")) {

                        try {
                            // An unparsable number leaves start (or end below) at 0.
                            start = Integer.parseInt(responseLines.substring(6));
                        } catch (NumberFormatException e2) {}

                    } else if (responseLines.length() > 4 && responseLines.substring(0, 4).equals("end=")) {

                        try {
                            end = Integer.parseInt(responseLines.substring(4));
                        } catch (NumberFormatException e2) {}
                    }

                }

                bufferedReader.close();
                reader.close();
                in.close();

                // This runs for every reply read without an exception, before the status is looked
                // at.
                MainActivity.nfcReader.saveAuthRequest(AuthTask.orderType, AuthTask.mailAddress, AuthTask.orderNumber, AuthTask.password);

                // If a reply carries both an OK and an INVALID line, this OK branch wins because
                // it is tested first.
                if (statusOk.equals("OK")) {

                    if (AuthTask.postPending) {

                        handler.post(new PremiumPreToast(this));
                    }

                    // start and end are passed as parsed, or as 0 when their lines were missing or
                    // bad.
                    MainActivity.nfcReader.saveAuthResult(AuthTask.orderType, AuthTask.mailAddress, AuthTask.orderNumber, start, end);

                    activity.finish();
                } else if (statusInvalid.equals("INVALID")) {

                    if (AuthTask.postPending) {
                        handler.post(new PremiumToastRunnable(this));
                    }

                    MainActivity.nfcReader.invalidateAuth(AuthTask.orderType);

                    activity.finish();
                } else {

                    // ボタンを再度押せるようにする (on the UI thread, with the toast)
                    handler.post(new ButtonEnableRunnable(this));
                }

            } catch (Exception e) {

                e.printStackTrace();

                // Any failure (URL, connection, write or read) ends here; re-enabling the button
                // lets the user retry.
                handler.post(new ButtonEnableRunnable(this));
            } finally {

                // urlConnection is still null when building the URL or opening the connection
                // failed, hence the check.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }

            // The result is always null; outcomes reach the app only through the handler posts and
            // nfcReader calls above.
            return null;
        }
    }
