/*
 * Part of the REPLACEMENT servers (not part of the app): the TLS identity of ReportServer. A
 * self-signed certificate for the host names it stands in for is made once per JVM with the JDK's
 * keytool (in a temporary directory); the server side and a client side that trusts only that
 * certificate are built from it, with the first TLS provider installed (Conscrypt under
 * Robolectric, as for the app's own connections; the JDK's otherwise).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class TlsIdentity {
	private static final String ALIAS = "standin";
	private static final char[] PASSWORD = "standin".toCharArray();
	private static TlsIdentity shared;

	final SSLContext serverContext;
	final SSLContext clientContext;

	private TlsIdentity(SSLContext serverContext, SSLContext clientContext) {
		this.serverContext = serverContext;
		this.clientContext = clientContext;
	}

	/** The one identity of this JVM, made on first use for these host names. */
	static synchronized TlsIdentity get(List<String> hosts) throws IOException {
		if (shared == null) {
			try {
				KeyStore keys = generate(hosts);
				shared = new TlsIdentity(serverContext(keys), clientContext(keys.getCertificate(ALIAS)));
			} catch (GeneralSecurityException e) {
				throw new IOException("cannot set up TLS: " + e, e);
			}
		}
		return shared;
	}

	private static KeyStore generate(List<String> hosts) throws IOException, GeneralSecurityException {
		Path dir = Files.createTempDirectory("reportserver-tls");
		File store = dir.resolve("server.p12").toFile();
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : hosts) {
			san.append("dns:").append(host).append(',');
		}
		san.append("dns:localhost,ip:127.0.0.1");
		List<String> command = new ArrayList<>();
		command.add(keytool());
		for (String arg : new String[] {"-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-keysize", "256",
				"-sigalg", "SHA256withECDSA", "-dname", "CN=ReportServer stand-in", "-ext", san.toString(),
				"-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-noprompt"}) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(output);
		}
		try {
			if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
				process.destroy();
				throw new IOException("keytool failed: " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while making the certificate", e);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD);
		}
		store.delete();
		dir.toFile().delete();
		return keys;
	}

	private static String keytool() {
		File tool = new File(new File(System.getProperty("java.home"), "bin"), "keytool");
		return tool.canExecute() ? tool.getPath() : "keytool";
	}

	private static SSLContext serverContext(KeyStore keys) throws GeneralSecurityException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static SSLContext clientContext(Certificate certificate) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {new PinnedTrust((X509Certificate) certificate)}, null);
		return context;
	}

	/** Trusts exactly the server's own certificate (host names are checked by the HTTPS client). */
	private static final class PinnedTrust implements X509TrustManager {
		private final X509Certificate certificate;

		PinnedTrust(X509Certificate certificate) {
			this.certificate = certificate;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (chain == null || chain.length == 0 || !chain[0].equals(certificate)) {
				throw new CertificateException("not the ReportServer stand-in's certificate");
			}
			certificate.checkValidity();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("no client certificates");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[] {certificate};
		}
	}
}
