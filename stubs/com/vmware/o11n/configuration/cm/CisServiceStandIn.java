package com.vmware.o11n.configuration.cm;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang.Validate;

/**
 * Stand-in for the component manager and the component registry, servers that command other
 * machines and are not rebuilt here. Their state is the properties file
 * INSTALL/cm-registry.properties, which the user may fill before a run: vc.sdk.uris (the vCenter
 * SDK URIs, comma separated), sso.sts.uri, sso.admin.uri, and registry.url (when set, the one
 * component registry URL that takes registrations). The stand-in writes service.ID=host,hostId,
 * script for each service registered, and registration.ID=host,isEmbedded for each registry entry.
 */
public class CisServiceStandIn implements ICisService {

	private static File stateFile() {
		return new File(VSOPathConstants.getInstallPath(), "cm-registry.properties");
	}

	private static Properties load(String url) {
		Validate.notEmpty(url, "No component manager or registry URL given");
		Properties state = new LinkedProperties();
		if (stateFile().exists()) {
			try (InputStream in = new FileInputStream(stateFile())) {
				state.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return state;
	}

	private static void save(Properties state) {
		try (OutputStream out = new FileOutputStream(stateFile())) {
			state.store(out, "component manager stand-in");
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Every method here ignores the user name and password, and the URL only has to be non-empty
	 * (load checks this). All calls share the one state file. The component manager client, by
	 * contrast, sends those credentials to the server at that URL.
	 */
	@Override
	public String getVcoServiceId(String cmUrl, String username, String password) {
		for (Map.Entry<Object, Object> e : load(cmUrl).entrySet()) {
			if (e.getKey().toString().startsWith("service.")) {
				return e.getKey().toString().substring("service.".length());
			}
		}
		return null;
	}

	@Override
	public List<URI> getVcSdkUris(String cmUrl, String username, String password) {
		List<URI> uris = new ArrayList<URI>();
		for (String uri : load(cmUrl).getProperty("vc.sdk.uris", "").split(",")) {
			if (uri.trim().length() > 0) {
				uris.add(URI.create(uri.trim()));
			}
		}
		return uris;
	}

	@Override
	public String registerVcoService(String cmUrl, String username, String password, String vcoHost, String hostId, String scaScriptName) {
		Properties state = load(cmUrl);
		String id = UUID.randomUUID().toString();
		state.setProperty("service." + id, vcoHost + "," + hostId + "," + scaScriptName);
		save(state);
		return id;
	}

	@Override
	public void unregisterVcoService(String cmUrl, String username, String password, String serviceId) {
		Properties state = load(cmUrl);
		state.remove("service." + serviceId);
		save(state);
	}

	private static URI uri(String value) {
		return value != null ? URI.create(value) : null;
	}

	@Override
	public URI getSsoStsUri(String cmUrl, String username, String password) {
		return uri(load(cmUrl).getProperty("sso.sts.uri"));
	}

	@Override
	public URI getSsoAdminUri(String cmUrl, String username, String password) {
		return uri(load(cmUrl).getProperty("sso.admin.uri"));
	}

	@Override
	public void registerInRegistry(String registryUrl, String serviceHost, String registrationId, boolean isEmbedded) {
		Properties state = load(registryUrl);
		String known = state.getProperty("registry.url");
		if (known != null && !known.equals(registryUrl)) {
			throw new IllegalStateException("No component registry at " + registryUrl);
		}
		state.setProperty("registration." + registrationId, serviceHost + "," + isEmbedded);
		save(state);
	}
}
