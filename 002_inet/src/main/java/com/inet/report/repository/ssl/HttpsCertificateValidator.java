package com.inet.report.repository.ssl;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A wrapper around the SSLSocketFactory and HostnameVerifiers to check server certificates and host names
 * 
 */
public class HttpsCertificateValidator {

  private SSLSocketFactory socketFactory;

  private CertificateHostnameVerifier hostNameVerifier;

  /**
   * Creation of the HttpsCertificateValidator builds the SSLSocketFactory
   * with a trust manager that wraps the default X509TrustManager and the given
   * acceptor, and creates a hostNameVerifier that asks the acceptor if a
   * hostname does not match.
   */
  public HttpsCertificateValidator(CertificateDecider acceptor) throws Throwable {
    hostNameVerifier = new CertificateHostnameVerifier(acceptor);

    // A null keystore makes the factory use the platform default trust store.
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
    tmf.init((KeyStore)null); 

    TrustManager[] trustManagers = tmf.getTrustManagers();
    // Only the first X509TrustManager is wrapped. If there is none, socketFactory stays null.
    for (TrustManager trustManager2 : trustManagers) {
      if (trustManager2 instanceof X509TrustManager) { 
        TrustManager trustManager = (X509TrustManager) trustManager2;
        // The provider is named explicitly; getInstance throws when it is not present, and the
        // exception leaves the constructor. Null key managers mean no client certificate; a null
        // SecureRandom selects the default.
        SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE"); 
        sslContext.init(null, new TrustManager[] { new DelegatingTrustManager((X509TrustManager) trustManager, acceptor) }, null); 
        socketFactory = sslContext.getSocketFactory();
        break; 
      } 
    }
	}

  /**
   * @return the SSLSocketFactory
   */
  public SSLSocketFactory getSSLSocketFactory() {
    return socketFactory;
  }

  /**
   * @return the HostnameVerifier
   */
  public CertificateHostnameVerifier getHostNameVerifier() {
    return hostNameVerifier;
  }

}
