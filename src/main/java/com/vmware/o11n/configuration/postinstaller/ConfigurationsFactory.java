/*
 * Builds the configurator actions and groups them into ordered lists for the fresh-install and
 * compilation runs driven by PostInstallerMain. Most factories ignore the properties and construct
 * a new instance. The license configurators are fetched from ConfigurationBootstrap by bean name,
 * while the VC and database factories decide from property values. List order is execution order,
 * because the caller runs entries in sequence and stops at the first failure; a null entry means
 * an action was left out.
 */
package com.vmware.o11n.configuration.postinstaller;

import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;

import com.vmware.o11n.configuration.postinstaller.fresh.HSQLDBConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.JssecacertConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.MasterCertificateConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.NetworkConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.PluginsConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.PostgresqlConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.SSOConfigurator;
import com.vmware.o11n.configuration.postinstaller.fresh.ServiceConfiguration;
import com.vmware.o11n.configuration.postinstaller.fresh.VC_Configurator;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationsFactory {
	
	/**
	 * The properties argument is not used; it keeps these factories to one common signature.
	 */
	public static I_Configurator createJssecacertConfigurator(final I_Properties prop) {
		return new JssecacertConfiguration();
	}

	public static I_Configurator createLicenseConfigurator(final I_Properties prop) {
		return createLicenseConfigurator();
	}

	public static I_Configurator createMasterCertificateConfigurator(final I_Properties prop) {
		return new MasterCertificateConfiguration();
	}

	public static I_Configurator createNetworkConfigurator(final I_Properties prop) {
		return new NetworkConfigurator();
	}

	public static I_Configurator createPluginsConfigurator(final I_Properties prop) {
		return new PluginsConfigurator();
	}

	public static I_Configurator createServiceConfigurator(final I_Properties prop) {
		return new ServiceConfiguration();
	}

	public static I_Configurator createSSOConfigurator(final I_Properties prop) {
		return new SSOConfigurator();
	}

	/**
	 * With VC_WEBSERVICE_HTTPS_PORT missing or "0" the result is null; with "443" a new
	 * VC_Configurator is returned.
	 */
	public static I_Configurator createVcConfigurator(final I_Properties prop) {
		// check that the VC web service port is set
		String vcPort = prop.getProperty(C_PostInstaller.VC_WEBSERVICE_HTTPS_PORT);
		if ((vcPort == null) || ("0".equals(vcPort))) {
			return null;
		}
		return new VC_Configurator();
	}

	/**
	 * Only IS_CLOUDVM equal to "1" gives the PostgreSQL configurator. Any other value, including
	 * none, is printed to standard error and thrown as an IllegalStateException.
	 */
	public static I_Configurator createDbConfigurator(final I_Properties prop) {
		if ("1".equals(prop.getProperty(C_PostInstaller.IS_CLOUDVM))) {
			return new PostgresqlConfigurator();
		} else {
			String msg = "Only Cloudvm is supported by postinstaller";
			System.err.println(msg);
			throw new IllegalStateException(msg);
		}
	}

	public static I_Configurator createHSQLDBConfigurator() {
		return new HSQLDBConfigurator();
	}

	public static List<I_Configurator> getFreshConfigurators(final I_Properties props) {
		List<I_Configurator> ret = new ArrayList<I_Configurator>();
		// The null check is needed because the next call dereferences the value. A value of "1"
		// stops the build before any configurator is created.
		if (null != props.getProperty(C_PostInstaller.IS_CLOUDVM)) {
			if (props.getProperty(C_PostInstaller.IS_CLOUDVM).equals("1")) {
				throw new RuntimeException("For CIS you should use PostinstallerCli class");
			}
		}

		// Jssecacert and database come first, then master certificate, SSO and license, then
		// network, plugins and VC; the caller runs them in this order.
		ret.add(createJssecacertConfigurator(props));
		ret.add(createDbConfigurator(props));
		ret.add(createMasterCertificateConfigurator(props));
		ret.add(createSSOConfigurator(props));
		ret.add(createLicenseConfigurator(props));

		ret.add(createNetworkConfigurator(props));
		ret.add(createPluginsConfigurator(props));
		ret.add(createVcConfigurator(props));
		return ret;
	}

	public static List<I_Configurator> getCompilationConfigurators(final I_Properties props) {
		List<I_Configurator> ret = new ArrayList<I_Configurator>();
		// The compilation lists start with the HSQLDB configurator and leave out the database, SSO
		// and VC actions.
		ret.add(createHSQLDBConfigurator());
		ret.add(createJssecacertConfigurator(props));
		ret.add(createMasterCertificateConfigurator(props));
		ret.add(createNetworkConfigurator(props));
		ret.add(createPluginsConfigurator(props));
		return ret;
	}

	public static List<I_Configurator> getEnhancedCompilationConfigurators(final I_Properties props) {
		List<I_Configurator> ret = new ArrayList<I_Configurator>();
		// Only the license bean runs in this list, and the properties are never read.
		ret.add(createLicenseConfigurator());
		return ret;
	}
	

	public static List<I_Configurator> getAllCompilationConfigurators(final I_Properties props) {
		List<I_Configurator> ret = new ArrayList<I_Configurator>();
		ret.add(createHSQLDBConfigurator());
		ret.add(createJssecacertConfigurator(props));
		ret.add(createMasterCertificateConfigurator(props));
		ret.add(createNetworkConfigurator(props));
		ret.add(createPluginsConfigurator(props));
		// This is the platform list with the license bean appended last.
		ret.add(createLicenseConfigurator());
		return ret;
	}

	private static I_Configurator createLicenseConfigurator() {
		// The configurator is taken from ConfigurationBootstrap under the name "licenseConfig"
		// rather than constructed here.
		return ConfigurationBootstrap.getBean("licenseConfig", I_Configurator.class);
	}
	
	private static I_Configurator createLocalVcLicenseConfig() {
		return ConfigurationBootstrap.getBean("cmVcLicenseConfig", I_Configurator.class);
	}
}
