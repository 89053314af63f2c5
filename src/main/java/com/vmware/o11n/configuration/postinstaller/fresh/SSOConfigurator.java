/*
 * Configures single sign-on after install from installer properties: it works out the SSO admin
 * and STS endpoint URLs, opens an SSO admin client with the given credentials, and writes the
 * settings to sso.properties. The same property set is saved several times while the admin group
 * domain and name are refined: first a fixed group name, then the system domain, then a
 * lookup-service admin group if one is found, then an optional VC_SSO_USER_GROUP. Every save also
 * sets sso as the authentication provider in the main configuration file. The run returns false
 * when a URL, the admin client or a save fails.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.network.IPHelper;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOConfigurator implements C_PostInstaller, I_Configurator {

	private static final Logger log = LoggerFactory.getLogger(SSOConfigurator.class);

	/**
	 * Both services come from the shared bootstrap when the instance is built; they are
	 * null-checked only after the SSO_DISABLED test, so a disabled run never uses them.
	 */
	private ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
	private ISsoConfigurationService ssoConfigService = SharedBootstrap.getBean(ISsoConfigurationService.class);


	@Override
    public boolean configure(I_Properties prop) {

    	String ssoDisabled = prop.getProperty("SSO_DISABLED");
    	// Only the exact value "1" skips SSO setup and counts as success; null or any other value
    	// goes on.
    	if ("1".equals(ssoDisabled)){
    		return true;
    	}

    	Validate.notNull(ssoAdminService, "failed to lookup ssoAdminService bean");
    	Validate.notNull(ssoConfigService, "failed to lookup ssoConfigService bean");

    	String ssoAdminUrl = null;
    	String stsUrl = null;

    	String ssoVersion = prop.getProperty("SSO_VERSION");
    	// Without SSO_VERSION the host and port of SSO_URL serve both endpoints; a missing or
    	// malformed SSO_URL ends the run with false, and a URL with no explicit port yields
    	// getPort() -1, which is passed on as "-1".
    	if (null == ssoVersion) {
	        // No SSO version given: derive both URLs from the SSO URL host and port
	        String stsHost, ssoHost;
	        String stsPort, ssoPort;
			try {
				URL url = new URL(prop.getProperty("SSO_URL"));
				ssoHost = stsHost = url.getHost();
		        log.info("STS host: " + stsHost);
				ssoPort = stsPort = "" + url.getPort();
				log.info("STS port: " + stsPort);
			} catch (MalformedURLException e) {
				log.error(e.getMessage(), e);
				return false;
			}
	        ssoAdminUrl = IPHelper.buildEscapedUrl("https", ssoHost, ssoPort, new String[] { "/sso-adminserver/sdk/vsphere.local" } );
	        stsUrl =IPHelper.buildEscapedUrl("https", stsHost, stsPort, new String[] { "/sts/STSService/vsphere.local" } );
    	} else {
    		// SSO version given: both URLs must be provided explicitly
    		stsUrl = prop.getProperty("SSO_STS_URL");
    		if (null == stsUrl) {
    			log.error("SSO_STS_URL property is missing");
    			return false;
    		}
    		ssoAdminUrl = prop.getProperty("SSO_ADMIN_URL");
    		if (null == ssoAdminUrl) {
    			log.error("SSO_ADMIN_URL property is missing");
    			return false;
    		}
    	}
        log.info("SSO URL: " + ssoAdminUrl);
        log.info("STS URL: " + stsUrl);

        //create SSO admin client
        try {
			// The client is created before anything is written, so a failure here leaves
			// sso.properties untouched.
			ssoAdminService.createSSOAdminClient(
					stsUrl,
					ssoAdminUrl,
					prop.getProperty("SSO_User_Name"),
					prop.getProperty("SSO_ADMIN_P"));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}

		String ssoUN = prop.getProperty("SSO_User_Name");
		if (ssoUN.indexOf("@") > 0){
			ssoUN = ssoUN.substring(0, ssoUN.indexOf("@"));
		}

		LinkedProperties properties = new LinkedProperties();
		properties.setProperty("com.vmware.o11n.sso.admin.url", ssoAdminUrl);
		properties.setProperty("com.vmware.o11n.sso.sts.url", stsUrl);
        properties.setProperty("com.vmware.o11n.sso.install.state", "approved");
        properties.setProperty("com.vmware.o11n.sso.install.advanced", "true");
        properties.setProperty("com.vmware.o11n.sso.admin.user.name", ssoUN);
		properties.setProperty("com.vmware.o11n.sso.admin.group.name", "__LookupServiceAdministrators__");
        //set admin role
        if (!saveSSOProperties(properties)){
        	return false;
        }

		// Second save adds the system domain reported by the admin service.
		properties.setProperty("com.vmware.o11n.sso.admin.group.domain", ssoAdminService.getSystemDomainName());
        if (!saveSSOProperties(properties)){
        	return false;
        }

        // When a lookup-service admin group is found, its domain and name replace the earlier
        // values; otherwise this third save rewrites the same content.
        String[] domainAndGroup = getLSDomainAndGroup();
        if (domainAndGroup != null){
	        properties.setProperty("com.vmware.o11n.sso.admin.group.domain", domainAndGroup[0]);
			properties.setProperty("com.vmware.o11n.sso.admin.group.name", domainAndGroup[1]);
        }
		if (!saveSSOProperties(properties)){
			return false;
		}

        String group = prop.getProperty("VC_SSO_USER_GROUP");

        // "Admins@corp" splits into group "Admins" and domain "corp"; if that role is not valid,
        // the group is created and its name replaced by the service's admin group name, and a
        // failed creation returns true with the earlier save kept. Without "@", the first domain
        // listing the group is used, and none found also returns true.
        if (group != null && group.length() > 0){
            String domain = null;
            int at = group.indexOf("@");
            if (at >= 0){
            	domain = group.substring(at +1);
            	group = group.substring(0, at);
            	if (!containsSSODomainByGroup(group, domain)){
					if (!ssoAdminService.createSSOAdminGroup(stsUrl, ssoAdminUrl, prop.getProperty("SSO_User_Name"), prop.getProperty("SSO_ADMIN_P"), group, domain))
						return true;
					group = ssoAdminService.getVcoAdminGroupName();
            	}
            }else{
            	domain = getFirstSSODomainByGroup(group);
            	if (domain == null){
            		return true;
            	}
            }
	        properties.setProperty("com.vmware.o11n.sso.admin.group.domain", domain);
			properties.setProperty("com.vmware.o11n.sso.admin.group.name", group);

			if (!saveSSOProperties(properties)){
				return false;
			}
        }

        return true;
    }

	/**
	 * Overwrites install-path/app-server/conf/sso.properties, then updates the authentication
	 * provider; an IOException from either step returns false, and the stream is closed in
	 * finally.
	 */
	private boolean saveSSOProperties(Properties properties) {
		FileOutputStream fos = null;
		try {
	        fos = new FileOutputStream(new File(System.getProperty("ch.dunes.install-path") + "/app-server/conf/sso.properties"));
			properties.store(fos, "SSO Properties");

	        saveDefaultAuthenticationMode();

		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
		}
		return true;
	}

	/**
	 * Roles map domain to group names; the first domain in the map's iteration order whose list
	 * holds the group, ignoring case, is returned, or null.
	 */
	private String getFirstSSODomainByGroup(String group){
		Map<String,List<String>> res = ssoConfigService.getSSORoles(group);
		log.info("Getting roles by "+group);

		for (Map.Entry<String,List<String>> ent : res.entrySet()){
			for (String s : ent.getValue())
			{
				if (s.toLowerCase().equals(group.toLowerCase())){
					return ent.getKey();
				}
			}
		}
		return null;
	}
	/*
	 * Returns SSO domain name and user group.
	 */
	private String[] getLSDomainAndGroup(){
		// Only the entry last in iteration order is kept; its groups are searched for a name
		// containing "LSAdmin" or "LookupServiceAdministrators", giving {domain, group}, or null.
		Map<String,List<String>> res = ssoConfigService.getSSORoles("Admin");
		if (res == null) {
			return null;
		}
		List<String> lastGroups = null;
		String lastDomain = null;

		for (Map.Entry<String,List<String>> ent : res.entrySet()){
			lastDomain = ent.getKey();
			lastGroups = ent.getValue();
		}
		if (lastGroups != null){
			for (String group : lastGroups){
				if (group.contains("LSAdmin") || group.contains("LookupServiceAdministrators")){
					return new String[]{lastDomain, group};
				}
			}
		}

		return null;
	}

	private boolean containsSSODomainByGroup(String group, String domain){
		log.info("Checking "+domain+" by "+group);

		// Validity of the group in that domain is decided by the configuration service alone.
		return ssoConfigService.isRoleValid(group, domain);
	}

	/**
	 * Existing keys of the main configuration file are loaded first so they survive the full
	 * rewrite, in which only the authentication provider is set to sso.
	 */
	public void saveDefaultAuthenticationMode() throws IOException{

		Properties properties = new LinkedProperties();
		FileInputStream st;
    	File vmo = new File(VSOPathConstants.getConfigFile());

    	if (vmo.exists()){
    		st = new FileInputStream(vmo);
    		properties.load(st);
    		st.close();
    	}

    	FileOutputStream fos = new FileOutputStream(vmo);
		properties.setProperty("ch.dunes.authentication.provider", "sso");
		properties.store(fos, "vCO properties");
		fos.close();
	}

}
