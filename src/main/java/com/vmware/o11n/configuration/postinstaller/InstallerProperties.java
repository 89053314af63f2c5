/*
 * Wraps the loaded installer Properties and layers command-line values on top. The three passwords
 * and the license key are answered from constructor arguments, and SSO can be forced on from the
 * environment. Every other key falls through to the file.
 */
package com.vmware.o11n.configuration.postinstaller;

import java.util.Properties;

public class InstallerProperties implements C_PostInstaller, I_Properties {
	private Properties p;
	private String dbUserPassword;
	private String ssoAdminPassword;
	private String vcLoginPassword;
	private String license;
	private boolean forceSSOEnabled;

	public InstallerProperties(final Properties prop, final String license, final String ssoAdminPassword, final String vcLoginPassword, final String dbUserPassword) {
		this.p = prop;
		this.license = license;
		// "-" is the placeholder for an absent password and becomes the empty string; a null
		// argument stays null.
		if (!"-".equals(dbUserPassword)) {
			this.dbUserPassword = dbUserPassword;
		} else {
			this.dbUserPassword = "";
		}

		if (!"-".equals(ssoAdminPassword)) {
			this.ssoAdminPassword = ssoAdminPassword;
		} else {
			this.ssoAdminPassword = "";
		}

		if (!"-".equals(vcLoginPassword)) {
			this.vcLoginPassword = vcLoginPassword;
		} else {
			this.vcLoginPassword = "";
		}

		this.forceSSOEnabled = "force".equals(System.getenv().get("VC_SSO_ENABLED"));
	}

	@Override
	public String getProperty(final String property) {
		if (DB_USER_P.equals(property)) {
			return dbUserPassword;
		}
		if (SSO_ADMIN_P.equals(property)) {
			return ssoAdminPassword;
		}
		if (VC_LOGON_P.equals(property)) {
			return vcLoginPassword;
		}
		if (VC_LICENSEKEY.equals(property)) {
			return license;
		}
		// When forceSSOEnabled is false, SSO_DISABLED is read from the file like any other key.
		if (SSO_DISABLED.equals(property) && forceSSOEnabled) {
			return "0";
		}
		return p.getProperty(property);
	}
}
