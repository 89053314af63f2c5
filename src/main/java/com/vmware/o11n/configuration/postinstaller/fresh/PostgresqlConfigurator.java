/*
 * Points the server at a PostgreSQL database named vco on the host and port from the install
 * properties, logging in as user vco, and installs the schema there. The datasource is saved
 * first, then PostgreSQLInstaller runs. Either failure logs its message and returns false.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.PostgreSQLInstaller;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresqlConfigurator implements I_Configurator {
    private static Logger log = LoggerFactory.getLogger(PostgresqlConfigurator.class);
    @Override
    public boolean configure(I_Properties prop) {
        
        final String JDBC_URL= String.format("jdbc:postgresql://%s:%d/%s", prop.getProperty("VC_Database_Host"), Integer.valueOf(prop.getProperty("VC_Database_Port")), "vco" );
        final String DB_USERNAME="vco";
        // The installer's database password; "vco" when none is given.
        final String DB_PASS=StringUtils.defaultIfEmpty(prop.getProperty(C_PostInstaller.DB_USER_P), "vco");
        DatasourceInformation dsInfo = new DatasourceInformation(
                "org.postgresql.Driver",
                JDBC_URL,DB_USERNAME,DB_PASS);
        
        try {
            DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
        } catch (IOException e1) {
            // The error message is always logged; the stack trace is printed only when debug
            // logging is on.
            if(log.isDebugEnabled()) 
                e1.printStackTrace();
                log.error(e1.getMessage());
                return false;
            }
        
        PostgreSQLInstaller installer = new PostgreSQLInstaller(JDBC_URL, DB_USERNAME, DB_PASS);
        try {
            // Returns true only after the installer finishes without a DatabaseException.
            installer.installDB();
            return true;
        } catch (DatabaseException e) {
            if(log.isDebugEnabled()) 
                e.printStackTrace();
                log.error(e.getMessage());
                return false;
        }
        
    }

}
