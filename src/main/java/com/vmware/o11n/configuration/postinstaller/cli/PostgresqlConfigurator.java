/*
 * Sets up a PostgreSQL database for the orchestrator. configure saves the connection details with
 * the PostgreSQL driver, calls the inherited dropOrchestratorSchema, then asks PostgreSQLInstaller
 * to test for an installed schema. A passing test leaves the database as it is; otherwise the
 * error code of the DatabaseException chooses between a fresh install and an upgrade.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.PostgreSQLInstaller;

import com.vmware.o11n.configuration.db.DbConfigurator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresqlConfigurator extends DbConfigurator {
	 private static Logger log = LoggerFactory.getLogger(PostgresqlConfigurator.class);
	
	@Override
	public void configure(String username, String password, String jdbcUrl) throws IOException {

		DatasourceInformation dsInfo = new DatasourceInformation("org.postgresql.Driver", jdbcUrl, username, password);
        
		try {
			DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
		} catch (IOException e1) {
			throw new CommandException(e1);
		}
		
		this.dropOrchestratorSchema();

		PostgreSQLInstaller installer = new PostgreSQLInstaller(jdbcUrl, username, password);
		
		try {
			installer.testInstalledDB();
			log.info("Database already exists. Its version is "+installer.getOldVersion());
		} catch (DatabaseException e) {
			try {
				// Codes other than 10 and 9, and any failure of the chosen install or upgrade, end
				// in a CommandException.
				if(e.getErrorCode() == 10L) {
					//case of new install
					installer.installDB();
					log.info("Database initialized");
				} else if(e.getErrorCode() == 9L) {
					//case of db upgrade
					installer.updateDB();
					log.info("Database upgraded to version " + installer.getOldVersion());
				} else {
					//fall to cli error handling
					throw new CommandException(e);
				}
			} catch (DatabaseException e1) {
				throw new CommandException(e1);
			}
		}
	}
	
}
