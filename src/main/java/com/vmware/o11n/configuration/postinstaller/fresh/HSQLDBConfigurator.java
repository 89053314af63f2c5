/*
 * Sets up the embedded HSQLDB store on a fresh install. It saves an HSQLDB datasource for the
 * JDBC_URL property with user sa, empties any Orchestrator tables through the inherited drop step,
 * installs the schema, then writes a fixed encoded database password into vmo.properties. It
 * returns true only when every step succeeds. An existing app-server/data folder makes it return
 * false at once, without touching anything.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.HSQLDBInstaller;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HSQLDBConfigurator extends DB_Configurator implements I_Configurator {

	private static Logger log = LoggerFactory
			.getLogger(HSQLDBConfigurator.class);

	@Override
	public boolean configure(I_Properties prop) {

		File dataFolder = new File(System.getProperty("ch.dunes.install-path")
				+ "/app-server/data");
		// The data folder marks an earlier run, so its presence is read as not a fresh install.
		if (dataFolder.exists()) {
			return false;// Not fresh install, skip init HSQLDB script
		}
		String jdbc_url = prop.getProperty("JDBC_URL");
		DatasourceInformation dsInfo = new DatasourceInformation(
				"org.hsqldb.jdbc.JDBCDriver",
				jdbc_url, "sa", "");

		try {
			// Saving must come before dropOrchestratorSchema, which reads the saved datasource to
			// open its connections.
			DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);

		} catch (IOException e1) {
			if (log.isDebugEnabled())
				e1.printStackTrace();
			log.error(e1.getMessage());			
			return false;
		}
		dropOrchestratorSchema();
		

		HSQLDBInstaller installer = new HSQLDBInstaller(jdbc_url, "sa", "");
		try {
			installer.installDB();

		} catch (DatabaseException e) {
			if (log.isDebugEnabled())
				e.printStackTrace();
			log.error(e.getMessage());
			return false;
		}

		File vmoProperties = new File(System.getProperty("ch.dunes.install-path")
				+ "/app-server/conf/vmo.properties");
		// vmo.properties is read in full and written back, so its other entries are kept. A
		// missing file makes the read fail and the method return false.
		LinkedProperties lp = new LinkedProperties();
		try {
			try (InputStream vcoReader = new FileInputStream(vmoProperties)) {
				lp.load(vcoReader);
			}
			lp.setProperty("encoded.vco.db.password",
					"0003f4e5156392f0a401b39503b466e5a27286b722136324d352b7b6d1e39775d3e");
			try (FileOutputStream fos = new FileOutputStream(vmoProperties)) {
				lp.store(fos, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;// Fresh install, HSQLDB initialised
	}

}
