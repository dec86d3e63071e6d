/*
 * Makes HTTPS connections to one fixed host, on its default or 443 port, also trust a root
 * certificate shipped as an app asset, but only on Android below API 24. configure checks the
 * connection and builds one shared socket factory from the asset under the class lock on first
 * need. It then installs that factory on the connection. The factory's trust manager tries the
 * system roots first and falls back to a key store holding only the bundled certificate. That
 * certificate is accepted only if its SHA-256 fingerprint equals the stored value and it is within
 * its validity dates. Sockets from the factory are narrowed to TLS 1.2 and 1.3 where the platform
 * offers them.
 */
package com.tordemex.adamantium.ui;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Adds the panel's bundled root CA only below Android 7 (API 24). Other origins and platforms use their normal TLS stack.
 */
public final class PanelTls {
    /**
     * matches compares the host ignoring case, and configure opens the file name from the app's
     * assets.
     */
    private static final String host = "panel.example", file = "sslcom_tls_rsa_root_2022.pem";
    /**
     * Lowercase hex SHA-256 of the certificate's DER encoding, compared exactly against the string
     * built in caManager, so it must stay 64 lowercase hex characters.
     */
    private static final String fingerprint = "8faf7d2e2cb4709bb8e0b33666bf75a5dd45b5de480f8ea8d4bfe6bebc17f2ed";
    /**
     * Null until the first matching connection below API 24; written once under the class lock,
     * and volatile so later readers see the finished factory.
     */
    private static volatile SSLSocketFactory legacy;

    static boolean matches(URL url) {
        return "https".equalsIgnoreCase(url.getProtocol())
                && host.equalsIgnoreCase(url.getHost())
                && (url.getPort() == -1 || url.getPort() == 443);
    }

    /** Applies the factory only below API 24; all other origins keep Android's default TrustManager. */
    static void configure(HttpURLConnection connection) throws Exception {
        // Plain HTTP, other origins and API 24 or newer return here before any asset is read,
        // leaving the connection's default socket factory.
        if (!(connection instanceof HttpsURLConnection) || !matches(connection.getURL())
                || Build.VERSION.SDK_INT >= 24) return;
        // PanelBridge.context must be set before the first matching connection; this exception
        // reaches the caller instead of a silent fallback.
        if (PanelBridge.context == null) throw new IOException("Panel not initialized");
        // Building under the lock reads the asset at most once even with concurrent callers; if
        // createFactory throws, legacy stays null and the next call tries again.
        synchronized (PanelTls.class) {
            if (legacy == null) {
                InputStream in = PanelBridge.context.getAssets().open(file);
                // The finally closes the asset stream whether or not the certificate checks pass.
                try { legacy = createFactory(in); } finally { in.close(); }
            }
        }
        ((HttpsURLConnection) connection).setSSLSocketFactory(legacy);
    }

    /**
     * Passing a null key store makes the factory use the platform's default trusted roots;
     * otherwise only the given store's certificates are trusted.
     */
    static X509TrustManager manager(KeyStore keys) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keys);
        // The first X509TrustManager found is returned; a factory offering none ends in a
        // GeneralSecurityException.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new GeneralSecurityException("No X509 manager");
    }

    static X509TrustManager caManager(InputStream in) throws Exception {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(in);
        // The hash covers the DER bytes of the parsed certificate, not the PEM text, so formatting
        // of the asset file does not affect it.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        StringBuilder actual = new StringBuilder();
        for (byte value : hash) {
            // Masking with 255 turns a signed byte such as -1 into 255, which prints as "ff"
            // instead of a sign-extended value.
            actual.append(String.format(Locale.ROOT, "%02x", value & 255));
        }
        if (!fingerprint.equals(actual.toString())) {
            throw new CertificateException("Unexpected CA");
        }
        // Throws if the current time is before or after the certificate's validity dates, so a
        // bundled certificate past its dates stops the factory from being built.
        certificate.checkValidity();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty store, which is required before
        // setCertificateEntry can be called.
        keys.load(null, null);
        keys.setCertificateEntry("sslcom_tls_rsa_root_2022", certificate);
        // The store holds only the bundled certificate, so this manager accepts only chains
        // anchored at it.
        return manager(keys);
    }

    /**
     * The returned factory depends on the asset passing caManager's fingerprint and date checks;
     * the stream is read but not closed here.
     */
    static SSLSocketFactory createFactory(InputStream in) throws Exception {
        // Keep the system roots; the bundled CA is only consulted when they reject the server chain.
        final X509TrustManager system = manager(null), extra = caManager(in);
        X509TrustManager trust = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String type)
                    throws java.security.cert.CertificateException {
                system.checkClientTrusted(chain, type);
            }
            @Override public void checkServerTrusted(X509Certificate[] chain, String type)
                    throws java.security.cert.CertificateException {
                // Only a CertificateException from the system roots triggers the fallback; if the
                // bundled CA also rejects the chain, its exception is thrown and the system one is
                // dropped.
                try { system.checkServerTrusted(chain, type); } catch (java.security.cert.CertificateException rejected) {
                    extra.checkServerTrusted(chain, type);
                }
            }
            @Override public X509Certificate[] getAcceptedIssuers() {
                // Issuers from both managers are concatenated, system first, so the result lists
                // every root either one accepts.
                X509Certificate[] left = system.getAcceptedIssuers(), right = extra.getAcceptedIssuers();
                X509Certificate[] all = new X509Certificate[left.length + right.length];
                System.arraycopy(left, 0, all, 0, left.length);
                System.arraycopy(right, 0, all, left.length, right.length);
                return all;
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, new TrustManager[]{trust}, null);
        // The wrapper applies the protocol filter to every socket this context's factory creates.
        return new Tls12Factory(context.getSocketFactory());
    }

    /** Restricts sockets to TLS 1.2 and 1.3 when the platform supports them. */
    private static final class Tls12Factory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;
        Tls12Factory(SSLSocketFactory original) { delegate = original; }

        @Override public String[] getDefaultCipherSuites() { return delegate.getDefaultCipherSuites(); }
        @Override public String[] getSupportedCipherSuites() { return delegate.getSupportedCipherSuites(); }

        /**
         * Only protocols the socket reports as supported are enabled, so a platform without
         * TLSv1.3 gets just TLSv1.2. If neither is supported, the socket keeps its defaults.
         */
        private Socket prepare(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                List<String> selected = new ArrayList<String>();
                for (String protocol : ssl.getSupportedProtocols()) {
                    if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) selected.add(protocol);
                }
                if (!selected.isEmpty()) {
                    ssl.setEnabledProtocols(selected.toArray(new String[selected.size()]));
                }
            }
            return socket;
        }

        /**
         * Each overload creates the socket through the delegate and then passes it through
         * prepare, so no creation path skips the protocol filter.
         */
        @Override public Socket createSocket() throws IOException { return prepare(delegate.createSocket()); }
        @Override public Socket createSocket(Socket socket, String hostname, int port, boolean autoClose)
                throws IOException { return prepare(delegate.createSocket(socket, hostname, port, autoClose)); }
        @Override public Socket createSocket(String hostname, int port) throws IOException {
            return prepare(delegate.createSocket(hostname, port));
        }
        @Override public Socket createSocket(String hostname, int port, InetAddress local, int localPort)
                throws IOException { return prepare(delegate.createSocket(hostname, port, local, localPort)); }
        @Override public Socket createSocket(InetAddress address, int port) throws IOException {
            return prepare(delegate.createSocket(address, port));
        }
        @Override public Socket createSocket(InetAddress address, int port, InetAddress local, int localPort)
                throws IOException { return prepare(delegate.createSocket(address, port, local, localPort)); }
    }
}
