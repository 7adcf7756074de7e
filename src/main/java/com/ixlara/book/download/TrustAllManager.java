/*
 * Passes every certificate check to the platform's default X509 trust manager, so chains are
 * accepted or rejected exactly as the default trust store decides. TrustAllSocketFactory builds
 * its TLS context with this manager as its only trust manager.
 */
package com.ixlara.book.download;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	  // Validates against the platform's default trust store
	  private final X509TrustManager defaultManager;

	  TrustAllManager(TrustAllSocketFactory client) throws NoSuchAlgorithmException, KeyStoreException
	  {
	    // Initializing with a null KeyStore loads the system default trust anchors. The first X509
	    // manager found is kept, and if there is none, a KeyStoreException stops the socket
	    // factory from being constructed.
	    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    factory.init((KeyStore) null);
	    X509TrustManager found = null;
	    for (TrustManager manager : factory.getTrustManagers()) {
	      if (manager instanceof X509TrustManager) {
	        found = (X509TrustManager) manager;
	        break;
	      }
	    }
	    if (found == null) {
	      throw new KeyStoreException("no default X509TrustManager");
	    }
	    defaultManager = found;
	  }

	  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	  {
	    defaultManager.checkClientTrusted(chain, authType);
	  }

	  /**
	   * The default manager throws CertificateException when the server chain does not lead to a
	   * trusted anchor.
	   */
	  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	  {
	    defaultManager.checkServerTrusted(chain, authType);
	  }

	  public X509Certificate[] getAcceptedIssuers()
	  {
	    return defaultManager.getAcceptedIssuers();
	  }
	}
