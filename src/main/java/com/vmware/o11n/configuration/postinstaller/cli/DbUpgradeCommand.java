/*
 * Upgrades the schema of the database already configured for the server. It loads the saved
 * database settings, tests the connection and then runs the installer's update, tolerating one
 * specific error code at each of the two steps. Any other failure, including one while loading the
 * settings, is rethrown as a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.configuration.web.commons.database.DBFactory;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.GenericDBInstaller;

import com.beust.jcommander.Parameters;
import com.vmware.o11n.cli.BaseCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = DbUpgradeCommand.NAME, commandDescription = "Upgrades vCO database.")
public class DbUpgradeCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(DbUpgradeCommand.class);
    public static final String NAME = "upgradeDb";

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            // Settings come from the stored configuration, not from command options, which is why
            // this command declares no parameters.
            DBFactory dbFactory = new DBFactory(false);
            DB_Generic db = dbFactory.load();
            log.info("Select database '{}' at {}", db.getDatabaseName(), db.getConnectionUrl());

            GenericDBInstaller installer = db.createDatabaseInstaller();

            try {
                log.info("Testing connection to database");
                installer.testConnection();
            }
            catch (DatabaseException e) {
                // Only error code 9 from the connection test is tolerated, and the run continues
                // to the update. Any other code aborts.
                if (e.getErrorCode() != 9) {
                    throw new CommandException(e);
                }
            }
            log.info("Found database version '" + installer.getOldVersion() + "'");
            try {
                installer.updateDB();
            } catch (DatabaseException e) {
                // Error code 5 from the update is treated as success and logged as already at the
                // latest version. All other codes abort.
                if (e.getErrorCode() != 5) {
                    throw new CommandException(e);
                }
                log.info("Database already at latest version " + installer.getOldVersion());
            }

            log.info("Updated database at " + db.getConnectionUrl() + " by user " + db.getUsername());
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }
}
