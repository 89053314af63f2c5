package com.vmware.o11n.security.services;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in interface for the SSO server's administration client (see SsoDirectoryService).
 */
public interface ISsoAdminService {

	/** Logs in by password and registers a solution user: {certificate, private key, name}. */
	Object[] createSSOAdminClient(String stsUrl, String adminUrl, String username, String password) throws Exception;

	/** Logs in by an admin certificate and its key, and registers a solution user. */
	Object[] createSSOAdminClient(String stsUrl, String adminUrl, X509Certificate certificate, PrivateKey key) throws Exception;

	String getSystemDomainName();

	boolean createSSOAdminGroup(String stsUrl, String adminUrl, String username, String password, String group, String domain);

	String getVcoAdminGroupName();

	void removeSolutionUser() throws Exception;
}
