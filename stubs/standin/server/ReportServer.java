/*
 * REPLACEMENT (not part of the app) of the outside servers the app talks to over HTTP:
 *  - the maker's report server: POST /cgi/station2.cgi, /cgi/station.cgi, /cgi/busgate.cgi and
 *    /cgi/sales.cgi (text/plain body "k=v&k=v&...&"); it keeps what each report carries and answers
 *    200 "status=OK", which is all the sending tasks look at;
 *  - the maker's licence servers: /cgi/auth.cgi (AuthTask), /cgi/enquete.cgi (EnqueteSendTask,
 *    free days), /cgi/appl.cgi (FormSubmitTask, premium order form) ALWAYS answer
 *    "status=INVALID", and the card payment page /allinone/order.cgi (url_creditcard) answers 403:
 *    nothing is ever granted; what was sent is kept all the same;
 *  - the card issuers' sites (gift card balance for CardBalanceTask, CoGCa history for
 *    CogcaHistoryTask), served from an account file by IssuerSites.
 * Requests are routed by path, whatever host they name. The port (on 127.0.0.1) takes HTTP and
 * proxy requests (absolute URLs, and CONNECT for https, served with TlsIdentity's certificate).
 *
 * Use (the app's URLs have fixed host names and no port; a proxy selector brings them here):
 *   ReportServer s = ReportServer.start(0, accounts);     // any free port
 *   ProxySelector.setDefault(s.proxySelector());
 *   s.trustInClients();                                    // https: trust the server's certificate
 * Then s.received("/cgi/station2.cgi") lists the reports (key -> value, in the order sent), and
 * s.await(path, n, millis) waits for them. The account file format is described in IssuerSites.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class ReportServer {

	/** Every host name the app connects to (as in src/test/resources/hosts). */
	public static final List<String> HOSTS = Collections.unmodifiableList(java.util.Arrays.asList(
			"www.station-report.example",   // station2.cgi (StationPostTask)
			"www.station-data.example",     // station.cgi (StationPostTask2)
			"www.busgate.example",          // busgate.cgi (BusGateTask)
			"www.vendor.example",           // sales.cgi (SalesPostTask)
			"www.company.example",          // auth.cgi (AuthTask), appl.cgi (FormSubmitTask)
			"www.survey-host.example",      // enquete.cgi (EnqueteSendTask)
			"pay.pelvodex.example",         // url_creditcard (WebViewActivity)
			"www.giftcard.ne.jp",           // CardBalanceTask
			"my.cogca.jp"));                // CogcaHistoryTask

	static final String[] REPORT_PATHS = {
			"/cgi/station2.cgi", "/cgi/station.cgi", "/cgi/busgate.cgi", "/cgi/sales.cgi"};
	static final String[] LICENCE_PATHS = {"/cgi/auth.cgi", "/cgi/enquete.cgi", "/cgi/appl.cgi"};
	static final String PAYMENT_PATH = "/allinone/order.cgi";

	private static final int MAX_HEADER_BYTES = 64 * 1024;
	private static final int MAX_BODY_BYTES = 8 * 1024 * 1024;

	private final IssuerSites sites;
	private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
	private final ExecutorService workers;
	/** path -> what each request to it carried, in arrival order (guarded by itself). */
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private volatile boolean stopped;

	private ReportServer(IssuerSites sites) {
		this.sites = sites;
		this.workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ReportServer-worker");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Starts a server on 127.0.0.1:port (0: any free port) serving the issuers' accounts of
	 * accountFile.
	 */
	public static ReportServer start(int port, File accountFile) throws IOException {
		ReportServer server = new ReportServer(IssuerSites.load(accountFile));
		server.listen(port);
		return server;
	}

	private void listen(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(loopback(), port), 50);
		listeners.add(socket);
		Thread acceptor = new Thread(() -> acceptLoop(socket), "ReportServer-accept-" + socket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The port of the listening socket. */
	int port() {
		return listeners.get(0).getLocalPort();
	}

	/**
	 * What the requests to path (e.g. "/cgi/station2.cgi") carried: for a POST the pairs of its
	 * body, for a GET those of its query. Oldest first; a copy.
	 */
	public List<Map<String, String>> received(String path) {
		synchronized (received) {
			List<Map<String, String>> list = received.get(path);
			return list == null ? Collections.emptyList() : new ArrayList<>(list);
		}
	}

	/** Waits until path has taken at least count requests, or the time is up; returns received(path). */
	public List<Map<String, String>> await(String path, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				List<Map<String, String>> list = received.get(path);
				long left = end - System.currentTimeMillis();
				if ((list != null && list.size() >= count) || left <= 0) {
					return received(path);
				}
				received.wait(left);
			}
		}
	}

	/**
	 * A proxy selector that sends http and https requests for HOSTS to this server (any other
	 * host goes direct, and with the hosts file fails to resolve).
	 */
	public ProxySelector proxySelector() {
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback(), port()));
		return new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
				String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
				boolean ours = (scheme.equals("http") || scheme.equals("https")) && HOSTS.contains(host);
				return Collections.singletonList(ours ? proxy : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		};
	}

	/** A client socket factory that trusts this server's certificate (and only that). */
	public SSLSocketFactory clientSocketFactory() throws IOException {
		return TlsIdentity.get(HOSTS).clientContext.getSocketFactory();
	}

	/** Makes HttpsURLConnection trust this server's certificate, JVM-wide. */
	public ReportServer trustInClients() throws IOException {
		HttpsURLConnection.setDefaultSSLSocketFactory(clientSocketFactory());
		return this;
	}

	/** Closes the listening sockets; requests being served finish. */
	public void stop() {
		stopped = true;
		for (ServerSocket socket : listeners) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		workers.shutdown();
	}

	// ------------------------------------------------------------------ connections

	private static InetAddress loopback() {
		try {
			return InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void acceptLoop(ServerSocket listener) {
		while (!stopped && !listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				workers.execute(() -> serve(socket));
			} catch (IOException e) {
				if (!stopped && !listener.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket plain = socket) {
			plain.setSoTimeout(30000);
			InputStream in = plain.getInputStream();
			int first = in.read();
			if (first < 0) {
				return;
			}
			if (first == 0x16) {
				System.err.println("ReportServer: a TLS client on plain port " + plain.getLocalPort()
						+ " (https comes through the proxy selector)");
				return;
			}
			Request request = Request.read(in, first, null);
			if (request == null) {
				return;
			}
			if (request.method.equals("CONNECT")) {
				// a proxy tunnel for https: say yes, then talk TLS inside it
				OutputStream out = plain.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				serveTls(plain, request.host);
				return;
			}
			handle(request).writeTo(plain.getOutputStream());
		} catch (IOException e) {
			if (!stopped) {
				System.err.println("ReportServer: " + e);
			}
		}
	}

	/** Talks TLS (server side) over a connected socket, then serves one request inside it. */
	private void serveTls(Socket plain, String tunnelHost) throws IOException {
		SSLSocketFactory factory = TlsIdentity.get(HOSTS).serverContext.getSocketFactory();
		try (SSLSocket tls = (SSLSocket) factory.createSocket(plain, tunnelHost, plain.getPort(), true)) {
			tls.setUseClientMode(false);
			tls.startHandshake();
			InputStream in = tls.getInputStream();
			int first = in.read();
			if (first < 0) {
				return;
			}
			Request request = Request.read(in, first, tunnelHost);
			if (request != null) {
				handle(request).writeTo(tls.getOutputStream());
			}
		}
	}

	// ------------------------------------------------------------------ routing

	Reply handle(Request request) {
		String path = request.plainPath();
		if (contains(REPORT_PATHS, path)) {
			return report(request, path);
		}
		if (contains(LICENCE_PATHS, path)) {
			return licence(request, path);
		}
		if (path.equals(PAYMENT_PATH)) {
			keep(path, pairs(request.query, true));
			return Reply.html(403, "Forbidden", StandardCharsets.UTF_8,
					"<html><body><p>Card payment is not available.</p></body></html>\n");
		}
		if (sites.serves(path)) {
			keep(path, pairs(request.query, true));
			return sites.handle(request, path);
		}
		return Reply.text(404, "Not Found", "no such page: " + path + "\n");
	}

	/** A report: kept, and acknowledged when it carries at least one pair. */
	private Reply report(Request request, String path) {
		if (!request.method.equals("POST")) {
			return Reply.text(405, "Method Not Allowed", "POST only\n").header("Allow", "POST");
		}
		String body = new String(request.body, StandardCharsets.UTF_8);
		Map<String, String> values = pairs(body, false);
		if (values.isEmpty()) {
			return Reply.text(400, "Bad Request", "status=ERROR\n");
		}
		keep(path, values);
		return Reply.text(200, "OK", "status=OK\n");
	}

	/** A licence request (login, survey free days, order form): kept, and always refused. */
	private Reply licence(Request request, String path) {
		if (!request.method.equals("POST")) {
			return Reply.text(405, "Method Not Allowed", "POST only\n").header("Allow", "POST");
		}
		String body = new String(request.body, StandardCharsets.UTF_8);
		keep(path, pairs(body, false));
		return Reply.text(200, "OK", "status=INVALID\n");
	}

	private void keep(String path, Map<String, String> values) {
		synchronized (received) {
			received.computeIfAbsent(path, k -> new ArrayList<>()).add(Collections.unmodifiableMap(values));
			received.notifyAll();
		}
	}

	/**
	 * The "k=v&k=v&" pairs of a body or query, in order (a repeated key keeps its last value).
	 * Bodies: the senders escape only '&' and '+', as %26 and %2B. Queries are URL-decoded.
	 */
	static Map<String, String> pairs(String text, boolean urlEncoded) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text == null) {
			return values;
		}
		for (String part : text.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			if (urlEncoded) {
				key = urlDecode(key);
				value = urlDecode(value);
			} else {
				value = value.replace("%26", "&").replace("%2B", "+").replace("%2b", "+");
			}
			if (!key.isEmpty()) {
				values.put(key, value);
			}
		}
		return values;
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	private static boolean contains(String[] paths, String path) {
		for (String p : paths) {
			if (p.equals(path)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ HTTP messages

	/** One HTTP request as read from a connection. */
	static final class Request {
		String method;
		/** Host named by the request (absolute URL, Host header or CONNECT), without port. */
		String host = "";
		/** Path as sent, with any ";jsessionid=..." kept, without the query. */
		String path = "/";
		String query = "";
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		/** The path without ";..." parameters. */
		String plainPath() {
			int semi = path.indexOf(';');
			return semi < 0 ? path : path.substring(0, semi);
		}

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		/** Reads a request whose first byte was already taken; null at a clean end of stream. */
		static Request read(InputStream in, int firstByte, String tunnelHost) throws IOException {
			String line = readLine(in, firstByte);
			while (line != null && line.isEmpty()) {
				line = readLine(in, -1);
			}
			if (line == null) {
				return null;
			}
			String[] parts = line.split(" ");
			if (parts.length < 2) {
				throw new IOException("bad request line: " + line);
			}
			Request r = new Request();
			r.method = parts[0].toUpperCase(Locale.ROOT);
			String target = parts[1];
			int headerBytes = line.length();
			String h;
			while ((h = readLine(in, -1)) != null && !h.isEmpty()) {
				headerBytes += h.length();
				if (headerBytes > MAX_HEADER_BYTES) {
					throw new IOException("headers too long");
				}
				int colon = h.indexOf(':');
				if (colon > 0) {
					r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
			}
			if (r.method.equals("CONNECT")) {
				r.host = stripPort(target);
				return r;
			}
			String rest = target;
			int scheme = target.indexOf("://");
			if (scheme > 0 && target.indexOf('/') > scheme) {
				// absolute form, as a proxy gets it
				String afterScheme = target.substring(scheme + 3);
				int slash = afterScheme.indexOf('/');
				r.host = stripPort(slash < 0 ? afterScheme : afterScheme.substring(0, slash));
				rest = slash < 0 ? "/" : afterScheme.substring(slash);
			} else if (r.header("Host") != null) {
				r.host = stripPort(r.header("Host"));
			} else if (tunnelHost != null) {
				r.host = tunnelHost;
			}
			int q = rest.indexOf('?');
			r.path = q < 0 ? rest : rest.substring(0, q);
			r.query = q < 0 ? "" : rest.substring(q + 1);
			r.body = readBody(in, r);
			return r;
		}

		private static byte[] readBody(InputStream in, Request r) throws IOException {
			String encoding = r.header("Transfer-Encoding");
			if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("chunked")) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while (true) {
					String sizeLine = readLine(in, -1);
					if (sizeLine == null) {
						throw new IOException("body cut short");
					}
					int semi = sizeLine.indexOf(';');
					int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
					if (size == 0) {
						String trailer;
						while ((trailer = readLine(in, -1)) != null && !trailer.isEmpty()) {
							// trailers are ignored
						}
						return body.toByteArray();
					}
					if (body.size() + size > MAX_BODY_BYTES) {
						throw new IOException("body too long");
					}
					body.write(readExactly(in, size));
					readLine(in, -1);
				}
			}
			String length = r.header("Content-Length");
			if (length == null) {
				return new byte[0];
			}
			int n = Integer.parseInt(length.trim());
			if (n < 0 || n > MAX_BODY_BYTES) {
				throw new IOException("bad Content-Length " + n);
			}
			return readExactly(in, n);
		}

		private static byte[] readExactly(InputStream in, int n) throws IOException {
			byte[] data = in.readNBytes(n);
			if (data.length != n) {
				throw new IOException("body cut short");
			}
			return data;
		}

		/** One line, byte by byte (so nothing past it is taken from the stream), without CR LF. */
		private static String readLine(InputStream in, int firstByte) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b = firstByte >= 0 ? firstByte : in.read();
			if (b < 0) {
				return null;
			}
			while (b >= 0 && b != '\n') {
				if (line.size() > MAX_HEADER_BYTES) {
					throw new IOException("line too long");
				}
				line.write(b);
				b = in.read();
			}
			String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
			return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
		}

		private static String stripPort(String hostPort) {
			String h = hostPort.trim();
			if (h.startsWith("[")) {
				int close = h.indexOf(']');
				return close > 0 ? h.substring(1, close) : h;
			}
			int colon = h.indexOf(':');
			return (colon < 0 ? h : h.substring(0, colon)).toLowerCase(Locale.ROOT);
		}
	}

	/** One HTTP reply; the connection is closed after it. */
	static final class Reply {
		final int status;
		final String reason;
		final String contentType;
		final byte[] body;
		final List<String[]> headers = new ArrayList<>();

		Reply(int status, String reason, String contentType, byte[] body) {
			this.status = status;
			this.reason = reason;
			this.contentType = contentType;
			this.body = body;
		}

		/**
		 * A plain text reply (UTF-8). No Content-Encoding is sent: the app's tasks take that
		 * header for a charset name.
		 */
		static Reply text(int status, String reason, String text) {
			return new Reply(status, reason, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String reason, java.nio.charset.Charset charset, String html) {
			return new Reply(status, reason, "text/html; charset=" + charset.name(), html.getBytes(charset));
		}

		Reply header(String name, String value) {
			headers.add(new String[] {name, value});
			return this;
		}

		void writeTo(OutputStream out) throws IOException {
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
			head.append("Content-Type: ").append(contentType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\n");
			for (String[] h : headers) {
				head.append(h[0]).append(": ").append(h[1]).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		}
	}
}
