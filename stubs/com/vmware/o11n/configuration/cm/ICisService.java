package com.vmware.o11n.configuration.cm;

import java.net.URI;
import java.util.List;

/**
 * Stand-in interface for the component manager and registry client (see CisServiceStandIn).
 */
public interface ICisService {

	String getVcoServiceId(String cmUrl, String username, String password);

	List<URI> getVcSdkUris(String cmUrl, String username, String password);

	/** Registers the server's service; answers its id. */
	String registerVcoService(String cmUrl, String username, String password, String vcoHost, String hostId, String scaScriptName);

	void unregisterVcoService(String cmUrl, String username, String password, String serviceId);

	URI getSsoStsUri(String cmUrl, String username, String password);

	URI getSsoAdminUri(String cmUrl, String username, String password);

	/** Registers the server with the component registry; refused when the registry is not there. */
	void registerInRegistry(String registryUrl, String serviceHost, String registrationId, boolean isEmbedded);
}
