/*
 * Sets up an Oracle database for the orchestrator. configure saves the connection details with the
 * Oracle JDBC driver, calls the inherited dropOrchestratorSchema, then always runs a full schema
 * install, and every failure is wrapped in a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.OracleInstaller;

import com.vmware.o11n.configuration.db.DbConfigurator;

import java.io.IOException;

public class OracleConfigurator extends DbConfigurator {
	
	@Override
	public void configure(String username, String password, String jdbcUrl) throws IOException {
		

		DatasourceInformation dsInfo = new DatasourceInformation("oracle.jdbc.OracleDriver", jdbcUrl, username, password);
        
		try {
			DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
		} catch (IOException e1) {
			throw new CommandException(e1);
		}
		
		this.dropOrchestratorSchema();

		OracleInstaller installer = new OracleInstaller(jdbcUrl, username, password);
		
		try {
			// No test for an existing schema is made here, so installDB runs on every call.
			installer.installDB();
		} catch (DatabaseException e) {
			throw new CommandException(e);
		}
	}
	
}
