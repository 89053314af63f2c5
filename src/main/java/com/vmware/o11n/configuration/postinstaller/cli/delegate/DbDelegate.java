/*
 * Holds the database kind from the required --type option; DbType also accepts oracle and mssql.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.DbType;

public class DbDelegate {
   @Parameter(names = "--type", description = "Database provider - psql, vdb or hsql", required = true,
         converter = DbType.class)
   public DbType type;
}
