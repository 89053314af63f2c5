package com.vmware.o11n.configuration.license;

/**
 * Stand-in interface for the serial licence source of the licence server (see
 * LicenseServerStandIn).
 */
public interface ISerialLicenseConfigurator {
	void configure(String serial, String owner);
}
