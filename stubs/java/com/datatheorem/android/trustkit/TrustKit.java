// Replacement for TrustKit (its served releases need androidx.preference, which clashes with the
// support library 28 that the app uses). It reads the app's network security config
// (res/xml/network_security_config) and gives, for a host, an SSL socket factory that trusts the
// system's certificate authorities and, where the config pins that domain, also requires one of the
// chain's public keys to match a pinned SHA-256 digest.
package com.datatheorem.android.trustkit;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustKit {
    private static TrustKit instance;
    private final Map<String, Set<String>> pinsByDomain = new HashMap<>();

    private TrustKit(Context context) {
        int id = context.getResources().getIdentifier("network_security_config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            List<String> domains = new ArrayList<>();
            Set<String> pins = new HashSet<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("domain-config")) {
                    domains = new ArrayList<>();
                    pins = new HashSet<>();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("domain")) {
                    domains.add(parser.nextText().trim());
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("pin")) {
                    pins.add(parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("domain-config") && !pins.isEmpty()) {
                    for (String domain : domains) {
                        pinsByDomain.put(domain, pins);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the network security config", e);
        }
    }

    /**
     * A second call replaces the instance here, while the library throws if it is initialised
     * again.
     */
    public static synchronized TrustKit initializeWithNetworkSecurityConfiguration(Context context) {
        instance = new TrustKit(context);
        return instance;
    }

    public static TrustKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TrustKit has not been initialized");
        }
        return instance;
    }

    public SSLSocketFactory getSSLSocketFactory(String hostname) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager system = (X509TrustManager) factory.getTrustManagers()[0];
            Set<String> pins = pinsByDomain.get(hostname);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{pins == null ? system : new PinningTrustManager(system, pins)}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager system;
        private final Set<String> pins;

        PinningTrustManager(X509TrustManager system, Set<String> pins) {
            this.system = system;
            this.pins = pins;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkServerTrusted(chain, authType);
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                for (X509Certificate certificate : chain) {
                    String digest = Base64.encodeToString(sha256.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
                    if (pins.contains(digest)) {
                        return;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("Pin verification failed");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }
    }
}
