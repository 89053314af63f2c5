/*
 * Database kinds, which also act as the JCommander converter that maps option text such as "psql"
 * to PSQL.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

/**
 * Supported db types
 *
 */
public enum DbType implements IStringConverter<DbType>{

   PSQL, VDB, HSQL, ORACLE, MSSQL;

   @Override
   public DbType convert(String value) {
      // Text that names no constant makes valueOf throw IllegalArgumentException.
      return DbType.valueOf(value.toUpperCase());
   }
}
