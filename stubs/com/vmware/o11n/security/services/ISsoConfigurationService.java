package com.vmware.o11n.security.services;

import java.util.List;
import java.util.Map;

/**
 * Stand-in interface for the SSO server's configuration client (see SsoDirectoryService).
 */
public interface ISsoConfigurationService {

	/** Domain to the groups in it that hold the role. */
	Map<String, List<String>> getSSORoles(String role);

	boolean isRoleValid(String group, String domain);
}
