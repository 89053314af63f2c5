/*
 * Checks a finished installation. execute first tests the installed database with the JDBC URL and
 * credentials, then asks the component manager for the registered vco service ID. Database errors
 * are wrapped in CommandException, while a missing service ID fails through Validate with an
 * IllegalArgumentException that is not wrapped. The database check runs first, so the component
 * manager is not contacted when it fails.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.PostgreSQLInstaller;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SstDelegate;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = SstCommand.NAME, commandDescription = "Run SST for vco")
public class SstCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(SstCommand.class);

    public static final String NAME = "sst";
    private static final String ALIAS = "dunes";

    @ParametersDelegate
    public SstDelegate params = new SstDelegate();

    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            checkDatabase();
            checkCm();

        } catch (DatabaseException e) {
            throw new CommandException(e);
        }
    }

    private void checkCm() {

        // The bean is looked up by name; the service ID is only required to be non-null, and its
        // value is not checked further.
        ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
        String vcoServiceId = cisService.getVcoServiceId(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);

        Validate.notNull(vcoServiceId, "No vco service registered in component manager");
    }

    private void checkDatabase() throws DatabaseException {
        PostgreSQLInstaller installer = new PostgreSQLInstaller(
                params.jdbcUrl, params.dbUsername, params.dbPassword);

        installer.testInstalledDB();
    }

    /**
     * Reads the certificate stored under alias dunes in the shared JSSE cache and requires it to
     * exist; an X.509 certificate's subject must also start with CN="vco, while other certificate
     * types pass without a subject check.
     */
    private void checkCertificates() throws KeyStoreException {
        JSSECACertsCache cache = JSSECACertsCache.getInstance();
        Certificate certificate = cache.getKeyStore().getCertificate(ALIAS);
        Validate.notNull(certificate, "Missing certificate");
        if (certificate instanceof X509Certificate) {
            X509Certificate c = (X509Certificate) certificate;
            Validate.isTrue(c.getSubjectDN().getName().startsWith("CN=\"vco"), "Wrong certificate subject " + c.getSubjectDN().getName());
        }
    }

}
