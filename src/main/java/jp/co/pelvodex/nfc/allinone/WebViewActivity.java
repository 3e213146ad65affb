/*
 * Shows a page in a full-screen WebView with JavaScript and zoom controls, taking the URL and
 * order details from intent extras. The extras are kept in static fields. The action bar's browser
 * item builds a query URL from the order type and opens it outside the app. The home button closes
 * the activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Static, so the values from the latest onCreate are shared by every instance; each missing
     * extra becomes an empty string.
     */
    private static String mailAddr = "";
    private static String orderNumber = "";
    private static String orderType = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String url  = intent.getStringExtra("url");
        WebViewActivity.mailAddr = intent.getStringExtra("mailaddr");
        if (WebViewActivity.mailAddr == null) {
            WebViewActivity.mailAddr = "";
        }
        WebViewActivity.orderNumber = intent.getStringExtra("ordernumber");
        if (WebViewActivity.orderNumber == null) {
            WebViewActivity.orderNumber = "";
        }
        WebViewActivity.orderType = intent.getStringExtra("ordertype");
        if (WebViewActivity.orderType == null) {
            WebViewActivity.orderType = "";
        }

        // The WebView is created in code and is the activity's whole content view.
        final WebView webView = new WebView(this);
        setContentView(webView);

        // WebViewActivityClient receives this activity, and the chrome client is the default one.
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url;
        Intent in;

        int id = item.getItemId();

        // アクションバーのホームボタンがクリックされた場合は
        // 前画面に戻る
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_webview_chrome) {
            // Mail and number are looked up from nfcReader by the stored order type.
            String mail = MainActivity.nfcReader.getMailAddress(WebViewActivity.orderType);
            String num = MainActivity.nfcReader.getOrderNumber(WebViewActivity.orderType);
            url = getString(R.string.url_creditcard);
            // Parts are appended as they are, so url_creditcard must end where a query begins.
            // With order type "A", number "123" and no mail, the result ends in
            // "ticket=A&appnum=123".
            url += "ticket=" + WebViewActivity.orderType;
            if (!num.isEmpty()) {
                url += "&appnum=" + num;
            }
            if (!mail.isEmpty()) {
                url += "&mail=" + mail;
            }
            in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // ACTION_VIEW hands the URL to an outside app rather than this WebView.
            startActivity(in);

            return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
