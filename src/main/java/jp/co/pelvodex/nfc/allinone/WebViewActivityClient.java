/*
 * WebViewClient subclass that overrides nothing, so pages are handled the default way. It only
 * keeps a reference to its WebViewActivity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.webkit.WebViewClient;

class WebViewActivityClient extends WebViewClient {

    final WebViewActivity activity;

    WebViewActivityClient(WebViewActivity activity) {
        super();

        this.activity = activity;
    }
}
