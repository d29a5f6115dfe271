/*
 * Wraps the platform's default X509 trust manager. The constructor builds a TrustManagerFactory on
 * the default algorithm and keeps the X509 manager it yields. Every client and server check, and
 * the list of accepted issuers, is passed straight to that manager.
 */
package app.cloud;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the cloud's certificate against the system's trusted certificates.
 */
public class CloudTrustManager implements X509TrustManager {
    public final CloudRpc rpc;
    public final X509TrustManager system;

    public CloudTrustManager(CloudRpc rpc) throws Exception {
        this.rpc = rpc;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default set of trusted
        // certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // If the factory returns several X509 managers, the last one in the array is kept.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        this.system = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
