/*
 * Stores licensing for the server according to the chosen license type. Three types hand their
 * options to configurator beans fetched by name from ConfigurationBootstrap. The evaluation type
 * instead writes a license row directly into the configured database through the stored datasource
 * settings. Any failure, including an unknown type, ends as a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.license.ICisLicenseConfigurator;
import com.vmware.o11n.configuration.license.ISerialLicenseConfigurator;
import com.vmware.o11n.configuration.license.IVcLicenseConfigurator;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.LicenseDelegate;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

@Parameters(commandNames = LicenseCommand.NAME, commandDescription = "Specify licensing information for the vRealize Orchestrator Server. "
        + "Use either serial,owner options or specify the rest options to use CM and SSO to look up the vCenter server from which to use the license.")
public class LicenseCommand implements BaseCommand {

    public static final String NAME = "license";
    @ParametersDelegate
    public LicenseDelegate params = new LicenseDelegate();
    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        // get type bean by type
        switch (params.type) {
        case CIS:
            // Beans are looked up by name and type, so these names must match the bean definitions
            // known to ConfigurationBootstrap.
            ICisLicenseConfigurator configurator = ConfigurationBootstrap.getBean("cisLicenseConfig", ICisLicenseConfigurator.class);
            configurator.configure(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
            break;
        case SERIAL:
            ISerialLicenseConfigurator serialCfg = ConfigurationBootstrap.getBean("serialLicenseConfig", ISerialLicenseConfigurator.class);
            serialCfg.configure(params.serial, params.owner);
            break;
        case VC:
            IVcLicenseConfigurator vcCfg = ConfigurationBootstrap.getBean("vcLicenseConfig", IVcLicenseConfigurator.class);
            vcCfg.configure(params.vcUrl, params.vcAdminUsername, params.vcAdminPassword);
            break;
        case EVAL:
            configEval();
            break;
        default:
            // Reached only if params.type holds a value outside the four handled cases.
            throw new CommandException("Unknown license type " + params.type);
        }
    }

    /**
     * Builds a connection helper from the stored datasource settings. A failure to read them
     * becomes a CommandException.
     */
    private DatasourceConnectionFromXmlFile getDatasourceInfo() {
        DatasourceInformation dsInfo = null;
        try {
            dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
        } catch (IOException e) {
            throw new CommandException(e);
        }
        return new DatasourceConnectionFromXmlFile(dsInfo);
    }

    /**
     * Inserts one evaluation license row in which only the owner inside the description varies.
     * Nothing checks for an existing row first.
     */
    private void configEval() {
        Connection con = null;
        PreparedStatement st;
        DatasourceConnectionFromXmlFile xcon = getDatasourceInfo();
        try {
            con = xcon.getConnection();
            // The description is the only bound parameter; every other column value is a literal
            // in the SQL.
            st = con.prepareStatement("insert into vmo_licenseitem (id, licensetarget, licenseowner, licensestring, licensedescription )values ('01306495905955f2f45a6556b','vRealize Orchestrator Server','VMware','XXXXXXXXXXXXXXXXXXXXXXXXXXXXX',?)");
            // Built as newline-separated "name : value" lines with params.owner inserted. The rest
            // is fixed text.
            String description = "Serial number : XXXXX-XXXXX-XXXXX-XXXXX-XXXXX\n" +
                    "License owner : " + params.owner + " \n" +
                    "Target : vRealize Orchestrator Server \n" +
                    "License edition : vcEval \n" +
                    "Support : None \n" +
                    "vRealize Orchestrator mode : Server\n" +
                    "Product : Evaluation Mode\n" +
                    "Expiration : 90 days\n" +
                    "License type : Site";
            st.setString(1, description);
            st.executeUpdate();
            st.close();
        } catch (Exception e) {
            throw new CommandException(e);
        } finally {
            if (con != null) {
                // Closes through the helper rather than con, and only when a connection was
                // actually obtained.
                xcon.close();
            }
        }
    }
}
