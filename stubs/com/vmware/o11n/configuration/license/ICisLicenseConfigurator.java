package com.vmware.o11n.configuration.license;

/**
 * Stand-in interface for a licence source of the licence server (see LicenseServerStandIn).
 */
public interface ICisLicenseConfigurator {
	void configure(String url, String username, String password);
}
