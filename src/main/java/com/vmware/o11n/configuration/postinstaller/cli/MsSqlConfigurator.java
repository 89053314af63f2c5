/*
 * Installs the Orchestrator schema into an existing SQL Server database. It saves datasource
 * settings with the jTDS driver, drops the Orchestrator schema and then runs SQLServerInstaller,
 * turning failures into CommandExceptions. Unlike the HSQLDB configurator, it has no early return
 * for existing data, so every call repeats all three steps.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.SQLServerInstaller;

import com.vmware.o11n.configuration.db.DbConfigurator;

import java.io.IOException;

/**
 * MSSQL database must be created manually and only the schema will be installed
 *
 */
public class MsSqlConfigurator extends DbConfigurator {
    @Override
    public void configure(String username, String password, String jdbcUrl) throws IOException {
        DatasourceInformation dsInfo = new DatasourceInformation("net.sourceforge.jtds.jdbc.Driver", jdbcUrl, username, password);
        try {
            // Saved before the schema steps, so the new settings remain even if the install below
            // fails.
            DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
        } catch (IOException e1) {
            throw new CommandException(e1);
        }

        dropOrchestratorSchema();

        SQLServerInstaller installer = new SQLServerInstaller(jdbcUrl, username, password);
        try {
            // Only DatabaseException is wrapped here; other runtime exceptions propagate
            // unchanged.
            installer.installDB();
        } catch (DatabaseException e) {
            throw new CommandException(e);
        }

    }

}
