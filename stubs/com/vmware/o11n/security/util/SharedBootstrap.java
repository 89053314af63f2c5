package com.vmware.o11n.security.util;

import com.vmware.o11n.configuration.cm.CisServiceStandIn;
import com.vmware.o11n.configuration.license.LicenseServerStandIn;
import com.vmware.o11n.security.services.SsoDirectoryService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the server's bean container: it holds the stand-ins for the SSO server, the
 * component manager and the licence server, by the names the code asks for.
 */
public class SharedBootstrap {
	private static final Map<String, Object> BEANS = new LinkedHashMap<String, Object>();

	static {
		SsoDirectoryService sso = new SsoDirectoryService();
		LicenseServerStandIn license = new LicenseServerStandIn();
		BEANS.put("ssoAdminService", sso);
		BEANS.put("ssoConfigService", sso);
		BEANS.put("cisService", new CisServiceStandIn());
		BEANS.put("licenseConfig", license);
		BEANS.put("cisLicenseConfig", license);
		BEANS.put("serialLicenseConfig", license);
		BEANS.put("vcLicenseConfig", license);
	}

	public static <T> T getBean(String name, Class<T> type) {
		return type.cast(BEANS.get(name));
	}

	public static <T> T getBean(Class<T> type) {
		for (Object bean : BEANS.values()) {
			if (type.isInstance(bean)) {
				return type.cast(bean);
			}
		}
		return null;
	}
}
