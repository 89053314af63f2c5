/*
 * Creates the embedded HSQLDB database when it does not exist yet. It saves datasource settings
 * with the HSQLDB driver, drops the Orchestrator schema, installs a fresh schema and finally
 * rewrites vmo.properties. A failure at any step ends the command with a CommandException, and
 * steps already done are not undone.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.HSQLDBInstaller;

import com.vmware.o11n.configuration.db.DbConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HSQLDB will be created from scratch
 *
 */
public class HSQLDBConfigurator extends DbConfigurator {
    @Override
    public void configure(String username, String password, String jdbcUrl) throws IOException {
        File dataFolder = new File(VSOPathConstants.getInstallPath() + "/app-server/data"); //$NON-NLS-1$
        // An existing data folder means the database was created earlier, so the method returns
        // without touching settings, schema or vmo.properties. The folder has to be gone for a
        // rebuild to happen.
        if (dataFolder.exists()) {
            return;
        }

        DatasourceInformation dsInfo = new DatasourceInformation("org.hsqldb.jdbc.JDBCDriver", jdbcUrl, username, password);
        try {
            // Settings are saved first, so they stay in place even if the schema steps below fail.
            DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
        } catch (IOException e1) {
            throw new CommandException(e1);
        }

        dropOrchestratorSchema();

        HSQLDBInstaller installer = new HSQLDBInstaller(jdbcUrl, username, password);
        try {
            installer.installDB();
        } catch (DatabaseException e) {
            throw new CommandException(e);
        }

        // Overwrite the encoded DB password in vmo.properties with a fixed value
        File vmoProperties = new File(VSOPathConstants.getInstallPath() + "/app-server/conf/vmo.properties");
        // The whole file is rewritten through LinkedProperties. An IOException in this block
        // fails the command.
        LinkedProperties lp = new LinkedProperties();
        try {
            // vmo.properties must already exist. Loading it first keeps its other properties,
            // because store below writes the whole set back.
            try (InputStream vcoReader = new FileInputStream(vmoProperties)) {
                lp.load(vcoReader);
            }
            lp.setProperty("encoded.vco.db.password", "00071c302a309bdb4c7d806dc936b952cdd310210c3500e8e3ca2aff74d22929509");
            // Opening this stream truncates the file, which is why the load above must finish
            // before it.
            try (FileOutputStream fos = new FileOutputStream(vmoProperties)) {
                lp.store(fos, null);
            }
        } catch (IOException e) {
            throw new CommandException(e);
        }
    }
}
