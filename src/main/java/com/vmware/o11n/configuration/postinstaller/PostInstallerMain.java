/*
 * Entry point run after installation. It picks a mode from the first argument, fills in required
 * system properties, then runs configurators in order, logging each and stopping at the first that
 * returns false. The -u and -r modes run fixed uninstall and upgrade arrays without reading any
 * file. The other modes load the property file named by the second argument, wrap it with the
 * license and passwords in InstallerProperties, and choose upgrade actions or a configurator list
 * from ConfigurationsFactory. Bad arguments or an unreadable file end the process with exit code
 * 700.
 */
package com.vmware.o11n.configuration.postinstaller;

import com.vmware.o11n.configuration.postinstaller.uninstall.SSOUninstaller;
import com.vmware.o11n.configuration.postinstaller.upgrade.VCUpgradeConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First actions executed after an installation
 * 
 * <pre>
 * Can be called like :
 *    -f &lt;property file&gt; &lt;license&gt; &lt;sso admin password&gt; &lt;vc login user password&gt; &lt;db password&gt;
 *    -u :  uninstall 
 * </pre>
 * 
 */
public class PostInstallerMain {

	private enum Mode {
		STANDARD, COMPILATION_PLATFORM, COMPILATION_ENHANCED, COMPILATION_ALL, UNINSTALLER, UPGRADE;
	}

	private static Logger log = LoggerFactory.getLogger(PostInstallerMain.class);
	/**
	 * These arrays are built once when the class loads, so every call reuses the same configurator
	 * instances.
	 */
	private static I_Configurator[] upgradeConfigurators = { new VCUpgradeConfiguration() };
	private static I_Configurator[] uninstallConfigurators = { new SSOUninstaller() };

	private static void replaceMainPropertyFile(final File source, final File target) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(source), "utf8"));
		String in;
		StringBuilder b = new StringBuilder();

		// double every backslash so that Properties.load keeps them literal
		while ((in = r.readLine()) != null) {
			for (int i = 0; i < in.length(); i++) {
				char c = in.charAt(i);
				// For a line "dir=C:\data" the output is "dir=C:\\data", which load turns back
				// into C:\data. A trailing backslash is also doubled, so it no longer joins the
				// next line.
				if (c == '\\') {
					b.append(c);
				}
				b.append(c);
			}
			b.append("\n\r");
		}
		r.close();
		System.out.println(b.toString());
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(target), "utf8");
		w.write(b.toString());
		w.close();
	}
	
	/**
	 * Call uninstalling actions.
	 * 
	 * @see #uninstallConfigurators
	 */
	private static void callUninstaller() {
		// Passing "-" leaves each password empty. With no file loaded, every other key except the
		// license returns null.
		I_Properties pinstance = new InstallerProperties(new Properties(), "-", "-", "-", "-");

		for (I_Configurator configurator : uninstallConfigurators) {
			if (configurator != null) {
				log.info(">>> Post installer uninstall action " + configurator.getClass().getName() + "...");
				boolean success = configurator.configure(pinstance);
				log.info((success) ? "<<< Action OK" : "<<< Action FAIL");

				// A failing action ends the sequence: later actions are skipped and no exit code
				// is set.
				if (!success) {
					return;
				}
			}
		}
	}

	/**
	 * Call upgrading actions.
	 * 
	 * @see #upgradeConfigurators
	 */
	public static void callUpgrade(final I_Properties pinstance) {
		for (I_Configurator configurator : upgradeConfigurators) {
			if (configurator != null) {
				log.info(">>> Post installer action " + configurator.getClass().getName() + "...");
				boolean success = configurator.configure(pinstance);
				log.info((success) ? "<<< Action OK" : "<<< Action FAIL");

				if (!success) {
					return;
				}
			}
		}
	}

	/**
	 * An unrecognised flag yields null, which main logs as an error before exiting with 700.
	 */
	private static Mode getMode(final String param) {
		if ("-u".equals(param)) {
			return Mode.UNINSTALLER;
		} else if ("-f".equals(param)) {
			return Mode.STANDARD;
		} else if ("-compilation-platform".equals(param)) {
			return Mode.COMPILATION_PLATFORM;
		} else if ("-compilation-enhanced".equals(param)) {
			return Mode.COMPILATION_ENHANCED;
		} else if ("-compilation-all".equals(param)) {
			return Mode.COMPILATION_ALL;
		} else if ("-r".equals(param)) {
			return Mode.UPGRADE;
		}
		return null;
	}

	public static void main(final String... args) {
		String debug = System.getenv().get("VCO-DEBUG");
		if (debug != null && debug.length() > 0) {
			// Indices 3 to 5 hold the SSO admin, VC login and DB passwords; index 2, the license,
			// is printed in clear.
			for (int i = 0; i < args.length; i++) {
				// password parameters are masked
				String s = (i >= 3) ? "******" : args[i];
				System.out.println("Post-Installer Parameter: " + s);
				log.info("Post-Installer Parameter: " + s);
			}
		}
		log.info("Post installer parameter number " + args.length);

		if (null == System.getProperty("ch.dunes.install-path")) {
			throw new RuntimeException("ch.dunes.install-path not specified");
		}
		// The app-server directory under the install path becomes server.home.dir only when that
		// property is not already set. The SSL provider below follows the same rule.
		File serverRoot = new File(System.getProperty("ch.dunes.install-path"), "app-server");
		if (null == System.getProperty("server.home.dir")) {
			System.setProperty("server.home.dir", serverRoot.getAbsolutePath());
		}
		if (null == System.getProperty("ssl.SocketFactory.provider")) {
			System.setProperty("ssl.SocketFactory.provider", "ch.dunes.security.DunesSSLSocketFactory");
		}

		// Uninstall and upgrade return before the argument count is checked, so they need only the
		// flag.
		Mode mode = getMode(args[0]);

		if (Mode.UNINSTALLER == mode) {
			callUninstaller();
			return;
		}

		if (Mode.UPGRADE == mode) {
			callUpgrade(null);
			return;
		}

		if (null == mode) {
			log.error("Wrong first parameter ");
			System.exit(700);
		}

		// Standard installation
		if (args.length < 5 || args.length > 6) {
			// The five fixed arguments are the flag, the property file, the license, the SSO admin
			// password and the VC login password; a sixth argument is the DB password.
			log.error("Wrong command line, must be: -f property license sso_admin_pass vc_login_pass [db_pass]");
			System.exit(700);
		}

		Properties pro = new Properties();
		try {
			// Backslashes are escaped into a temporary copy, so the source file is left unchanged;
			// the copy is deleted when the JVM exits.
			File f = File.createTempFile("vco", "prop");
			f.deleteOnExit();
			replaceMainPropertyFile(new File(args[1]), f);
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(f), "utf8")) {
				pro.load(reader);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(700);
		}
		String dbPassword = "";
		if (args.length == 6){
			dbPassword = args[5];
		}
		
		I_Properties pinstance = new InstallerProperties(pro, args[2], args[3], args[4], dbPassword);

		// Any value other than exactly "fresh", including a missing key, takes the upgrade path.
		if (!"fresh".equals(pro.getProperty(C_PostInstaller.UPGRADE_OR_FRESH_FLAG))) {
			log.info(">> vCO upgrade actions");
			callUpgrade(pinstance);

		} else {
			List<I_Configurator> configurators;
			String url = pro.getProperty(C_PostInstaller.JDBC_URL);
			// For example, JDBC_URL "jdbc:hsqldb:file:db" with -compilation-platform gets the
			// platform list. With -f or -compilation-all it gets the list that includes the
			// license configurator.
			if (url != null && url.contains(":hsqldb:")) {
				if (mode == Mode.COMPILATION_PLATFORM) {
					configurators = ConfigurationsFactory.getCompilationConfigurators(pinstance);
				} else if (mode == Mode.COMPILATION_ENHANCED) {
					configurators = ConfigurationsFactory.getEnhancedCompilationConfigurators(pinstance);
				} else {
					configurators = ConfigurationsFactory.getAllCompilationConfigurators(pinstance);
				}

			} else {
				configurators = ConfigurationsFactory.getFreshConfigurators(pinstance);
			}

			// createVcConfigurator returns null when no VC web service port is set, so null
			// entries are skipped.
			for (I_Configurator configurator : configurators) {
				if (configurator == null) {
					continue;
				}
				log.info(">>> Post installer action " + configurator.getClass().getName() + "...");
				boolean success = configurator.configure(pinstance);
				log.info((success) ? "<<< Action OK" : "<<< Action FAIL");

				if (!success) {
					return;
				}
			}
		}
	}
}
