/*
 * Creates the server's first keystore with a certificate whose subject names this host and the
 * customer. It refuses to run when Config_KeyStore reports that a keystore already exists. Every
 * failure is logged and returns false.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterCertificateConfiguration implements I_Configurator {
    private static Logger log = LoggerFactory.getLogger(MasterCertificateConfiguration.class);

    @SuppressWarnings("unchecked")
    @Override
    public boolean configure(I_Properties prop) {
        // generate SSL
    	Config_KeyStore ck=new Config_KeyStore();
    	ck.loadConfiguration(new Vector());
    	
    	if(!ck.isCreateNewKeystore()) {
    		log.error("Keystore exists already");
    		return false;
    	}
        // This start value never reaches the certificate: either the local host name replaces it,
        // or an unknown host ends the method with false.
        String hostname= "domain";
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        
        
        String customerInformation=prop.getProperty("Customer_information");
        String user = "Customer";
		String company = "Company";
		// Customer_information has the form user#company. "user#org" gives user "user" and company
		// "org". "user" alone or "user#" keeps the company "Company", because split drops the
		// trailing empty part.
		if (customerInformation != null) {
			String[] info = customerInformation.split("#");
			user = info[0];
			if (info.length > 1 && info[1].length() > 0)
				company = info[1];
		}
        
 
		// The two vectors run in parallel: the OID at index i takes the value at index i. Together
		// they build CN, O, OU, name and country, with the organisational unit repeating the
		// company.
		Vector<DERObjectIdentifier> oids = new Vector<DERObjectIdentifier>();
		Vector<String> values = new Vector<String>();
		oids.add(X509Name.CN);
		values.add(hostname);
		oids.add(X509Name.O);
		values.add(company);
		oids.add(X509Name.OU);
		values.add(company);
		oids.add(X509Name.NAME);
		values.add(user);
		oids.add(X509Name.C);
		values.add(Locale.getDefault().getCountry());
		
		
		
		X509Name name;
		
		try {
		    name = new X509Name(oids,values);		    
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
		}
		String createResult=ck.createKeyStore(name);	 
		// createKeyStore signals success with null or an empty string; any other text is the
		// error.
		if(createResult!=null && createResult.length()>0) {
        	log.error("Cannot create keystore "+createResult);
        	return false;
        }
        
        return true;
    }
}
