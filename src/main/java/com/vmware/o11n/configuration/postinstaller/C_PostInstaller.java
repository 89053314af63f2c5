/*
 * Shared key names for looking up installer settings through I_Properties. Most values come from
 * the installer's property file, and a few come from command-line arguments instead. Classes
 * implement this interface so they can use the keys without qualification.
 */
package com.vmware.o11n.configuration.postinstaller;

/**
 * 
 * Variables used to communicate between the installer code and
 * the post-installer code (to configure the application)
 * 
 * 
 */
public interface C_PostInstaller {
	public static final String CHOSEN_INSTALL_SET = "CHOSEN_INSTALL_SET";
	public static final String INSTALLER_UI = "INSTALLER_UI";
	public static final String USER_INSTALL_DIR = "USER_INSTALL_DIR";
	/**
	 * Only the exact value "fresh" sends PostInstallerMain to the fresh-install configurators; any
	 * other value, or a missing key, runs the upgrade actions instead.
	 */
	public static final String UPGRADE_OR_FRESH_FLAG = "Upgrade_or_Fresh_install_Flag";
	public static final String VC_LICENSEKEY = "VC_License_key";
	public static final String CUSTOMER_INFORMATION = "Customer_information";
	public static final String VC_DB_USERNAME = "VC_Database_User_Name";
	public static final String VC_DB_Host = "VC_Database_Host";
	public static final String VC_DB_Port = "VC_Database_Port";
	public static final String VC_SSO_USER_GROUP = "VC_SSO_USER_GROUP";
	/**
	 * A URL containing ":hsqldb:" selects the compilation configurator lists instead of the fresh
	 * list.
	 */
	public static final String JDBC_URL = "JDBC_URL";
	public static final String VC_LOGON_USER = "VC_LogOn_User_Name";
	public static final String VC_HOST = "VC_Host";
	public static final String VC_HTTP_PORT = "VC_Http_Port";
	public static final String VC_HTTPS_PORT = "VC_Https_Port";
	public static final String VC_WEBSERVICE_HTTP_PORT = "VC_web_Service_Http_Port";
	/**
	 * If this value is missing or "0", the VC configurator factory returns null, so no VC action
	 * runs.
	 */
	public static final String VC_WEBSERVICE_HTTPS_PORT = "VC_web_Service_Https_Port";
	public static final String SSL_CERTIFICATE_lOC = "SSL_Certificate_location";
	public static final String SSO_URL = "SSO_URL";
	public static final String SSO_ADMIN_URL = "SSO_ADMIN_URL";
	public static final String SSO_STS_URL = "SSO_STS_URL";
	public static final String SSO_VERSION = "SSO_VERSION";
	public static final String SSO_USER_NAME = "SSO_User_Name";
	/**
	 * InstallerProperties reports this as "0", whatever the file says, when the VC_SSO_ENABLED
	 * environment variable is "force".
	 */
	public static final String SSO_DISABLED = "SSO_DISABLED";
	/**
	 * InstallerProperties answers these three keys from its constructor arguments, never from the
	 * property file.
	 */
	public static final String DB_USER_P = "DB_USER_P";
	public static final String SSO_ADMIN_P = "SSO_ADMIN_P";
	public static final String VC_LOGON_P = "VC_LOGON_P";   
	public static final String CM_URL = "CM_URL";
	public static final String IS_CLOUDVM = "IS_CLOUDVM";
	public static final String VCO_IP = "VCO_IP";

}
