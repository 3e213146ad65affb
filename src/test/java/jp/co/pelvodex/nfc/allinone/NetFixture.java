package jp.co.pelvodex.nfc.allinone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.server.ReportServer;

/** Test rule: the report server and issuers' sites on a free port, reached through the proxy selector. */
class NetFixture extends ExternalResource {
    ReportServer server;
    /** Every URI the app opened (scheme included), in order. */
    final List<URI> opened = new CopyOnWriteArrayList<>();
    private ProxySelector savedSelector;
    private SSLSocketFactory savedFactory;

    @Override
    protected void before() throws IOException {
        savedSelector = ProxySelector.getDefault();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        server = ReportServer.start(0, new File("src/test/resources/server/issuer-accounts.txt"));
        route(server.proxySelector());
        server.trustInClients();
    }

    @Override
    protected void after() {
        server.stop();
        ProxySelector.setDefault(savedSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    /** Sends the app's connections through selector, noting each URI. */
    void route(final ProxySelector selector) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                opened.add(uri);
                return selector.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Sends every connection of the app to one proxy (a dead or failing server). */
    void routeAllTo(final Proxy proxy) {
        route(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** The main screen, as the other screens need it (MainActivity.instance, nfcReader). */
    static MainActivity main() {
        MainActivity.dumpOnly = false;
        MainActivity.busy2 = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void useHttps(boolean https) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setting_use_https", https).commit();
    }

    /** Runs the main looper until cond holds (background tasks post their results there). */
    static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
