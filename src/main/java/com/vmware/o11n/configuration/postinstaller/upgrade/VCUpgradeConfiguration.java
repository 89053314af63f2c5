/*
 * Removes two leftover vSphere 4.1 plugin archives during upgrade, one resolved under the install
 * path and one under the server home, then reports success.
 */
package com.vmware.o11n.configuration.postinstaller.upgrade;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;

public class VCUpgradeConfiguration implements I_Configurator {

	@Override
	public boolean configure(I_Properties prop) {
		// delete old vc4.2 webapp
		final String root = System.getProperty("ch.dunes.install-path");
		final String serverRoot = System.getProperty("server.home.dir");
		// If either system property is unset, the null parent makes File resolve the relative path
		// against the working directory.
		File garbageVC42War = new File(root, "configuration/jetty/webapps/o11nplugin-vsphere41-config.war");
		garbageVC42War.delete();
		// delete old vc4.2 dar
		File garbageVC42Dar = new File(serverRoot, "plugins/o11nplugin-vsphere41.dar");
		garbageVC42Dar.delete();
		// Results of delete are ignored, so files already gone still yield true.
		return true;
	}

}
