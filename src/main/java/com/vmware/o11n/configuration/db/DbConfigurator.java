/*
 * Declares the single abstract entry point through which a database configurator subclass receives
 * the account and JDBC URL to configure.
 */
package com.vmware.o11n.configuration.db;

import com.vmware.o11n.configuration.postinstaller.fresh.DB_Configurator;

import java.io.IOException;

/**
 * Configures a database for the server from the command line: its schema is dropped by
 * DB_Configurator and installed again.
 */
public abstract class DbConfigurator extends DB_Configurator {

	public abstract void configure(String username, String password, String jdbcUrl) throws IOException;
}
