/*
 * Implements the update command. It builds a PostgreSQLInstaller from the JDBC URL and credentials
 * in DbParametersDelegate and calls updateDB directly, without the installed-schema test that
 * PostgresqlConfigurator makes first.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.PostgreSQLInstaller;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.DbParametersDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = { PostgresqlUpdateCommand.NAME }, commandDescription = "Updates existing vco database to the latest version")
public class PostgresqlUpdateCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(PostgresqlUpdateCommand.class);

    public static final String NAME = "update";

    public String getName() {
	return NAME;
    }

    @ParametersDelegate
    public DbParametersDelegate params = new DbParametersDelegate();

    @Override
    public void execute() {
	PostgreSQLInstaller installer = new PostgreSQLInstaller(params.jdbcUrl, params.dbUsername, params.dbPassword);
	try {
	    // A DatabaseException becomes a CommandException, so the success message below is logged
	    // only when updateDB returns normally.
	    installer.updateDB();
	} catch (DatabaseException e) {
	    throw new CommandException(e);
	}
	// The log names the URL and the user but not the password.
	log.info("Updated database at " + params.jdbcUrl + " by user "
		+ params.dbUsername);
    }

}
