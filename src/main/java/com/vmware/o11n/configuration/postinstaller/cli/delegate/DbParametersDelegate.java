/*
 * Database credentials and JDBC URL for commands that need the database; all three options are
 * optional and stay null when absent.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Db parameters for setters that require information about the db
 *
 */
public class DbParametersDelegate {
   @Parameter(names = "--dbUsername", description = "Username for the database")
   public String dbUsername;

   @Parameter(names = "--dbPassword", description = "Password for the database")
   public String dbPassword;

   /**
    * The URL text is stored as given, with no format check.
    */
   @Parameter(names = "--jdbcUrl", description = "Jdbc url to the database. For postgresql should be "
            + "jdbc:postgresql://<host>:<port>/<database>. "
            + "For vdb is <TBF>")
   public String jdbcUrl;
}
