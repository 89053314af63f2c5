/*
 * Sets up an existing empty database for the server. The type option selects one DbConfigurator
 * subclass, which receives the user name, password and JDBC URL from the shared parameter
 * delegate. I/O failures from configure become CommandExceptions. The success message is logged
 * only after configure returns.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.db.DbConfigurator;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.DbDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.DbParametersDelegate;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = DbCommand.NAME, commandDescription = "Configures existing empty database for use with vCO")
public class DbCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(DbCommand.class);
    public static final String NAME = "db";
    @ParametersDelegate
    public DbParametersDelegate params = new DbParametersDelegate();
    @ParametersDelegate
    public DbDelegate typeParam = new DbDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            DbConfigurator configurator = null;
            // Each supported type maps to exactly one configurator. A type outside the four cases
            // fails before anything is configured.
            switch (typeParam.type) {
                case PSQL:
                    configurator = new PostgresqlConfigurator();
                    break;
                case HSQL:
                    configurator = new HSQLDBConfigurator();
                    break;
                case ORACLE:
                    configurator = new OracleConfigurator();
                    break;
                case MSSQL:
                    configurator = new MsSqlConfigurator();
                    break;
                default:
                    throw new CommandException("Unknown database type "+ typeParam.type);
            }
            // configurator cannot be null here, because every branch that does not throw assigns
            // it.
            configurator.configure(params.dbUsername, params.dbPassword, params.jdbcUrl);
        } catch (IOException e) {
            throw new CommandException(e);
        }

        // Reached only when configure returns normally, so a failed run never reports an
        // initialized database.
        log.info("Initialized database at: {} by user: {}", params.jdbcUrl, params.dbUsername);
    }
}
