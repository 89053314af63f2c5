/*
 * Prepares the server's trust and key material on install. It generates a new certificate in the
 * keystore, then imports the SSO token service, component manager and local vCenter certificates
 * into the keystore reached through KeystoreHelper. Remote certificates come from the peer's TLS
 * handshake through SSLCertificateGetter; the local one is read from rui.crt. Every import goes
 * through one helper that picks a free alias, saves the keystore and refreshes JSSECACertsCache.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.crypto.SSLCertManager;
import ch.dunes.net.SSLCertificateGetter;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.network.IPHelper;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JssecacertConfiguration implements I_Configurator {
   
   private static Logger log = LoggerFactory.getLogger(JssecacertConfiguration.class);
            
   @Override
   public boolean configure(I_Properties prop) {
      // The non-short-circuit &= runs all four steps even after one fails. The result is true only
      // if every step succeeded.
      boolean ret = true;

      // generate new certificate
      ret &= generateNewCertificate();
      
      //sso
      ret &= importSSOCertificates(prop);
      //cm
      ret &= importComponentManagerCert(prop);
      // local vc
      ret &= importLocalVcCert(prop);
      
      return ret;
   }
   
   private boolean importLocalVcCert(I_Properties prop) {
	   // With no SSL_Certificate_location there is nothing to import and the step counts as done.
	   // Otherwise rui.crt in that folder must exist and parse as X.509, or the step fails.
	   String location=prop.getProperty("SSL_Certificate_location");
	   if(null==location || location.isEmpty())
		   return true;
	   File f = new File(location, "rui.crt");
	   CertificateFactory cf;
	   X509Certificate cert;
	   try {
	     cf = CertificateFactory.getInstance("X509");
	     cert = (X509Certificate)cf.generateCertificate(new FileInputStream(f));
	     addCertificateToKeyStore(cert, "localvc");              	  
	     return true;
	   } catch (FileNotFoundException e) {
		 log.error(e.getMessage(), e);
		 e.printStackTrace();
	     return false;
	   } catch (Exception e) {
		 log.error(e.getMessage(), e);
		 e.printStackTrace();
	     return false;
	   } 	  
}

private boolean importComponentManagerCert(I_Properties prop) {
	   try {
		   // A missing CM_URL skips the import. The message string doGetCertificateRemote returns
		   // is not checked here, so only an exception escaping it makes this step fail.
		   if(null!=prop.getProperty("CM_URL"))
			   doGetCertificateRemote(prop.getProperty("CM_URL"), "cm");
	   } catch (Exception e) {
	      log.error(e.getMessage());
	      return false;
	   }

	   return true;
	}   

private boolean importSSOCertificates(I_Properties prop) {
	   String ssoDisabled = prop.getProperty("SSO_DISABLED");
	   // Only SSO_DISABLED equal to 1 skips SSO. Without SSO_VERSION the token service URL is
	   // built from SSO_URL; with it, SSO_STS_URL must be set.
	   if(!"1".equals(ssoDisabled)) {
	      String ssoVersion=prop.getProperty("SSO_VERSION");
	      String stsUrl=null;
	      if(null==ssoVersion) {
	         try {
	            stsUrl = getSSOUrl(prop);
                    } catch (MalformedURLException e) {
                       e.printStackTrace();
                       log.error(e.getMessage());
                       return false;
	         }
	      } else {
	         stsUrl = prop.getProperty("SSO_STS_URL");
	         if(null==stsUrl) {
	            log.error("SSO_STS_URL property is missing");
	            return false;
             }
	      }
	      log.info("Installing jssecacerts for " + stsUrl);
		   // doGetCertificateRemote returns null on success and a message otherwise, so any
		   // message fails this step.
		   if(doGetCertificateRemote(stsUrl, "sso")!=null)
			   return false;
	   }	   
	   return true;
	}

	private boolean generateNewCertificate()  {
	   try {
		   String keystoreFile = VSOPathConstants.getKeystoreFile();
		   log.info("Generating certificate in " + keystoreFile);
          SSLCertManager certManager = new SSLCertManager(new File(keystoreFile));
          certManager.generateNewCertificate();
	   } catch(Exception e) {
		   log.error(e.getMessage());
		   return false;
	   }
	   return true;
	}
	
   private String getSSOUrl(I_Properties prop) throws MalformedURLException {
      URL url = new URL(prop.getProperty("SSO_URL"));
      String host = url.getHost();
      String port = "" + url.getPort();

      return IPHelper.buildEscapedUrl("https", host, port, new String[] { "/sts/STSService/vsphere.local" });
   
   }

/**
 * Returns null when at least one certificate was imported. Otherwise it returns text for the
 * caller: the host could not be resolved, the peer offered no certificates, or the exception's
 * message.
 */
public String doGetCertificateRemote(String url, String aliasPrefix) {
	   if(!url.startsWith("https://"))
		   url = "https://"+url;
		   
	   try {
	      SSLCertificateGetter getter = new SSLCertificateGetter(url);
	      
	      Certificate[] certs = getter.getPeerCertificates();
	      if(certs!=null && certs.length>0) {
	         // Each certificate of the peer chain is stored as its own entry under the same
	         // prefix, so one call can add several entries.
	         for(Certificate cert : certs) {
	            addCertificateToKeyStore(cert, aliasPrefix);
	                         log.info("Imported certificate from "+cert.getType()+" into dunes keystore");              
	         }
	      } else {
	         log.warn("No certificate imported "+url);
	         return "No certificate was imported";
	      }
	   } catch (Exception e) { 
	      if(e instanceof UnknownHostException) {
                 log.warn("Cannot reach "+url, e);
                 return "Cannot reach "+url;
	      }
              log.warn(e.getMessage(),e);
              return e.getMessage();
	   }
	   return null;
	}

private void addCertificateToKeyStore(Certificate cert, String aliasPrefix)
		throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
	KeyStore keyStore=KeystoreHelper.loadKeyStore();
        // Aliases never overwrite an entry. With prefix cm, the first free one of "cm:
        // _imported_", "cm: _imported__1", "cm: _imported__2" and so on is used.
        String alias=aliasPrefix+": _imported_";
        String rootAlias = alias;
        int cnt=1;
        while(keyStore.getCertificate(alias)!=null) {
		alias=rootAlias+"_"+cnt;
		cnt++;
	}
               
        keyStore.setCertificateEntry(alias, cert);	      
                      
        // The keystore is loaded and saved once per certificate, and the save happens before the
        // cache refresh.
        KeystoreHelper.saveKeyStore(keyStore);
        
        JSSECACertsCache.getInstance().refreshCache();
	}
   
}
